/*
 * Holds only a total size count for paged lists.
 */
package com.raldator.android.askway.model;

public class SdGoodPage {
    private int totalSize;

    public int getTotalSize() {
        return totalSize;
    }
}
