package com.tormeno.stagebaxxDEMO.service.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.tormeno.stagebaxxDEMO.MainActivity;
import com.tormeno.stagebaxxDEMO.R;
import com.tormeno.stagebaxxDEMO.service.MyMusicService;

/**
 * Builds the media-style notification the service shows while playing or paused (id 412).
 */
public class MyMediaNotificationManager
{
    public static final int NOTIFICATION_ID = 412;
    private static final String CHANNEL_ID = "com.tormeno.stagebaxxDEMO.playback";

    private final MyMusicService mService;
    private final NotificationManager mNotificationManager;

    public MyMediaNotificationManager(MyMusicService service)
    {
        mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void onDestroy()
    {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public NotificationManager mGetNotificationManager()
    {
        return mNotificationManager;
    }

    public Notification mGetNotification(MediaMetadataCompat metadata, PlaybackStateCompat state, MediaSessionCompat.Token token)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null)
        {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        }
        MediaDescriptionCompat description = metadata.getDescription();
        Intent openApp = new Intent(mService, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setMediaSession(token))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setContentIntent(PendingIntent.getActivity(mService, 0, openApp,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(state.getState() == PlaybackStateCompat.STATE_PLAYING)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }
}
