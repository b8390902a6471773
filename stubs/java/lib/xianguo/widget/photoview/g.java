package lib.xianguo.widget.photoview;

/**
 * Stand-in for the PhotoView library's view-tap listener, written from this app's calls:
 * e() is called on a single tap on the view.
 */
public interface g {
	void e();
}
