/*
 * Fills a ListView with the user's favorite tags and checks the ones the item belongs to.
 * onPreExecute first shows the tags cached in App. doInBackground then fetches tags for the id
 * passed to execute, and onPostExecute stores them in the cache and replaces the adapter. The list
 * view is held weakly, and every UI step is skipped once it is gone.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.FavTagAdapter;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.FavTag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class FavTagListViewTask extends AsyncTask {
	private WeakReference viewRef;

	@Override
	protected final Object doInBackground(Object... params) {
		String favTagId = ((String[]) params)[0];
		ArrayList favtags = FavoriteApi.getFavTags(new String[]{favTagId});
		return favtags;
	}

	@Override
	protected final void onPostExecute(Object result) {
		ArrayList<FavTag> list = (ArrayList) result;
		ListView listView = (ListView) viewRef.get();
		if (listView != null) {
			// A result needs more than one entry to be shown. Otherwise, while the list still has
			// no rows, the empty view hides its progress and text and shows its image.
			if (list != null && list.size() > 1) {
				App.getInstance().setUserFavTags(list);
				// A head entry with tag id "-1" is dropped before display, so row i of the adapter
				// matches list index i in the check loop below.
				if (list.get(0).getTagId().equals("-1")) {
					list.remove(0);
				}
				listView.setAdapter(new FavTagAdapter(listView.getContext(), list));
				for(int i = 0, len = list.size(); i < len; i++) {
					FavTag favtag = list.get(i);
					// A tag is checked when its in-tag text contains "true"; a null value leaves
					// the row unchecked.
					if (favtag.getIsInTag()!= null && favtag.getIsInTag().contains("true")) {
						listView.setItemChecked(i, true);
					}
				}
			} else if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
				View emptyView = listView.getEmptyView();
				emptyView.findViewById(R.id.empty_progress).setVisibility(View.GONE);
				emptyView.findViewById(R.id.empty_text).setVisibility(View.GONE);
				emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
			}
		}
	}

	public FavTagListViewTask(ListView listview) {
		viewRef = new WeakReference<ListView>(listview);
	}
	
	@Override
	protected final void onPreExecute() {
		ListView listView = (ListView) viewRef.get();
		if (listView != null) {
			ArrayList list = App.getInstance().getUserFavTags();
			if (list != null && list.size() > 0) {
				if (((FavTag)list.get(0)).getTagId().equals("-1")) {
					list.remove(0);
				}
				listView.setAdapter(new FavTagAdapter(listView.getContext(), list));
			}
		}
	}
}
