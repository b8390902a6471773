/*
 * Turns a list of Comment objects into rows for a list with sticky headers, one header over hot
 * comments and one over the rest. A comment whose id is "more" becomes a plain load-more row, and
 * every other comment becomes a row with the author, avatar, text, time and, for authors with a
 * home page, a like counter. Taps are handed to UserClickListener and LikeClickListener, which
 * read the activity, item and likeListener fields back from this adapter. insertComment,
 * replaceComments and removeComment change the list in place and refresh the view.
 */
package com.peldevo.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.image.ImageLoader;
import com.peldevo.pad.activity.CommentActivity;
import com.peldevo.pad.model.Comment;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.pad.util.TimeFormatter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public final class CommentAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Shared loader that puts each avatar into its row and shows avatarPlaceholder in the
	 * meantime.
	 */
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * The same list object the caller passed in, so these edits show in the caller's list and
	 * changes made there show here.
	 */
	private List comments;
	private int avatarPlaceholder;
	/**
	 * Holder of the row bound most recently; getView sets it again on each call, so it only means
	 * something during that call.
	 */
	private CommentViewHolder holder;
	private ThemeManager styler;

	/**
	 * Package-visible so the click listeners can start activities and show toasts from it.
	 */
	CommentActivity activity;

	/**
	 * Optional; while it is null a like still counts, but no screen position is reported.
	 */
	LikePositionListener likeListener;
	/**
	 * The item these comments belong to; LikeClickListener sends its id with each like.
	 */
	Item item;
	
	public CommentAdapter(CommentActivity activity, List comments, Item item) {
		inflater = LayoutInflater.from(activity);
		this.comments = comments;
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();
		styler = activity.getThemeHelper();
		avatarPlaceholder = R.drawable.icon_default_comment;
		this.item = item;
	}

	@Override
	public final int getCount() {
		return comments.size();
	}

	@Override
	public final Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions, so they shift when a comment is inserted or removed ahead of a
		// row.
		return position;
	}

	/**
	 * Creates the list if it is null; position must be from 0 to size, or add throws
	 * IndexOutOfBoundsException.
	 */
	public final void insertComment(Comment comment, int position) {
		if (comments == null) {
			comments = new ArrayList();
		}
		comments.add(position, comment);
		notifyDataSetChanged();
	}

	/**
	 * Inside the list, the entry at position is swapped for all of cmtlist: [a, b, more] with
	 * position 2 and [c, d] becomes [a, b, c, d]. When position equals size, cmtlist is simply
	 * added to the end.
	 */
	public final void replaceComments(ArrayList cmtlist, int position) {
		if (comments == null) {
			comments = new ArrayList();
		}
		if (position != comments.size()) {
			comments.remove(position);
		}
		comments.addAll(position, cmtlist); // 从pos位置，加上我们增加的comments总量
		notifyDataSetChanged();
	}

	public final void removeComment(int position) {
		comments.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = (Comment) comments.get(position);
		String cmtId = comment.getCommentId();
		// "more" marks the row that loads further comments
		if ("more".equals(cmtId)) {
			// The load-more row is inflated again on each call and gets no tag, so it is never
			// reused as a comment row.
			convertView = inflater.inflate(R.layout.comment_more_row, null);
			TextView more = (TextView) convertView.findViewById(R.id.comment_more);
			styler.applyTextColor(more, R.color.comment_header_color);
			styler.applyDrawable(convertView.findViewById(R.id.comment_more_layout), R.drawable.btn_comment_more);
		} else {
			// A recycled view is reused only if it carries a CommentViewHolder, so a recycled
			// load-more row gets a fresh comment_row instead.
			if (convertView == null || !(convertView.getTag() instanceof CommentViewHolder)) {
				convertView = inflater.inflate(R.layout.comment_row, null);
				holder = new CommentViewHolder(this);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.author_avatar);
				holder.contentView = (TextView) convertView.findViewById(R.id.comment);
				holder.authorView = (TextView) convertView.findViewById(R.id.comment_author);
				holder.timeView = (TextView) convertView.findViewById(R.id.comment_time);

				holder.avatarFrame = (FrameLayout) convertView.findViewById(R.id.comment_avatar_frame);
				holder.authorLayout = convertView.findViewById(R.id.comment_author_layout);
				holder.topLayout = convertView.findViewById(R.id.top_comment_layout);
				holder.topIcon = (ImageView) convertView.findViewById(R.id.top_comment);
				holder.topCount  = (TextView) convertView.findViewById(R.id.top_comment_num);
				holder.divider = convertView.findViewById(R.id.comment_divider);

				// Avatars are drawn at alpha 150 of 255 in the light theme and fully opaque in the
				// dark theme.
				if (!styler.isDarkTheme()) {
					TaskExecutor.setImageAlpha(holder.avatarView, 150);
				} else {
					TaskExecutor.setImageAlpha(holder.avatarView, 255);
				}
				styler.applyTextColor(holder.authorView, R.color.comment_author_color);
				styler.applyTextColor(holder.contentView, R.color.comment_text_color);
				styler.applyTextColor(holder.timeView, R.color.comment_time_color);
				styler.applyDrawable(holder.divider, R.drawable.listview_divider);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			String author = comment.getAuthorName();
			String content = comment.getContent();
			String time = TimeFormatter.formatTime(comment.getCreateTime());
			holder.authorView.setText(author);
			holder.contentView.setText(content);
			holder.timeView.setText(time);
			// The avatar frame and all values below are set on every bind, because the row may be
			// a recycled one showing another comment.
			styler.applyDrawable(holder.avatarFrame, R.drawable.comment_avatar_frame);
			String authorAvatarPath = comment.getAuthorAvatarPath();
			imageLoader.displayWithStyle(holder.avatarView, authorAvatarPath, 0, 0, avatarPlaceholder);
			
			// Authors with a home page can be opened and their comments liked
			if (comment.isHasHomePage()){
				// The author colour is set again here because the else branch below gives recycled
				// rows the body text colour.
				styler.applyTextColor(holder.authorView, R.color.comment_author_color);
				
				holder.avatarView.setOnClickListener(new UserClickListener(this, true, comment.getAuthorId(), comment.getAuthorName(), 
						comment.getAuthorAvatarPath(), comment.getAuthorExp()));
				holder.authorLayout.setOnClickListener(new UserClickListener(this, true, comment.getAuthorId(), comment.getAuthorName(), 
						comment.getAuthorAvatarPath(), comment.getAuthorExp()));
				
				holder.topLayout.setVisibility(View.VISIBLE);
				holder.topCount .setText(String.valueOf(comment.getLikeNum()));
				// Each bind attaches a new listener holding this very comment, so a recycled row
				// never likes an older comment.
				holder.topLayout.setOnClickListener(new LikeClickListener(this, comment));

				// The liked state picks both the icon and the count colour.
				if(comment.isHasLiked()) {
					styler.applyDrawable(holder.topIcon, R.drawable.btn_has_top_comment);
					styler.applyTextColor(holder.topCount, R.color.comment_digg_num);
				} else {
					styler.applyDrawable(holder.topIcon, R.drawable.btn_top_comment);
					styler.applyTextColor(holder.topCount, R.color.comment_header_color);
				}
				
			}
			else {
				// Hides the like control. The listeners made with openProfile false do nothing
				// when tapped, but they replace any profile listener left from a recycled row.
				holder.topLayout.setVisibility(View.GONE);
				styler.applyTextColor(holder.authorView, R.color.comment_text_color);
				
				holder.avatarView.setOnClickListener(new UserClickListener(this, false, null, null, null, null));
				holder.authorLayout.setOnClickListener(new UserClickListener(this, false, null, null, null, null));

			}
		}
		return convertView;
	}

	public final void setLikeListener(LikePositionListener likeListener) {
		this.likeListener = likeListener;
	}

	@Override
	public final View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Headers are reused through their tag; on each call only the label, icon and theme
		// colours are set again.
		CommentHeaderHolder holder;
		if (convertView == null) {
			holder = new CommentHeaderHolder(this);
			convertView = inflater.inflate(R.layout.comment_header, parent, false);

			holder.container = (LinearLayout) convertView.findViewById(R.id.comment_header);
			holder.titleView = (TextView) convertView.findViewById(R.id.text_comment_header);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon_comment_heaer);

			convertView.setTag(holder);
		} else {
			holder = (CommentHeaderHolder) convertView.getTag();
		}
		Comment comment = (Comment) comments.get(position);
		styler.applyTextColor(holder.titleView, R.color.comment_header_color);
		styler.applyDrawable(holder.container, R.drawable.comment_header_background);
		// Hot comments get the "hot comments" label and icon, all others get the "latest comments"
		// label and icon.
		if (comment.isHot()) {
			holder.titleView.setText("热门评论");
			styler.applyDrawable(holder.iconView, R.drawable.icon_comment_hot);
		} else {
			holder.titleView.setText("最新评论");
			styler.applyDrawable(holder.iconView, R.drawable.icon_comment_new);
		}
		return convertView;
	}

	@Override
	public final long getHeaderId(int position) {
		// Hot comments get id 0 and all others get id 1; neighbouring rows with the same id share
		// one sticky header.
		return ((Comment) comments.get(position)).isHot() ? 0 : 1;
	}
}
