/*
 * Shows recommended apps in a list whose items can be shared with a tap. loadApps starts an
 * AppRecommendLoadTask, which fills the package-visible adapter, listView, emptyText and
 * progressBar fields when it finishes; until then the empty view shows a loading text and spinner.
 * The list lives inside a pull-to-refresh widget with pulling turned off. applyTheme repaints the
 * backgrounds, the back button and the activity's banner, then rebinds the adapter so the rows
 * pick up the new theme.
 */
package com.peldevo.pad.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.adapter.AppRecommendAdapter;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public final class AppRecommendFragment extends ThemedFragment
{
	/**
	 * These package-visible fields are read and written by AppRecommendLoadTask when its result
	 * arrives, so they must exist by then.
	 */
	BaseActivity activity;
	private View contentView;
	private View emptyView;
	TextView emptyText;
	ProgressBar progressBar;

	private PullToRefreshListView refreshList;
	ListView listView;
	AppRecommendAdapter adapter;
	private AppRecommendLoadTask loadTask;
	ThemeManager themeHelper;

	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		themeHelper = ThemeManager.getInstance();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.fav_item_list, container, false);

		emptyView = contentView.findViewById(R.id.empty_view);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		progressBar = (ProgressBar) emptyView.findViewById(R.id.empty_progress);

		// The empty view doubles as a loading indicator; the load task swaps this text and hides
		// the spinner only when nothing could be shown.
		emptyText.setText("加载中...");
		progressBar.setVisibility(View.VISIBLE);

		refreshList = (PullToRefreshListView) contentView.findViewById(R.id.item_list);
		listView = refreshList.getRefreshableView();

		// Padding is horizontal only, so rows keep a side margin while the list still scrolls edge
		// to edge vertically.
		int padding = getResources().getDimensionPixelSize(R.dimen.spacing_10);
		listView.setPadding(padding, 0, padding, 0);

		return contentView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Pulling is turned off; the widget serves only as a list container.
		refreshList.setPullToRefreshEnabled(false);

		listView.setFadingEdgeLength(0);
		// A zero cache color hint is transparent, so the themed background stays visible while the
		// list scrolls.
		listView.setCacheColorHint(0);
		// The list shows emptyView whenever it has no adapter or no rows, which covers the time
		// before the load finishes.
		listView.setEmptyView(emptyView);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the pull-to-refresh header takes the first position
				Item item = adapter.getAppItem(position - 1);
				// A null item means there is nothing to share, so the tap is ignored.
				if (item != null) {
					ActivityNavigator.shareItem(item, activity);
				}
			}
		});

		activity.setBannerTextRes(R.string.app_recommend);
		// The banner and back button belong to the hosting activity; the back button routes to its
		// onBackPressed, which finishes with the exit animation.
		activity.setLeftButton(R.drawable.btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.onBackPressed();
					}
				});
	}

	public final void loadApps()
	{
		// Cancels any earlier load so only the newest task delivers a result; a cancelled
		// AsyncTask never reaches onPostExecute.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new AppRecommendLoadTask(this);
		// The task takes no parameters, hence the empty Void array.
		TaskExecutor.execute(loadTask, new Void[0]);
	}

	@Override
	public final void applyTheme()
	{
		super.applyTheme();

		themeHelper.setBackground(contentView, R.drawable.background);
		themeHelper.setBackground(refreshList, R.drawable.background);
		themeHelper.setBackground(emptyView, R.drawable.background);

		ImageView left = (ImageView) contentView.findViewById(R.id.left_button);
		themeHelper.setImage(left, R.drawable.btn_back);

		themeHelper.setTextColorById(activity, R.id.top_banner_title, R.color.top_banner_text_color);
		themeHelper.setTextColor(emptyText, R.color.green_color);
		themeHelper.setBackgroundById(activity, R.id.top_banner, R.drawable.top_banner);

		// Setting the same adapter again forces the list to rebuild every row with the current
		// theme; before the load task has made an adapter there is nothing to rebind.
		if (adapter != null)
		{
			listView.setAdapter(adapter);
		}
	}
}
