package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Stand-in for the StickyListHeaders library (list with section headers), written from this app's
 * calls: a ListView whose rows show their header above them wherever the header id changes, with
 * the header of the top row pinned over the list until the next header pushes it away.
 */
public class StickyListHeadersListView extends FrameLayout {
	private final ListView list;
	private StickyListHeadersAdapter adapter;
	private View sticky;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		// The list took the padding from the attributes.
		setPadding(0, 0, 0, 0);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				updateSticky();
			}
		});
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		this.adapter = adapter;
		list.setAdapter(adapter == null ? null : new RowAdapter());
	}

	public void addFooterView(View view) {
		list.addFooterView(view);
	}

	public int getFooterViewsCount() {
		return list.getFooterViewsCount();
	}

	public void setEmptyView(View view) {
		list.setEmptyView(view);
	}

	public View getEmptyView() {
		return list.getEmptyView();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	/**
	 * This selects the row with no offset, so the pinned header can cover the row's top, whereas
	 * the StickyListHeaders library moves the row down by the sticky header's height.
	 */
	public void setSelection(int position) {
		list.setSelection(position);
	}

	/** Scrolls smoothly until the row at position is shown. */
	public void smoothScrollToItem(int position) {
		list.smoothScrollToPosition(position);
	}

	private boolean startsSection(int position) {
		return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
	}

	private void updateSticky() {
		int first = list.getFirstVisiblePosition();
		if (adapter == null || first >= adapter.getCount() || list.getChildCount() == 0) {
			if (sticky != null) {
				sticky.setVisibility(GONE);
			}
			return;
		}
		View old = sticky;
		sticky = adapter.getHeaderView(first, old, this);
		if (sticky != old) {
			if (old != null) {
				removeView(old);
			}
			addView(sticky, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		sticky.setVisibility(VISIBLE);
		float shift = 0;
		if (first + 1 < adapter.getCount() && startsSection(first + 1) && list.getChildCount() > 1) {
			shift = Math.min(0, list.getChildAt(1).getTop() - sticky.getHeight());
		}
		sticky.setTranslationY(shift);
	}

	/** Gives each row of the app's adapter its header above it when a section starts there. */
	private final class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
				row.addView(new FrameLayout(parent.getContext()));
			}
			View oldItem = row.getChildCount() > 1 ? row.getChildAt(1) : null;
			View item = adapter.getView(position, oldItem, row);
			if (item != oldItem) {
				if (oldItem != null) {
					row.removeView(oldItem);
				}
				row.addView(item);
			}
			FrameLayout slot = (FrameLayout) row.getChildAt(0);
			if (startsSection(position)) {
				View oldHeader = slot.getChildAt(0);
				View header = adapter.getHeaderView(position, oldHeader, slot);
				if (header != oldHeader) {
					slot.removeAllViews();
					slot.addView(header);
				}
				slot.setVisibility(VISIBLE);
			} else {
				slot.setVisibility(GONE);
			}
			return row;
		}
	}
}
