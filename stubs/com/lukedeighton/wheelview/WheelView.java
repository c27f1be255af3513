/*
 * Stand-in for com.lukedeighton.wheelview.WheelView (com.github.lukedeighton:wheelview is not
 * served at any version): a disc in the wheel colour with the adapter's drawables placed around
 * it, one slot each of the wheel's item count, the first at the top and the rest clockwise. A tap
 * on an item selects it and reports the click.
 */
package com.lukedeighton.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lukedeighton.wheelview.adapter.WheelArrayAdapter;

/**
 * Draws a disc with the adapter's first itemCount drawables at equal angles from the top, each in
 * a square capped at three tenths of the radius. An ACTION_UP inside one of those squares picks
 * that item. Unlike the library's wheel, this stub never turns or flings on a drag, so the
 * selection changes only by tap, which fires the select listener and then the click listener.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectListener {
        void onWheelItemSelected(WheelView parent, Drawable itemDrawable, int position);
    }

    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView parent, int position, boolean isSelected);
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelArrayAdapter<?> adapter;
    private int itemCount = 1;
    private int selectedPosition = -1;
    private OnWheelItemSelectListener selectListener;
    private OnWheelItemClickListener clickListener;

    public WheelView(Context context) {
        super(context);
        wheelPaint.setColor(Color.LTGRAY);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelPaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(WheelArrayAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    /**
     * The number of slots around the wheel.
     */
    public void setWheelItemCount(int count) {
        itemCount = Math.max(1, count);
        invalidate();
    }

    public void setWheelColor(int color) {
        wheelPaint.setColor(color);
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectListener listener) {
        selectListener = listener;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        clickListener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private Rect itemBounds(int position) {
        double angle = 2 * Math.PI * position / itemCount;
        float ring = radius() * 0.7f;
        int half = Math.round(Math.min(radius() * 0.3f, (float) (Math.PI * ring / itemCount)));
        int x = Math.round(getWidth() / 2f + ring * (float) Math.sin(angle));
        int y = Math.round(getHeight() / 2f - ring * (float) Math.cos(angle));
        return new Rect(x - half, y - half, x + half, y + half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), wheelPaint);
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount() && i < itemCount; i++) {
            Drawable item = adapter.getDrawable(i);
            item.setBounds(itemBounds(i));
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && adapter != null) {
            for (int i = 0; i < adapter.getCount() && i < itemCount; i++) {
                if (itemBounds(i).contains((int) event.getX(), (int) event.getY())) {
                    boolean wasSelected = i == selectedPosition;
                    selectedPosition = i;
                    if (selectListener != null) {
                        selectListener.onWheelItemSelected(this, adapter.getDrawable(i), i);
                    }
                    if (clickListener != null) {
                        clickListener.onWheelItemClick(this, i, wasSelected);
                    }
                    return true;
                }
            }
        }
        return true;
    }
}
