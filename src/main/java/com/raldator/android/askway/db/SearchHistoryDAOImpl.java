/*
 * Stores at most 10 distinct search terms in search_history. addItemList ignores a term that is
 * already stored. Once 10 terms are held, it deletes the first row the table returns before
 * inserting the new one. getAllData lists the terms in query order, and every method opens and
 * closes the shared HistoryDBHelper database on its own.
 */
package com.raldator.android.askway.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDAOImpl {

	private final String TABLE_NAME = HistoryDBHelper.SEARCH_TABLE_NAME;

	private final String NAME = HistoryDBHelper.SEARCH_NAME;

	private HistoryDBHelper historyDBHelper;

	public SearchHistoryDAOImpl(Context context) {
		historyDBHelper = HistoryDBHelper
				.getInstance(context.getApplicationContext());
	}

	/**
	 * On an exception it prints the stack trace and returns the terms read so far; an empty table
	 * gives an empty list.
	 */
	public List<String> getAllData() {
		List<String> recordDataList = new ArrayList<String>();
		String selectQuery = "SELECT * FROM " + TABLE_NAME;
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				recordDataList.add(cursor.getString(cursor
						.getColumnIndex(NAME)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return recordDataList;
	}

	/**
	 * A repeated term leaves the table unchanged, so it keeps its old place instead of moving to
	 * the end. Worked case: with 10 terms and a new one, a single row is removed and the insert
	 * brings the count back to 10.
	 */
	public void addItemList(String name) {
		if (hasData(name))
			return;
		SQLiteDatabase db;
		if (getItemListCounts() >= 10) {
			db = historyDBHelper.getReadableDatabase();
			String selectQuery = "SELECT * FROM " + TABLE_NAME + " limit 0,1";
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				String tempname = cursor
						.getString(cursor.getColumnIndex(NAME));
				// Deletes by name; since addItemList never stores duplicates, this removes a
				// single row.
				db.delete(TABLE_NAME, NAME + "=?", new String[] { tempname });
			}
			cursor.close();
			db.close();
		}
		db = historyDBHelper.getWritableDatabase();
		db.execSQL("insert into " + TABLE_NAME + "(" + NAME + ") values(?)",
				new Object[] { name });
		db.close();
	}

	public void deleteItemList(String tempName) {
		SQLiteDatabase db = historyDBHelper.getWritableDatabase();
		db.delete(TABLE_NAME, NAME + "=?", new String[] { tempName });
		db.close();
	}

	public void deleteAllData() {
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		db.execSQL("delete from " + TABLE_NAME);
		db.close();
	}

	public int getItemListCounts() {
		int count = 0;
		String selectQuery = "SELECT * FROM " + TABLE_NAME;
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Matches the stored text exactly using SQLite's default comparison, so terms that differ only
	 * in letter case count as different.
	 */
	public boolean hasData(String tempName) {
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ NAME + " =?", new String[] { tempName });
		boolean isToNext = cursor.moveToNext();
		cursor.close();
		return isToNext;
	}
}
