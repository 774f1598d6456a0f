/*
 * Opens the history database, which holds two tables: search terms with an autoincrement id, and
 * played albums with no declared key. SearchHistoryDAOImpl and PlayHistoryDAOImpl share this one
 * helper through getInstance. Both use its public name constants to build their SQL.
 */
package com.raldator.android.askway.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDBHelper extends SQLiteOpenHelper {

	public static final String DBName = "ZbzkHistory.db";
	
	/**
	 * 搜索历史表
	 */
	public static final String SEARCH_TABLE_NAME = "search_history";
	public static final String SEARCH_NAME = "name";
	
	/**
	 * 播放历史表
	 */
	public static final String PLAY_TABLE_NAME = "play_history";
	/**
	 * play_history has no id column, so the DAO uses album_id to find, update and delete a row.
	 */
	public static final String ALBUM_ID = "album_id";
	public static final String ALBUM_NAME = "album_name";
	public static final String ALBUM_COVER = "album_cover";
	public static final String GOOD_ID = "good_id";
	public static final String GOOD_NAME = "good_name";
	public static final String TIME_LENGHT = "time_lenght";
	
	private static final int Version = 1;

	private static HistoryDBHelper historyDBHelper = null;

	/**
	 * Creates the shared helper with double-checked locking and keeps the first caller's context
	 * for the helper's lifetime. Both DAOs pass the application context.
	 */
	public static HistoryDBHelper getInstance(Context context) {
		if (historyDBHelper == null) {
			synchronized (HistoryDBHelper.class) {
				if (historyDBHelper == null) {
					historyDBHelper = new HistoryDBHelper(context);
				}
			}
		}
		return historyDBHelper;
	}

	private HistoryDBHelper(Context context) {
		super(context, DBName, null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+SEARCH_TABLE_NAME+" (id integer primary key autoincrement,"+SEARCH_NAME+" VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+PLAY_TABLE_NAME+" ("+ALBUM_ID+" INTEGER,"+ALBUM_NAME+" VARCHAR,"+ALBUM_COVER+" VARCHAR,"+GOOD_ID+" INTEGER,"+GOOD_NAME+" VARCHAR,"+TIME_LENGHT+" INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped on any version change, so stored searches and play history are
		// lost.
		db.execSQL("drop table if exists "+SEARCH_TABLE_NAME);
		db.execSQL("drop table if exists "+PLAY_TABLE_NAME);
		onCreate(db);
	}
}
