/*
 * Posts the text of the comment box for CommentActivity and, on success, shows the new comment in
 * the list without reloading. onPreExecute opens a cancelable progress dialog, doInBackground
 * reads the box and submits it for the activity's section, and onPostExecute builds a Comment from
 * the returned id and the section's author details and inserts it. On failure a toast shows the
 * exception message if one was thrown, otherwise a fixed message when there was text to post.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.CommentAdapter;
import com.peldevo.pad.api.CommentApi;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Comment;
import com.peldevo.pad.util.AccountUtil;

import java.util.ArrayList;

final class CommentPostTask extends AsyncTask {
    private Comment comment;
    private String content;
    private EditText contentEdit;
    final CommentActivity activity;
    private BaseException exception;
    private Dialog progressDialog;

    private CommentPostTask(CommentActivity commentactivity) {
        super();
        progressDialog = null;
        exception = null;
        // Each task gets its own Comment, which is filled in only after the server returns an id.
        comment = new Comment();
        activity = commentactivity;
        contentEdit = (EditText) commentactivity.findViewById(R.id.comment_content);
    }

    CommentPostTask(CommentActivity commentactivity, byte ignored) {
        this(commentactivity);
    }

    protected final Object doInBackground(Object params[]) {
        return postComment();
    }

    protected final void onPostExecute(Object result) {
        String commentId = (String) result;
        activity.dismissDialog(progressDialog);
        if (exception != null) {
            Toast.makeText(activity.activity, exception.getMessage(), 1).show();
            // The exception field is cleared once its message has been shown.
            exception = null;
        } else if (!TextUtils.isEmpty(commentId)) {
            // The comment is built locally from the posted text, the section's avatar, screen name
            // and id, and AccountUtil's exp value, with setCreateTime stamping the time, so no
            // refetch is needed.
            comment.setContent(content);
            comment.setAuthorAvatarPath(activity.section.getAvatar());
            comment.setAuthorName(activity.section.getScreenName());
            comment.setCreateTime();
            comment.setHasHomePage(true);
            comment.setCommentId(commentId);
            comment.setAuthorExp(AccountUtil.getExp());
            comment.setAuthorId(activity.section.getBeingsId());
            if (activity.adapter != null) {
                // insert the new comment right after the hot comments
                for (int i = 0; i < activity.adapter.getCount(); i++)
                    if (!((Comment) activity.adapter.getItem(i)).isHot()) {
                        activity.adapter.insertComment(comment, i);
                        // smoothScrollToItem is used only on SDK 8 and later; earlier versions
                        // jump with setSelection.
                        if (android.os.Build.VERSION.SDK_INT >= 8)
                            activity.commentList.smoothScrollToItem(i);
                        else
                            activity.commentList.setSelection(i);
                        break;
                    }

            } else {
                // With no adapter yet, the new comment becomes the whole list.
                ArrayList comments = new ArrayList();
                comments.add(comment);
                activity.adapter = new CommentAdapter(activity.activity,
                        comments, activity.item);
                activity.commentList.setAdapter(activity.adapter);
            }
            // The box is cleared only in this success branch, so text from a failed post stays
            // editable.
            contentEdit.setText("");
        } else if (TextUtils.isEmpty(commentId) && content != null && !content.equals("")) {
            Toast.makeText(activity.activity,
                    "\u8bc4\u8bba\u5931\u8d25,\u6216\u8bb8\u662f\u7531\u4e8e\u7528\u6237\u8bbe\u7f6e\uff0c\u60a8\u65e0\u6cd5\u8fdb\u884c\u8bc4\u8bba\u3002",
                    0).show();
        }
    }

    protected final void onPreExecute() {
        DialogInterface.OnCancelListener oncancellistener = new DialogInterface.OnCancelListener() {

            public final void onCancel(
                    DialogInterface dialog) {
                // Closing the progress dialog cancels the post; AsyncTask then skips
                // onPostExecute, so no comment is inserted.
                cancel(true);
            }
        };
        progressDialog = activity.showProgressDialog(null, oncancellistener);
    }

    private String postComment() {
        content = contentEdit.getText().toString();
        try {
            // Without a section nothing is submitted and null is returned.
            if (activity.section != null)
                return CommentApi.submitComment(activity.section.getId(),
                        activity.section.getSectionType().getValue(),
                        activity.item, content);
        } catch (BaseException baseexception) {
            exception = baseexception;
        }
        return null;
    }
}
