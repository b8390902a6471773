/*
 * Reorders tabs in a grid by long press and drag, keeping position 0 fixed. The long-click
 * listener starts a drag by snapshotting the pressed cell and telling TabManageAdapter which
 * position to hide; onTouchEvent swaps entries as the finger crosses other cells and ends the drag
 * on up or cancel; dispatchDraw paints the snapshot. onTouchEvent records the touch point on every
 * event, and the long-press offset is taken from it.
 */
package com.peldevo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.peldevo.pad.adapter.TabManageAdapter;

/**
 * 标签管理的网格：长按一个标签（第一个除外）后拖动，经过别的格子时交换位置。
 */
public class DragTabGridView extends GridView {
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int lastX, lastY, offsetX, offsetY;

	public DragTabGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0 || !(getAdapter() instanceof TabManageAdapter)) {
					return false;
				}
				dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(dragBitmap));
				// lastX and lastY hold the latest touch seen before the long press fired, so the
				// offset is where the finger sits inside the cell.
				offsetX = lastX - view.getLeft();
				offsetY = lastY - view.getTop();
				dragPosition = position;
				TabManageAdapter adapter = (TabManageAdapter) getAdapter();
				adapter.setDragPosition(position);
				adapter.setDraggingVisible(false);
				adapter.notifyDataSetChanged();
				adapter.setFrozen(true);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		lastX = (int) ev.getX();
		lastY = (int) ev.getY();
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		TabManageAdapter adapter = (TabManageAdapter) getAdapter();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int target = pointToPosition(lastX, lastY);
			// target > 0 keeps every tab out of slot 0, and INVALID_POSITION, which is -1, fails
			// the same test.
			if (target > 0 && target != dragPosition) {
				adapter.moveItem(dragPosition, target);
				adapter.setFrozen(true);
				dragPosition = target;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Clearing the snapshot ends drag handling in onTouchEvent and stops dispatchDraw from
			// painting it.
			dragBitmap = null;
			adapter.setDraggingVisible(true);
			adapter.setFrozen(false);
			adapter.notifyDataSetChanged();
		}
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, null);
		}
	}
}
