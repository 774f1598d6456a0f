package com.raldator.android.askway.model;

import java.util.Comparator;

/** Orders albums by subscriber count, most subscribed first (the 名师讲堂 rows show it). */
public class SortComparator implements Comparator<SdGoodAlbum> {
    @Override
    public int compare(SdGoodAlbum a, SdGoodAlbum b) {
        return Integer.compare(b.getSubCount(), a.getSubCount());
    }
}
