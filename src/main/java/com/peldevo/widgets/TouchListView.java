/*
 * A ListView whose rows can be reordered or removed by dragging a handle. On a down over the
 * handle, onInterceptTouchEvent snapshots the row into a bitmap and shows it in a floating window.
 * onTouchEvent moves that image, works out the target slot, opens a spacer row there and
 * auto-scrolls near the edges. On release it calls the remove or drop listener, then
 * resetChildHeights restores every row. Dragging runs only when a drag or drop listener is set.
 * Removal mode comes from an attribute: 0 removes by fling, 1 by release to the right, 2 by
 * release to the left.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.peldevo.pad.R;

public class TouchListView extends ListView {

	private DragListener dragListener;
	private DropListener dropListener;
	private GestureDetector gestureDetector;
	/**
	 * -1 when the attribute is absent, so no release counts as a removal.
	 */
	private int removeMode = -1;
	Rect hitRect = new Rect();
	private int upperScrollBound;
	private int lowerScrollBound;
	RemoveListener removeListener;
	/**
	 * Target adapter position, updated as the finger moves. sourcePosition stays fixed at the row
	 * where the drag began.
	 */
	private int dragPosition;		
	int sourcePosition;
	/**
	 * Height given to every ordinary row. The spacer row that marks the drop slot uses
	 * spacerItemHeight, which defaults to this value.
	 */
	private int dragItemHeight = -1;
	private int spacerItemHeight = -1;
	private int dragHandleId = -1;
	private int dragBackgroundColor = Color.TRANSPARENT;
	private int listHeight;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams;
	private Bitmap dragBitmap;
	/**
	 * Distance from the dragged row's top to the finger, so the image keeps its grip point.
	 */
	private int touchOffsetY;			

	private final int touchSlop;
	/**
	 * Raw screen Y minus view Y, which converts list coordinates into the floating window's screen
	 * coordinates.
	 */
	private int rawYOffset;				

	public TouchListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyleSet) {
		super(context, attrs, defStyleSet);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		if (attrs != null) {
			// attribute indices: item height, spacer height, drag handle id,
			// background color, remove mode
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.TouchListView, 0, 0);
			dragItemHeight = a.getDimensionPixelSize(0, 0);
			spacerItemHeight = a.getDimensionPixelSize(1, dragItemHeight);
			dragHandleId = a.getResourceId(2, -1);
			dragBackgroundColor = a.getColor(3, Color.TRANSPARENT);
			removeMode = a.getInt(4, -1);
			a.recycle();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Built once, on the first intercept after a remove listener is set, and only in mode 0.
		if (removeListener != null && gestureDetector == null) {
			if (removeMode == 0) {
				gestureDetector = new GestureDetector(getContext(),
						new GestureDetector.SimpleOnGestureListener() {
							@Override
							public final boolean onFling(MotionEvent e1,
									MotionEvent e2, float velocityX,
									float velocityY) {
								if (dragView != null) {
									// A rightward fling faster than 1000 px/s that ends past two
									// thirds of the drag image's width removes the source row.
									if (velocityX > 1000) {
										Rect r = hitRect;
										dragView.getDrawingRect(r);
										if (e2.getX() > r.right * 2 / 3) {
											removeDragImage();
											removeListener.remove(sourcePosition);
											resetChildHeights(true);
										}
									}
									return true;
								}
								return false;
							}
						});
			}
		}

		if (dragListener != null || dropListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int itemnum = pointToPosition(x, y);
				if (itemnum == AdapterView.INVALID_POSITION) {
					break;
				}

				// pointToPosition gives an adapter position, so the first visible position is
				// subtracted to get the child index.
				ViewGroup item = (ViewGroup) getChildAt(itemnum
						- getFirstVisiblePosition());
				
				touchOffsetY = y - item.getTop();
				rawYOffset = ((int) ev.getRawY()) - y;
				View dragHandle = item.findViewById(dragHandleId);
				Rect hitRect = this.hitRect;
				hitRect.left = dragHandle.getLeft();
				hitRect.right = dragHandle.getRight();
				hitRect.top = dragHandle.getTop();
				hitRect.bottom = dragHandle.getBottom();

				// Only x is tested against the handle's columns, so a touch at any height of the
				// row within them starts a drag.
				if (hitRect.left < x && x < hitRect.right) {
					item.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(item
							.getDrawingCache());
					removeDragImage();

					dragLayoutParams = new WindowManager.LayoutParams();
					dragLayoutParams.gravity = Gravity.TOP;
					dragLayoutParams.x = 0;
					// y - touchOffsetY is the row top in list coordinates. For example, a row top
					// of 200 in a list at screen Y 100 puts the window at 300.
					dragLayoutParams.y = y - touchOffsetY + rawYOffset;
					dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					// The image window is not touchable, so touches keep reaching the list
					// underneath.
					dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
					dragLayoutParams.windowAnimations = 0;

					ImageView dragView = new ImageView(getContext());
					dragView.setBackgroundColor(dragBackgroundColor);
					dragView.setImageBitmap(bitmap);
					// ImageView.setAlpha(int) uses a 0-255 range.
					dragView.setAlpha(80);

					dragBitmap = bitmap;
					windowManager = (WindowManager) getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(dragView, dragLayoutParams);
					this.dragView = dragView;
					this.dragPosition = itemnum;
					sourcePosition = dragPosition;
					listHeight = getHeight();
					int touchSlop = this.touchSlop;
					// The auto-scroll zones start at least the slop away from the first touch.
					// With height 900, y 100 and slop 16, the upper bound is min(84, 300) = 84.
					upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
					lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
					return false;
				}				
				// A down off the handle leaves no drag active, so onTouchEvent falls back to
				// normal list handling.
				dragView = null;
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Gives each child the normal height and makes it visible, index by index. Past the last
	 * child, a removal first rebinds the adapter. Then layoutChildren fills in more rows and the
	 * same index is retried, and the loop stops when it is still empty.
	 */
	final void resetChildHeights(boolean removed) {
		int i = 0;
		View view;
		ViewGroup.LayoutParams params;
		int backupY;
		for (;;) {
			view = getChildAt(i);
			if (view == null) {
				if (removed) {
					backupY = getFirstVisiblePosition();
					int top = getChildAt(0).getTop();
					// Rebinding rebuilds the rows after a removal; setSelectionFromTop restores
					// the first visible row and its pixel offset.
					setAdapter(getAdapter());
					setSelectionFromTop(backupY, top);
				}
				layoutChildren();
				view = getChildAt(i);
				if (view == null)
					break;
			}
			params = view.getLayoutParams();
			params.height = dragItemHeight;
			view.setLayoutParams(params);
			view.setVisibility(View.VISIBLE);
			i += 1;
		}
	}
	
	ImageView dragView;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (gestureDetector != null) {
			// Every event goes to the detector so a fling can be recognised.
			gestureDetector.onTouchEvent(ev);
		}

		if ((dragListener != null || dropListener != null) && dragView != null) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				Rect r = hitRect;
				// The image's bounds are read before removeDragImage clears dragView.
				dragView.getDrawingRect(r);
				removeDragImage();
				// Mode 1 treats a release right of three quarters of the width as a removal. Mode 2
				// treats a release left of one quarter as a removal.
				if (removeMode == 1
						&& (ev.getX() > r.left + (r.width() * 3 / 4))) {
					if (removeListener != null) {
						removeListener.remove(sourcePosition);
					}
					resetChildHeights(true);
				} else if (removeMode == 2
						&& (ev.getX() < r.left + (r.width() / 4))) {
					if (removeListener != null) {
						removeListener.remove(sourcePosition);
					}
					resetChildHeights(true);
				} else {
					// A drop is only reported for a target inside the adapter's range.
					if (dropListener != null && dragPosition >= 0
							&& dragPosition < getCount()) {
						dropListener.drop(sourcePosition, dragPosition);
					}
					resetChildHeights(false);
				}
				break;
			}
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE: {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				// Set the alpha of the dragged item from the x-value of the touch
				float alphaValue = 1.0f;
				int width = dragView.getWidth();
				if (removeMode == 1) {
					if (x < width / 2) {
						// Example at width 400: x 100 gives (400-100)/200 = 1.5, while x 300
						// leaves 1.0.
						alphaValue = 1.0f * (width - x) / (width / 2);
					}
					dragLayoutParams.alpha = alphaValue;
				} else if (removeMode == 2) {
					if (x >= width / 2) {
						alphaValue = 1.0f * x / (width / 2);
					}
					dragLayoutParams.alpha = alphaValue;
				}
				dragLayoutParams.y = y - touchOffsetY + rawYOffset;
				windowManager.updateViewLayout(dragView, dragLayoutParams);
				// The probe point sits 32 px above the top of the dragged image.
				int touchPointY = y - touchOffsetY - 32;
				Rect r = hitRect;
				int hitPosition = getChildCount() - 1;
				// Scans the visible rows bottom-up for the one containing the probe, then converts
				// it to an adapter position; -1 means no hit.
				while (hitPosition >= 0) {
					View listItem = getChildAt(hitPosition);
					listItem.getHitRect(r);

					if (r.contains(0, touchPointY)) {
						hitPosition = hitPosition + getFirstVisiblePosition();
						break;
					}
					hitPosition -= 1;
				}
				int newPosition = -1;
				if (hitPosition >= 0) {
					// With source 5, a hit at 3 targets 4 and a hit at 7 targets 7. A probe above
					// the list with no hit targets 0.
					if (hitPosition <= sourcePosition) {
						newPosition = hitPosition + 1;
					} else {
						newPosition = hitPosition;
					}
				} else if (touchPointY < 0) {
					newPosition = 0;
				}
				if (newPosition >= 0) {
					if (action == MotionEvent.ACTION_DOWN
							|| newPosition != dragPosition) {
						if (dragListener != null) {
							dragListener.drag(dragPosition, newPosition);
						}
						dragPosition = newPosition;

						// Child index of the row that receives the spacer, one further on when the
						// target is below the source. With first visible 10, target 14 and source
						// 12, it is 5.
						int numHeaders = dragPosition
								- getFirstVisiblePosition();
						if (dragPosition > sourcePosition) {
							numHeaders++;
						}

						View sourceView = getChildAt(sourcePosition
								- getFirstVisiblePosition());
						for (int i = 0;; i++) {
							View item = getChildAt(i);
							if (item == null)
								break;
							int newHeight = dragItemHeight;

							if (item.equals(sourceView)) {
								newHeight = dragItemHeight;
							} else if (i == numHeaders
									&& dragPosition < getCount() - 1) {
								newHeight = spacerItemHeight;
							}

							ViewGroup.LayoutParams params = item.getLayoutParams();
							params.height = newHeight;
							item.setLayoutParams(params);
							item.setVisibility(View.VISIBLE);
						}
					}

					// Once the finger passes an inner third, that bound widens back to the third,
					// so the slop-based start bounds apply only until then.
					if (y >= listHeight / 3) {
						upperScrollBound = listHeight / 3;
					}
					if (y <= listHeight * 2 / 3) {
						lowerScrollBound = listHeight * 2 / 3;
					}
					int scrollSpeed = 0;
					// Speed 16 in the outer half of a zone and 4 in the inner half. With height
					// 900 and lower bound 600, y above 750 gives 16.
					if (y > lowerScrollBound) {
						// scroll the list up a bit
						if (y > (listHeight + lowerScrollBound) / 2) {
							scrollSpeed = 16;
						} else {
							scrollSpeed = 4;
						}
					} else if (y < upperScrollBound) {
						// scroll the list down a bit
						if (y < upperScrollBound / 2) {
							scrollSpeed = -16;
						} else {
							scrollSpeed = -4;
						}
					}
					if (scrollSpeed != 0) {
						// Anchors the scroll on the row at mid-height. If that point is a divider,
						// it probes 64 px plus a divider lower. Each move then shifts that row by
						// scrollSpeed pixels.
						int pos = pointToPosition(0, listHeight / 2);
						if (pos == AdapterView.INVALID_POSITION) {
							pos = pointToPosition(0, listHeight / 2
									+ getDividerHeight() + 64);
						}
						View view = getChildAt(pos - getFirstVisiblePosition());
						if (view != null) {
							int newPos = view.getTop() - scrollSpeed;
							setSelectionFromTop(pos, newPos);
						}
					}
				}
				break;
			}
			}
			// While a drag image exists, every event is consumed and ListView's own scrolling
			// never runs.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Detaches the floating image and recycles its bitmap. Fields that are already null are
	 * skipped.
	 */
	final void removeDragImage() {
		if (dragView != null) {
			((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

}
