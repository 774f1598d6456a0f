/*
 * Plain holder for one draft's audio fields, read by DraftsDBHelper.addItemList when it builds a
 * DRAFTS row. It has no upload flag, so the helper sets that column itself.
 */
package com.raldator.android.askway.db;

public class DraftsInfo {

	/**
	 * Matches the table's autoincrement id, but addItemList neither reads it nor fills it in after
	 * the insert.
	 */
	private int id;
	private String audioName;
	private String audioAlbumName;
	private int audioAlbumId;
	private int audioTime;
	private String audioPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getAudioAlbumName() {
		return audioAlbumName;
	}

	public void setAudioAlbumName(String audioAlbumName) {
		this.audioAlbumName = audioAlbumName;
	}

	public int getAudioAlbumId() {
		return audioAlbumId;
	}

	public void setAudioAlbumId(int audioAlbumId) {
		this.audioAlbumId = audioAlbumId;
	}

	public int getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(int audioTime) {
		this.audioTime = audioTime;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

}
