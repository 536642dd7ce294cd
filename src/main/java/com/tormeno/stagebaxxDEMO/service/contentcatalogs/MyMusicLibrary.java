/*
 * Holds the shared playback catalog as static state: one playlist container and one markers
 * container used by the service and the rest of the app. Helpers expose them as media browser
 * items, a browser root id and saved bundles.
 */
package com.tormeno.stagebaxxDEMO.service.contentcatalogs;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.tormeno.stagebaxxDEMO.model.MyMarkersContainer;
import com.tormeno.stagebaxxDEMO.model.MyPlaylistContainer;
import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMusicLibrary
{
    private final static String TAG = "MyMusicLibrary";

    private static final HashMap<String, Integer> albumRes = new HashMap<String, Integer>();

    /**
     * Declared raw, so callers cast it, as mGetMediaItems does, to iterate PolozkaPlaylistu items.
     */
    public static final MyPlaylistContainer myPlaylist = new MyPlaylistContainer<PolozkaPlaylistu>();
    public static final MyMarkersContainer myMarkers = new MyMarkersContainer<>();

    public static boolean mNeedLoadFromPreferences = true;

    public static Bundle mGetmAdvancedVlastnosti()
    {
        return myMarkers.mGetBundleToSave();
    }

    public static Object mGetViewObject(long position)
    {
        // Returns only a text with the position appended, not an item from the playlist.
        return "Vysledok po volani mGetViewObject na pozicii:\n"+position;
    }

    public static void mSetmAdvancedVlastnosti(Bundle theVlastnosti)
    {
        myMarkers.mInitializeFromBundle(theVlastnosti);
    }

    public static String mGetRoot()
    {
        return (myPlaylist.getNazov() == null ? "null" : myPlaylist.getNazov());
    }

    public static String getAlbumArtUri(String albumArtResName)
    {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                "com.tormeno.stagebaxxDEMO" + "/drawable/" + albumArtResName;
    }


    public static List<MediaBrowserCompat.MediaItem> mGetMediaItems()
    {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        for(PolozkaPlaylistu item: (MyPlaylistContainer<PolozkaPlaylistu>) myPlaylist)
        {
            // Null entries and items whose isDostupnost() is false are left out; every item kept
            // is marked playable, never browsable.
            if(item == null ? false : item.isDostupnost())
            {
                MediaMetadataCompat metadata = item.mGetMediaMetadataCompat();
                result.add(new MediaBrowserCompat.MediaItem(
                        metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                ));
            }
        }
        return result;
    }


}
