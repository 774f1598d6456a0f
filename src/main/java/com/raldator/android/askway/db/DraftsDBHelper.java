/*
 * Keeps one shared SQLite helper for the drafts database and writes draft audio records into its
 * single table. getInstance creates the helper on first use. onCreate defines the DRAFTS table
 * when the database file is first created. addItemList then inserts one row per call, with the
 * upload flag set to 0.
 */
package com.raldator.android.askway.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DraftsDBHelper extends SQLiteOpenHelper {

	private static final String DBName = "ZbzkDrafts.db";

	private static final String DRAFTS_TABLE_NAME = "DRAFTS";
	private static final String AUDIONAME = "AUDIONAME";
	private static final String AUDIOALBUMNAME = "AUDIOALBUMNAME";
	private static final String AUDIOALBUMID = "AUDIOALBUMID";
	private static final String AUDIOTIME = "AUDIOTIME";
	private static final String AUDIOPATH = "AUDIOPATH";
	private static final String ISUPLOAD = "ISUPLOAD";

	private static final int Version = 1;
	/**
	 * volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed helper.
	 */
	private static volatile DraftsDBHelper draftsDBHelper = null;

	/**
	 * Returns the one shared helper and stores only the application context, so the singleton
	 * keeps no reference to the caller's activity or service. Only the context from the first call
	 * is ever used.
	 */
	public static DraftsDBHelper getInstance(Context context) {
		if (draftsDBHelper == null) {
			synchronized (DraftsDBHelper.class) {
				if (draftsDBHelper == null) {
					draftsDBHelper = new DraftsDBHelper(context.getApplicationContext());
				}
			}
		}
		return draftsDBHelper;
	}

	private DraftsDBHelper(Context context) {
		super(context, DBName, null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder createDraftsSQL = new StringBuilder();
		// This literal must stay equal to DRAFTS_TABLE_NAME, which is the table addItemList
		// inserts into.
		createDraftsSQL.append("CREATE TABLE IF NOT EXISTS ").append("DRAFTS");
		createDraftsSQL.append(" (");
		// SQLite fills this column on insert; DraftsInfo's id is never read or written by this
		// helper.
		createDraftsSQL.append("id integer primary key autoincrement");
		createDraftsSQL.append(",").append(AUDIONAME).append(" VARCHAR");
		createDraftsSQL.append(",").append(AUDIOALBUMNAME).append(" VARCHAR");
		createDraftsSQL.append(",").append(AUDIOALBUMID).append(" INTEGER");
		createDraftsSQL.append(",").append(AUDIOTIME).append(" INTEGER");
		createDraftsSQL.append(",").append(AUDIOPATH).append(" VARCHAR");
		createDraftsSQL.append(",").append(ISUPLOAD).append(" INTEGER");
		createDraftsSQL.append(")");
		db.execSQL(createDraftsSQL.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored drafts before the table is recreated.
		db.execSQL("drop table if exists DRAFTS");
		onCreate(db);
	}

	/**
	 * Opens the database, inserts one row built from the info's fields, then closes the database.
	 * ISUPLOAD is always 0 for a new row, because DraftsInfo carries no such field. The row id
	 * returned by insert is ignored.
	 */
	public synchronized void addItemList(DraftsInfo info) {
		SQLiteDatabase db = draftsDBHelper.getReadableDatabase();
		ContentValues cValue = new ContentValues();
		cValue.put(AUDIONAME, info.getAudioName());
		cValue.put(AUDIOALBUMNAME, info.getAudioAlbumName());
		cValue.put(AUDIOALBUMID, info.getAudioAlbumId());
		cValue.put(AUDIOTIME, info.getAudioTime());
		cValue.put(AUDIOPATH, info.getAudioPath());
		cValue.put(ISUPLOAD, 0);
		db.insert(DRAFTS_TABLE_NAME, null, cValue);
		db.close();
	}

}
