/*
 * Stand-in for com.lukedeighton.wheelview.adapter.WheelArrayAdapter (com.github.lukedeighton:
 * wheelview is not served at any version): the items that a WheelView shows, one drawable each.
 */
package com.lukedeighton.wheelview.adapter;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class WheelArrayAdapter<T> {

    private final List<T> items;

    public WheelArrayAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * The drawable that shows the item at the position.
     */
    public abstract Drawable getDrawable(int position);

    public int getCount() {
        return items.size();
    }
}
