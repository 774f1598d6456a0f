/*
 * Shows recording time in a monospace font, so the digits keep a fixed width as the text changes.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 录音计时显示
 */
public class LEDView extends TextView {

    public LEDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
    }

    public void setLEDText(String text) {
        setText(text);
    }

    public void setLEDColor(@ColorRes int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it through the view's
        // resources.
        setTextColor(getResources().getColor(colorRes));
    }
}
