/*
 * List adapter over a caller-supplied list of SectionTag objects, held by reference rather than
 * copied, with one row highlighted at selectedPosition. Rows are recycled through TagViewHolder
 * tags. Each bind resets every view whose state varies, so a recycled row never keeps another
 * tag's description, badge or highlight.
 */
package com.peldevo.pad.sectioncenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.SectionTag;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class SectionTagAdapter extends BaseAdapter
{

	public SectionTagAdapter(ArrayList tagList)
	{
		// -1 matches no position, so no row is highlighted until setSelectedPosition is called.
		selectedPosition = -1;
		tags = tagList;
		inflater = LayoutInflater.from(App.getInstance());
		styler = ThemeManager.getInstance();
	}

	@Override
	public final int getCount()
	{
		return tags.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return tags.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return (long)position;
	}

	/**
	 * Only stores the index, so the highlight moves only when the caller makes the list redraw.
	 */
	public final void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{	
		SectionTag sectiontag = (SectionTag)getItem(position);
		TagViewHolder tagviewholder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.section_tag_row, null);
			tagviewholder = new TagViewHolder(this);
			tagviewholder.avatar = (ImageView)convertView.findViewById(R.id.subscription_avatar);
			tagviewholder.title = (TextView)convertView.findViewById(R.id.subscription_title);
			tagviewholder.tagTitle = (TextView)convertView.findViewById(R.id.subscription_tag_title);
			tagviewholder.newSectionBadge = (ImageView)convertView.findViewById(R.id.new_section);
			convertView.setTag(tagviewholder);
		} else
		{
			tagviewholder = (TagViewHolder)convertView.getTag();
		}
		tagviewholder.title.setText(sectiontag.getTitle());
		
		// The description shows only when it differs from the empty string, the device is not
		// low-end, and the section id is not "11416". Otherwise it is hidden, where 0 is
		// View.VISIBLE and 8 is View.GONE.
		if (!"".equals(sectiontag.getDescription()) && 
			!DeviceUtil.isLowEndDevice() &&
			!"11416".equals(sectiontag.getSectionId()))
		{
			tagviewholder.tagTitle.setVisibility(0);
			tagviewholder.tagTitle.setText(sectiontag.getDescription());
		} else
		{
			tagviewholder.tagTitle.setVisibility(8);
		}
		
		ImageHelper.displayImageOrPlaceholder(sectiontag.getAvatar(), tagviewholder.avatar, R.drawable.default_section_avatar);
		if (sectiontag.isNewSection())
		{
			tagviewholder.newSectionBadge.setVisibility(View.VISIBLE);
		} else
		{
			tagviewholder.newSectionBadge.setVisibility(View.GONE);
		}
		// Both branches set a background, so a recycled row loses any earlier highlight.
		if (selectedPosition == position)
		{
			styler.applyDrawable(convertView, R.drawable.tag_item_background_pressed);
		}else
		{
			styler.applyDrawable(convertView, R.drawable.card_row_background);
		}
		
		styler.applyTextColor(tagviewholder.title, R.color.row_title_text_color);
	    styler.applyTextColor(tagviewholder.tagTitle, R.color.row_title_text_color);
		return convertView;
	}

	private LayoutInflater inflater;
	private int selectedPosition;
	private ArrayList tags;
	private ThemeManager styler;
}
