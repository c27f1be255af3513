/*
 * Builds the ongoing player notification from a process-wide singleton. buildNotification fills a
 * RemoteViews layout with title, album text, cover and a play or pause icon chosen from the
 * service's player state. It wires the stop, next, previous and exit buttons to service intents,
 * and a tap opens WakeupActivity. The notification is only returned; the caller posts it. The
 * NotificationManager and last Notification stay in fields, so clearNotification acts only after a
 * build has run.
 */
package com.obrelia.carmusicplay.plugin;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.obrelia.carmusicplay.R;
import com.obrelia.carmusicplay.WakeupActivity;
import com.obrelia.carmusicplay.access.Constant;
import com.obrelia.carmusicplay.helper.MediaPlayerHelper;
import com.obrelia.carmusicplay.service.MediaPlayerService;

public class TaskBarNotificationPlugin implements Constant {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TaskBarNotificationPlugin instance;
    private NotificationManager notificationManager;
    /**
     * Last built notification. A later build that throws returns this older value, or null if none
     * was built.
     */
    private Notification notification;

    public static TaskBarNotificationPlugin getInstance() {
        if (instance == null) {
            instance = new TaskBarNotificationPlugin();
        }
        return instance;
    }

    /**
     * Both branches call the same method, so the result does not depend on the API level here. The
     * real version checks are inside buildNotification.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Notification customNotification(Context context, String title, String msg, Bitmap bitmap) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return buildNotification(context, title, msg, bitmap);
        } else {
            return buildNotification(context, title, msg, bitmap);
        }
    }

    private Notification buildNotification(Context context, String title, String msg, Bitmap bitmap) {

        // Everything is inside one try. Any exception skips the rest and returns the notification
        // field.
        try {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            RemoteViews remoteViews = null;
            // Above API 16 the full layout shows msg as album text. At API 16 and below the
            // backport layout is used, and msg appears only as the ticker.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_player);
                remoteViews.setTextViewText(R.id.music_album_tv, msg);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_player_backport);
            }

            MediaPlayerHelper helper = MediaPlayerService.getMediaPlayerHelper();
            if (helper != null && helper.getMPlayerInstance() != null) {
                // Shows play while paused and pause while playing. If neither holds, the layout's
                // own icon stays.
                if (helper.getMPlayerInstance().isPaused()) {
                    remoteViews.setImageViewResource(R.id.music_stop_iv, R.mipmap.ic_play);
                } else if (helper.getMPlayerInstance().isPlaying()) {
                    remoteViews.setImageViewResource(R.id.music_stop_iv, R.mipmap.ic_pause);
                }
            }

            Intent resultIntent = new Intent(context, WakeupActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Carries the now-playing target and taskbar origin constants to WakeupActivity.
            resultIntent.putExtra(INTENT_EXTRA_MSG_TARGET_FRAGMENT, FRAGMENT_NOWPLAYING_PAGE);
            resultIntent.putExtra(INTENT_ORIGIN, INTENT_ORIGIN_TASKBAR);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
            // code 0.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                    resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder  = new NotificationCompat.Builder(context);
            // Ongoing and not auto-cancelled, so the user can't swipe it away and a tap leaves it
            // in place. Only a cancel, such as clearNotification, removes it.
            builder.setSmallIcon(R.drawable.ic_launcher_taskbar).setTicker(msg)
                    .setAutoCancel(false)
                    .setContentIntent(resultPendingIntent)
                    .setOngoing(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContent(remoteViews);

            notification = builder.build();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // Above API 16 the same RemoteViews also serves as the expanded view.
                notification.bigContentView = remoteViews;
            }

            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.music_cover_iv, bitmap);
            } else {
                remoteViews.setImageViewResource(R.id.music_cover_iv, R.mipmap.ic_music_album);
            }

            remoteViews.setTextViewText(R.id.music_name_tv, title);

            Intent intent = new Intent(context, MediaPlayerService.class);
            intent.setAction(INTENT_PLAY);
            // All four service PendingIntents use request code 0 and differ only by action. That
            // difference keeps them as four separate intents.
            PendingIntent pIntent = PendingIntent.getService(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.music_stop_iv, pIntent);

            Intent nextIntent = new Intent(context, MediaPlayerService.class);
            nextIntent.setAction(INTENT_PLAY_NEXT);
            PendingIntent nextPIntent = PendingIntent.getService(context, 0, nextIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.music_next_iv, nextPIntent);

            Intent prevIntent = new Intent(context, MediaPlayerService.class);
            prevIntent.setAction(INTENT_PLAY_PREV);
            PendingIntent prevPIntent = PendingIntent.getService(context, 0, prevIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.music_back_iv, prevPIntent);

            Intent exitIntent = new Intent(context, MediaPlayerService.class);
            exitIntent.setAction(INTENT_PLAY_EXIT);
            PendingIntent exitPIntent = PendingIntent.getService(context, 0, exitIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.exit_iv, exitPIntent);
        } catch (Exception e) {
        }
        return notification;
    }

    /**
     * Does nothing until buildNotification has set notificationManager.
     */
    public void clearNotification() {
        // Removes the notification that MediaPlayerService posts under FLAG_FOREGROUND_SERVICE.
        if (notificationManager != null)
            notificationManager.cancel(FLAG_FOREGROUND_SERVICE);
    }
}
