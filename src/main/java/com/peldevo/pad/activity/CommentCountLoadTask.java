/*
 * Fetches comment statistics for the detail activity's current item on a background thread, then
 * updates the activity's comment button and like/dislike counts on the UI thread.
 * fetchCommentStats runs from doInBackground and yields null when the item is null or the API
 * throws. onPostExecute treats null as zero comments. The task reads and writes activity fields
 * directly, so item and commentButton must be set before execute.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.api.CommentApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;

/**
 * Loads counts for activity.item and keeps a strong reference to the activity.
 */
final class CommentCountLoadTask extends AsyncTask {
	/**
	 * Returns the raw array from CommentApi, read later with slot 0 as the comment count. A
	 * BaseException is swallowed, so the post step falls back to the no-comment look.
	 */
	private int[] fetchCommentStats() {
		try {
			if (activity.item != null) {
				int[] results = CommentApi.getCommentCounts(activity.item);
				return results;
			}
		} catch (BaseException e) {
			//ignored
		}
		return null;
	}

	CommentCountLoadTask(DetailPadActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... aparams) {
		return fetchCommentStats();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		int[] results = (int[]) result;
		int count = 0;
		if(results != null) {
			count = results[0];
		}
		// Zero covers both a real zero and a failed fetch; either way the button gets empty text
		// and the no-comment background.
		if (count == 0) {
			activity.commentButton.setText("");
			activity.getThemeHelper().applyBackground(activity.commentButton, R.drawable.btn_no_comment);
		} else {
			activity.commentButton.setText("");			
			// Counts are capped for display: 1500 shows as 999, and 42 shows as 42.
			if (count > 999) {
				activity.commentButton.setText("999");
			} else {
				activity.commentButton.setText("" + count);
			}
			
			if(!activity.getThemeHelper().isNightMode()){
				activity.commentButton.setBackgroundResource(R.drawable.comment_num_show);
				activity.commentButton.setTextColor(activity.getResources().getColor(R.color.detail_comment_num_text_color));
			}else{
				activity.commentButton.setBackgroundResource(R.drawable.night_comment_num_show);
				activity.commentButton.setTextColor(activity.getResources().getColor(R.color.night_detail_comment_num_text_color));
			}
			
		}
		// Only a three-element result carries like and dislike counts, in slots 1 and 2; any other
		// length leaves them unchanged.
		if (results != null && results.length == 3) {
			Item currentitem = activity.getItem();
			if(currentitem != null ) {
				currentitem.setLikeNum(results[1]);
				currentitem.setDisLikeNum(results[2]);
			}
			
			DetailView detailView = activity.getDetailView();
			activity.updateLikeCount(detailView);
			activity.updateDislikeCount(detailView);
		}
	}

	final DetailPadActivity activity;
}
