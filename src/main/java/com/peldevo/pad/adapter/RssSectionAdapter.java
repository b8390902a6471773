/*
 * Lists SectionGroup entries on the RSS input screen, each showing a title and a right-side state
 * icon. Groups that are not of type XIANGUOFEED show a "more" icon. XIANGUOFEED groups show "add"
 * or "added" depending on whether the collection returned by the activity's applyOrientation()
 * contains them. Rows are recycled through an RssSectionHolder tag, and theme colors and
 * backgrounds are reapplied on every bind.
 */
package com.peldevo.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.RSSInputActivity;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public final class RssSectionAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by the constructor argument, which must be non-null and hold
     * SectionGroup elements.
     */
    private List sections = new ArrayList();

    private LayoutInflater inflater;
    private RSSInputActivity activity;
    /**
     * A field rather than a local, so it holds the holder of whichever row was bound last.
     */
    private RssSectionHolder holder;
    private ThemeManager theme;

    public final Object getItem(int position) {
	return sections.get(position);
    }

    public final long getItemId(int position) {
	return position;
    }

    public RssSectionAdapter(RSSInputActivity activity, List sections) {
	inflater = LayoutInflater.from(activity);
	this.sections = sections;
	this.activity = activity;
	theme = ThemeManager.getInstance();
    }

    public final int getCount() {
	return sections.size();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.rss_list_row, null);
	    holder = new RssSectionHolder(this);
	    holder.title = (TextView) convertView.findViewById(R.id.section_title);
	    holder.rightImage = (ImageView) convertView.findViewById(R.id.right_image);
	    convertView.setTag(holder);
	} else {
	    holder = (RssSectionHolder) convertView.getTag();
	}

	SectionGroup sg = (SectionGroup) sections.get(position);
	String title = sg.getTitle();
	holder.title.setText(title);

	if (sg.getSectionType() != SectionType.XIANGUOFEED) {
	    theme.setIcon(holder.rightImage, R.drawable.icon_more);
	} else if (!activity.applyOrientation().contains(sg)) {

	    theme.setIcon(holder.rightImage, R.drawable.icon_add);
	} else {
	    theme.setIcon(holder.rightImage, R.drawable.icon_added);
	}

	theme.setTextColor(holder.title, R.color.subscription_row_title_color);
	// The row background sits on an inner view that the holder does not cache, so it is looked up
	// on each bind.
	View row = convertView.findViewById(R.id.common_section_row);
	theme.setBackground(row, R.drawable.card_row_background);
	return convertView;
    }
}
