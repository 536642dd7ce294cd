/*
 * Base class for the player behind the service: it keeps the application context and audio
 * manager, and exposes final mPlay, mPause and mStop that forward to subclass hooks. Seeking,
 * volume, rate and preparing a playlist item are left to the subclass.
 */
package com.tormeno.stagebaxxDEMO.service;

import android.content.Context;
import android.media.AudioManager;

import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;

public abstract class MyPlayerAdapter
{
    private static final float MEDIA_VOLUME_DEFAULT = 1.0f;
    private static final float MEDIA_VOLUME_DUCK = 0.2f;

    private final Context context;
    private final AudioManager mAudioManager;
    private boolean mPlayOnAudioFocus = false;

    public MyPlayerAdapter(Context context)
    {
        // The application context is kept so the adapter does not hold on to the service that
        // created it.
        this.context = context.getApplicationContext();
        mAudioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void mPlay()
    {
        mOnPlay();
    }

    public final void mPause()
    {
        onPause();
    }

    public final void mStop()
    {
        mOnStop();
    }

    protected abstract void mOnPlay();
    protected abstract void onPause();
    protected abstract void mOnStop();
    public abstract void mSeekTo(long position);
    public abstract void mSetSeekWhileNotPlaying(long position);
    public abstract void mSetMultiplicator(float ratio);
    public abstract void mSetVolumeDb(double newVolume);
    public abstract boolean mIsPlaying();
    public abstract PolozkaPlaylistu mGetCurrentMedia();
    public abstract void mPrepareFromMedia(PolozkaPlaylistu thePolozka);

}
