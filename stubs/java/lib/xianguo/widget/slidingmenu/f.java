package lib.xianguo.widget.slidingmenu;

/**
 * Stand-in for the SlidingMenu library's open listener, written from this app's calls:
 * a() is called when the menu starts to open.
 */
public interface f {
	void a();
}
