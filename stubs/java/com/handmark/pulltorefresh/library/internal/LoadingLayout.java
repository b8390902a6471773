package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's LoadingLayout, written from this app's calls: the header or
 * footer showing the pull state with an arrow (id list_refresh_bottom in a header, list_refresh_top
 * in a footer; the app gives it its drawable), a spinner, a label and a sub line (time or title).
 */
public class LoadingLayout extends FrameLayout {
	private final ImageView arrow;
	private final ProgressBar progress;
	private final TextView label;
	private final TextView subText;
	private String pullLabel;
	private String releaseLabel;
	private String refreshingLabel;
	private int state;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		FrameLayout icon = new FrameLayout(context);
		arrow = new ImageView(context);
		int id = getResources().getIdentifier(header ? "list_refresh_bottom" : "list_refresh_top", "id", context.getPackageName());
		if (id != 0) {
			arrow.setId(id);
		}
		icon.addView(arrow, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		icon.addView(progress, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		label = new TextView(context);
		label.setTextSize(15);
		subText = new TextView(context);
		subText.setTextSize(12);
		subText.setVisibility(GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		texts.addView(label);
		texts.addView(subText);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(icon, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
		row.addView(texts, new LinearLayout.LayoutParams(-2, -2));
		addView(row, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		pullLabel = header ? "下拉刷新" : "上拉加载更多";
		releaseLabel = header ? "松开刷新" : "松开加载更多";
		refreshingLabel = header ? "正在刷新..." : "正在加载...";
		reset();
	}

	private void show(int newState) {
		state = newState;
		label.setText(state == 2 ? releaseLabel : state == 3 ? refreshingLabel : pullLabel);
		arrow.setVisibility(state == 3 ? INVISIBLE : VISIBLE);
		progress.setVisibility(state == 3 ? VISIBLE : GONE);
		arrow.animate().rotation(state == 2 ? 180 : 0).setDuration(150);
	}

	public void reset() {
		show(0);
	}

	public void pullToRefresh() {
		show(1);
	}

	public void releaseToRefresh() {
		show(2);
	}

	public void refreshing() {
		show(3);
	}

	public void setPullLabel(String text) {
		pullLabel = text;
		show(state);
	}

	public void setReleaseLabel(String text) {
		releaseLabel = text;
		show(state);
	}

	public void setRefreshingLabel(String text) {
		refreshingLabel = text;
		show(state);
	}

	/** Sets the sub line (a time or a title); null hides it. */
	public void setSubTitle(String text) {
		subText.setText(text);
		subText.setVisibility(text == null ? GONE : VISIBLE);
	}

	public void setTextColor(int color) {
		label.setTextColor(color);
	}

	public void setTimeTextColor(int color) {
		subText.setTextColor(color);
	}
}
