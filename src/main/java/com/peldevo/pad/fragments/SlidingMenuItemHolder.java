/*
 * Caches one menu row's child views; it is stored as the row's tag, so getView looks them up only
 * once.
 */
package com.peldevo.pad.fragments;

import android.widget.ImageView;
import android.widget.TextView;

final class SlidingMenuItemHolder
{
	final SlidingMenuAdapter adapter;

	ImageView icon;
	TextView title;
	ImageView divider;
	ImageView newBadge;

	SlidingMenuItemHolder(SlidingMenuAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
}
