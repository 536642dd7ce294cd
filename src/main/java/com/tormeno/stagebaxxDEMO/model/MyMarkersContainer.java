/*
 * List of markers with two position lookups: the marker at or before a playback position and the
 * marker at or after it. The list also saves and restores all markers as one Bundle. Elements are
 * cast to mMarker throughout, so the list must only hold mMarker objects. Saving and loading use
 * the same keys, "0", "1" and so on, in list order.
 */
package com.tormeno.stagebaxxDEMO.model;

import android.os.Bundle;

import java.util.ArrayList;

public class MyMarkersContainer<T> extends ArrayList<T> {

    @Override
    public boolean add(T mMarker2) {
        return super.add(mMarker2);
    }

    /**
     * Example: positions 500, 100, 300 at current 250 compare against 251; 500 is replaced by 100,
     * 300 is past 251, so 100 is returned. With positions 100 and 200 it returns 200. With only
     * 500 the final check fails and null is returned.
     */
    public mMarker mGetMarkerToDelete(final long mCurrentPosition) {
        if (size() > 0) {

            mMarker mClosest = (mMarker) get(0);

            for (mMarker mToDelete : (MyMarkersContainer<mMarker>) this) {

                // Toto sluzi na ratanie ci markre su dalej od nas alebo nie

                if ((mClosest.mGetMarkerPosition().compareTo(mCurrentPosition + 1) >= 0))
                    mClosest = mToDelete;

                //nastav od najvacsieho zapornie mensieho
                if ((mToDelete.mGetMarkerPosition().compareTo(mCurrentPosition + 1) <= 0) && (mClosest.mGetMarkerPosition().compareTo(mToDelete.mGetMarkerPosition()) <= 0))
                    mClosest = mToDelete;

            }

            // The one-unit slack lets a marker at the current position, or one just after it,
            // count as behind.
            if (mClosest.mGetMarkerPosition().compareTo(mCurrentPosition + 1) <= 0) {
                return mClosest;
            }


        }
        return null;
    }


    /**
     * Example: positions 100, 400, 300 at current 250 compare against 249; 100 gives way to 400,
     * then 300 is closer and still at least 249, so 300 is returned. If every marker is below 249,
     * null is returned.
     */
    public mMarker mGetNextMarker(final long mCurrentPosition) {
        if (size() > 0) {

            mMarker mClosest = (mMarker) get(0);

            for (mMarker mToDelete : (MyMarkersContainer<mMarker>) this) {
                // Toto sluzi na ratanie ci markre su dalej od nas alebo nie

                if ((mClosest.mGetMarkerPosition().compareTo(mCurrentPosition - 1) <= 0))
                    mClosest = mToDelete;

                if ((mToDelete.mGetMarkerPosition().compareTo(mCurrentPosition - 1) >= 0) && (mClosest.mGetMarkerPosition().compareTo(mToDelete.mGetMarkerPosition()) >= 0))
                    mClosest = mToDelete;

            }
            if (mClosest.mGetMarkerPosition().compareTo(mCurrentPosition - 1) >= 0)
                return mClosest;

        }
        return null;
    }

    /**
     * Replaces the contents; reading stops at the first missing index, so markers after a gap in
     * the keys are not loaded.
     */
    public void mInitializeFromBundle(Bundle mBundleContainer) {


        clear();
        int i = 0;
        Bundle mBundle = mBundleContainer.getBundle(String.valueOf(i));

        while (mBundle != null) {
            add((T) new mMarker(mBundle));


            i += 1;
            mBundle = mBundleContainer.getBundle(String.valueOf(i));
        }


    }


/*
* Metoda vlozi bundle kazdeho markeru do spolocneho bundla
* */

    public Bundle mGetBundleToSave() {

        Bundle mBundle = new Bundle();
        int i = 0;
        for (T mMarkerToSave : MyMarkersContainer.this) {

            // Keys are the list indexes, which mInitializeFromBundle reads back in the same order.
            mBundle.putBundle(String.valueOf(i), ((mMarker) mMarkerToSave).mGetMarkerBundle());


            i += 1;
        }

        return mBundle;
    }

}
