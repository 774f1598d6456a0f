/*
 * Plain data holder for one play-history entry. It holds the album's id, name and cover, the good
 * played in it with its id and name, and a time value. All fields are set and read through getters
 * and setters with no checks, and they stay 0 or null until set.
 */
package com.raldator.android.askway.db;

public class PlayHistoryInfo {

	private int albumId;
	private String albumName;
	private String albumCover;
	private int goodId;
	private String goodName;
	private int timeLenght;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumCover() {
		return albumCover;
	}

	public void setAlbumCover(String albumCover) {
		this.albumCover = albumCover;
	}

	public int getGoodId() {
		return goodId;
	}

	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public int getTimeLenght() {
		return timeLenght;
	}

	public void setTimeLenght(int timeLenght) {
		this.timeLenght = timeLenght;
	}

}
