/*
 * Describes one goods item together with its album's name, cover, counts, price and discount, plus
 * durations, a URL path, intro, flags and share data. It implements Serializable, and its
 * SdShareData field is Serializable too, so the whole object can go through Java serialization.
 */
package com.raldator.android.askway.model;

import java.io.Serializable;

public class SdGood implements Serializable {
    private int id;
    private int albumId;
    private String name;
    private String albumName;
    private String albumCover;
    private int albumSubCount;
    /**
     * Price and discount are floats, so decimal amounts are approximate.
     */
    private float albumPrice;
    private float albumDiscount;
    private int albumGoodsCount;
    private int payCount;
    private int commentCount;
    private int timeLenght;
    private int freeTime;
    private String urlPath;
    private String intro;
    /**
     * isBuy and isbuy are separate fields with separate accessors; only isbuy has a setter, so
     * changing one leaves the other as it was.
     */
    private boolean isSub;
    private boolean isBuy;
    private boolean isbuy;
    private SdShareData shareData;
    private String albumBriefHtml;
    private String albumBrief;
    private String albumCateName;

    public int getId() {
        return id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public int getAlbumSubCount() {
        return albumSubCount;
    }

    public float getAlbumPrice() {
        return albumPrice;
    }

    public float getAlbumDiscount() {
        return albumDiscount;
    }

    public int getAlbumGoodsCount() {
        return albumGoodsCount;
    }

    public int getPayCount() {
        return payCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getTimeLenght() {
        return timeLenght;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isSub() {
        return isSub;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public boolean isbuy() {
        return isbuy;
    }

    public void setIsbuy(boolean isbuy) {
        this.isbuy = isbuy;
    }

    public SdShareData getShareData() {
        return shareData;
    }

    public void setShareData(SdShareData shareData) {
        this.shareData = shareData;
    }

    public void setAlbumBriefHtml(String albumBriefHtml) {
        this.albumBriefHtml = albumBriefHtml;
    }

    public void setAlbumBrief(String albumBrief) {
        this.albumBrief = albumBrief;
    }

    /**
     * The three album text setters have no matching getters in this class, so values set here can
     * be read only through serialization or reflection.
     */
    public void setAlbumCateName(String albumCateName) {
        this.albumCateName = albumCateName;
    }
}
