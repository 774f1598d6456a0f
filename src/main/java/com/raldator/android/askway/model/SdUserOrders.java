/*
 * Wraps a list of SdUserOrder entries with no paging data.
 */
package com.raldator.android.askway.model;

import java.util.List;

public class SdUserOrders {
    private List<SdUserOrder> sdUserOrder;

    public List<SdUserOrder> getSdUserOrder() {
        return sdUserOrder;
    }
}
