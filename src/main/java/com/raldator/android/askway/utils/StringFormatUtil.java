/*
 * Builds a styled copy of a text in which the first occurrence of a keyword is recoloured and
 * optionally shrunk. The constructor finds the keyword's bounds once, both fill methods add spans
 * to the shared builder and return this for chaining, and getResult hands back that builder.
 */
package com.raldator.android.askway.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * 把一段文字中的关键字改成指定颜色（和较小的字号）
 */
public class StringFormatUtil {

    /**
     * The relative size of the keyword: 0.8 of the surrounding text.
     */
    private static final float SMALL_SIZE = 0.8f;

    private final SpannableStringBuilder spBuilder;
    private final int start;
    private final int end;
    private final int color;

    public StringFormatUtil(Context context, String wholeText, String highlightText, @ColorRes int color) {
        this.spBuilder = new SpannableStringBuilder(wholeText);
        // Only the first occurrence is marked; if the keyword is missing, start is -1 and end is
        // meaningless, which is why both fill methods test start.
        this.start = wholeText.indexOf(highlightText);
        this.end = start + highlightText.length();
        this.color = ContextCompat.getColor(context, color);
    }

    public StringFormatUtil fillColor() {
        if (start != -1) {
            spBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public StringFormatUtil fillColorSize() {
        // This already applies the colour, so calling fillColor as well adds a second identical
        // colour span.
        fillColor();
        if (start != -1) {
            spBuilder.setSpan(new RelativeSizeSpan(SMALL_SIZE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        return spBuilder;
    }
}
