package com.obrelia.common.util.listener;

public interface OnCompleteListener {

    /**
     * Called once the work is done, with its result.
     */
    void onComplete(Object result);
}
