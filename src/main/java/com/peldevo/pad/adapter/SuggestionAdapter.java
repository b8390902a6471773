/*
 * Holds suggestion strings for an auto-complete field. Callers fill the list with addItem and
 * clearItems, and each row shows one string in a themed colour. getFilter returns a
 * SuggestionFilter that hands the whole list back without change, so the list shown always follows
 * whatever was added.
 */
package com.peldevo.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter extends BaseAdapter implements Filterable {
	/**
	 * Package-visible so SuggestionFilter can read the list and create it again if it is null.
	 */
	List items;

	private Context context;
	private SuggestionFilter filter;
	private LayoutInflater inflater;

	public SuggestionAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Adding does not notify the list; the next filter pass or the caller must do that.
	 */
	public final void addItem(String item) {
		items.add(item);
	}

	public final void clearItems() {
		items.clear();
	}

	@Override
	public final int getCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}
	
	@Override
	public final Object getItem(int position) {
		if (items == null) {
			return null;
		} else {
			return (String) items.get(position);
		}
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View layout = inflater.inflate(R.layout.common_section_row, parent, false);
		ThemeManager styler = ThemeManager.getInstance();
		TextView textView = (TextView) layout.findViewById(R.id.title);
		styler.applyTextColor(textView, R.color.login_register_autotext_text_color);
		textView.setText((CharSequence) items.get(position));
		return layout;
	}

	@Override
	public final Filter getFilter() {
		// Created on first use and then reused for every later call.
		if (filter == null) {
			filter = new SuggestionFilter(this);
		}
		return filter;
	}

}
