/*
 * Pairs one SdGoodAlbum with an SdGoodPage that holds a total size.
 */
package com.raldator.android.askway.model;

public class SdGoodAlbumDetails {
    private SdGoodAlbum sdGoodAlbum;
    private SdGoodPage page;

    public SdGoodAlbum getSdGoodAlbum() {
        return sdGoodAlbum;
    }

    public SdGoodPage getPage() {
        return page;
    }
}
