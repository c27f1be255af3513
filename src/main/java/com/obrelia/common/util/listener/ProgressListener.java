package com.obrelia.common.util.listener;

/**
 * Callbacks for the progress of a piece of work, such as playing a track.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(int progress);

    void onComplete();

    void onError(String errorMessage);
}
