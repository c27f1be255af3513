/*
 * Wraps one Android MediaPlayer at a time. Each play call, with either a raw resource id or a file
 * path, first runs stopPlay, then builds a new player and stores the ProgressListener that gets
 * start, completion and error events. The paused state lives only in pausedPosition, where any
 * value above 0 means paused. releasePlayer frees the player and clears the static currentPath and
 * the listener; it runs on natural completion and on stopPlay. Other helpers turn millisecond
 * durations into mm:ss text and read title, album, artist, duration and cover art on an AsyncTask.
 */
package com.obrelia.carmusicplay.plugin;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.service.MediaPlayerService;
import com.obrelia.common.util.bean.MediaMetadataBean;
import com.obrelia.common.util.listener.OnCompleteListener;
import com.obrelia.common.util.listener.ProgressListener;

import java.io.File;

public class MediaPlayerPlugin implements Constant {

    private Context context;
    /**
     * Milliseconds at the moment of pausing. It is at least 1 while paused and 0 otherwise, and
     * isPaused and resumePlay test only this value, never the player.
     */
    private int pausedPosition;
    /**
     * Static, so it is shared by every instance. The path play sets it and releasePlayer sets it
     * back to null.
     */
    private static String currentPath;
    private MediaPlayer player;
    private int resourceId;
    /**
     * Listener for the current play. releasePlayer nulls it, so a stop after completion does not
     * call it again.
     */
    private ProgressListener progressListener;

    public MediaPlayerPlugin(Context context) {
        this.context = context;
    }

    /**
     * May return null before the first play, or a player that releasePlayer has already released.
     */
    public MediaPlayer getMPlayer() {
        return player;
    }

    public void play(int resourceId, ProgressListener progressListener) {

        // Ids below 1 are ignored.
        if (resourceId < 1)
            return;

        // Releases any earlier player before the field is replaced. Its completion reaches the
        // earlier listener, and the new listener is stored after it.
        stopPlay();

        this.progressListener = progressListener;
        this.resourceId = resourceId;
        try {
            // MediaPlayer.create returns null when the resource can't be used. The next call then
            // throws, and the catch reports it through onError.
            player = MediaPlayer.create(context, resourceId);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The identity check ignores callbacks from a player that a newer play call
                    // has already replaced.
                    if (mp == player) {
                        player.start();
                    }
                }
            });
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // This is the captured method parameter, not the field. It stays the listener
                    // given to this play call even after releasePlayer clears the field.
                    if (progressListener != null)
                        progressListener.onComplete();
                    releasePlayer();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (progressListener!= null)
                progressListener.onError(e.getMessage());
        }

        // Cleared after the try, so the new player, or a failed attempt, starts with no paused
        // state.
        pausedPosition = 0;
    }

    public void play(String filePath, ProgressListener progressListener) {

        if (TextUtils.isEmpty(filePath))
            return;

        // Releases a playing or paused player before the field is replaced. Its completion reaches
        // the earlier listener, and the new listener and path are stored after it.
        stopPlay();

        this.progressListener = progressListener;
        currentPath = filePath;
        try {
            player = new MediaPlayer();
            player.setDataSource(filePath);
            // prepare() is synchronous, so this call blocks the calling thread until the file is
            // ready or an exception is thrown.
            player.prepare();

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp == player) {
                        player.start();
                    }

                    // Uses the captured parameter, like the completion callback below.
                    if (progressListener != null)
                        progressListener.onStart();
                }
            });
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (progressListener != null)
                        progressListener.onComplete();
                    releasePlayer();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Frees the player whose setDataSource or prepare failed, before the error is
            // reported.
            player.release();
            if (progressListener!= null)
                progressListener.onError(e.getMessage());
        }
        pausedPosition = 0;
    }
    
    public void seekTo(int position) {
        // Any exception, such as from a null or released player, is swallowed, so the seek simply
        // does nothing.
        try {
            player.seekTo(position);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the position in ms only while playing. Paused, stopped or failing cases give 0, so
     * the paused point has to come from getPausedSeekPosition.
     */
    public int getCurrentDuration() {
        int res = 0;
        try {
            if (player.isPlaying()) {
                res = player.getCurrentPosition();
            }
        } catch (Exception e) {

        }
        return res;
    }

    public int getDuration() {
        // Gives the player's length in ms, or 0 when there is no player or the call throws.
        int res = 0;
        try {
            if (player != null)
                res = player.getDuration();
        } catch (Exception e) {

        }
        return res;
    }

    public void stopPlay() {
        // The guard skips both calls and onComplete when there is nothing to stop. After one stop,
        // isPaused is false and isPlaying no longer returns true, so a second stopPlay returns
        // here.
        if (!isPlaying() && !isPaused())
            return;

        if (player != null) {
            pausedPosition = 0;
            try {
                player.stop();
            } catch (Exception e) {

            }
        }

        // The listener is told before releasePlayer clears the field.
        if (progressListener != null)
            progressListener.onComplete();

        releasePlayer();
    }

    public void pausePlay() {
        // Only a playing player is paused. The position is read after pause() so that resumePlay
        // can later see the paused state.
        if (!isPlaying())
            return;

        if (player != null) {
            try {
                player.pause();
                // At least 1, so that a pause at position 0 is marked paused as well.
                pausedPosition = Math.max(1, player.getCurrentPosition());
            } catch (Exception e) {

            }
        }
    }

    /**
     * 若播放過, 且暫停中. 則從暫停的點繼續播放
     */
    public void resumePlay() {
        // A player that is neither paused nor started is left alone.
        if (pausedPosition < 1)
            return;

        if (player != null) {
            try {
                player.start();
                // Cleared only when start() does not throw. onStart below is sent whenever a
                // player reference exists.
                pausedPosition = 0;
            } catch (Exception e) {

            }

            if (progressListener != null)
                progressListener.onStart();
        }
    }

    public boolean isPaused() {
        return pausedPosition > 0;
    }

    /**
     * A pause at 0 ms reports 1 because of the Math.max in pausePlay. The value is 0 when not
     * paused.
     */
    public int getPausedSeekPosition() {
        return pausedPosition;
    }

    /**
     * reset then release frees the native player, but the field keeps pointing at it. Callers
     * reach this from stopPlay and from both completion listeners.
     */
    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
        }
        currentPath = null;
        progressListener = null;
    }

    public boolean isPlaying() {
        if (player != null) {
            try {
                // The catch turns an exception, such as one from a released player, into false.
                return player.isPlaying();
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Reads the length from a temporary player, so the current player is untouched. Any failure,
     * including create returning null, ends as 00:00 through the finally block.
     */
    public String getDurationInDisplayFormat(int resourceId) {
        String durationFormat = null;
        try {
            MediaPlayer tempPlayer = MediaPlayer.create(context, resourceId);
            durationFormat = getDurationToDisplayFormat(tempPlayer.getDuration());
            tempPlayer.reset();
            tempPlayer.release();

        } catch (Exception e) {
        } finally {
            if (durationFormat == null)
                durationFormat = "00:00";
        }

        return durationFormat;
    }

    public String getDurationInDisplayFormat(String filePath) {
        String durationFormat = null;
        // The temporary player is released whether prepare succeeds or throws. prepare() blocks
        // the caller's thread.
        MediaPlayer tempPlayer = new MediaPlayer();
        try {
            tempPlayer.setDataSource(filePath);
            tempPlayer.prepare();
            tempPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            durationFormat = getDurationToDisplayFormat(tempPlayer.getDuration());
            tempPlayer.reset();
            tempPlayer.release();
        } catch (Exception e) {
            tempPlayer.release();
        } finally {
            if (durationFormat == null)
                durationFormat = "00:00";
        }

        return durationFormat;
    }

    public String getDurationToDisplayFormat(int duration) {
        String durationToDisplay = null;
        try {
            // Example: 185000 ms gives 185 s, so 3 min and 5 s, shown as 03:05. Minutes are not
            // capped, so 3725000 ms gives 62:05.
            int durationInSec = duration / 1000;
            int minutes = durationInSec / 60;
            int sec = durationInSec - (60 * minutes);
            String minuteStr = (minutes < 10) ? "0" + minutes : minutes + "";
            String secStr = (sec < 10) ? "0" + sec : sec + "";
            durationToDisplay = minuteStr + ":" + secStr;

            if (durationToDisplay == null) {
                durationToDisplay = "00:00";
            }
        } catch (Exception e) {
        } finally {
            if (durationToDisplay == null)
                durationToDisplay = "00:00";
        }
        return durationToDisplay;
    }

    // Music Metadata Retriever
    public void getMusicDetails(Context context, OnCompleteListener listener) {
        // When the helper has no selected path, nothing runs and the listener is never called.
        // Otherwise it gets a MediaMetadataBean, or null if the result is another type.
        if (MediaPlayerService.getMediaPlayerHelper().getSelectedMusicForPlay() != null)
            getMusicDetails(context, new File(MediaPlayerService.getMediaPlayerHelper().getSelectedMusicForPlay()), new OnCompleteListener() {
                @Override
                public void onComplete(Object object) {
                    MediaMetadataBean mediaMetadataBean = null;
                    if (object != null && object instanceof MediaMetadataBean) {
                        mediaMetadataBean = (MediaMetadataBean) object;
                    }

                    if (listener != null)
                        listener.onComplete(mediaMetadataBean);
                }
            });

    }

    /**
     * synchronized covers only creating and starting the task. The listener is called from
     * loadMetadata inside doInBackground, so it runs on the background thread, not the UI thread.
     */
    public synchronized void getMusicDetails(final Context context, final File audioFile, final OnCompleteListener listener) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadMetadata((Void[]) params);
            }

            protected Void loadMetadata(Void... unused) {

                MediaMetadataBean mediaMetadataBean = new MediaMetadataBean();
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    // If this or a later read throws, the outer catch keeps the fields filled so
                    // far and the bean is still delivered. A missing duration tag makes
                    // Integer.valueOf throw, leaving the cover unset.
                    metaRetriever.setDataSource(audioFile.getAbsolutePath());

                    mediaMetadataBean.setFilepath(audioFile.getAbsolutePath());
                    mediaMetadataBean.setTitle(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                    mediaMetadataBean.setAlbum(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                    mediaMetadataBean.setArtist(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                    mediaMetadataBean.setDuration(Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));

                    // The cover has its own catch, which also takes Errors such as
                    // OutOfMemoryError. A bad or very large image then leaves only the cover
                    // unset.
                    try {
                        byte[] artBytes = metaRetriever.getEmbeddedPicture();
                        if (artBytes != null) {
                            mediaMetadataBean.setAlbumCoverImage(BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length));
                        }
                    } catch (Exception | Error surpressed) {
                    }

                } catch (Exception e) {
                }
                // Kept outside the reading try, so the retriever is released whether or not
                // reading failed.
                try {
                    metaRetriever.release();
                } catch (Exception e) {
                }

                // The bean may be only partly filled, but it is never null.
                if (listener != null)
                    listener.onComplete(mediaMetadataBean);
                return null;
            }
        };
        // The parameters are ignored and loadMetadata returns null, so onPostExecute receives
        // nothing. The result arrives only through the listener.
        task.execute(new Void[0]);
    }
}
