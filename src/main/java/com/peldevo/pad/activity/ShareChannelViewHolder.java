/*
 * Holds one share-channel row's child views, so ShareChannelListAdapter.getView looks them up only
 * when that row is first inflated.
 */
package com.peldevo.pad.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ShareChannelViewHolder {
	final ShareChannelListAdapter adapter;
	ImageView icon;
	TextView title;
	TextView description;
	CheckBox channelSwitch;
	ImageView manageIcon;

	ShareChannelViewHolder(ShareChannelListAdapter adapter) {
		this.adapter = adapter;
	}

}
