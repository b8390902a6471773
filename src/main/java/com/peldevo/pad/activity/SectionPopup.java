/*
 * Builds the content view of a section picker from the current section's subsections and navigates
 * when one is chosen. The constructor inflates the popup layout and attaches a SectionListAdapter
 * that reads subSections, inflater and themeHelper from this object. It then styles the view and
 * the list dividers for the day or night theme. A click makes the chosen subsection the app's
 * current section and opens the item list, and getContentView hands the built view to whatever
 * hosts it.
 */
package com.peldevo.pad.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class SectionPopup implements AdapterView.OnItemClickListener {
	ArrayList subSections;
	ThemeManager themeHelper;

	public SectionPopup(ItemsActivity parent) {
		Section rootSection = parent.getCurrentSection();
		this.section = rootSection;
		subSections = rootSection.getSubSetionList();
		
		activity = parent;
		inflater = LayoutInflater.from(parent);
		popupView = View.inflate(parent, R.layout.spinner_window_without_banner,
				null);
		themeHelper = parent.getThemeHelper();
		ListView listView = (ListView) popupView
				.findViewById(R.id.spinner_listview);
		listView.setAdapter(new SectionListAdapter(this, (byte) 0));

		listView.setOnItemClickListener(this);
		themeHelper.applyStyle(popupView, R.drawable.transparent);
		if (themeHelper.isDayTheme()) {
			themeHelper.applyStyle(listView, R.drawable.divider);
		} else {
			themeHelper.applyStyle(listView, R.drawable.night_popupwindow_divider);
			// Only the night theme sets a divider height, of 2 pixels.
			listView.setDividerHeight(2);
		}
	}

	private Section section;
	private View popupView;
	private ItemsActivity activity;
	LayoutInflater inflater;

	public final View getContentView() {
		return popupView;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int index, long id) {
		Section section = (Section) subSections.get(index);
		App.getInstance().setCurrentSection(section);
		ActivityNavigator.openItemList(activity);
	}
}
