/*
 * Describes one album: its text and cover, user name and avatar, price and discount, counts,
 * score, time strings, flags, its SdGood items and its share data. isNewest, isMain and isBest are
 * ints, not booleans. Only payCount, isBuy and showUpdateTime can be changed from Java, through
 * their setters.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class SdGoodAlbum {
    private int id;
    private String name;
    private String cover;
    private String brief;
    private String briefHtml;
    private String userName;
    private String avatar;
    private float price;
    private float discount;
    private int subCount;
    private int payCount;
    private float commentScroe;
    private int commentCount;
    private int goodsCount;
    /**
     * goodsCountMaybe is an int separate from goodsCount, and nothing here ties the two together.
     */
    private int goodsCountMaybe;
    private String updateTimeFormat;
    private String createTimeFormat;
    private boolean isBuy;
    private boolean isSub;
    private boolean showUpdateTime;
    private int isNewest;
    private int isMain;
    private int isBest;
    /**
     * getGoods returns this list as it is, so changes made to the returned list show in this
     * album.
     */
    private List<SdGood> goods;
    private SdShareData shareData;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getBrief() {
        return brief;
    }

    public String getBriefHtml() {
        return briefHtml;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscount() {
        return discount;
    }

    public int getSubCount() {
        return subCount;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    public float getCommentScroe() {
        return commentScroe;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public int getGoodsCountMaybe() {
        return goodsCountMaybe;
    }

    public String getUpdateTimeFormat() {
        return updateTimeFormat;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public boolean isBuy() {
        return isBuy;
    }

    /**
     * The setter is named setBuy while the getter is isBuy; both use the isBuy field.
     */
    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public boolean isSub() {
        return isSub;
    }

    public boolean isShowUpdateTime() {
        return showUpdateTime;
    }

    /**
     * Only the flag is stored; setting it does not change updateTimeFormat.
     */
    public void setShowUpdateTime(boolean showUpdateTime) {
        this.showUpdateTime = showUpdateTime;
    }

    public int getIsNewest() {
        return isNewest;
    }

    public int getIsMain() {
        return isMain;
    }

    public int getIsBest() {
        return isBest;
    }

    public List<SdGood> getGoods() {
        return goods;
    }

    public SdShareData getShareData() {
        return shareData;
    }
}
