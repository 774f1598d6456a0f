package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Stand-in for ConvenientBanner 2.0.x: makes and fills the view of one banner page. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
