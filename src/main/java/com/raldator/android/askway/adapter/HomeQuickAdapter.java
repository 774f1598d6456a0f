/*
 * Multi-item quick adapter over HomeMultipleItem rows. Its convert method is empty, so no row
 * receives data from its item here.
 */
package com.raldator.android.askway.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.raldator.android.askway.model.HomeMultipleItem;

import java.util.List;

public class HomeQuickAdapter extends BaseMultiItemQuickAdapter<HomeMultipleItem, BaseViewHolder> {


    public HomeQuickAdapter(List<HomeMultipleItem> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMultipleItem item) {
    }

}
