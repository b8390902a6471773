/*
 * Adapts a list of Section objects to rows of the widget section picker, each row with an image
 * and a name. getView inflates a row once and caches its views in a WidgetRowHolder tag. It then
 * themes the row, loads the section's avatar through ImageManager and picks the text to show.
 */
package com.peldevo.pad.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class WidgetConfigAdapter extends BaseAdapter {
    private ArrayList sections;
    private LayoutInflater inflater;
    private ThemeManager themeManager;

    public WidgetConfigAdapter(ArrayList sections) {
        this.sections = sections;
        inflater = LayoutInflater.from(App.getInstance());
        themeManager = ThemeManager.getInstance();
    }

    @Override
    public int getCount() {
        return this.sections.size();
    }

    @Override
    public Object getItem(int position) {
        return this.sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id; the config activity looks sections up by position,
        // not by this id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WidgetRowHolder holder;

        // Recycled rows already carry their holder as a tag, so inflation and findViewById only
        // happen for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xgwidget_config_row,parent,false);
            holder = new WidgetRowHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.widgetrow_section_image);
            holder.name = (TextView) convertView.findViewById(R.id.widgetrow_section_name);
            convertView.setTag(holder);
        } else {
            holder = (WidgetRowHolder) convertView.getTag();
        }

        Section section = (Section) this.sections.get(position);

        // Text colour and background are set on every call, recycled rows included, so each row
        // follows the current theme.
        themeManager.setTextColor(holder.name, R.color.more_section_color);
        
        themeManager.setBackground(convertView, R.drawable.card_row_background);
        
        String avatar = section.getAvatar();
        if (avatar == null || avatar.equals("")) {
        	avatar = section.getAvatar();
        }

        // Only a non-null avatar URL is handed to ImageManager for the row's image view.
        if (avatar != null) {
            ImageManager.load(avatar, holder.image);
        }

        String title = section.getTitle();
        // For Weibo-defined section types a non-null screen name replaces the title; a null
        // section type keeps the title.
        if (section.getSectionType() != null && section.getSectionType().isWeiboDefined()) {
            String screenName = section.getScreenName();
            if (screenName != null) {
                title = screenName;
            }
        }
        holder.name.setText(title);

        return convertView;
    }
}
