/*
 * Holds a list of SdGood items with an SdGoodPage total size.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class SdGoods {
    private List<SdGood> sdGoods;
    private SdGoodPage page;

    public List<SdGood> getSdGoods() {
        return sdGoods;
    }

    public SdGoodPage getPage() {
        return page;
    }
}
