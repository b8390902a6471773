package lib.xianguo.widget.photoview;

/**
 * Stand-in for the PhotoView library's OnViewTapListener (nested in its PhotoViewAttacher there),
 * written from this app's calls: onViewTap() is called on a single tap on the view.
 */
public interface OnViewTapListener {
	void onViewTap();
}
