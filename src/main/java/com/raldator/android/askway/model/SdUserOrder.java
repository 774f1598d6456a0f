/*
 * One order: album id, image and name, a formatted payment time string and the buy price as a
 * float, all read-only from Java.
 */
package com.raldator.android.askway.model;

public class SdUserOrder {
    private int albumId;
    private String albumImage;
    private String albumName;
    private String paymentTimeFormat;
    private float buyPrice;

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getPaymentTimeFormat() {
        return paymentTimeFormat;
    }

    public float getBuyPrice() {
        return buyPrice;
    }
}
