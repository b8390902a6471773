/*
 * Creates the schema for version 5, migrates older files one step at a time, and hands out one
 * cached writable connection.
 */
package com.peldevo.pad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldevo.pad.util.LogUtil;

/**
 * Keeps one shared writable connection to "peldevo_hd". Callers also synchronize on this class
 * around their queries.
 */
public class ItemDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The cached connection, read and replaced only inside static synchronized methods, so it is
	 * guarded by the same class monitor that ItemDao locks.
	 */
	private static SQLiteDatabase sInstance = null;

	/**
	 * Only getWritableDb calls this constructor. Version 5 is the number that makes
	 * SQLiteOpenHelper run onUpgrade for older files.
	 */
	private ItemDatabaseHelper(Context context) {
		super(context, "peldevo_hd", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// sections uses a composite primary key, so one section_id can appear once per
		// section_kind.
		String sql = "create table sections("
				+ "section_id text,"
				+ "beings_id text,"
				+ "title text,"
				+ "avatar text,"
				+ "screen_name text,"
				+ "login_user_name text,"
				+ "login_password text,"
				+ "section_kind integer,"
				+ "cover_item_id text,"
				+ "cover_item_title text,"
				+ "cover_item_content text,"
				+ "cover_item_image text,"
				+ "cover_item_type integer," 
				+ "constraint pk primary key (section_id,section_kind))";
		db.execSQL(sql);

		// items has no primary key or unique constraint, so a repeated section_id and item_id is
		// kept out only by the existence checks in ItemDao.
		String sql2 = "create table items (item_id text,"
				+ "section_id text," + "feed_name text," + "time text,"
				+ "owner_id text," + "media_id text," + "content text,"
				+ "item_type integer," + "section_type integer,"
				+ "author_name text," + "author_avatar_path text,"
				+ "is_fav integer," + "is_read integer," + "image_path text,"
				+ "original_image_path text,"
				+ "retweetImagePath text,"
				+ "article_title text,"
				+ "article_content text,"
				+ "article_author_name text," + "article_time text,"
				+ "article_link text," + "ref_author_name text,"
				+ "ref_desc text," + "ref_content text," +
				"fav_time text,"
				+ "tpl_id text,"
				+ "section_title text)";
		db.execSQL(sql2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		// The steps add up. A file at version 2 runs the blocks for 2, 3 and 4, and a file at
		// version 4 runs only the last one.
		if(oldVersion <=1){
			// A fresh onCreate already has these columns, so the ALTERs only matter for files
			// created at older versions.
			executeSqlSafely(db, "ALTER TABLE items ADD COLUMN retweetImagePath text");
		}
		if(oldVersion <=2){
			executeSqlSafely(db, "ALTER TABLE items ADD COLUMN tpl_id text");
			executeSqlSafely(db, "ALTER TABLE items ADD COLUMN section_title text");
		}
		
		if(oldVersion <=3){
			executeSqlSafely(db, "ALTER TABLE items ADD COLUMN owner_id text");
			executeSqlSafely(db, "ALTER TABLE items ADD COLUMN media_id text");
		}
		
		if(oldVersion <=4){
			// Moves favourite state 1 to 2 and divides every fav_time by 1000, so 1500000000000
			// becomes 1500000000.
			executeSqlSafely(db, "UPDATE items SET is_fav =2 WHERE is_fav = 1");
			executeSqlSafely(db, "UPDATE items SET fav_time =fav_time /1000 ");
		}
	}
	
	/**
	 * A failing step, such as adding a column that already exists, is logged and skipped so the
	 * later steps still run.
	 */
	private static void executeSqlSafely(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLiteException e) {
			LogUtil.error("Database Update Error", e.toString());
		}
	}
	
	/**
	 * Reopens with a fresh helper whenever the cached connection is missing or has been closed, so
	 * callers never get a closed database.
	 */
	public static synchronized SQLiteDatabase getWritableDb(Context context) {
		if (sInstance == null || !sInstance.isOpen()) {
			sInstance = new ItemDatabaseHelper(context).getWritableDatabase();
		}
		return sInstance;
	}

	// Returns true when no database remains open afterwards
	public static synchronized boolean closeDb() {
		if (sInstance != null) {
			// The close is skipped while another thread holds the database lock. The connection
			// then stays open and the method returns false.
			if (sInstance.isOpen() && !sInstance.isDbLockedByOtherThreads()) {
				sInstance.close();
			}
			if (!sInstance.isOpen()) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
}
