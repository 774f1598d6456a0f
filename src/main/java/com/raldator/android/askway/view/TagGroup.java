/*
 * Lays out text tags from left to right and starts a new line when the next tag would pass the
 * right padding, with the same gap between tags and between lines. setTags replaces all child
 * views. onMeasure measures each tag and runs arrange only to find the height, and onLayout runs
 * arrange again to place the tags, so both passes break lines in the same places. A tag click goes
 * to whichever of the two listeners are set, with the tag text and its index in the list.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 标签组：按行排列标签，放不下时换行
 */
public class TagGroup extends ViewGroup {
    /**
     * Gap in pixels, used both between tags on a line and between lines.
     */
    private final int spacing;
    private OnTagClickListener onTagClickListener;
    private OnTagItemClickListener onTagItemClickListener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setTags(List<String> tags) {
        // Existing tags are removed first, so each call replaces the list rather than adding to
        // it.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final String tag = tags.get(i);
            // The index in the given list, so tags with the same text can still be told apart.
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setTextColor(Color.rgb(102, 102, 102));
            // A tag never wraps inside itself; its width is limited to the row width given in
            // onMeasure.
            view.setSingleLine();
            view.setPadding(dp(12), dp(4), dp(12), dp(4));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(14));
            // The stroke is 1px, not 1dp, so the border stays one pixel wide on every screen.
            background.setStroke(1, Color.rgb(204, 204, 204));
            view.setBackground(background);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag);
                    }
                    if (onTagItemClickListener != null) {
                        onTagItemClickListener.onTagItemClick(tag, position);
                    }
                }
            });
            addView(view);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagItemClickListener(OnTagItemClickListener onTagItemClickListener) {
        this.onTagItemClickListener = onTagItemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each tag may be as wide as the row inside the padding but no wider, and its height is
        // not limited.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // The width always takes the spec's size. The height is what arrange needs, fitted to the
        // parent's spec by resolveSize.
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the children using the sizes measured in onMeasure, across the laid-out width.
        arrange(r - l, true);
    }

    /** 按行排列子View，返回所需高度 */
    private int arrange(int width, boolean place) {
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps only when the line already holds a tag, so a tag wider than the row still gets
            // a line of its own. Example with width 300, no padding and spacing 16: two tags of
            // 120 go at x 0 and 136. A third tag of 60 would start at 272 and end at 332, which is
            // past 300, so it moves down.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            if (place) {
                child.layout(x, y, x + w, y + h);
            }
            // The gap is added after every tag, including the last one on a line; it only affects
            // the next wrap check.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        // With no children this is just the top plus bottom padding, because lineHeight stays 0.
        return y + lineHeight + getPaddingBottom();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public interface OnTagItemClickListener {
        void onTagItemClick(String tag, int position);
    }
}
