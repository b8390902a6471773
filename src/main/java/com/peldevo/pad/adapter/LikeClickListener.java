/*
 * Handles a tap on a comment's like control. When the comment is not yet liked and the network is
 * up, it sends the like in the background. It then reports the icon's screen position to the
 * adapter's likeListener and updates the count and liked flag on the Comment itself before
 * refreshing the list. Tapping a comment already liked only shows a centred custom toast.
 */
package com.peldevo.pad.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.model.Comment;
import com.peldevo.pad.api.StatusApi;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论点击顶操作类
 */
final class LikeClickListener implements View.OnClickListener {
	/**
	 * Gives access to the adapter's activity, item and likeListener.
	 */
	final CommentAdapter owner;
	Comment comment;

	public LikeClickListener(CommentAdapter current, Comment comment) {
		this.owner = current;
		this.comment = comment;
	}

	@Override
	public final void onClick(View src) {
		if (!comment.isHasLiked()) {
			// Offline: a toast is shown and nothing changes, so the like can be tried again.
			if (!NetworkUtil.isNetworkConnected()) {
				ActivityNavigator.showToast(R.string.not_connect_network, owner.activity);
				return;
			}
			TaskExecutor.execute(new AsyncTask() {

				@Override
				protected final Object doInBackground(Object... params) {
					// The like sends the adapter item's id and the comment id as item_id and
					// status_id.
					String id = owner.item.getItemId();
					String statusId = comment.getCommentId();
					Map args = new HashMap();
					args.put("item_id", id);
					args.put("status_id", statusId);
					args.put("flag", new StringBuilder(String.valueOf(3)).toString());
					// The count and flag below are changed right away; they wait neither for this
					// request nor for its result.
					StatusApi.supportItem(args);
					return null;
				}
			}, new Void[0]);
			int[] tv = new int[2];
			if (src != null) {
				src.findViewById(R.id.top_comment).getLocationOnScreen(tv);
				if (owner.likeListener != null) {
					// The y value is counted from below the status bar: an icon at screen y 300
					// with a 50-pixel status bar is reported at 250.
					owner.likeListener.onLikeOrigin(tv[0], tv[1] - DeviceUtil.getStatusBarHeight((Context) owner.activity));
				}
			}
			comment.setLikeNum(comment.getLikeNum() + 1);
			comment.setHasLiked(true);
			// Refreshing rebinds the row, which then shows the liked icon and the new count.
			owner.notifyDataSetChanged();
		} else {
			View layout = LayoutInflater.from(owner.activity).inflate(R.layout.detail_custom_toast, null);
			if (layout != null) {
				// 通过View对象来找到其他的resoureId对应的View
				ImageView image = (ImageView) layout.findViewById(R.id.toast_icon);
				// The message says the comment has already been liked.
				TextView hint = ((TextView) layout.findViewById(R.id.toast_text));
				hint.setText("您已顶过！");

				// The toast shows only its text, with the icon hidden.
				image.setVisibility(View.GONE);
				// 创建一个Toast提示消息
				Toast toast = new Toast(owner.activity);
				// 设置Toast要显示的view
				toast.setView(layout);
				// 设置Toast显示的位置，此处是居中显示
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
