/*
 * Lays out three equal-width text tabs in a row and passes each click to one listener as the tab's
 * index (0, 1, 2 in TITLES order). A click does not change the highlight by itself. The owner
 * chooses which tab looks selected by calling one of the setTab...State methods, each of which
 * recolours the tabs through select.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 专辑详情的三个标签：详情 / 节目 / 评价
 */
public class TabLayoutView extends LinearLayout {
    private static final String[] TITLES = {"详情", "节目", "评价"};
    private static final int COLOR_SELECTED = Color.rgb(223, 5, 34);
    private static final int COLOR_NORMAL = Color.rgb(51, 51, 51);

    /**
     * Holds the tab views in TITLES order so select can recolour them by index.
     */
    private final TextView[] tabs = new TextView[TITLES.length];
    private OnClick onClick;

    public TabLayoutView(Context context) {
        this(context, null);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // 12dp of vertical padding converted to pixels for this screen; at density 2.0 it is 24px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < TITLES.length; i++) {
            // Copied into a final local so each anonymous listener captures its own tab's index
            // rather than the loop counter.
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(COLOR_NORMAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before a listener is set are ignored.
                    if (onClick != null) {
                        onClick.onClickListener(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i] = tab;
        }
    }

    public void setOnClickItemListener(OnClick onClick) {
        this.onClick = onClick;
    }

    public void setTabDetailsState() {
        select(0);
    }

    public void setTabProgramState() {
        select(1);
    }

    public void setTabEvaluateState() {
        select(2);
    }

    /**
     * Changes only the text colour. The tab at index gets the selected colour and every other tab
     * goes back to normal.
     */
    private void select(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public interface OnClick {
        void onClickListener(int viewID);
    }
}
