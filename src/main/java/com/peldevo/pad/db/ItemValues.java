/*
 * Maps an Item to ContentValues keyed by column names of the items table, for ItemDao's inserts
 * and updates.
 */
package com.peldevo.pad.db;

import android.content.ContentValues;

import com.peldevo.pad.model.Item;

public final class ItemValues {

	/**
	 * getItemType and getSectionType must be non-null because getValue is called on each. is_read
	 * is always 0, so an update through saveItem marks the row unread. image_path is never
	 * written, so an update keeps the stored path and an insert leaves it null. is_fav is put as a
	 * boolean, and a true value is later read as favourite.
	 */
	public static ContentValues toContentValues(Item item) {
		ContentValues values = new ContentValues();
		values.put("item_id", item.getItemId());
		values.put("feed_name", item.getFeedName());
		values.put("section_id", item.getSectionId());
		values.put("time", item.getTime());
		values.put("owner_id", item.getOwnerId());
		values.put("media_id", item.getMediaId());
		values.put("content", item.getContent());
		values.put("item_type", item.getItemType().getValue());
		values.put("section_type", item.getSectionType().getValue());
		values.put("author_name", item.getAuthorName());
		values.put("author_avatar_path", item.getAuthorAvatar());
		values.put("is_read", 0);
		values.put("original_image_path", item.getOriginalImagePath());
		values.put("article_title", item.getArticleTitle());
		values.put("article_content", item.getArticleContent());
		values.put("article_author_name", item.getArticleAuthorName());
		values.put("article_time", item.getArticleTime());
		values.put("article_link", item.getArticleLink());
		values.put("ref_author_name", item.getRetweetAuthorName());
		values.put("ref_desc", item.getArticleDesc());
		values.put("ref_content", item.getRetweetContent());
		values.put("fav_time", item.getFavTime());
		values.put("section_title", item.getSectionTitle());
		values.put("is_fav", item.isFav());
		return values;
	}
}
