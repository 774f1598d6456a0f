/*
 * Row-tap callback that adapters invoke with the tapped view and bound position.
 */
package com.raldator.android.askway.adapter;

import android.view.View;

public interface OnRVItemClickListener {
    void onItemClick(View view, int position);
}
