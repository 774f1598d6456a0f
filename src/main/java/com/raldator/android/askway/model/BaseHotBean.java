/*
 * Pairs a list of SdGoodsCate categories with one SdVideoBean; setData can replace the list.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class BaseHotBean {
    private List<SdGoodsCate> data;
    private SdVideoBean video;

    public List<SdGoodsCate> getData() {
        return data;
    }

    public void setData(List<SdGoodsCate> data) {
        this.data = data;
    }

    public SdVideoBean getVideo() {
        return video;
    }
}
