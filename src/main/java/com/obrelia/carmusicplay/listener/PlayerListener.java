/*
 * Declares playback event callbacks: start, completion, error, previous and next song.
 */
package com.obrelia.carmusicplay.listener;

public interface PlayerListener {

    void onStart();

    void onComplete();

    void onError(String msg);

    void onPrevSong();

    void onNextSong();
}
