/*
 * Reserves space after each RecyclerView item and paints a divider drawable into it.
 * getItemOffsets adds mDividerHeight pixels below each item in VERTICAL mode, or to its right in
 * any other orientation. onDraw fills that same strip for every attached child, so the two methods
 * must agree on size and side.
 */
package com.raldator.android.askway.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 的分割线：默认用主题的 listDivider，也可指定高度和颜色
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private final int mOrientation;
    private final Drawable mDivider;
    private final int mDividerHeight;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
        // The thickness is the drawable's intrinsic size along the list axis; a drawable with no
        // intrinsic size reports -1.
        mDividerHeight = orientation == VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
    }

    public DividerItemDecoration(Context context, int orientation, int dividerHeight, @ColorRes int dividerColor) {
        mOrientation = orientation;
        // A ColorDrawable has no size of its own, so the setBounds call in onDraw alone sets the
        // painted area.
        mDivider = new ColorDrawable(ContextCompat.getColor(context, dividerColor));
        mDividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL) {
                // Adding the margin and translation keeps the line under the item while it
                // animates; for example, bottom 200, margin 8 and translationY 4.6 give a top of
                // 200 + 8 + 5 = 213.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerHeight);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(), left + mDividerHeight, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
