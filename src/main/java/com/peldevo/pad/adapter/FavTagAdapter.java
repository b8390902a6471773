/*
 * Builds a list row for each FavTag, choosing one of three layouts. Before enableEditMode is
 * called, every row is a themed multiple-choice row with a check mark. After it, rows show the tag
 * name and its count, except rows whose tag id is the literal string "null", which become plain
 * coloured text rows. Those "null" rows are also reported as not enabled, so they are not
 * clickable. Colours and drawables come from the ThemeManager singleton, which switches between
 * day and night values.
 */
package com.peldevo.pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.model.FavTag;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class FavTagAdapter extends BaseAdapter {
    /**
     * Raw list whose elements are cast to FavTag on each access. It may be null, and getCount then
     * reports zero rows.
     */
    ArrayList tags;
    Context context;
    ThemeManager themeHelper;
    LayoutInflater inflater;
    /**
     * Starts false, and enableEditMode can only set it to true. getView reads it on every call, so
     * the change shows on rows built after it is set.
     */
    boolean editMode = false;

    public final void enableEditMode() {
        editMode = true;
    }

    public FavTagAdapter(Context context, ArrayList tags) {
        this.tags = tags;
        this.context = context;
        inflater = LayoutInflater.from(context);
        themeHelper = ThemeManager.getInstance();
    }

    public final int getCount() {
        if (tags == null) {
            return 0;
        } else {
            return tags.size();
        }
    }

    public final long getItemId(int position) {
        return position;
    }

    public final FavTag getTag(int position) {
        return (FavTag) tags.get(position);
    }

    public final Object getItem(int position) {
        return getTag(position);
    }

    /**
     * A row is enabled only when its tag id differs from "null" and the base adapter also allows
     * it. equals is called on getTagId's result, so that result must not be null.
     */
    public final boolean isEnabled(int position) {
        return !(((FavTag) tags.get(position)).getTagId().equals("null")) && super.isEnabled(position);
    }

    /**
     * Builds a fresh view on every call and never reuses convertView, so nothing carries over from
     * one row's view to another's.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;

        FavTag tag = getTag(position);
        if (editMode) {

            if (tag.getTagId().equals("null")) {
                TextView textView = new TextView(context);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension's pixel size is applied
                // without further scaling.
                textView.setTextSize(0, (context.getResources().getDimensionPixelSize(R.dimen.comment_author_text_size)));
                // The day and night branches use fixed colour values here, not theme resources.
                if (themeHelper.isDayMode()) {
                	textView.setBackgroundColor(0xffe4e4e4);
                	textView.setTextColor(Color.DKGRAY);
				} else {
					textView.setBackgroundColor(0xff424242);
					textView.setTextColor(0xff5e5e5e);
				}
                textView.setPadding(30, 5, 5, 0);
                textView.setText(tag.getTagName());
                view = textView;
            } else {
                view = inflater.inflate(R.layout.fav_tag_list_item, parent, false);
                TextView tagName = (TextView) view.findViewById(R.id.tag_name);
                TextView tagNum = (TextView) view.findViewById(R.id.tag_num);
                tagName.setText(tag.getTagName());
                tagNum.setText(tag.getFavNumInTag());
            }
        } else {
            // Outside edit mode every row, "null" ones included, uses the platform multiple-choice
            // layout, whose text1 view is a CheckedTextView.
            view = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
            textView.setText(tag.getTagName());
            themeHelper.applyTextColor(textView, R.color.row_title_text_color);
            themeHelper.applyBackground(textView, R.drawable.row_background);
            // Sets the row height to 52 dp converted to pixels. At a density of 2.0 that is 104
            // px, and the cast drops any fraction.
            textView.getLayoutParams().height = (int) (52 * DeviceUtil.getDensity());
            textView.setCheckMarkDrawable(themeHelper.getDrawable(R.drawable.setting_custom_checkox));
            // Same pixel-unit sizing as the edit-mode text rows, but taken from the content text
            // dimension.
            textView.setTextSize(0, (context.getResources().getDimensionPixelSize(R.dimen.comment_content_text_size)));
        }
        return view;
    }
}
