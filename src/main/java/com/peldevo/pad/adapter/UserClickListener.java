/*
 * Click handler for a comment's avatar and author name. When built with openProfile true, it opens
 * UserHomePageActivity with the user's id, name, avatar URL and exp as extras, sliding the new
 * screen in from the left. When built with false, which CommentAdapter does with null fields for
 * authors without a home page, taps do nothing.
 */
package com.peldevo.pad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.sectioncenter.UserHomePageActivity;

final class UserClickListener implements View.OnClickListener {
	/**
	 * Gives access to the adapter's activity, which starts the profile screen.
	 */
	final CommentAdapter owner;
	private boolean openProfile;
	private String userId;
	private String userName;
	private String userAvatarUrl;
	private String userExp;

	public UserClickListener(CommentAdapter current, boolean openProfile, String userId, String userName, String userAvatarUrl, String userExp) {
		
		this.owner = current;
		this.openProfile = false;
		this.openProfile = openProfile;
		this.userId = userId;
		this.userName = userName;
		this.userAvatarUrl = userAvatarUrl;
		this.userExp = userExp;
	}

	@Override
	public final void onClick(View v) {
		if (openProfile) {
			Activity activity = owner.activity;
			Intent intent = new Intent();
			intent.setClass(activity, UserHomePageActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("userName", userName);
			intent.putExtra("userAvatarUrl", userAvatarUrl);
			intent.putExtra("userExp", userExp);
			activity.startActivity(intent);
			// The new screen pushes in from the left while the current one stays in place.
			activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
		}
	}
}
