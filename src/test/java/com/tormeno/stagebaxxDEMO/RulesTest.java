/*
 * Plain unit tests of the rules the model containers and Utilities keep, run without any activity:
 * marker lookups around a position, choosing the next song, time formatting, cutting file
 * extensions and bundle round trips. Each test builds its own data.
 */
package com.tormeno.stagebaxxDEMO;

import android.os.Bundle;

import com.tormeno.stagebaxxDEMO.model.MyMarkersContainer;
import com.tormeno.stagebaxxDEMO.model.MyPlaylistContainer;
import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.model.mMarker;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules the jobs rest on: which marker is behind or ahead, which song is next, time and list formats. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void theMarkerBehindAndTheMarkerAheadOfThePosition() {
        MyMarkersContainer<mMarker> markers = new MyMarkersContainer<>();
        // An empty container returns null rather than throwing.
        assertNull(markers.mGetMarkerToDelete(5000));
        mMarker at10 = new mMarker(10000L, mMarker.markerTypeEnum.TXT, "a");
        mMarker at30 = new mMarker(30000L, mMarker.markerTypeEnum.TXT, "b");
        mMarker at20 = new mMarker(20000L, mMarker.markerTypeEnum.TXT, "c");
        // The markers are added out of order. The lookups still go by position, while the bundle
        // copy below keeps the insertion order.
        markers.addAll(Arrays.asList(at30, at10, at20));

        // The marker behind returns the one at or before the position: 9999 finds none, 10000
        // gives at10 exactly, 29000 gives at20 and 90000 gives at30.
        assertNull(markers.mGetMarkerToDelete(9999));
        assertSame(at10, markers.mGetMarkerToDelete(10000));
        assertSame(at20, markers.mGetMarkerToDelete(29000));
        assertSame(at30, markers.mGetMarkerToDelete(90000));
        // The marker ahead: 0 gives at10, 10001 gives at20, 30000 gives at30 (a marker exactly at
        // the position counts), and 30002 finds nothing.
        assertSame(at10, markers.mGetNextMarker(0));
        assertSame(at20, markers.mGetNextMarker(10001));
        assertSame(at30, markers.mGetNextMarker(30000));
        assertNull(markers.mGetNextMarker(30002));

        MyMarkersContainer<mMarker> copy = new MyMarkersContainer<>();
        copy.mInitializeFromBundle(markers.mGetBundleToSave());
        assertEquals(Arrays.asList(30000L, 10000L, 20000L), Arrays.asList(copy.get(0).mGetMarkerPosition(),
                copy.get(1).mGetMarkerPosition(), copy.get(2).mGetMarkerPosition()));
        assertEquals("c", copy.get(2).mGetMarkerResource());
    }

    @Test
    public void theNextSongIsTheFirstAvailableUndoneOneAfterThePositionAroundTheEnd() throws Exception {
        // A real temp file makes its path available, while the ".missing" path does not exist.
        File song = File.createTempFile("song", ".wav");
        String there = song.getPath();
        String missing = there + ".missing";
        MyPlaylistContainer<PolozkaPlaylistu> playlist = new MyPlaylistContainer<>();
        playlist.add(item(there, false, 0));   // 0
        playlist.add(item(there, true, 0));    // 1 PLAY
        playlist.add(item(missing, false, 0)); // 2 not available
        playlist.add(item(there, false, 1));   // 3 DONE
        // Starting from 1, items 2 (missing) and 3 (done) are skipped and the search wraps to 0.
        // Starting from 0, every other item is PLAY, missing or done, and the search does not
        // return its own start, so the result is −1.
        assertEquals(0, playlist.mNajdiNextIndexAkExistuje(1));
        assertEquals(0, playlist.mNajdiNextIndexAkExistuje(-1));
        assertEquals(-1, playlist.mNajdiNextIndexAkExistuje(0));
        playlist.add(item(there, false, 0));   // 4
        // With the new item 4, the search from 1 stops at 4 before it would wrap.
        assertEquals(4, playlist.mNajdiNextIndexAkExistuje(1));
        // Five items of 60000 ms each give 4 × 60000, so one of them is left out of the total.
        assertEquals(4 * 60000L, (long) playlist.mGetTotalTime());
        song.delete();
    }

    private static PolozkaPlaylistu item(String path, boolean play, int done) {
        // Every item is 60000 ms long. The helper's play flag goes in the second boolean and its
        // done count in the last argument.
        return new PolozkaPlaylistu(RuntimeEnvironment.getApplication(), "t", path, "60000", false, play, false, done);
    }

    @Test
    public void timesAndSavedListsKeepTheirFormat() {
        // Minutes have no leading zero, hours show as "Nh", negative times keep their sign and a
        // null time gives "?:?".
        assertEquals("0:05", Utilities.milliSecondsToTimer(5000L));
        assertEquals("12:00", Utilities.milliSecondsToTimer(720000L));
        assertEquals("1h 02:03", Utilities.milliSecondsToTimer(3723000L));
        assertEquals("-2:30", Utilities.milliSecondsToTimer(-150000L));
        assertEquals("?:?", Utilities.milliSecondsToTimer(null));
        // Only the last extension is removed.
        assertEquals("song.name", Utilities.mCutExtension("song.name.mp3"));

        Bundle first = new Bundle();
        first.putString("songTitle", "A");
        Bundle second = new Bundle();
        second.putString("songTitle", "B");
        // A list packed into one bundle and read back keeps its order and contents.
        List<Bundle> back = Utilities.mListFromBundle(Utilities.mListInToBundle(Arrays.asList(first, second)));
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(back.get(0).getString("songTitle"), back.get(1).getString("songTitle")));
    }
}
