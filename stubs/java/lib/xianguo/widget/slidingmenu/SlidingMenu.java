package lib.xianguo.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (sliding side menu), written from this app's calls.
 * The content lies above and slides right to uncover the menu behind it. Touch modes
 * (setTouchModeAbove): 0 = drag from the content's left margin, 1 = drag anywhere, 2 = no drag.
 * Slide styles (attachToActivity): 0 = the whole window slides, 1 = only the content view.
 */
public class SlidingMenu extends ViewGroup {
	private final FrameLayout behind;
	private final FrameLayout above;
	private final int slop;
	private final int margin;
	private final int minFling;
	private int behindOffset;
	private int behindWidth = -1;
	private int shadowWidth;
	private int touchMode;
	private float scrollScale = 0.33f;
	private Drawable shadow;
	private float offset;
	private boolean open;
	private boolean dragging;
	private boolean touchAllowed;
	private float downX;
	private float downY;
	private float lastX;
	private VelocityTracker velocity;
	private ValueAnimator animator;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		behind.setVisibility(INVISIBLE);
		ViewConfiguration config = ViewConfiguration.get(context);
		slop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity() * 8;
		margin = (int) (48 * getResources().getDisplayMetrics().density);
	}

	/** Moves the activity's window content (style 0) or content view (style 1) into this menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup host = (ViewGroup) activity.getWindow().getDecorView();
		// Any style other than 0 is taken as 1 here, and a menu that is already attached is not
		// refused; the SlidingMenu library throws in both cases.
		if (slideStyle != 0) {
			host = (ViewGroup) host.findViewById(android.R.id.content);
		}
		View content = host.getChildAt(0);
		if (content != null) {
			host.removeView(content);
		}
		host.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (content == null) {
			return;
		}
		if (slideStyle == 0 && content.getBackground() == null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackground(a.getDrawable(0));
			a.recycle();
		}
		setContent(content);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		if (view != null) {
			behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, behind, false));
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	/** Width of the content left visible when the menu is open. */
	public void setBehindOffset(int px) {
		behindOffset = px;
		behindWidth = -1;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int px) {
		behindWidth = px;
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	/** How far the menu moves along with the content: 0 = it stays put, 1 = it moves as far. */
	public void setBehindScrollScale(float scale) {
		scrollScale = scale;
		setOffset(offset);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void showMenu() {
		slideTo(true);
	}

	/** Slides the content away like showMenu(): on these screens that closes the screen. */
	public void close() {
		showMenu();
	}

	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		slideTo(!open);
	}

	public boolean isMenuShowing() {
		return open;
	}

	/** Same as isMenuShowing. */
	public boolean isOpen() {
		return open;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(0, widthSpec);
		int h = getDefaultSize(0, heightSpec);
		setMeasuredDimension(w, h);
		int menu = behindWidth >= 0 ? Math.min(behindWidth, w) : Math.max(0, w - behindOffset);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		behind.measure(MeasureSpec.makeMeasureSpec(menu, MeasureSpec.EXACTLY), hSpec);
		above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
		above.layout(0, 0, r - l, b - t);
		if (animator == null || !animator.isRunning()) {
			setOffset(open ? behind.getMeasuredWidth() : 0);
		}
	}

	private void setOffset(float x) {
		offset = x;
		above.setTranslationX(x);
		behind.setTranslationX((x - behind.getMeasuredWidth()) * scrollScale);
		behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	private void slideTo(final boolean toOpen) {
		if (animator != null) {
			animator.cancel();
		}
		if (toOpen && !open && openListener != null) {
			openListener.onOpen();
		}
		open = toOpen;
		final float target = toOpen ? behind.getMeasuredWidth() : 0;
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(Math.max(1, (long) (250 * Math.abs(target - offset) / Math.max(1, getWidth()))));
		animator.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (toOpen && open && offset == target && openedListener != null) {
					openedListener.onOpened();
				}
			}
		});
		animator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && offset > 0) {
			shadow.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
			shadow.draw(canvas);
		}
	}

	private void track(MotionEvent ev) {
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
	}

	/** Starts a drag once a horizontal move towards the other state passes the touch slop. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (touchAllowed && !dragging && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (open ? dx < 0 : dx > 0)) {
			dragging = true;
			lastX = ev.getX();
			if (animator != null) {
				animator.cancel();
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			touchAllowed = open ? downX >= offset : touchMode == 1 || (touchMode == 0 && downX <= margin);
			// With the menu open, touches on the visible strip of content belong to this view.
			return open && touchAllowed;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchAllowed) {
			return false;
		}
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				setOffset(Math.max(0, Math.min(behind.getMeasuredWidth(), offset + ev.getX() - lastX)));
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocity.computeCurrentVelocity(1000);
				float v = velocity.getXVelocity();
				slideTo(Math.abs(v) > minFling ? v > 0 : offset > behind.getMeasuredWidth() / 2f);
			} else if (open) {
				showContent();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (dragging && ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				slideTo(open);
			}
			dragging = false;
			velocity.recycle();
			velocity = null;
			break;
		default:
			break;
		}
		return true;
	}

	/** The open listener, written from this app's calls: onOpen() is called when the menu starts to open. */
	public interface OnOpenListener {
		void onOpen();
	}

	/** The opened listener, written from this app's calls: onOpened() is called once the menu is fully open. */
	public interface OnOpenedListener {
		void onOpened();
	}
}
