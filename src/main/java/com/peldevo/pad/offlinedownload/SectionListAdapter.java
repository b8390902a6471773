/*
 * Supplies the detail screen's list with DownloadItem rows. Each row shows the section title,
 * status views chosen from the item's status code, and a cancel icon that forwards to the
 * activity's cancelSection. setSections replaces the whole list and redraws it, and row views are
 * reused through SectionViewHolder tags.
 */
package com.peldevo.pad.offlinedownload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.model.Section;

import java.util.ArrayList;

public final class SectionListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList sections;
	OfflineDownloadDetailActivity activity;

	/**
	 * Starting with an empty list keeps getCount at 0 until the first setSections call.
	 */
	public SectionListAdapter(OfflineDownloadDetailActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		sections = new ArrayList();
	}

	public final void setSections(ArrayList sections) {
		// The list is stored by reference, so later changes made by the binder show up on the next
		// redraw.
		this.sections = sections;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return sections.size();
	}

	/**
	 * Positions outside the range are clamped into it. With 3 items, position 5 reads item 2 and
	 * position -1 reads item 0.
	 */
	@Override
	public final Object getItem(int position) {
		if (position < 0) {
			position = 0;
		} else if (position > sections.size() - 1) {
			position = sections.size() - 1;
		}
		return sections.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final DownloadItem item = (DownloadItem) getItem(position);

		SectionViewHolder holder;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.offline_download_detail_list, null);
			holder = new SectionViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.odd_sectiontitle);
			holder.infoView = (TextView) view.findViewById(R.id.odd_sectioninfo);
			holder.canceledView = (TextView) view.findViewById(R.id.odd_becanceled);
			holder.loadingIcon = (ImageView) view.findViewById(R.id.odd_sectionisloading);
			holder.finishIcon = (ImageView) view.findViewById(R.id.odd_sectionisfinish);
			holder.cancelIcon = (ImageView) view.findViewById(R.id.odd_cancelsectiondown);
			view.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
			view = convertView;
		}

		Section section = item.section;

		holder.titleView.setText(section.getTitle());
		// All status views are hidden first, because a reused row may still show the state of its
		// previous item.
		holder.canceledView.setVisibility(View.GONE);
		holder.loadingIcon.setVisibility(View.GONE);
		holder.finishIcon.setVisibility(View.GONE);
		holder.cancelIcon.setVisibility(View.GONE);
		int status = item.status;
		// Status codes 0, 2 and 3 show only the cancel icon, 4 adds the loading icon, 6 shows the
		// finish icon, and 5 and 7 show the canceled text. Any other code leaves the row with only
		// its title.
		switch (status) {
		case 0:
		case 2:
		case 3:
			holder.cancelIcon.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.loadingIcon.setVisibility(View.VISIBLE);
			holder.cancelIcon.setVisibility(View.VISIBLE);
			break;
		case 6:
			holder.finishIcon.setVisibility(View.VISIBLE);
			break;
		case 5:
		case 7:
			holder.canceledView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// A fresh listener is attached on each bind and captures this row's item, so a reused view
		// cancels the item it currently shows.
		holder.cancelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				activity.cancelSection(item.section);
				notifyDataSetChanged();
			}
		});

		return view;
	}
}
