package lib.xianguo.widget.slidingmenu;

/**
 * Stand-in for the SlidingMenu library's opened listener, written from this app's calls:
 * a() is called once the menu is fully open.
 */
public interface g {
	void a();
}
