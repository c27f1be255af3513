/*
 * Shows the fast-scroll bubble for a ColorGroup section. The bubble's title is the first character
 * of the section's name, drawn in the group's color.
 */
package com.obrelia.carmusicplay.lib.fastscroller;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class ColorGroupSectionTitleIndicator extends SectionTitleIndicator<ColorGroup> {

    public ColorGroupSectionTitleIndicator(Context context) {
        super(context);
    }

    public ColorGroupSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorGroupSectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(ColorGroup section) {
        // The empty-string prefix turns the char into a String. An empty name makes charAt(0)
        // throw.
        setTitleText("" + section.getName().charAt(0));
        setIndicatorTextColor(section.getAsColor());
    }
}
