/*
 * Shows a splash screen while it starts the media player service, then opens MainActivity and
 * finishes. It picks the page MainActivity should open, switching to now playing when the player
 * is already playing. It also forwards a file path from the launching intent's data. Timing runs
 * through one Handler. A 2 second timeout message is set in onCreate, and a second message is
 * posted 1 second after the load task reports back.
 */
package com.obrelia.carmusicplay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.obrelia.carmusicplay.helper.MediaPlayerHelper;
import com.obrelia.carmusicplay.service.MediaPlayerService;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.AppLoadCallback;

public class SplashScreenActivity extends BaseActivity implements AppLoadCallback {
    private int targetFragment;
    private TextView appNameView;
    private CircleImageView appIconView;
    private String externalPath;
    /**
     * Set by onCallback, so the timeout message knows the callback message will do the launch.
     */
    private boolean callbackReceived = false;

    /**
     * Created along with the activity on the main thread, so both messages and the launch run
     * there.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Load callback arrived
                case 100:
                    proceed();
                    break;
                // Timeout: proceed only if the callback has not arrived
                case 101:
                    if (!callbackReceived) {
                        proceed();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        Uri data = getIntent().getData();
        if (data != null) {
            // Path of a file the activity was opened with, passed on to MainActivity for playback.
            externalPath = data.getPath();
        }
        MediaPlayerService.startService(context);
        setContentView(R.layout.splash_screen_layout);
        context = getApplicationContext();
        callbackReceived = false;
        // The page requested by the launcher, or the home page when none was given.
        targetFragment = getIntent().getIntExtra(INTENT_EXTRA_MSG_TARGET_FRAGMENT, FRAGMENT_HOME_PAGE);
        try {
            MediaPlayerHelper mediaPlayerHelper = MediaPlayerService.getMediaPlayerHelper();
            // If music is already playing, MainActivity opens now playing whatever target was
            // requested.
            if (mediaPlayerHelper != null && mediaPlayerHelper.getMPlayerInstance().isPlaying()) {
                targetFragment = FRAGMENT_NOWPLAYING_PAGE;
            }
        } catch (Exception e) {

        }
        appIconView = (CircleImageView) findViewById(R.id.app_icon_cv);
        appNameView = (TextView) findViewById(R.id.app_name_tv);
        try {
            appNameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/dax.ttf"));
        } catch (Exception e) {
        }
        // Example: if the load task reports back at 200 ms, message 100 arrives at 1200 ms and
        // launches; message 101 arrives at 2000 ms, finds the flag set and does nothing.
        messageHandler.sendEmptyMessageDelayed(101, 2000);
        LoadApp loadApp = new LoadApp(context, this);
        loadApp.execute();
    }

    @Override
    public void onCallback() {
        callbackReceived = true;
        messageHandler.sendEmptyMessageDelayed(100, 1000);
    }

    private void proceed() {
        launchMainActivity();
    }

    private void launchMainActivity() {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(INTENT_EXTRA_MSG_TARGET_FRAGMENT, targetFragment);
            // The intent is started from the application context, which needs NEW_TASK;
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (!TextUtils.isEmpty(externalPath)) {
                intent.putExtra(INTENT_PLAY_MUSIC_EXTERN, externalPath);
            }
            context.startActivity(intent);

        } catch (Exception e) {
        }
        // Runs even if starting MainActivity failed, so the splash does not stay open.
        finish();
    }

    /**
     * Task to load application
     */
    public static class LoadApp extends AsyncTask<Void, Void, Void> {
        private final Context appContext;
        private final AppLoadCallback callback;

        public LoadApp(Context context, AppLoadCallback resultCallback) {
            this.appContext = context;
            this.callback = resultCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Notify the caller activity.
            callback.onCallback();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
