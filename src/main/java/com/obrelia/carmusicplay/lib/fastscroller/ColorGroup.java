package com.obrelia.carmusicplay.lib.fastscroller;

/**
 * A section of the fast scroller: a name and the colour its title is shown in.
 */
public class ColorGroup {

    private final String name;
    private final int color;

    public ColorGroup(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getAsColor() {
        return color;
    }
}
