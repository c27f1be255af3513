/*
 * Declares one callback that receives a selected int position.
 */
package com.obrelia.carmusicplay.listener;

public interface OnSelection  {
    void onSelection(int position);
}
