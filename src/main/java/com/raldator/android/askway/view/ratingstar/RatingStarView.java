/*
 * Draws five stars in a row: grey stars overdrawn in amber from the left according to the rating,
 * so 3.5 fills three stars and half of the fourth. onSizeChanged builds the star path once for the
 * current size. onDraw reuses that path for each star by moving the canvas, so each star is drawn
 * from the same path.
 */
package com.raldator.android.askway.view.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 五颗星的评分显示，按 setRating 的分数填充
 */
public class RatingStarView extends View {
    private static final int STARS = 5;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    /**
     * Not clamped: values below 0 show no amber and values above 5 fill every star.
     */
    private float rating;

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.rgb(221, 221, 221));
        fillPaint.setColor(Color.rgb(255, 179, 0));
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // Asks for five 12dp stars plus four gaps of a quarter star each. At density 2.0 the star
        // size is 24px, so the width is 120 + 24 = 144 plus padding.
        int width = STARS * size + (STARS - 1) * size / 4 + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = starSize();
        star.reset();
        // Ten points, 36 degrees apart, alternate between the outer radius size/2 (even i) and the
        // inner radius size/5. They start straight up at -90 degrees and trace a five-pointed star
        // in a size-by-size box.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float radius = i % 2 == 0 ? size / 2 : size / 5;
            float x = size / 2 + (float) (radius * Math.cos(angle));
            float y = size / 2 + (float) (radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        // Centres the row of stars vertically inside the padding when the view is taller than one
        // star.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STARS; i++) {
            // How much of star i to fill. A rating of 3.5 gives 1 for i 0 to 2, 0.5 for i 3 and 0
            // for i 4.
            float fill = Math.max(0, Math.min(1, rating - i));
            canvas.save();
            // A step of 1.25 star sizes is one star plus a quarter-star gap, matching the divisor
            // in starSize.
            canvas.translate(getPaddingLeft() + i * size * 1.25f, top);
            canvas.drawPath(star, emptyPaint);
            if (fill > 0) {
                // Clips to the left part of the star's box so amber shows only there. restore
                // removes the clip before the next star.
                canvas.clipRect(0, 0, size * fill, size);
                canvas.drawPath(star, fillPaint);
            }
            canvas.restore();
        }
    }

    /** 星的边长：五颗星加四个间隔（各为星的四分之一）放进可用宽度 */
    private float starSize() {
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (STARS + (STARS - 1) / 4f);
        // Also limited by the inner height, so a short view does not cut the stars off. For
        // example, a width of 144 with no padding gives 144 / 6 = 24.
        return Math.min(byWidth, getHeight() - getPaddingTop() - getPaddingBottom());
    }
}
