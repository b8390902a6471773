/*
 * Builds the sliding-menu rows from the fragment's menuTitles and menuIcons arrays. Row views are
 * reused through a SlidingMenuItemHolder stored as the view tag. getView resets the colors,
 * backgrounds and badge on every call, because a recycled view keeps whatever the previous row
 * set. Row 4 is the day/night toggle and shows the mode a tap would switch to. Row 5 shows a new
 * badge while the app_recommend_new flag is true.
 */
package com.peldevo.pad.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.util.ConfigPrefs;

final class SlidingMenuAdapter extends BaseAdapter
{
	/**
	 * Nothing in this class changes this value, so it stays 0 and row 0 is always drawn
	 * highlighted.
	 */
	private int selectedPosition = 0;
	final SlidingMenuFragment fragment;

	SlidingMenuAdapter(SlidingMenuFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	public final int getCount()
	{
		// The count follows menuTitles. menuIcons is indexed by the same position, so it needs at
		// least as many entries.
		return fragment.menuTitles.length;
	}

	@Override
	public final boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns null, so click handling works from the position instead.
		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		final SlidingMenuItemHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(fragment.homeActivity).inflate(R.layout.slidingmenu_item, parent, false);

			holder = new SlidingMenuItemHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.slidingmenu_icon);
			holder.title = (TextView) convertView.findViewById(R.id.slidingmenu_title);
			holder.divider = (ImageView) convertView.findViewById(R.id.dash_line);
			holder.newBadge = (ImageView) convertView.findViewById(R.id.icon_new);
			convertView.setTag(holder);
		}
		else
		{
			holder = (SlidingMenuItemHolder) convertView.getTag();
		}

		// These resets run on every bind, so a recycled row drops the highlight it may have had as
		// row 0.
		fragment.themeHelper.setBackground(holder.divider, R.drawable.sliding_item_line);
		holder.title.setTextColor(fragment.homeActivity.getResources().getColor(R.color.slidingmenu_item_textcolor));

		fragment.themeHelper.setBackground(convertView, R.drawable.account_setting_row_background);
		holder.title.setText(fragment.menuTitles[position]);
		// Row 4 ignores menuIcons. The default theme shows the night icon and label, and any other
		// theme shows the day ones, matching the switch in onItemClick case 4.
		if (position == 4)
		{
			if (fragment.themeHelper.isDefaultTheme()) {
				holder.icon.setImageResource(R.drawable.icon_night);
				holder.title.setText(R.string.night_mode);
			} else {
				holder.icon.setImageResource(R.drawable.icon_day);
				holder.title.setText(R.string.day_mode);
			}
		}
		else
		{
			fragment.themeHelper.setImage(holder.icon, fragment.menuIcons[position]);
		}

		// The highlight overrides the text color, icon and background that were just set.
		if (position == 0 && this.selectedPosition == position)
		{
			fragment.themeHelper.setTextColor(holder.title, R.color.slidingmenu_item_high_textcolor);
			fragment.themeHelper.setImage(holder.icon, R.drawable.icon_home_page_selected);
			fragment.themeHelper.setBackground(convertView, R.drawable.bg_sliding_item_selected);
		}

		if (position == 5)
		{

			// When the flag is unset it defaults to false, so no badge appears.
			boolean appReNew = ConfigPrefs.getConfigBooleanOr("app_recommend_new",
					false,
					fragment.homeActivity);

			if (appReNew) {
				holder.newBadge.setVisibility(View.VISIBLE);
				fragment.themeHelper.setImage(holder.newBadge, R.drawable.icon_app_new);
			} else {
				holder.newBadge.setVisibility(View.GONE);
			}
		}
		else
		{
			// Other rows hide the badge explicitly so a recycled row-5 view does not carry it
			// over.
			holder.newBadge.setVisibility(View.GONE);
		}

		return convertView;
	}
}
