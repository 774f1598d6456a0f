/*
 * Supplies the fragments for the pages of an album detail pager from a list given by the caller.
 * Each position maps straight to a list index, and the list size is the page count. The list is
 * stored without copying, so later changes to it are what the pager reads.
 */
package com.raldator.android.askway.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 专辑详情页的 详情 / 节目 / 评价 页面
 */
public class AlbumDetailsPAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public AlbumDetailsPAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
