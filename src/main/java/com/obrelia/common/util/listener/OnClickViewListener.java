package com.obrelia.common.util.listener;

public interface OnClickViewListener {

    /**
     * Called with what was clicked, such as an item's position.
     */
    void onClick(Object object);
}
