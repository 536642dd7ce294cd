/*
 * Draws a horizontal marker bar and drives a separate scrolling text view that shows the active
 * marker's text. A controller passes in the active and next markers through the two setters, and
 * the timeline length through setMax. onDraw places every marker of the shared library list at a
 * position proportional to that length, then adds a larger dot for the active marker and a smaller
 * one for the next marker. mInitialize must run before any setter or gesture, because it binds the
 * text view, scroll view and pinch detector that the refresh and zoom code use without null
 * checks.
 */
package com.tormeno.stagebaxxDEMO.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormeno.stagebaxxDEMO.R;
import com.tormeno.stagebaxxDEMO.model.MyMarkersContainer;
import com.tormeno.stagebaxxDEMO.model.mMarker;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;
import com.tormeno.stagebaxxDEMO.statics.MyStaticConstants;

// View bar showing my markers and scrollable for advanced text
public class MyAdvancedView extends View {
    private final String TAG = this.getClass().getSimpleName();
    private Resources mResources;
    private ScrollView mAdvancedScrollView;
    private TextView mAvancedTextView;
    private Context context;
    /**
     * Timeline length that onDraw divides marker positions by. It stays 10000 until setMax
     * replaces it.
     */
    private long max = 10000;
    private mMarker mActiveMarker;
    private mMarker mNextMarker;

    private ScaleGestureDetector scaleGestureDetector;

    SharedPreferences.Editor preeditor;
    SharedPreferences preferences;

    public MyAdvancedView(Context context) {
        super(context);
        this.context = context;
    }

    public MyAdvancedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyAdvancedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    public void mInitialize(Activity activity){
        mAvancedTextView = activity.findViewById(R.id.mAdvancedTextView);
        mAdvancedScrollView = activity.findViewById(R.id.m_advancedScrollView);
        mResources = activity.getResources();
        preferences = activity.getSharedPreferences("OBSAH", Context.MODE_PRIVATE);
        preeditor = preferences.edit();
        scaleGestureDetector = new ScaleGestureDetector(activity, new simpleOnScaleGestureListener());
        // Returning false at the end leaves every event to the scroll view's own handling, so
        // scrolling and pinch zoom share one event stream.
        mAdvancedScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only events with more than one pointer reach the pinch detector; single-finger
                // events just scroll.
                if(event.getPointerCount ()!=1){
                    switch (event.getActionMasked())
                    {
                        case MotionEvent.ACTION_MOVE:
                            // Asks the scroll view's parents not to take over the gesture while a
                            // pinch is in progress. The pointer-up case releases this again.
                            mAdvancedScrollView.requestDisallowInterceptTouchEvent(true);
                            scaleGestureDetector.onTouchEvent(event);
                            break; // if you move the finger in screen
                        case MotionEvent.ACTION_POINTER_DOWN:
                            mAdvancedScrollView.requestDisallowInterceptTouchEvent(true);
                            scaleGestureDetector.onTouchEvent(event);
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            mAdvancedScrollView.requestDisallowInterceptTouchEvent(false);
                            scaleGestureDetector.onTouchEvent(event);
                            break; //when you relieve your finger from the screen
                    }
                }
                return false;

            }
        });

    }

    /**
     * Redraws the bar, then replaces the text with the active marker's resource, or "No text
     * defined" when there is none. Both setters call this, so a change of the next marker alone
     * also resets the text and the scroll position.
     */
    private  void mOnActiveMarkersChanged(){
    this.invalidate();
    this.requestLayout();

        //test text view content
        String text = "";
        if(mActiveMarker == null){
            text = "No text defined";
        } else {
            text = mActiveMarker.mGetMarkerResource();
        }
        mAvancedTextView.setText(text);

        //Scroll the prompter to top
        //once the new text has been laid out
        mAdvancedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the scroll to the top runs once,
                        // after the new text has been measured, and not on every later layout
                        // pass.
                        mAdvancedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mAdvancedScrollView.fullScroll(View.FOCUS_UP);
                    }
                }
        );
    }

    /**
     * Refreshes only on a real change, compared by reference. Null to null, or the same object
     * again, does nothing; null to a marker, a marker to null, or one marker to another runs the
     * refresh. Because this is called on every progress tick, the text and its scroll position
     * stay steady between marker changes.
     */
    public void mSetmActiveMarker(mMarker marker){
        // avoid the null iteration
        if(this.mActiveMarker ==null){
            if(marker != null){
                this.mActiveMarker = marker;
                mOnActiveMarkersChanged();
            }
        } else if (marker == null){
            this.mActiveMarker = null;
            mOnActiveMarkersChanged();
        } else if (this.mActiveMarker != marker){
            this.mActiveMarker = marker;
            mOnActiveMarkersChanged();
        }
    }

    /**
     * Uses the same change test as the active-marker setter, and a change here also runs the full
     * text and scroll refresh.
     */
    public void mSetNextMarker(mMarker marker){
        // avoid the null iteration
        if(this.mNextMarker ==null){
            if(marker != null){
                this.mNextMarker = marker;
                mOnActiveMarkersChanged();
            }
        } else if (marker == null){
            this.mNextMarker = null;
            mOnActiveMarkersChanged();
        } else if (this.mNextMarker != marker){
            this.mNextMarker = marker;
            mOnActiveMarkersChanged();
        }
    }

    private long getMax() {
        return max;

    }

    public void setMax(long max) {
        this.max = max;
    }

    /**
     * Both paints are rebuilt on each draw, and label text is a quarter of the view height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
            // paint circles for my markers
            Paint myMidCircle = new Paint();
            myMidCircle.setColor(ContextCompat.getColor(context, R.color.mMarkerMediumColor));
            myMidCircle.setAntiAlias(true);

            // parameters for text
            float textHeight = getHeight()/4;

            Paint myTxt = new Paint();
            myTxt.setColor(ContextCompat.getColor(context, R.color.mMarkerBaseColor));
            myTxt.setAntiAlias(true);
            myTxt.setTextSize(textHeight);
            myTxt.setTextAlign(Paint.Align.CENTER);

            MyMarkersContainer<mMarker> markers = MyMusicLibrary.myMarkers;
            if(markers != null && markers.size()>0){
                // X Cordinates
                for(mMarker marker : markers){
                    // Scales the position over the padded width in whole-number arithmetic before
                    // converting to float. With width 1000, no padding, position 2500 and max
                    // 10000, the result is 1000*2500/10000 = 250 pixels from the left padding
                    // edge.
                    float x = ((getWidth() - getPaddingRight()-getPaddingLeft()))*marker.mGetMarkerPosition()/getMax();
                    float y = getHeight()/2;
                    canvas.drawCircle(getPaddingLeft()+x, y, y/4, myMidCircle);
                    // The type label is centred on the dot, one text height above the vertical
                    // middle.
                    canvas.drawText(marker.mGetMarkerType().toString(), getPaddingLeft()+x, y-textHeight, myTxt);
                }
            }

        if(mActiveMarker != null) {
            // X Cordinates
            float x = ((getWidth() - getPaddingRight()-getPaddingLeft()))*mActiveMarker.mGetMarkerPosition()/getMax();
            float y = getHeight()/2;
            // Drawn after the list, so this dot, 1.5 times the normal radius and in the label
            // colour, covers the active marker's own dot.
            canvas.drawCircle(getPaddingLeft()+x, y, 1.5f*y/4, myTxt);
        }

        if(mNextMarker != null) {
            // X Cordinates
            float x2 = ((getWidth() - getPaddingRight()-getPaddingLeft()))*mNextMarker.mGetMarkerPosition()/getMax();
            float y2 = getHeight()/2;
            // The next marker gets a dot of half the normal radius on top of its regular dot.
            canvas.drawCircle(getPaddingLeft()+x2, y2, 0.5f*y2/4, myTxt);
        }
        super.onDraw(canvas);
    }

    //Gesture Detector for zoom
    private class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float sizePIX = mAvancedTextView.getTextSize();
            float scalefactor = detector.getScaleFactor();
            // Limits each step's factor to the range 0.5 to 2. The new size is applied only inside
            // the zoom limits and for changes under 6 pixels. At 40 px, a factor of 1.1 gives 44
            // (a change of 4, applied), while 1.2 gives 48 (a change of 8, skipped).
            float factor = Math.max(0.5f, Math.min(scalefactor, 2.0f));
            float newSizePIX = sizePIX * factor;

            //how much the size would change in this step
            float delta = Math.abs(newSizePIX - sizePIX);

            //apply only within the size bounds and for small steps
            if ((newSizePIX <= MyStaticConstants.MAXIMUM_ZOOM) && (newSizePIX >= MyStaticConstants.MINIMUM_ZOOM) && (delta < 6f)) {
                mAvancedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSizePIX);
            }

            // Returning true marks the event as handled, so the detector measures the next factor
            // from this event and does not keep accumulating.
            return true;
        }
    }
}
