/*
 * List adapter whose rows are two fixed groups built in code, of types 5 and 6, followed by every
 * type 7 group from the supplied list in its original order. Rows are recycled through
 * GroupViewHolder tags. Each row's avatar is a local drawable chosen by the group's type.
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
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class SectionGroupAdapter extends BaseAdapter
{

	public SectionGroupAdapter(ArrayList allGroups)
	{
		groups = new ArrayList();
		// The fixed groups come first, so positions 0 and 1 are always the type 5 and type 6
		// entries. For example, an input holding three type 7 groups gives a count of five.
		buildGroups(allGroups);
		inflater = LayoutInflater.from(App.getInstance());
		styler = ThemeManager.getInstance();
	}

	private void buildGroups(ArrayList allGroups)
	{
		SectionGroup snsGroup = new SectionGroup();
		snsGroup.setTitle("\u7ED1\u5B9A\u5FAE\u535A\u7B49\u793E\u4EA4\u7F51\u7EDC");
		snsGroup.setType(5);
		snsGroup.setDescription("\u652F\u6301\u6DFB\u52A0\u4E2A\u4EBA\u5FAE\u535A");
		snsGroup.setAvatar("http://static.reader-cdn.example/reader_com/client/tag/images/"+"shejiaowangluo-60.png");
		groups.add(snsGroup);
		SectionGroup customGroup = new SectionGroup();
		customGroup.setTitle("\u8BA2\u9605\u5FAE\u535A\u3001QQ\u7A7A\u95F4");
		customGroup.setType(6);
		customGroup.setDescription("\u652F\u6301\u6DFB\u52A0\u81EA\u5B9A\u4E49\u5FAE\u535A");
		customGroup.setAvatar("http://static.reader-cdn.example/reader_com/client/tag/images/userdefined.png");
		groups.add(customGroup);
		// Only type 7 entries are copied from the input, and all other types are dropped.
		for (int i = 0; i < allGroups.size(); i++)
		{
			if (((SectionGroup)allGroups.get(i)).getType() == 7)
			{
				groups.add((SectionGroup)allGroups.get(i));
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
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		SectionGroup sectiongroup = (SectionGroup)getItem(position);
		GroupViewHolder groupviewholder;
		// Views are inflated and looked up only for a new row, while a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.section_other_row, null);
			groupviewholder = new GroupViewHolder(this);
			groupviewholder.avatar = (ImageView)convertView.findViewById(R.id.subscription_avatar);
			groupviewholder.title = (TextView)convertView.findViewById(R.id.subscription_title);
			convertView.setTag(groupviewholder);
		} else
		{
			groupviewholder = (GroupViewHolder)convertView.getTag();
		}
		groupviewholder.title.setText(sectiongroup.getTitle());
		// buildGroups adds only types 5, 6 and 7, so one of these branches always runs and a
		// recycled row's avatar is always replaced.
		if (sectiongroup.getType() == 5)
		{
			groupviewholder.avatar.setImageResource(R.drawable.avatar_sns);
		} else
		if (sectiongroup.getType() == 6)
		{
			groupviewholder.avatar.setImageResource(R.drawable.avatar_custom);
		} else
		if (sectiongroup.getType() == 7)
		{
			groupviewholder.avatar.setImageResource(R.drawable.avatar_peldevo_reader);
		}

		// Styling runs on every bind, so new and recycled rows are themed the same way.
		styler.applyTextColor(groupviewholder.title,R.color.row_title_text_color);
		styler.applyDrawable(convertView, R.drawable.card_row_background);

		return convertView;
	}

	private LayoutInflater inflater;
	private ArrayList groups;
	private ThemeManager styler;
}
