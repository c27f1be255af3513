/*
 * Draws one fixed string, white and anti-aliased, centred both ways in whatever bounds the
 * drawable is given. The text size is set separately, and alpha and colour filter go straight to
 * the one Paint that every draw uses.
 */
package com.obrelia.carmusicplay.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a text centred in its bounds.
 */
public class TextDrawable extends Drawable {

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text) {
        this.text = text;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The size in pixels.
     */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        // Asks the drawable's callback to redraw, so a new size shows without the owner forcing a
        // redraw.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Ascent is negative and descent positive, so half their sum is the offset from the
        // baseline to the text's middle; with ascent -30 and descent 10 the baseline is centerY +
        // 10.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the glyphs are painted and the rest of the bounds shows through.
        return PixelFormat.TRANSLUCENT;
    }
}
