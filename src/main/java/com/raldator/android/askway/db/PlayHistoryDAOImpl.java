/*
 * Keeps a short list of recently played albums in play_history, one row per album. addItemList
 * removes any existing row for the same album, evicts one row once the table holds 10, and then
 * inserts. The list therefore stays at 10 albums, and a replayed album moves to the end. Every
 * method opens the shared HistoryDBHelper database for its own work and closes it afterwards.
 * Because of that, the calls inside addItemList run one after another and each one reopens the
 * connection.
 */
package com.raldator.android.askway.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryDAOImpl {

	private final String PLAY_TABLE_NAME = HistoryDBHelper.PLAY_TABLE_NAME;
	private final String ALBUM_ID = HistoryDBHelper.ALBUM_ID;
	private final String ALBUM_NAME = HistoryDBHelper.ALBUM_NAME;
	private final String GOOD_NAME = HistoryDBHelper.GOOD_NAME;
	private final String ALBUM_COVER = HistoryDBHelper.ALBUM_COVER;
	private final String GOOD_ID = HistoryDBHelper.GOOD_ID;
	private final String TIME_LENGHT = HistoryDBHelper.TIME_LENGHT;

	private HistoryDBHelper historyDBHelper;

	public PlayHistoryDAOImpl(Context context) {
		historyDBHelper = HistoryDBHelper
				.getInstance(context.getApplicationContext());
	}

	/**
	 * Builds a new PlayHistoryInfo for each row, in the order the query returns them. On an
	 * exception it prints the stack trace and returns the rows read so far. An empty table gives
	 * an empty list.
	 */
	public List<PlayHistoryInfo> getAllData() {
		List<PlayHistoryInfo> playHistoryInfoList = new ArrayList<PlayHistoryInfo>();
		String selectQuery = "SELECT * FROM " + PLAY_TABLE_NAME;
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			PlayHistoryInfo playHistoryInfo = null;
			while (cursor.moveToNext()) {
				playHistoryInfo = new PlayHistoryInfo();
				playHistoryInfo.setAlbumId(cursor.getInt(cursor
						.getColumnIndex(ALBUM_ID)));
				playHistoryInfo.setAlbumName(cursor.getString(cursor
						.getColumnIndex(ALBUM_NAME)));
				playHistoryInfo.setAlbumCover(cursor.getString(cursor
						.getColumnIndex(ALBUM_COVER)));
				playHistoryInfo.setGoodId(cursor.getInt(cursor
						.getColumnIndex(GOOD_ID)));
				playHistoryInfo.setGoodName(cursor.getString(cursor
						.getColumnIndex(GOOD_NAME)));
				playHistoryInfo.setTimeLenght(cursor.getInt(cursor
						.getColumnIndex(TIME_LENGHT)));
				playHistoryInfoList.add(playHistoryInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return playHistoryInfoList;
	}

	/**
	 * Worked case: with 10 rows and a new album, hasDataAlbum is false and the count is 10, so one
	 * row is deleted and the insert brings the total back to 10. With 10 rows and an album already
	 * stored, that album's row is deleted first, the count becomes 9, nothing is evicted, and the
	 * insert makes 10. The lock belongs to this DAO instance, so two instances do not block each
	 * other.
	 */
	public synchronized void addItemList(PlayHistoryInfo playHistoryInfo) {
		if (hasDataAlbum(playHistoryInfo.getAlbumId()))
			deleteItemList(playHistoryInfo.getAlbumId());
		SQLiteDatabase db;
		int itemCounts = getItemListCounts();
		if (itemCounts >= 10) {
			db = historyDBHelper.getReadableDatabase();
			// The query has no ORDER BY, so the evicted row is whichever one the table scan
			// returns first.
			String selectQuery = "SELECT * FROM " + PLAY_TABLE_NAME
					+ " limit 0,1";
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				String oldestAlbumId = cursor
						.getString(cursor.getColumnIndex(ALBUM_ID));
				// Deletes by album id, which removes every row belonging to that album.
				db.delete(PLAY_TABLE_NAME, ALBUM_ID + "=?",
						new String[] { oldestAlbumId });
			}
			cursor.close();
			db.close();
		}

		// The database is reopened here because getItemListCounts and the eviction block each
		// close the one they used.
		db = historyDBHelper.getWritableDatabase();
		db.execSQL(
				"insert into " + PLAY_TABLE_NAME + "(" + ALBUM_ID + ","
						+ ALBUM_NAME + "," + ALBUM_COVER + "," + GOOD_ID + ","
						+ GOOD_NAME + "," + TIME_LENGHT
						+ ") values(?,?,?,?,?,?)",
				new Object[] { playHistoryInfo.getAlbumId(),
						playHistoryInfo.getAlbumName(),
						playHistoryInfo.getAlbumCover(),
						playHistoryInfo.getGoodId(),
						playHistoryInfo.getGoodName(),
						playHistoryInfo.getTimeLenght() });
		db.close();
	}

	public void deleteItemList(int albumId) {
		SQLiteDatabase db = historyDBHelper.getWritableDatabase();
		// The id is bound as a string and compared with the INTEGER column. If nothing matches,
		// nothing is deleted.
		db.delete(PLAY_TABLE_NAME, ALBUM_ID + "=?", new String[] { albumId + "" });
		db.close();
	}

	public void deleteAllList() {
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		db.execSQL("delete from " + PLAY_TABLE_NAME);
		db.close();
	}
	
	/**
	 * Sets the good id and time length on every row with this album id. If the album is not in the
	 * history, no row changes.
	 */
	public void updateGood(int albumId, int goodId, int timeLenght) {
		SQLiteDatabase db = historyDBHelper.getWritableDatabase();
		db.execSQL("update " + PLAY_TABLE_NAME + " set "+GOOD_ID+" = ?,"+TIME_LENGHT+" = ?" + " where "+ALBUM_ID+" = ?", new Object[] {goodId,timeLenght,albumId});
		db.close();
	}

	/**
	 * Gets the count by opening a cursor over all rows; addItemList compares the result with 10.
	 */
	public int getItemListCounts() {
		int count = 0;
		String selectQuery = "SELECT * FROM " + PLAY_TABLE_NAME;
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * True when at least one row has this album id.
	 */
	public boolean hasDataAlbum(int albumId) {
		boolean isToNext = false;
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + PLAY_TABLE_NAME
				+ " where " + ALBUM_ID + "=?", new String[] { albumId + "" });
		isToNext = cursor.moveToNext();
		cursor.close();
		return isToNext;
	}
	
	/**
	 * Same test as hasDataAlbum, but matched on good_id.
	 */
	public boolean hasDataGood(int goodId) {
		boolean isToNext = false;
		SQLiteDatabase db = historyDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + PLAY_TABLE_NAME
				+ " where " + GOOD_ID + "=?", new String[] { goodId + "" });
		isToNext = cursor.moveToNext();
		cursor.close();
		return isToNext;
	}
}
