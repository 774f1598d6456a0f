/*
 * Wraps a list of SdGoodsCate categories under a data field.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class BaseDataBean {
    private List<SdGoodsCate> data;

    public List<SdGoodsCate> getData() {
        return data;
    }
}
