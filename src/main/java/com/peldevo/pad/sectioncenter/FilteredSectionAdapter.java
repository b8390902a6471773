/*
 * List adapter over the SectionGroup entries of a single type, copied once from a larger list at
 * construction. Each row shows the group's title and avatar. For type 5 groups, the right-hand
 * icon also reflects whether SectionManager already holds a section of that group's section type
 * and, if not, whether SectionAuth authorizes it. All colors and backgrounds are applied through
 * ThemeManager.
 */
package com.peldevo.pad.sectioncenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class FilteredSectionAdapter extends BaseAdapter
	//按类型过滤分组的adapter
{

	public FilteredSectionAdapter(ArrayList allGroups, int type)
	{
		groups = new ArrayList();
		// The filter runs only here, so later changes to allGroups never reach this adapter.
		filterByType(allGroups, type);
		inflater = LayoutInflater.from(App.getInstance());
		sectionManager = SectionManager.getInstance();
		styler = ThemeManager.getInstance();
	}

	/**
	 * Keeps source order: for example, an input with types 5, 7, 5 filtered by type 5 yields the
	 * first and third entries.
	 */
	private void filterByType(ArrayList allGroups, int type)
	{
		for (int j = 0; j < allGroups.size(); j++)
		{
			if (((SectionGroup)allGroups.get(j)).getType() == type)
			{
				groups.add((SectionGroup)allGroups.get(j));
			}
		}

	}

	@Override
	public final int getCount()
	{
		return groups.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return groups.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// The id is just the position in the filtered list.
		return (long)position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		SectionGroup sectiongroup = (SectionGroup)getItem(position);
		View view = inflater.inflate(R.layout.sub_other_row, null);
		ImageView avatarImage = (ImageView)view.findViewById(R.id.section_avatar);
		TextView textview = (TextView)view.findViewById(R.id.section_title);
		ImageView rightImage = (ImageView)view.findViewById(R.id.right_image);
		FrameLayout framelayout = (FrameLayout)view.findViewById(R.id.section_avatar_layout);
		// Only type 5 rows get a state-dependent icon, and every other type shows icon_more.
		if (sectiongroup.getType() == 5)
		{
			// Shows icon_added when a section of this type is already present. Otherwise it shows
			// icon_add if the type is authorized, and icon_more if not.
			if (!sectionManager.hasSectionOfType(sectiongroup.getSectionType()))
			{
				if (SectionAuth.isSectionAuthorized(sectiongroup.getSectionType()))
				{
					styler.applyImage(rightImage, R.drawable.icon_add);
				} else
				{
					styler.applyImage(rightImage, R.drawable.icon_more);
				}
			} else
			{
				styler.applyImage(rightImage, R.drawable.icon_added);
			}
		} else
		{
			styler.applyImage(rightImage, R.drawable.icon_more);
		}
		textview.setText(sectiongroup.getTitle());
		ImageHelper.displayImageOrPlaceholder(sectiongroup.getAvatar(), avatarImage, R.drawable.default_section_avatar);
		styler.applyDrawable((View)avatarImage, R.drawable.avatar_background);
		styler.applyTextColor(textview, R.color.subscription_row_title_color);
		styler.applyDrawable(view.findViewById(R.id.common_section_row), R.drawable.card_row_background);
		styler.applyDrawable(framelayout, R.drawable.subscription_avatar_forebackground);
		return view;
	}

	private LayoutInflater inflater;
	private ArrayList groups;
	private SectionManager sectionManager;
	private ThemeManager styler;
}
