/*
 * Callbacks through which a player reports state changes and track completion to the service.
 */
package com.tormeno.stagebaxxDEMO.service;

import android.support.v4.media.session.PlaybackStateCompat;

public abstract class MyPlaybackInfoListener
{
    public abstract void onPlaybackStateChange(PlaybackStateCompat state);
    public abstract void onPlaybackCompleted();
}
