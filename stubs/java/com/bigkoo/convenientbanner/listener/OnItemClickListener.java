package com.bigkoo.convenientbanner.listener;

/** Stand-in for ConvenientBanner 2.0.x: told the index of the clicked banner page. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
