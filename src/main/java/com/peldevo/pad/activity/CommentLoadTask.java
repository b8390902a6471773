/*
 * Loads a page of comments in the background for CommentActivity and merges it into the activity's
 * list, footer and empty view. The activity's adapter decides the request. With no comments shown,
 * it asks from the start; otherwise it continues from the next index of the comment at position
 * page - 1. onPostExecute then creates or updates the adapter, and the last returned comment's
 * next index decides whether the "more" footer stays.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.CommentAdapter;
import com.peldevo.pad.api.CommentApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Comment;
import com.peldevo.pad.model.Item;

import java.util.ArrayList;

final class CommentLoadTask extends AsyncTask {
    final CommentActivity activity;
    private BaseException exception = null;
    private Item item = null;
    /**
     * page - 1 is the comment whose next index continues the list, and page itself is passed to
     * replaceComments and removeComment as a position.
     */
    private int page;
    private String sourceId;

    public CommentLoadTask(CommentActivity commentactivity, Item item,
            String sourceId, int page) {
        super();
        activity = commentactivity;
        this.item = item;
        this.sourceId = sourceId;
        this.page = page;
    }

    protected final Object doInBackground(Object params[]) {
        return fetchComments();
    }

    protected final void onPostExecute(Object result) {
        ArrayList comments = (ArrayList) result;
        activity.loadingProgress.setVisibility(View.GONE);
        // On a BaseException the progress spinner is hidden and the footer is enabled again. No
        // message is shown.
        if (exception == null) {
            if (comments != null && comments.size() > 0) {
                // A missing or empty adapter is replaced by a fresh CommentAdapter, which also
                // needs the like listener attached.
                if (activity.adapter == null || activity.adapter.getCount() <= 0) {
                    activity.adapter = new CommentAdapter(activity.activity,
                            comments, activity.item);
                    activity.commentList.setAdapter(activity.adapter);
                    activity.adapter
                            .setLikeListener(activity.plusOneListener);
                } else {
                    activity.adapter.replaceComments(comments, page);
                }
                String nextIndex = ((Comment) comments.get(comments.size() - 1))
                        .getNextIndex();
                // An empty next index on the last comment marks the end, so the footer is hidden
                // and disabled. Otherwise the footer is enabled again and the spinner is set
                // INVISIBLE, which keeps its layout space.
                if ("".equals(nextIndex)) {
                    activity.moreText.setText("");
                    activity.footerView.setVisibility(View.GONE);
                    activity.footerView.setEnabled(false);
                } else {
                    activity.footerView.setEnabled(true);
                    activity.moreText.setText(R.string.get_more_comment);
                    activity.loadingProgress.setVisibility(View.INVISIBLE);
                }
            } else if (activity.adapter == null
                    || activity.adapter.getCount() <= 0) {
                // With no comments at all, the list's empty view shows a fixed message and its
                // progress indicator is hidden.
                View view = activity.commentList.getEmptyView();
                ((TextView) view.findViewById(R.id.empty_text))
                        .setText("\u6682\u65E0\u8BC4\u8BBA");
                view.findViewById(R.id.empty_progress).setVisibility(
                        View.GONE);
            } else if (activity.adapter.getCount() > 0) {
                // An empty later page: when page equals the adapter count the footer is hidden,
                // otherwise the entry at position page is removed. Either way a "no more content"
                // toast follows. Example: with 20 comments shown and page 20, the footer is
                // hidden.
                if (page == activity.adapter.getCount())
                    activity.footerView.setVisibility(View.GONE);
                else
                    activity.adapter.removeComment(page);
                activity.showToast(R.string.no_more_content);
            }
        } else {
            activity.footerView.setEnabled(true);
            activity.moreText.setText(R.string.get_more_comment);
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }

    private ArrayList fetchComments() {
        ArrayList comments;
        try {
            // Example: with 20 comments shown and page 20, the cursor is the next index of the
            // comment at position 19.
            if (activity.adapter != null && activity.adapter.getCount() > 0) {
                // continue after the last comment already shown
                Comment comment = (Comment) activity.adapter
                        .getItem(page - 1);
                comments = CommentApi.getComments(item, comment
                        .getNextIndex(), sourceId);
            } else {
                comments = CommentApi.getComments(item, "", sourceId);
            }
        } catch (BaseException baseexception) {
            exception = baseexception;
            comments = null;
        }
        return comments;
    }
}
