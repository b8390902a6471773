/*
 * Holds the four views of one SectionTagAdapter row and is attached as the row's tag, so getView
 * can rebind recycled rows without calling findViewById.
 */
package com.peldevo.pad.sectioncenter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标签行的View引用
 */
final class TagViewHolder
{

	TagViewHolder(SectionTagAdapter sectiontagadapter)
	{
		adapter = sectiontagadapter;
	}

	public ImageView avatar;
	public ImageView newSectionBadge;
	public TextView title;
	public TextView tagTitle;
	final SectionTagAdapter adapter;
}
