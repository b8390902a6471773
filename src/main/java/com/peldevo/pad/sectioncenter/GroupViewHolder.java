/*
 * Caches the avatar and title views of one SectionGroupAdapter row and is stored as the row's tag,
 * so getView avoids repeated lookups.
 */
package com.peldevo.pad.sectioncenter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 模拟一个ViewHolder，用于存储某些View对象的引用
 */

final class GroupViewHolder
{

	GroupViewHolder(SectionGroupAdapter sectiongroupadapter)
	{
		adapter = sectiongroupadapter;
	}

	public ImageView avatar;
	public TextView title;
	final SectionGroupAdapter adapter;
}
