/*
 * Shows UserInfo entries as rows with a screen name and, when the user has one, a framed avatar.
 * addUsers adds users to the end and refreshes the list. Rows are reused through a UserViewHolder
 * kept in the row tag.
 */
package com.peldevo.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.model.UserInfo;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public final class UserAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Starts empty and only grows; no method here removes users.
	 */
	private List users;
	/**
	 * Holder of the row bound most recently, set again on every getView call.
	 */
	private UserViewHolder holder;

	private BaseActivity activity;

	private ThemeManager styler;

	public UserAdapter(BaseActivity activity) {
		users = new ArrayList();
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		styler = activity.getThemeHelper();
	}

	@Override
	public final int getCount() {
		return users.size();
	}

	@Override
	public final Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Adds the users to the end and refreshes the list; a null list makes addAll throw.
	 */
	public final void addUsers(List list) {
		users.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_section_row, null);
			holder = new UserViewHolder(this);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		styler.applyTextColor(holder.title, R.color.common_section_row_title_color);
		UserInfo user = (UserInfo) users.get(position);
		holder.title.setText(user.getScreenName());
		// A null avatar hides the whole avatar frame. Otherwise the frame is shown, the default
		// avatar is drawn behind it, and ImageManager loads the real one.
		if (user.getAvatar() != null) {
			convertView.findViewById(R.id.avatar_frame).setVisibility(View.VISIBLE);
			activity.getThemeHelper().applyDrawable((FrameLayout) convertView.findViewById(R.id.avatar_frame), R.drawable.avatar_tweet_foreground);
			activity.getThemeHelper().applyDrawable(holder.avatar, R.drawable.default_avatar);
			ImageManager.load(user.getAvatar(), holder.avatar);
		} else {
			convertView.findViewById(R.id.avatar_frame).setVisibility(View.GONE);
		}
		return convertView;
	}
}
