/*
 * Fetches the comment count for the detail activity's current item off the UI thread and shows it
 * on the activity's comment button. doInBackground takes the first entry of the counts returned
 * for the item and turns a BaseException into null. onPostExecute then runs on the UI thread and
 * treats null as zero. For zero it leaves the button text blank; otherwise it writes the count,
 * capped at 999, and switches the button background and text color to the day or night variant.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;

import com.peldevo.pad.R;
import com.peldevo.pad.api.CommentApi;
import com.peldevo.pad.base.BaseException;

final class CommentCountTask
        extends AsyncTask {

    CommentCountTask(AsusDetailActivity asusdetailactivity) {
        super();
        activity = asusdetailactivity;
    }

    protected final Object doInBackground(Object params[]) {
        try {
            return CommentApi.getCommentCounts(activity.item)[0];
        } catch (BaseException e) {
            return null;
        }
    }

    protected final void onPostExecute(Object result) {
        Integer integer = (Integer) result;
        int i;
        if (integer == null) {
            i = 0;
        } else {
            i = integer.intValue();
        }
        if (i == 0) {
            activity.commentButton.setText("");
        } else {
            activity.commentButton.setText("");
            // Counts above 999 are capped, so 1500 shows as "999", while 42 shows as "42".
            if (i > 999) {
                activity.commentButton.setText("999");
            } else {
                activity.commentButton.setText((new StringBuilder()).append("").append(i).toString());
            }
            if (activity.getThemeHelper().isDayTheme()) {
                activity.commentButton.setBackgroundResource(R.drawable.comment_num_show);
                activity.commentButton.setTextColor(activity.getResources().getColor(R.color.detail_comment_num_text_color));
                return;
            } else {
                activity.commentButton.setBackgroundResource(R.drawable.night_comment_num_show);
                activity.commentButton.setTextColor(activity.getResources().getColor(R.color.night_detail_comment_num_text_color));
                return;
            }
        }
    }

    final AsusDetailActivity activity;
}
