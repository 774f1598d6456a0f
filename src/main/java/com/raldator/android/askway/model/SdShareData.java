/*
 * Holds share URL, title, content, image, gain money and invite rate strings, plus an album id. It
 * implements Serializable so it can travel inside SdGood. shareInviteRate and albumId have getters
 * only, and the other fields also have setters.
 */
package com.raldator.android.askway.model;

import java.io.Serializable;

public class SdShareData implements Serializable {
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImage;
    /**
     * Money and rate are kept as strings, so any arithmetic needs parsing first.
     */
    private String shareGainMoney;
    private String shareInviteRate;
    private int albumId;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareGainMoney() {
        return shareGainMoney;
    }

    public void setShareGainMoney(String shareGainMoney) {
        this.shareGainMoney = shareGainMoney;
    }

    public String getShareInviteRate() {
        return shareInviteRate;
    }

    public int getAlbumId() {
        return albumId;
    }
}
