/*
 * Image button that draws its contentDescription in white, centred over the image, after the image
 * itself has been drawn; a view with no description draws only the image.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 只有图片的按钮：在图片上居中写出它的 contentDescription（录音、下载、订阅、显示密码）
 */
public class LabelImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label == null) {
            return;
        }
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        // The 12sp size is capped so the label fits: at 100 px wide a 4-character label is capped
        // at 20 px, so with scaledDensity 3 the 36 px size drops to 20.
        paint.setTextSize(Math.min(textSize, 0.8f * getWidth() / label.length()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this baseline places the middle of the glyph box at the view's
        // vertical centre.
        canvas.drawText(label.toString(), getWidth() / 2f, (getHeight() - metrics.ascent - metrics.descent) / 2f, paint);
    }
}
