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

/**
 * Shows only the groups whose type equals the given value, in their original order.
 */
public final class FilteredSectionAdapter extends BaseAdapter
	//按类型过滤分组的adapter
{

	public FilteredSectionAdapter(ArrayList arraylist, int i)
	{
		groups = new ArrayList();
		filterByType(arraylist, i);
		inflater = LayoutInflater.from(App.getInstance());
		sectionManager = SectionManager.getInstance();
		styler = ThemeManager.getInstance();
	}

	private void filterByType(ArrayList arraylist, int i)
	{
		for (int j = 0; j < arraylist.size(); j++)
		{
			if (((SectionGroup)arraylist.get(j)).getType() == i)
			{
				groups.add((SectionGroup)arraylist.get(j));
			}
		}

	}

	@Override
	public final int getCount()
	{
		return groups.size();
	}

	@Override
	public final Object getItem(int i)
	{
		return groups.get(i);
	}

	@Override
	public final long getItemId(int i)
	{
		return (long)i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		SectionGroup sectiongroup = (SectionGroup)getItem(i);
		// A new row is inflated for every call, and the passed-in view is never reused.
		View view1 = inflater.inflate(R.layout.sub_other_row, null);
		ImageView imageview = (ImageView)view1.findViewById(R.id.section_avatar);
		TextView textview = (TextView)view1.findViewById(R.id.section_title);
		ImageView imageview1 = (ImageView)view1.findViewById(R.id.right_image);
		FrameLayout framelayout = (FrameLayout)view1.findViewById(R.id.section_avatar_layout);
		// Type 5 rows get the added icon when a section of their type already exists. Otherwise
		// they get the add icon if authorized, or the more icon if not.
		if (sectiongroup.getType() == 5)
		{
			if (!sectionManager.hasSectionOfType(sectiongroup.getSectionType()))
			{
				if (SectionAuth.isSectionAuthorized(sectiongroup.getSectionType()))
				{
					styler.applyImage(imageview1, R.drawable.icon_add);
				} else
				{
					styler.applyImage(imageview1, R.drawable.icon_more);
				}
			} else
			{
				styler.applyImage(imageview1, R.drawable.icon_added);
			}
		} else
		{
			// All other types always show the more icon.
			styler.applyImage(imageview1, R.drawable.icon_more);
		}
		textview.setText(sectiongroup.getTitle());
		ImageHelper.displayImageOrPlaceholder(sectiongroup.getAvatar(), imageview, R.drawable.default_section_avatar);
		styler.applyDrawable((View)imageview, R.drawable.avatar_background);
		styler.applyTextColor(textview, R.color.subscription_row_title_color);
		styler.applyDrawable(view1.findViewById(R.id.common_section_row), R.drawable.card_row_background);
		styler.applyDrawable(framelayout, R.drawable.subscription_avatar_forebackground);
		return view1;
	}

	private LayoutInflater inflater;
	private ArrayList groups;
	private SectionManager sectionManager;
	private ThemeManager styler;
}
