/*
 * Lets the home grid be reordered by dragging while the app is in home-edit mode. A drag starts
 * when the finger moves more than the touch slop from its down point, caught either in
 * onInterceptTouchEvent or in onTouchEvent; startDrag snapshots the cell and has the adapter hide
 * it. Each move over another movable cell swaps the data through moveSection, dispatchDraw paints
 * the snapshot under the finger, and stopDrag restores the adapter, saves the order and flags it
 * for syncing.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.peldevo.pad.adapter.SectionGridAdapter;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ConfigPrefs;

/**
 * 首页封面网格。编辑模式（App.isHomeEdit）下拖动板块可调整顺序：被拖的格子隐藏，
 * 它的图像跟着手指，经过别的格子时两者交换位置，松手后保存新顺序。轻点仍交给 onItemClick。
 */
public class DragGridView extends GridView {
	/**
	 * Movement measured as |dx|+|dy| from the down point must exceed this before a drag can start.
	 */
	private final int touchSlop;
	private int downX, downY, lastX, lastY;
	/**
	 * Adapter position of the dragged section; after each swap it names the cell the snapshot
	 * stands for.
	 */
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	/**
	 * Where the finger sat inside the cell at drag start, so the snapshot keeps that spot under
	 * the finger.
	 */
	private int offsetX, offsetY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && dragBitmap == null && App.getInstance().isHomeEdit()
				&& Math.abs(ev.getX() - downX) + Math.abs(ev.getY() - downY) > touchSlop && startDrag(downX, downY)) {
			// Returning true takes the rest of the gesture from the child cell, so its click does
			// not fire.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragBitmap == null) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE && App.getInstance().isHomeEdit()
					&& Math.abs(ev.getX() - downX) + Math.abs(ev.getY() - downY) > touchSlop && startDrag(downX, downY)) {
				// The grid has treated the gesture so far as a possible tap or scroll; a copied
				// cancel event ends that before drag handling takes over, and recycle frees the
				// copy.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			} else {
				return super.onTouchEvent(ev);
			}
		}
		lastX = (int) ev.getX();
		lastY = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// pointToPosition returns INVALID_POSITION over gaps and outside cells, so those moves
			// are ignored.
			int target = pointToPosition(lastX, lastY);
			if (target != INVALID_POSITION && target != dragPosition && isMovable(target)) {
				SectionGridAdapter adapter = (SectionGridAdapter) getAdapter();
				adapter.moveSection(dragPosition, target);
				adapter.setDataFrozen(true);
				dragPosition = target;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/** The NULL placeholder (add tile) stays last and is never dragged. */
	private boolean isMovable(int position) {
		// Items that are not Section instances are neither dragged nor swapped with.
		Object item = getAdapter().getItem(position);
		return item instanceof Section && ((Section) item).getSectionType() != SectionType.NULL;
	}

	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || !isMovable(position) || !(getAdapter() instanceof SectionGridAdapter)) {
			return false;
		}
		// getChildAt counts only visible children, hence the first visible position is subtracted;
		// a cell not yet laid out fails the size test.
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
			return false;
		}
		dragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(dragBitmap));
		offsetX = x - cell.getLeft();
		offsetY = y - cell.getTop();
		lastX = x;
		lastY = y;
		dragPosition = position;
		SectionGridAdapter adapter = (SectionGridAdapter) getAdapter();
		adapter.setHiddenPosition(position);
		adapter.setShowDragItem(false);
		adapter.notifyDataSetChanged();
		// frozen so that a sync broadcast cannot reshuffle the cells under the finger
		adapter.setDataFrozen(true);
		return true;
	}

	private void stopDrag() {
		dragBitmap = null;
		dragPosition = INVALID_POSITION;
		SectionGridAdapter adapter = (SectionGridAdapter) getAdapter();
		adapter.setHiddenPosition(INVALID_POSITION);
		adapter.setShowDragItem(true);
		adapter.setDataFrozen(false);
		adapter.notifyDataSetChanged();
		// Saves and flags for sync on every drop or cancel, whether or not anything moved.
		SectionManager.getInstance().saveSections();
		ConfigPrefs.putConfigBoolean("section_to_sync", true, getContext());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn after the children so the snapshot stays on top of them.
			canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, null);
		}
	}
}
