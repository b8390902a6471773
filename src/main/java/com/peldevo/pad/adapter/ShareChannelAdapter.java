/*
 * Fills the share panel grid with ShareChannel entries, each shown as an icon plus a name. The
 * constructor appends one extra channel of type NULL to the caller's list and fixes every cell's
 * size from the width and height it is given. Once enableNightMode is called, icons switch to
 * night variants found by resource name. Night styling, meaning dimmed icons and a darker cell
 * background, applies either after that call or whenever the theme is not in day mode.
 */
package com.peldevo.pad.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class ShareChannelAdapter extends BaseAdapter {

    private ArrayList shareChannelsList;
    private LayoutInflater inflater;
    BaseActivity activity;
    ThemeManager theme;

    private AbsListView.LayoutParams itemLayoutParams;

    private boolean nightMode = false;

    public final void enableNightMode() {
	// Can only be switched on; it takes effect for cells bound after the call.
	nightMode = true;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ShareChannelAdapter(BaseActivity activity, ArrayList list, int w, int h) {
	shareChannelsList = list;
	inflater = LayoutInflater.from(activity);
	this.activity = activity;
	theme = activity.getThemeHelper();

	ShareChannel arg = new ShareChannel();
	arg.shareType = ShareType.NULL;
	// Adds to the caller's list itself, so the list grows by one entry each time an adapter is
	// built over it.
	list.add(arg);
	// A cell is a sixth of the width and half the height plus one: w = 720 and h = 300 give 120 x
	// 151 px cells.
	itemLayoutParams = new AbsListView.LayoutParams(w / 6, h / 2 + 1);
    }

    public final int getCount() {
	return shareChannelsList.size();
    }

    public final Object getItem(int position) {
	return shareChannelsList.get(position);
    }

    public final long getItemId(int position) {
	return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
	ShareChannelHolder holder = null;
	ShareChannel info = (ShareChannel) getItem(position);
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.share_panel_item, parent, false);
	    // Cell size is set once at inflation; recycled cells keep it.
	    convertView.setLayoutParams(itemLayoutParams);
	    holder = new ShareChannelHolder();
	    holder.icon = (ImageView) convertView.findViewById(R.id.item_section_image);
	    holder.title = (TextView) convertView.findViewById(R.id.item_section_title);
	    convertView.setTag(holder);
	} else
	    holder = (ShareChannelHolder) convertView.getTag();

	theme.setTextColor(holder.title, R.color.channel_item_textcolor);
	int resource_id = ShareChannel.getTargetShareTypeIcon(info.shareType);
	if (nightMode) {
	    // 优先使用带 night_ 前缀的同名资源，找不到时使用原资源
	    Context context = App.getInstance();
	    Resources resources = context.getResources();
	    // For an icon named share_icon, this looks up night_share_icon of the same resource type
	    // in the app package; getIdentifier returns 0 when there is none, and the original icon is
	    // used instead.
	    int nightId = resources.getIdentifier("night_" + resources.getResourceEntryName(resource_id),
		    resources.getResourceTypeName(resource_id), context.getPackageName());
	    theme.setImage(holder.icon, nightId != 0 ? nightId : resource_id);
	} else {
	    theme.setImage(holder.icon, resource_id);
	}

	if (nightMode || !theme.isDayMode()) {
	    // Icons are drawn at alpha 190 of 255 in night styling.
	    TaskExecutor.setImageAlpha(holder.icon, 190);
	    convertView.setBackgroundResource(R.drawable.bg_imageshare_item);
	} else {
	    convertView.setBackgroundResource(R.drawable.bg_sharechannel_item);
	}

	// One share type gets a fixed label instead of its getName() value.
	if (info.shareType == ShareType.EVERNOTE_INTERNATIONAL) {
	    holder.title.setText("Evernote");
	} else {
	    holder.title.setText(info.shareType.getName());
	}
	return convertView;
    }

}
