/*
 * Runs playback as a media browser service: a media session receives transport commands, a player
 * adapter plays the playlist's current item, and a listener turns the player's state reports back
 * into session state and notifications. Controller commands reach MyMediaSessionCallback, which
 * prepares the current item from MyMusicLibrary's shared playlist and drives mPlayback. The player
 * answers through MyMediaPlayerListener, whose MyServiceManager moves the service into and out of
 * the foreground. Volume is handled remotely by MyVolumeProvider, which turns session volume steps
 * into decibels for the player. The playlist is written to preferences when the service is
 * destroyed.
 */
package com.tormeno.stagebaxxDEMO.service;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.VolumeProviderCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;
import com.tormeno.stagebaxxDEMO.service.notifications.MyMediaNotificationManager;
import com.tormeno.stagebaxxDEMO.service.players.MyMediaPlayerAdapter;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

import java.util.List;

public class MyMusicService extends MediaBrowserServiceCompat
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Preferences file "OBSAH"; the editor is created once in onCreate and handed to the playlist
     * save in onDestroy.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preeditor;
    private MediaSessionCompat mSession;
    private MyMediaNotificationManager mMediaNotificationManager;
    /**
     * True from the first PLAYING report until the next STOPPED report; decides whether
     * startForegroundService must be issued again.
     */
    private boolean mServiceInStartedState;
    /**
     * Declared as the abstract adapter; onCreate supplies a MyMediaPlayerAdapter.
     */
    private MyPlayerAdapter mPlayback;
    private MyMediaSessionCallback mCallback;
    private MyVolumeProvider mVolumeProvider;
    private MyVolumeCallback myVolumeCallback;

    @Override
    public void onCreate()
    {
        super.onCreate();

        preferences = this.getSharedPreferences("OBSAH", MODE_PRIVATE);
        preeditor = preferences.edit();

        mSession = new MediaSessionCompat(this, MyMusicService.class.getSimpleName());
        mCallback = new MyMediaSessionCallback();

        // Absolute volume from 0 to 180, starting at 120, which MyVolumeProvider maps to 0 dB.
        mVolumeProvider = new MyVolumeProvider(VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE, 180, 120);
        myVolumeCallback = new MyVolumeCallback();
        mVolumeProvider.setCallback(myVolumeCallback);

        mSession.setCallback(mCallback); //Pripoji listener ku sessione.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Remote playback routes controller volume requests to mVolumeProvider instead of a system
        // audio stream.
        mSession.setPlaybackToRemote(mVolumeProvider);

        // Browser clients can connect to the session only after its token is published here.
        setSessionToken(mSession.getSessionToken());
        mMediaNotificationManager = new MyMediaNotificationManager(this);
        mPlayback = new MyMediaPlayerAdapter(this, new MyMediaPlayerListener());
        // Cleared while the service is alive; onDestroy sets it back after saving the playlist.
        MyMusicLibrary.mNeedLoadFromPreferences = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away ends the service only when nothing is playing; during playback the
        // service keeps running.
        if(!mPlayback.mIsPlaying())
        {
            stopSelf();
        }
    }

    @Override
    public void onDestroy()
    {
        Log.v(TAG, "onDestroy: MyMediaPlayerAdapter stopped, and MediaSession released");
        // Playback is stopped and the session released before the playlist is saved through the
        // kept editor, and only then is the library flag raised.
        mMediaNotificationManager.onDestroy();
        mPlayback.mStop();
        mSession.release();

        Utilities util = new Utilities();
        util.mSaveSharedPreferencesPLAYLIST(preeditor);
        MyMusicLibrary.mNeedLoadFromPreferences = true;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints)
    {
        // Every client gets the same root, whose id is the playlist name or the text "null" when
        // there is none.
        return new BrowserRoot(MyMusicLibrary.mGetRoot(), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result)
    {
        // parentId is not consulted: the list of available playlist items is returned for any
        // node.
        result.sendResult(MyMusicLibrary.mGetMediaItems());
    }


    public class MyMediaSessionCallback extends MediaSessionCompat.Callback
    {

        private final String TAG = getClass().getSimpleName();
        /**
         * Metadata of the item last prepared, or null when nothing playable is prepared; onPlay
         * treats null as the signal to prepare first.
         */
        private MediaMetadataCompat mPreparedMedia;

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description)
        {
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description)
        {
        }

        @Override
        public void onPrepare()
        {
            PolozkaPlaylistu thePolozky = MyMusicLibrary.myPlaylist.mGetPlayPolozka();

            if(thePolozky == null)
            {
                mPreparedMedia = null;
            }
            else
            {
                // An unavailable item is handled like an empty playlist: nothing reaches the
                // player and the session metadata is cleared.
                if(thePolozky.isDostupnost())
                {
                    mPreparedMedia = thePolozky.mGetMediaMetadataCompat();
                    mPlayback.mPrepareFromMedia(thePolozky);
                }
                else
                {
                    mPreparedMedia = null;
                }
            }

            mSession.setMetadata(mPreparedMedia);

            // The session is activated on the first prepare so it starts receiving media buttons
            // and transport commands.
            if(!mSession.isActive())
            {
                mSession.setActive(true);
            }
        }

        @Override
        public void onPlay()
        {
            // Lazy prepare: if the second check still finds null, the playlist has no current item
            // or it is unavailable, so the play command is dropped.
            if(mPreparedMedia == null)
            {
                onPrepare();
            }
            if(mPreparedMedia == null)
            {
                return;
            }

            mPlayback.mPlay();
        }

        @Override
        public void onPause()
        {
            mPlayback.mPause();
        }

        @Override
        public void onStop()
        {
            mPlayback.mStop();
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext()
        {
            // Called with false here and with true from onPlaybackCompleted; clearing
            // mPreparedMedia forces onPlay to prepare whatever item the playlist now reports as
            // current.
            MyMusicLibrary.myPlaylist.mOnPlayFinaleze(false);
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onSkipToPrevious()
        {
            // Previous restarts the current item instead of moving in the playlist, and leaves it
            // paused at position 0.
            mPlayback.mPause();
            // Seek back to the start shortly after pausing
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPlayback.mSeekTo(0);
                }
            }, 100);
        }

        @Override
        public void onSeekTo(long pos)
        {
            // Seeks are applied only while not playing. During playback the current state is
            // published again, so controllers that moved their seek bar snap back to the real
            // position.
            if(!mPlayback.mIsPlaying())
            {
                mPlayback.mSeekTo(pos);
            }
            else
            {
                mSession.setPlaybackState(mSession.getController().getPlaybackState());
                return;
            }
        }
    }

    public class MyMediaPlayerListener extends MyPlaybackInfoListener
    {
        private final String TAG = getClass().getSimpleName();
        private final MyServiceManager mServiceManager;

        MyMediaPlayerListener()
        {
            mServiceManager = new MyServiceManager();
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state)
        {
            // Each state is published to the session first; states other than the three handled
            // below are only published.
            mSession.setPlaybackState(state);

            switch (state.getState())
            {
                case PlaybackStateCompat.STATE_PLAYING: //3
                    mServiceManager.moveServiceToStartedState(state);
                    break;

                case PlaybackStateCompat.STATE_PAUSED: //2
                    mServiceManager.updateNotificationForPause(state);
                    break;

                case PlaybackStateCompat.STATE_STOPPED://1
                    mServiceManager.moveServiceOutOfStartedState(state);
                    break;
            }
        }

        @Override
        public void onPlaybackCompleted(){
            PolozkaPlaylistu thePolozka = MyMusicLibrary.myPlaylist.mGetPlayPolozka();
            // Read before mOnPlayFinaleze(true) so the flag belongs to the item that just
            // finished; a null current item counts as auto-pause enabled.
            final boolean disableAutoPause = thePolozka == null ? false : thePolozka.isDisableAutoPause();

            MyMusicLibrary.myPlaylist.mOnPlayFinaleze(true);
            // The next current item is always prepared, but starts only when the finished item
            // disabled auto-pause; otherwise it waits for a play command.
            mCallback.onPrepare();

            if(disableAutoPause){
                mCallback.onPlay();
            }
        }

        class MyServiceManager
        {
            private final String TAG = MyServiceManager.class.getSimpleName();

            private void moveServiceToStartedState(PlaybackStateCompat state)
            {
                // mGetCurrentMedia() must be non-null when PLAYING is reported, since its metadata
                // fills the notification.
                Notification notification = mMediaNotificationManager.mGetNotification(
                        mPlayback.mGetCurrentMedia().mGetMediaMetadataCompat(), state, getSessionToken());

                // startForegroundService is issued once per started period, and startForeground
                // must follow it. NOTIFICATION_ID is shared with the pause notification, so both replace
                // the same entry.
                if(!mServiceInStartedState)
                {
                    ContextCompat.startForegroundService(
                            MyMusicService.this,
                            new Intent(MyMusicService.this, MyMusicService.class));
                    mServiceInStartedState = true;
                    Log.v(TAG, "**** NOTIF SERVICE STARTED*****");
                }

                startForeground(MyMediaNotificationManager.NOTIFICATION_ID, notification);
            }

            private void updateNotificationForPause(PlaybackStateCompat state)
            {
                // Leaves the foreground but keeps the notification, then posts the paused-state
                // version under the same id.
                stopForeground(false);
                Notification notification = mMediaNotificationManager.mGetNotification(
                        mPlayback.mGetCurrentMedia().mGetMediaMetadataCompat(), state, getSessionToken());
                mMediaNotificationManager.mGetNotificationManager()
                        .notify(MyMediaNotificationManager.NOTIFICATION_ID, notification);
            }

            private void moveServiceOutOfStartedState(PlaybackStateCompat state)
            {
                // The stopped position is handed to the player before the service gives up the
                // foreground and stops itself.
                mPlayback.mSetSeekWhileNotPlaying(state.getPosition());

                stopForeground(true);
                stopSelf();
                // Reset so the next PLAYING report issues startForegroundService again.
                mServiceInStartedState = false;
                Log.v(TAG, "****NOTIF SERVICE STOPED*****");
            }
        }
    }

    public class MyVolumeCallback extends VolumeProviderCompat.Callback
    {
        private final String TAG = getClass().getSimpleName();

        @Override
        public void onVolumeChanged(VolumeProviderCompat volumeProvider)
        {
            volumeProvider.getVolumeControl();
            volumeProvider.getMaxVolume();
        }

    }

    public class MyVolumeProvider extends VolumeProviderCompat
    {
        private final String TAG = getClass().getSimpleName();

        public MyVolumeProvider(int volumeControl, int maxVolume, int currentVolume)
        {
            super(volumeControl, maxVolume, currentVolume);
        }

        @Override
        public void onSetVolumeTo(int volume)
        {
            super.onSetVolumeTo(volume);
            // Steps are tenths of a decibel around 120: 120 gives 0.0 dB, 180 gives +6.0 dB, 100
            // gives -2.0 dB and 0 gives -12.0 dB.
            mPlayback.mSetVolumeDb(((double)(volume-120))/10);

            // Reporting the applied value back lets session controllers show the current volume.
            setCurrentVolume(volume);
        }
    }
}
