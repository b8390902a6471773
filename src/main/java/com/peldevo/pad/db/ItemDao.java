/*
 * Reads and writes rows of the "items" table on the single shared connection from
 * ItemDatabaseHelper. It turns cursor rows into Item objects and uses ItemValues to turn Item
 * objects into ContentValues. Each public method does its database work inside
 * synchronized(ItemDatabaseHelper.class), so threads reach the connection one at a time. Updates
 * and deletes match a row on section_id, section_type and item_id, but the existence check before
 * an insert matches only section_id and item_id. The is_fav column holds a state number:
 * queryFavsByState asks for 2 or 3, deleteUnfavItems keeps only 2 and 3, and the reader treats 1
 * or 2 as favourite.
 */
package com.peldevo.pad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.SectionType;

import java.util.ArrayList;

public final class ItemDao {

	/**
	 * selection is a raw SQL where clause with no bind arguments, and null columns means all
	 * columns. limit is passed straight to SQLite, so "0,20" means skip none and take 20. A field
	 * is set only if its column is in the projection, so a narrow projection leaves the other Item
	 * fields at their defaults. No matching rows gives an empty list, never null.
	 */
	private static ArrayList<Item> queryItems(String selection,
			String[] columns, String orderby,String limit,Context context) {
		ArrayList<Item> result = new ArrayList<Item>();
		synchronized (ItemDatabaseHelper.class) {
			Cursor c = ItemDatabaseHelper.getWritableDb(context).query("items", columns, selection, null,
					null, null, orderby,limit);
			while (c.moveToNext()) {
				Item item = new Item();

				// getColumnIndex returns -1 for a column missing from the projection, and this
				// guard skips the field.
				int colIndex = c.getColumnIndex("item_id");
				if (colIndex != -1) {
					item.setItemId(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("feed_name");
				if (colIndex != -1) {
					item.setFeedName(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("section_id");
				if (colIndex != -1) {
					item.setSectionId(c.getString(colIndex));
				}

				// The time column is declared text, so getInt relies on SQLite converting the
				// stored value to a number.
				colIndex = c.getColumnIndex("time");
				if (colIndex != -1) {
					item.setTime(c.getInt(colIndex));
				}

				colIndex = c.getColumnIndex("owner_id");
				if (colIndex != -1) {
					item.setOwnerId(c.getString(colIndex));
				}
				
				colIndex = c.getColumnIndex("media_id");
				if (colIndex != -1) {
					item.setMediaId(c.getString(colIndex));
				}
				
				colIndex = c.getColumnIndex("content");
				if (colIndex != -1) {
					item.setContent(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("item_type");
				if (colIndex != -1) {
					item.setItemType(ItemType.getItemType(c.getInt(colIndex)));
				}

				colIndex = c.getColumnIndex("section_type");
				if (colIndex != -1) {
					item.setSectionType(SectionType.getSectionType(c
							.getInt(colIndex)));
				}

				colIndex = c.getColumnIndex("author_name");
				if (colIndex != -1) {
					item.setAuthorName(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("author_avatar_path");
				if (colIndex != -1) {
					item.setAuthorAvatar(c.getString(colIndex));
				}

				// Both state 1 and state 2 read as favourite, and anything else reads as not
				// favourite. For example, a row with is_fav 3 gives isFav false.
				colIndex = c.getColumnIndex("is_fav");
				if (colIndex != -1) {
					int fav = c.getInt(colIndex);
					item.setFav(fav == 1 || fav == 2);
				}

				colIndex = c.getColumnIndex("image_path");
				if (colIndex != -1) {
					item.setDataImagePath(c.getString(colIndex));
				}
				
				colIndex = c.getColumnIndex("original_image_path");
				if (colIndex != -1) {
					item.setOriginalImagePath(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("article_title");
				if (colIndex != -1) {
					item.setArticleTitle(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("article_content");
				if (colIndex != -1) {
					item.setArticleContent(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("article_author_name");
				if (colIndex != -1) {
					item.setArticleAuthorName(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("article_time");
				if (colIndex != -1) {
					item.setArticleTime(c.getInt(colIndex));
				}

				colIndex = c.getColumnIndex("article_link");
				if (colIndex != -1) {
					item.setArticleLink(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("ref_author_name");
				if (colIndex != -1) {
					item.setRetweetAuthorName(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("ref_desc");
				if (colIndex != -1) {
					item.setArticleDesc(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("ref_content");
				if (colIndex != -1) {
					item.setRetweetContent(c.getString(colIndex));
				}
				
				// fav_time is read as a long, which matches the long that ItemValues writes back.
				colIndex = c.getColumnIndex("fav_time");
				if (colIndex != -1) {
					item.setFavTime(c.getLong(colIndex));
				}
				
				colIndex = c.getColumnIndex("section_title");
				if (colIndex != -1) {
					item.setSectionTitle(c.getString(colIndex));
				}

				colIndex = c.getColumnIndex("is_fav");
				if (colIndex != -1) {
					int fav = c.getInt(colIndex);
					boolean isFav=1 == fav || 2 == fav;
					item.setFav(isFav);
				}
				
				result.add(item);
			}
			c.close();
		}
		return result;
	}

	/**
	 * The time argument is used as the whole where clause, so null returns every row. Rows come
	 * newest fav_time first, cut by limit.
	 */
	public static ArrayList<Item> queryFavItems(String time, String limit,Context context) {
		return queryItems(time, null, "fav_time desc",limit,context);
	}
	
	/**
	 * Writes the item with favState in place of its own fav flag. It inserts when no row shares
	 * the section_id and item_id, and otherwise updates the rows that also match section_type.
	 * Returns true whichever branch runs.
	 */
	public static boolean saveItem(Item item,int favState,Context context) {
		ContentValues values = ItemValues.toContentValues(item);
		// This put comes after toContentValues so that it replaces the boolean is_fav stored
		// there.
		values.put("is_fav", favState);
		String selection = "section_id=? and section_type=? and item_id=?";
		String[] selectionArgs = new String[] { item.getSectionId(),
				String.valueOf(item.getSectionType().getValue()),
				item.getItemId() };
		synchronized (ItemDatabaseHelper.class) {
			SQLiteDatabase db = ItemDatabaseHelper.getWritableDb(context);
			// The check and the write run under the same lock, so no other thread's insert can
			// come between them.
			if (!itemExists(item.getSectionId(), item.getItemId(), db)) {
				db.insert("items", null, values);
			} else {
				db.update("items", values, selection, selectionArgs);
			}
		}

		return true;

	}

	public static void deleteItem(Item item,Context context) {
		// The section type is bound as its numeric value in string form, matching how ItemValues
		// stores it.
		String selection = "section_id=? and section_type=? and item_id=?";
		String[] selectionArgs = new String[] { item.getSectionId(),
				String.valueOf(item.getSectionType().getValue()),
				item.getItemId() };
		synchronized (ItemDatabaseHelper.class) {
			ItemDatabaseHelper.getWritableDb(context).delete("items", selection, selectionArgs);
		}
	}

	/**
	 * true asks for state 2 and false for state 3. Only five columns are fetched, so the Items
	 * carry keys, fav_time and the fav flag, and a state-3 row reads back with isFav false.
	 * Returns at most the 20 newest by fav_time.
	 */
	public static ArrayList<Item> queryFavsByState(boolean state,Context context) {
		int favState = state ? 2 : 3;
		return queryItems("is_fav = " + favState, new String[] {"section_id","section_type","fav_time","item_id","is_fav"},"fav_time desc","0,20",context);
	}

	// Removes every item that is not kept as a favourite (states 2 and 3)
	public static void deleteUnfavItems(Context context) {
		synchronized (ItemDatabaseHelper.class) {
			ItemDatabaseHelper.getWritableDb(context).delete("items", "is_fav not in(3,2)", null);
		}
	}

	/**
	 * Insert-only: an item whose section_id and item_id already exist is left as stored. A null or
	 * empty list returns before the database is opened. All inserts share one transaction, so they
	 * commit together or not at all.
	 */
	public static void saveItems(ArrayList<Item> items,Context context) throws BaseException {
		if (items == null || items.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		synchronized (ItemDatabaseHelper.class) {
			try {
				db = ItemDatabaseHelper.getWritableDb(context);
				db.beginTransaction();
				for (Item item : items) {
					if (!itemExists(item.getSectionId(), item.getItemId(), db)) {
						db.insert("items", null, ItemValues.toContentValues(item));
					}
				}
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				// A SQLiteException becomes a BaseException with a fixed user-facing message, and
				// the cause is not attached.
				throw new BaseException("\u6570\u636e\u5e93\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
			} finally {
					// db stays null when getWritableDb throws, and then there is no transaction to
					// end. Without setTransactionSuccessful, endTransaction rolls back.
					if (db != null) {
						db.endTransaction();
					}
			}
		}
	}

	/**
	 * Callers pass an open database and hold the class lock. The method returns true as soon as
	 * the cursor yields one row, and the loop stops after that row.
	 */
	private static boolean itemExists(String sectionId, String itemId,
			SQLiteDatabase db) {
		boolean exists = false;
		Cursor c = db.query("items", null, "section_id=? and item_id=?",
				new String[] { sectionId, itemId }, null, null, null);
		while (c.moveToNext()) {
			exists = true;
			break;
		}
		c.close();
		return exists;
	}

}
