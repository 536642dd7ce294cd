package com.tormeno.stagebaxxDEMO.service.players;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.model.mMediaPlayer;
import com.tormeno.stagebaxxDEMO.service.MyPlaybackInfoListener;
import com.tormeno.stagebaxxDEMO.service.MyPlayerAdapter;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;
import com.tormeno.stagebaxxDEMO.statics.MyStaticConstants;

import java.io.IOException;

/**
 * Plays the playlist's songs through mMediaPlayer and reports every change to the service as a
 * PlaybackStateCompat. While not playing, the position is kept in mSeekWhileNotPlaying; a released
 * player (after stop) is opened again on the next prepare or play of the same song, at that
 * position.
 */
public class MyMediaPlayerAdapter extends MyPlayerAdapter
{
    private final String TAG = getClass().getSimpleName();

    private final MyPlaybackInfoListener mPlaybackInfoListener;
    private mMediaPlayer mMediaPlayer;
    private PolozkaPlaylistu mCurrentMedia;
    private int mState = PlaybackStateCompat.STATE_NONE;
    private long mSeekWhileNotPlaying = 0;
    private float mMultiplicator = 1;

    public MyMediaPlayerAdapter(Context context, MyPlaybackInfoListener listener)
    {
        super(context);
        mPlaybackInfoListener = listener;
    }

    @Override
    public void mPrepareFromMedia(PolozkaPlaylistu thePolozka)
    {
        boolean mSameSong = thePolozka == mCurrentMedia;
        if (mSameSong && mMediaPlayer != null)
        {
            return;
        }
        if (!mSameSong)
        {
            mCurrentMedia = thePolozka;
            mSeekWhileNotPlaying = 0;
            MyMusicLibrary.mSetmAdvancedVlastnosti(thePolozka.loadVlastnostiAdvanced());
        }
        mRelease();

        mMediaPlayer = new mMediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mPlaybackInfoListener.onPlaybackCompleted();
            }
        });
        try
        {
            mMediaPlayer.setDataSource(mCurrentMedia.mGetFile().getPath());
            mMediaPlayer.prepare();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Cannot open " + mCurrentMedia.mGetFile(), e);
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }
        mMediaPlayer.mSetVolumeDb(mCurrentMedia.mGetVolumeDb());
        mMediaPlayer.mSetMultiplicator(mMultiplicator);
        if (mSeekWhileNotPlaying > 0)
        {
            mMediaPlayer.seekTo((int) mSeekWhileNotPlaying);
        }
        mSetNewState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    protected void mOnPlay()
    {
        if (mMediaPlayer == null && mCurrentMedia != null)
        {
            mPrepareFromMedia(mCurrentMedia);
        }
        if (mMediaPlayer != null)
        {
            mMediaPlayer.start();
            mSetNewState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    @Override
    protected void onPause()
    {
        if (mMediaPlayer != null)
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.pause();
                mSeekWhileNotPlaying = mMediaPlayer.getCurrentPosition();
            }
            mSetNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    protected void mOnStop()
    {
        if (mMediaPlayer != null)
        {
            mSeekWhileNotPlaying = mMediaPlayer.getCurrentPosition();
            mRelease();
            mSetNewState(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    /**
     * The old player fades out (FADE_ENABLED) or is released at once.
     */
    private void mRelease()
    {
        if (mMediaPlayer != null)
        {
            if (MyStaticConstants.FADE_ENABLED)
            {
                mMediaPlayer.mMPZrusSa();
            }
            else
            {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        }
    }

    @Override
    public void mSeekTo(long position)
    {
        mSeekWhileNotPlaying = position;
        if (mMediaPlayer != null)
        {
            mMediaPlayer.seekTo((int) position);
            mSetNewState(mState);
        }
    }

    @Override
    public void mSetSeekWhileNotPlaying(long position)
    {
        mSeekWhileNotPlaying = position;
    }

    @Override
    public void mSetMultiplicator(float ratio)
    {
        mMultiplicator = ratio;
        if (mMediaPlayer != null)
        {
            mMediaPlayer.mSetMultiplicator(ratio);
        }
    }

    @Override
    public void mSetVolumeDb(double newVolume)
    {
        if (mCurrentMedia != null)
        {
            mCurrentMedia.mSetVolume(newVolume);
        }
        if (mMediaPlayer != null)
        {
            mMediaPlayer.mSetVolumeDb(newVolume);
        }
    }

    @Override
    public boolean mIsPlaying()
    {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public PolozkaPlaylistu mGetCurrentMedia()
    {
        return mCurrentMedia;
    }

    private void mSetNewState(int newState)
    {
        mState = newState;
        // while not playing, the position is the one kept here (a seek completes later)
        long position = mIsPlaying() ? mMediaPlayer.getCurrentPosition() : mSeekWhileNotPlaying;
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PREPARE)
                .setState(mState, position, 1.0f, SystemClock.elapsedRealtime());
        mPlaybackInfoListener.onPlaybackStateChange(builder.build());
    }
}
