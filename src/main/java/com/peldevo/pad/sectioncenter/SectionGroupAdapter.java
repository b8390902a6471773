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

/**
 * List adapter with two fixed leading entries, followed by the type 7 groups from the given list.
 */
public final class SectionGroupAdapter extends BaseAdapter
{

	/**
	 * The argument must not be null, because buildGroups reads its size.
	 */
	public SectionGroupAdapter(ArrayList arraylist)
	{
		groups = new ArrayList();
		buildGroups(arraylist);
		inflater = LayoutInflater.from(App.getInstance());
		styler = ThemeManager.getInstance();
	}

	/**
	 * Entries of type 5 and 6 are always first, in that order. The input is scanned in order and
	 * only type 7 groups are kept, so every other type is dropped.
	 */
	private void buildGroups(ArrayList arraylist)
	{
		SectionGroup sectiongroup = new SectionGroup();
		sectiongroup.setTitle("\u7ED1\u5B9A\u5FAE\u535A\u7B49\u793E\u4EA4\u7F51\u7EDC");
		sectiongroup.setType(5);
		sectiongroup.setDescription("\u652F\u6301\u6DFB\u52A0\u4E2A\u4EBA\u5FAE\u535A");
		sectiongroup.setAvatar("http://static.reader-cdn.example/reader_com/client/tag/images/"+"shejiaowangluo-60.png");
		groups.add(sectiongroup);
		SectionGroup sectiongroup1 = new SectionGroup();
		sectiongroup1.setTitle("\u8BA2\u9605\u5FAE\u535A\u3001QQ\u7A7A\u95F4");
		sectiongroup1.setType(6);
		sectiongroup1.setDescription("\u652F\u6301\u6DFB\u52A0\u81EA\u5B9A\u4E49\u5FAE\u535A");
		sectiongroup1.setAvatar("http://static.reader-cdn.example/reader_com/client/tag/images/userdefined.png");
		groups.add(sectiongroup1);
		for (int i = 0; i < arraylist.size(); i++)
		{
			if (((SectionGroup)arraylist.get(i)).getType() == 7)
			{
				groups.add((SectionGroup)arraylist.get(i));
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
		// The id is simply the position.
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		SectionGroup sectiongroup = (SectionGroup)getItem(i);
		GroupViewHolder groupviewholder;
		if (view == null)
		{
			view = inflater.inflate(R.layout.section_other_row, null);
			groupviewholder = new GroupViewHolder(this);
			groupviewholder.avatar = (ImageView)view.findViewById(R.id.subscription_avatar);
			groupviewholder.title = (TextView)view.findViewById(R.id.subscription_title);
			view.setTag(groupviewholder);
		} else
		{
			groupviewholder = (GroupViewHolder)view.getTag();
		}
		groupviewholder.title.setText(sectiongroup.getTitle());
		// Each icon comes from a local drawable chosen by type, so the avatar URLs set in
		// buildGroups do not affect this image.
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

		// The theme colour and background are applied on every bind, so recycled rows follow the
		// current theme.
		styler.applyTextColor(groupviewholder.title,R.color.row_title_text_color);
		styler.applyDrawable(view, R.drawable.card_row_background);

		return view;
	}

	private LayoutInflater inflater;
	private ArrayList groups;
	private ThemeManager styler;
}
