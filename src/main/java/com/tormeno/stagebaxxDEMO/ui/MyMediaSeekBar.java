/*
 * Binds a seek bar to a media session controller and to the marker editing buttons around it.
 * Controller callbacks set the range from the track duration and move the thumb to each reported
 * position. While playing, a linear animator carries the thumb to the end, and each progress
 * change refreshes the time labels and hands the markers at and after that position to the
 * advanced view. A drag sets a tracking flag that stops the animator, then seeks to the released
 * position. The floating buttons add, delete, edit and move markers in the shared library list,
 * then save the current playlist item. mInitializeViews must run before setMediaController,
 * because the callbacks that call triggers write to the views it finds.
 */
package com.tormeno.stagebaxxDEMO.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormeno.stagebaxxDEMO.R;
import com.tormeno.stagebaxxDEMO.editContent.EditContentActivity;
import com.tormeno.stagebaxxDEMO.filesIO.StorageUtility;
import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.model.mMarker;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;
import com.tormeno.stagebaxxDEMO.statics.MyStaticConstants;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

// SeeBar as a Controller
public class MyMediaSeekBar extends AppCompatSeekBar {
    private final String TAG = this.getClass().getSimpleName();

    private ConstraintLayout mFloatingButtonContainer;
    private ConstraintLayout mMoveButonContainer;

    private TextView mTimeTextView;
    private TextView mRemainingTextView;

    private MyAdvancedView myAdvancedView;

    private Activity activity;

    private MyControllerCallback mControllerCallback;
    private MediaControllerCompat mMediaController;
    private ValueAnimator mProgressAnimator;

    /**
     * True between touch start and touch stop on the thumb; the animator checks it on every frame.
     */
    private boolean mIsTracking = false;
    private Context context;


    //Buttons for add delete Marker;
    private FloatingActionButton mAddMarker;
    private FloatingActionButton mDeleteMarker;
    private FloatingActionButton mEditMarker;
    private FloatingActionButton mMoveMarker;
    private FloatingActionButton mMoveMarkerLeft;
    private FloatingActionButton mMoveMarkerRight;

    public MyMediaSeekBar(Context context) {
        super(context);
        // an update of setOnSeekBarChangeListener() emits an exception
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        this.context = context;

    }

    public MyMediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        this.context = context;
    }

    public MyMediaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        // simultaneously there are views on front of SeekBar (on its position)
        // so, I need to have access to them
        this.context = context;
    }

    public void mInitializeViews(Activity activity) {
        this.activity = activity;
        mTimeTextView = activity.findViewById(R.id.song_info_PrebiehajuciCas_TextView);
        mRemainingTextView = activity.findViewById(R.id.song_info_OstavajuciCas_TextView);
        mAddMarker = activity.findViewById(R.id.my_FloatinNewButton);
        mDeleteMarker = activity.findViewById(R.id.my_FloatinDeleteButton);
        mEditMarker = activity.findViewById(R.id.my_FloatinEditButton);
        mMoveMarker = activity.findViewById(R.id.my_FloatinMoveButton);
        mMoveMarkerLeft = activity.findViewById(R.id.my_FloatinMoveLeftButton);
        mMoveMarkerRight = activity.findViewById(R.id.my_FloatinMoveRightButton);
        mFloatingButtonContainer = activity.findViewById(R.id.my_FloatinButtonContainer);
        mMoveButonContainer = activity.findViewById(R.id.my_FloatinMoveButtonContainer);
        // The advanced view is initialized here as well, so one call prepares both views.
        myAdvancedView = activity.findViewById(R.id.mSong_InfoBar);
        myAdvancedView.mInitialize(activity);
        // Copies this bar's padding, so the advanced view divides the same inner width when it
        // places markers.
        myAdvancedView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        mSetListeners();
    }

    private void mSetListeners() {

        // Set Listeners for buttons
        //add new text marker and save
        mAddMarker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a TXT marker at the current playback position with placeholder text.
                mMarker marker = new mMarker(Long.valueOf(getProgress()), mMarker.markerTypeEnum.TXT, "Edit your text by pressing Edit button...");
                MyMusicLibrary.myMarkers.add(marker);
                // disable jumping from marker
                setProgress(getProgress());
                mSaveSong();
            }
        });
        //delete actual marker
        mDeleteMarker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the marker for the current position; when none is returned, the click
                // does nothing.
                final mMarker marker = MyMusicLibrary.myMarkers.mGetMarkerToDelete(getProgress());
                if (marker != null) {
                    // Removal and save run only on Yes. No or cancel close the dialog without
                    // changes.
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(true)
                            .setTitle("Delete Marker at: " + Utilities.milliSecondsToTimer(marker.mGetMarkerPosition()))
                            .setMessage("Are you sure you want to delete actual marker?" + '\n' + '\n' + "\"" + marker.mGetMarkerResourceShort() + "\"")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MyMusicLibrary.myMarkers.remove(marker);
                                    mSaveSong();

                                }
                            })
                            .setNegativeButton("No", null)
                            .create()
                            .show();
                }
            }
        });

        //Edit actual marker
        mEditMarker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets the marker text plus both the playback position and the
                // marker's own position. Its result returns to the activity under EDIT_CONTENT_REQUEST_CODE.
                final mMarker marker = MyMusicLibrary.myMarkers.mGetMarkerToDelete(getProgress());
                if (marker != null && activity != null) {
                    Intent editContent = new Intent(activity, EditContentActivity.class);

                    editContent.putExtra("mEXTRA_TEXT", marker.mGetMarkerResource());
                    editContent.putExtra("mEXTRA_POSITION", getProgress());
                    editContent.putExtra("mEXTRA_MARKER_POSITION", marker.mGetMarkerPosition());
                    PolozkaPlaylistu playItem = MyMusicLibrary.myPlaylist.mGetPlayPolozka();
                    // The title extra is added only when the playlist returns a current item.
                    if (playItem != null) {
                        editContent.putExtra("mEXTRA_TITLE", playItem.getTitle());
                    }

                    activity.startActivityForResult(editContent, MyStaticConstants.EDIT_CONTENT_REQUEST_CODE);

                }
            }
        });

        //Move actual marker
        mMoveMarker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the move bar between visible and gone.
                boolean isVisible = mMoveButonContainer.getVisibility() == View.VISIBLE;
                if (isVisible) {
                    mMoveButonContainer.setVisibility(View.GONE);
                } else {
                    mMoveButonContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        //Move Right
        mMoveMarkerRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the marker returned by mGetMarkerToDelete to the current position. The
                // move bar closes only when a marker is found, but the save runs in both cases.
                mMarker marker = MyMusicLibrary.myMarkers.mGetMarkerToDelete(getProgress());
                if (marker != null) {
                    marker.mSetMarkerPosition((long) getProgress());
                    mMoveButonContainer.setVisibility(View.GONE);
                }
                mSaveSong();
            }
        });

        //Move Left
        mMoveMarkerLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the right button, but uses the marker returned by mGetNextMarker.
                mMarker marker = MyMusicLibrary.myMarkers.mGetNextMarker(getProgress());
                if (marker != null) {
                    marker.mSetMarkerPosition((long) getProgress());
                    mMoveButonContainer.setVisibility(View.GONE);
                }
                mSaveSong();
            }
        });
    }

    /**
     * Writes the current playlist item to storage only when it reports needing a save, after first
     * storing the library's advanced properties into it. It then calls prepare on the transport
     * controls whenever a controller is connected, even if nothing was written.
     */
    public void mSaveSong() {
        PolozkaPlaylistu playItem = MyMusicLibrary.myPlaylist.mGetPlayPolozka();
        if (playItem != null) {
            if (playItem.mNeedSave()) {
                playItem.mSetAdvancedNeedSave(MyMusicLibrary.mGetmAdvancedVlastnosti());
                StorageUtility.mSaveSong(playItem);
            }
        }
        if (mMediaController != null) {
            mMediaController.getTransportControls().prepare();
        }
    }

    private void mTextUpdate(int progress) {
        mTimeTextView.setText(Utilities.milliSecondsToTimer(Long.valueOf(progress)));
        // Remaining time is progress minus max, so it is zero or negative within range. At 30000
        // of 180000 ms, for example, it passes -150000.
        mRemainingTextView.setText(Utilities.milliSecondsToTimer(Long.valueOf((long) progress - getMax())));
    }

    /**
     * Called on every progress change. The advanced view's setters refresh only when the returned
     * marker object differs from the current one.
     */
    private void mAditionalInfoUpdate(int progress) {
        mMarker marker;
        marker = MyMusicLibrary.myMarkers.mGetMarkerToDelete(progress);
        myAdvancedView.mSetmActiveMarker(marker);
        marker = MyMusicLibrary.myMarkers.mGetNextMarker(progress);
        myAdvancedView.mSetNextMarker(marker);


    }

    /**
     * We do this to BLOCK direct connection between this SeekBar and anybody else that might
     * want to listen to its change events.
     */
    @Override
    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        throw new UnsupportedOperationException(
                "Cannot add listeners to a MediaSeekBar");
    }

    /**
     * A null argument unregisters the callback from the current controller. For a non-null one,
     * the controller's current metadata and playback state are pushed through the new callback at
     * once. This syncs the bar, labels and markers with the session before its first real
     * callback.
     */
    public void setMediaController(final MediaControllerCompat mediaController) {
        if (mediaController != null) {
            mControllerCallback = new MyControllerCallback();
            mediaController.registerCallback(mControllerCallback);
        } else if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
        }
        mMediaController = mediaController;
        if (mMediaController != null) {
            mControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            mControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());
        }
    }

    /**
     * Cancelling the animator stops it from moving the thumb once the controller is gone.
     */
    public void disconnectController() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
    }

    private class MyControllerCallback extends MediaControllerCompat.Callback
            implements ValueAnimator.AnimatorUpdateListener {
        private final String TAG = "SeekBar/" + MyControllerCallback.this.getClass().getSimpleName();

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            // Any running animator is cancelled before the new position is applied, so two
            // animators never write progress at once.
            if (mProgressAnimator != null) {
                mProgressAnimator.cancel();
                mProgressAnimator = null;
            }

            // A null state resets progress to 0; the long position is cast to int.
            int progress = state != null ? (int) state.getPosition() : 0;
            setProgress(progress);
            mTextUpdate(progress);
            mAditionalInfoUpdate(progress);


            // Only the playing and paused states change the button bars; every other state leaves
            // them as they are.
            if (state != null) {
                if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    // Start the animator from the current progress to the end.
                    int timeToEnd = (int) ((getMax() - progress) / state.getPlaybackSpeed());

                    mProgressAnimator = ValueAnimator.ofInt(progress, getMax())
                            .setDuration(timeToEnd < 0 ? 0 : timeToEnd);
                    mProgressAnimator.setInterpolator(new LinearInterpolator());
                    mProgressAnimator.addUpdateListener(this);
                    mProgressAnimator.start();
                    // hide floaing button bar when the song is playing
                    mFloatingButtonContainer.setVisibility(View.GONE);
                    //also hide move button if visible
                    mMoveButonContainer.setVisibility(View.GONE);
                }
                if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                    //show floating button bar when song is paused
                    mFloatingButtonContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // Missing metadata gives a 1000 ms range. The duration goes to both views, so the
            // thumb and the marker dots scale against the same length.
            int duration = metadata != null
                    ? (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                    : 1000;
            setMax(duration);
            mTextUpdate(getProgress());
            myAdvancedView.setMax(duration);
            myAdvancedView.invalidate();
            myAdvancedView.requestLayout();
            mAditionalInfoUpdate(getProgress());

        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // While the user drags, the animator is cancelled instead of overriding the thumb.
            // Only a later playback state change creates a new one.
            if (mIsTracking) {
                valueAnimator.cancel();
                return;
            }

            int animatedIntValue = (int) valueAnimator.getAnimatedValue();
            setProgress(animatedIntValue);
            mTextUpdate(animatedIntValue);
            mAditionalInfoUpdate(animatedIntValue);
        }
    }

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Programmatic changes are skipped, because the animator and the controller
                    // callbacks update labels and markers themselves right after calling
                    // setProgress.
                    if (fromUser) {
                        mTextUpdate(progress);
                        mAditionalInfoUpdate(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mIsTracking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek uses the final thumb position. Without a controller there is nothing to seek.
                    if (mMediaController != null) {
                        mMediaController.getTransportControls().seekTo(getProgress());
                    }
                    // The flag is cleared only after the seek is requested, so no animator frame
                    // moves the thumb before the drag has ended.
                    mIsTracking = false;
                }
            };
}
