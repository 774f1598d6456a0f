/*
 * Holds one page of SdGoodAlbum items and an SdGoodPage with the total size; setters let code
 * replace either part.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class SdGoodAlbums {
    private List<SdGoodAlbum> sdGoodAlbum;
    private SdGoodPage page;

    public List<SdGoodAlbum> getSdGoodAlbum() {
        return sdGoodAlbum;
    }

    public void setSdGoodAlbum(List<SdGoodAlbum> sdGoodAlbum) {
        this.sdGoodAlbum = sdGoodAlbum;
    }

    public SdGoodPage getPage() {
        return page;
    }

    public void setPage(SdGoodPage page) {
        this.page = page;
    }
}
