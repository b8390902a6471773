/*
 * Keeps the child views of one comment row, stored as the row's tag, so CommentAdapter can fill a
 * recycled row without looking them up again.
 */
package com.peldevo.pad.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 评论列表的Viewholder，由adapter来使用
 *
 */
final class CommentViewHolder {
	public ImageView avatarView;
	public TextView authorView;
	public TextView contentView;
	public TextView timeView;
	
	public FrameLayout avatarFrame;
	public View authorLayout;
	/**
	 * The like control; shown only for authors who have a home page.
	 */
	public View topLayout;
	public ImageView topIcon;
	public TextView topCount;
	public View divider;

    final CommentAdapter owner;
    
    CommentViewHolder(CommentAdapter owner) {
        this.owner = owner;
    }
}
