/*
 * Extends MediaPlayer with a volume set in decibels plus a separate multiplier, and with a stop
 * that fades out before releasing. mSetVolumeDb applies the dB-derived gain times the multiplier
 * to both channels. mMPZrusSa lowers the playing gain step by step with playback time, then
 * releases the player.
 */
package com.tormeno.stagebaxxDEMO.model;

import android.media.MediaPlayer;
import android.os.Handler;

import com.tormeno.stagebaxxDEMO.statics.MyStaticConstants;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

public class mMediaPlayer extends MediaPlayer {
    private final String TAG = this.getClass().getSimpleName();
    /// hlasitost sa dá nastaviť v dB a +/- ako multiplicator
    private float leftVolume;
    private float rightVolume;
    private float volumeMultiplicator = 1;
    /**
     * The last dB value, kept so that mSetMultiplicator can reapply it.
     */
    private double volumedB=0;



    /**
     * nastavi v dB
     *
     * @param db
     */
    public void mSetVolumeDb(double db){
        volumedB=db;
        // The dB value goes through Utilities with MyStaticConstants.MAX_VOLUME_TRESHOLD, and the
        // gain is stored without the multiplier.
        leftVolume = (Utilities.mDbToMultiplicator(volumedB, MyStaticConstants.MAX_VOLUME_TRESHOLD));
        rightVolume = leftVolume;
        setVolume(leftVolume * volumeMultiplicator, rightVolume * volumeMultiplicator);

    }

    /**
     * nastavi multiplicator od 0 do 1
     *
     * @param multiplicator
     */
    public void mSetMultiplicator(float multiplicator) {
        volumeMultiplicator = multiplicator;
        // Reapplies the stored dB value so the new multiplier takes effect at once, so 0.5 halves
        // the gain on both channels.
        mSetVolumeDb(volumedB);
    }

    /**
     * rusi  playback s efektom poklesu
     */
    public void mMPZrusSa() {
        Handler mMPhandler;

        if (isPlaying()) {
            // Removing the listener keeps completion handling from running when the fade ends
            // playback.
            setOnCompletionListener(null);
            // The fade starts from the gain that is playing, the dB gain times the multiplicator.
            final float startVolumeL = leftVolume * volumeMultiplicator;
            final float startVolumeR = rightVolume * volumeMultiplicator;
            final int startPosition = getCurrentPosition();

            mMPhandler = new Handler();
            mMPhandler.post(new Runnable() {
                private int TIME_CONSTANT = MyStaticConstants.FADE_TIME_CONSTANT;

                @Override
                public void run() {
                    if (isPlaying()) {



                        // The gain falls linearly with playback time since the fade began: at half
                        // of TIME_CONSTANT elapsed it is half the start gain, and at the full
                        // constant it reaches zero.
                        float leftVolume = startVolumeL * (TIME_CONSTANT - (getCurrentPosition() - startPosition)) / TIME_CONSTANT;
                        float rightVolume =startVolumeR * (TIME_CONSTANT - (getCurrentPosition() - startPosition))/TIME_CONSTANT  ;
                        setVolume(leftVolume, rightVolume);


                        // A channel sum under 0.001, including a negative one once the constant is
                        // exceeded, ends the fade with release; otherwise the step repeats after
                        // 40 ms.
                        if((leftVolume+rightVolume)<0.001f){
                            release();
                        }else{
                            mMPhandler.postDelayed(this, 40);
                        }

                    } else {
                        // If playback stops by other means during the fade, the player is released
                        // as well.
                        release();
                    }

                }

            });


        } else {
            release();
        }
    }

}
