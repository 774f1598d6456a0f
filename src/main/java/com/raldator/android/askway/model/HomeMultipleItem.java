/*
 * Wraps a fixed item type for a multi-type list adapter, which reads it through getItemType.
 */
package com.raldator.android.askway.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HomeMultipleItem implements MultiItemEntity {
    private int itemType;

    public HomeMultipleItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
