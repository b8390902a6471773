/*
 * Shows a list of Section entries, each with an avatar or type icon, a title, an optional screen
 * name and a check mark. The check mark shows when the stored config flag for the section's id is
 * set. Rows are reused through a SectionViewHolder kept in the row tag. When a section has an
 * avatar address, the row draws a frame, crops the image and loads it through ImageManager.
 * Without one, the row shows only the icon for the section's type.
 */
package com.peldevo.pad.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.activity.TweetActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ThemeManager;

import java.util.List;

public final class SectionAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * The caller's list itself, read but never changed here.
	 */
	private List sections;
	/**
	 * Holder of the row being bound; applySectionIcon works through it, so it must only be called
	 * from getView once the holder has been set.
	 */
	private SectionViewHolder holder;

	private TweetActivity activity;

	private ThemeManager styler;

	public SectionAdapter(TweetActivity activity, List sections) {
		inflater = LayoutInflater.from(activity);
		this.sections = sections;
		this.activity = activity;
		styler = activity.getThemeHelper();
	}

	@Override
	public final int getCount() {
		return sections.size();
	}

	@Override
	public final Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Section section = (Section) sections.get(position);
		String avatar = section.getAvatar();
		// Any recycled view is assumed to carry a SectionViewHolder tag from this adapter.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_avatar_section_row, null);
			holder = new SectionViewHolder(this);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.rightImage = (ImageView) convertView.findViewById(R.id.right_image);
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}
		styler.applyTextColor(holder.title, R.color.row_title_text_color);
		holder.title.setText(section.getTitle());

		// A null screen name hides the subtitle; an empty one still leaves it visible.
		if (section.getScreenName() != null) {
			holder.subtitle.setText(section.getScreenName());
			holder.subtitle.setVisibility(View.VISIBLE);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}

		// The check mark follows a stored flag keyed by the section id.
		if (ConfigPrefs.getConfigFlag(section.getId(), App.getInstance())) {
			holder.rightImage.setImageResource(R.drawable.setting_check_on);
			holder.rightImage.setVisibility(View.VISIBLE);
		} else {
			holder.rightImage.setVisibility(View.GONE);
		}

		// The frame is looked up again on every bind instead of being kept in the holder.
		FrameLayout avatarFrame = (FrameLayout) convertView.findViewById(R.id.avatar_frame);
		// With no avatar address (null or empty), the frame loses its foreground and the type icon
		// is shown centred on a transparent background.
		if (TextUtils.isEmpty(avatar)) {
			avatarFrame.setForeground(null);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			styler.applyDrawable((View) holder.avatar, R.drawable.transparent);
			applySectionIcon(section.getSectionType());
		} else {
			// With an address, the view is framed and cropped, the type icon is set first, and
			// then ImageManager is asked to load the avatar into the same view.
			styler.applyDrawable(avatarFrame, R.drawable.avatar_tweet_foreground);
			styler.applyDrawable((View) holder.avatar, R.drawable.avatar_background);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			applySectionIcon(section.getSectionType());
			ImageManager.load(avatar, holder.avatar);
		}
		return convertView;
	}

	/**
	 * Maps SINA, QQ and RENREN to their drawables; any other type sets no image here.
	 */
	private void applySectionIcon(SectionType sectionType) {
		holder.avatar.setTag(null);
		if (sectionType == SectionType.SINA) {
			holder.avatar.setImageResource(R.drawable.avatar_sina);
		} else if (sectionType == SectionType.QQ) {
			holder.avatar.setImageResource(R.drawable.avatar_qq);
		} else if (sectionType == SectionType.RENREN) {
			holder.avatar.setImageResource(R.drawable.avatar_renren);
		} else if (sectionType == SectionType.PELDEVO) {
		}
	}
}
