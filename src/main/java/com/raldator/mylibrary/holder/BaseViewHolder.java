/*
 * Looks up child views by id once and caches them in a SparseArray, so repeated binds skip
 * findViewById.
 */
package com.raldator.mylibrary.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 缓存子View的ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int viewId) {
        View view = views.get(viewId);
        // An id with no matching view is looked up again on every call, because the cached null
        // still reads as missing.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast, so asking for the wrong view type fails with ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, String text) {
        TextView textView = get(viewId);
        textView.setText(text);
        return this;
    }
}
