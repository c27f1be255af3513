package com.obrelia.carmusicplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that stands upright: its bottom is 0 and its top the maximum, and a vertical drag
 * moves it.
 */
public class EqualizerSeekBar extends SeekBar {

    public EqualizerSeekBar(Context context) {
        super(context);
    }

    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualizerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as a horizontal bar of swapped sides, then turned upright.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                setProgress(getMax() - Math.round(getMax() * event.getY() / getHeight()));
                // The thumb is placed by the size pass, so it is run again for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
