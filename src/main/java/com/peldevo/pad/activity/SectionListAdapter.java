/*
 * Supplies one row per subsection of the owning SectionPopup, each showing the subsection's title.
 * Rows read the popup's subSections list, inflater and theme helper directly, so those fields must
 * be set before the list is drawn.
 */
package com.peldevo.pad.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.model.Section;

/**
 * List adapter for displaying children in popup
 */
final class SectionListAdapter extends BaseAdapter implements ListAdapter {
    final SectionPopup owner;


    private SectionListAdapter(SectionPopup popup) {
        super();
        owner = popup;
    }

    SectionListAdapter(SectionPopup popup, byte flag) {
        this(popup);
    }


	public int getCount() {
		return owner.subSections.size();
	}

	/**
	 * No item object or id is exposed; SectionPopup's click handler looks the section up by
	 * position instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (convertView == null)
			row = owner.inflater.inflate(R.layout.common_section_row, null);
		TextView title = (TextView) row.findViewById(R.id.title);
		// The style is applied on every bind, including to recycled rows.
		owner.themeHelper.applyStyle(title, R.color.common_section_row_title_color);
		Section section = (Section) owner.subSections.get(position);
		title.setText(section.getTitle());
		return row;
	}
}
