/*
 * Tests playback through the MediaControllerCompat that the activity connects to MyMusicService.
 * They cover the transport controls, what happens at a song's end, what a media browser sees at
 * its root, and volume set from the controller. The helpers read the playback state, the metadata
 * title, the number of posted notifications and, by reflection, the service's MediaPlayer. Time
 * moves only through idleFor on the main looper, so song positions follow that simulated clock.
 */
package com.tormeno.stagebaxxDEMO;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.service.MyMusicService;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends StageTestBase {

    private int state() {
        return mediaController().getPlaybackState().getState();
    }

    private String playingTitle() {
        return mediaController().getMetadata().getDescription().getTitle().toString();
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    private MediaPlayer player() {
        // Reaches through two private fields: mPlayback on the service, then mMediaPlayer on it.
        // Renaming either field breaks every test that uses this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(serviceController.get(), "mPlayback"), "mMediaPlayer");
    }

    /** Songs of the given length in the playlist, the first one playing. */
    private void playing(int seconds, String... titles) throws Exception {
        // The tap makes the first song current, and play() then starts it.
        playlistOf(seconds, titles);
        tapRow(0);
        mediaController().getTransportControls().play();
    }

    @Test
    public void playPauseStopSkipAndSeekReachTheController() throws Exception {
        playing(60, "A", "B", "C");
        // 30 s into a 60 s song it is still playing, with one notification shown.
        idleFor(30000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(1, notifications());

        // Skipping after 30 s of A leaves A's done count at 0. Skipping about 45 s into B, after
        // the later wait, sets B's count to 1.
        mediaController().getTransportControls().skipToNext();
        idleFor(1000);
        assertEquals("B", playingTitle());
        assertEquals(0, song(0).mGetIsDone());
        idleFor(44000);
        mediaController().getTransportControls().skipToNext();
        idleFor(1000);
        assertEquals("C", playingTitle());
        assertEquals(1, song(1).mGetIsDone());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // While the song plays, the player's position reads below 5000 right after this seek.
        mediaController().getTransportControls().seekTo(5000);
        idle();
        assertTrue(player().getCurrentPosition() < 5000);
        mediaController().getTransportControls().pause();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(1, notifications());
        // While paused, a seek is applied exactly, both to the session's reported position and to
        // the player.
        mediaController().getTransportControls().seekTo(20000);
        idleFor(100);
        assertEquals(20000, mediaController().getPlaybackState().getPosition());
        assertEquals(20000, player().getCurrentPosition());

        // Going back from 20 s returns the position to 0.
        mediaController().getTransportControls().skipToPrevious();
        idleFor(500);
        assertEquals(0, mediaController().getPlaybackState().getPosition());

        // Stopping removes the notification.
        mediaController().getTransportControls().stop();
        idleFor(2000);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals(0, notifications());
    }

    @Test
    public void atASongsEndTheNextIsPreparedAndPlaysOnOnlyWithoutAutoPause() throws Exception {
        playing(5, "A", "B", "C");
        // After 6 s, the 5 s song A has ended. B is loaded but paused, and A counts as done once.
        idleFor(6000);
        assertEquals("B", playingTitle());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(1, song(0).mGetIsDone());

        // Turns off auto-pause on B through its arrow icon, so at B's end C starts playing without
        // a pause.
        playlistView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mSipkaClicableImageView).performClick();
        mediaController().getTransportControls().play();
        idleFor(6000);
        assertEquals("C", playingTitle());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void browserClientsGetThePlaylistNameAndItsAvailableSongs() throws Exception {
        playing(5, "A");
        // B is added with no file behind its path. It is left out of the browser's children, so
        // only available songs are listed.
        MyMusicLibrary.myPlaylist.add(new PolozkaPlaylistu(app, "B", "?IN/Music/B.wav", "5000"));

        final List<String> children = new ArrayList<>();
        // One-element arrays let the anonymous callbacks write their results and reach the browser
        // that they themselves belong to.
        final String[] root = new String[1];
        final MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(app, new ComponentName(app, MyMusicService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        root[0] = browser[0].getRoot();
                        browser[0].subscribe(root[0], new MediaBrowserCompat.SubscriptionCallback() {
                            @Override
                            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                                for (MediaBrowserCompat.MediaItem item : items)
                                    children.add(item.getDescription().getTitle().toString());
                            }
                        });
                    }
                }, null);
        browser[0].connect();
        idle();
        // The root id is the playlist's name. A playlist that was never saved or loaded is called
        // "new Playlist".
        assertEquals("new Playlist", root[0]);
        assertEquals(Arrays.asList("A"), children);
    }

    @Test
    public void volumeFromTheControllerIsSavedWithTheSongAndRestored() throws Exception {
        playing(60, "A", "B");
        idleFor(1000);
        // Sets volume 150 on the controller. The song stores it as 3.0 dB, and the player's gain
        // is mDbToMultiplicator(3.0, 6).
        mediaController().setVolumeTo(150, 0);
        idle();
        assertEquals(3.0, song(0).mGetVolumeDb(), 0);
        assertEquals(Utilities.mDbToMultiplicator(3.0, 6), shadowOf(player()).getLeftVolume(), 0.0001);

        mediaController().getTransportControls().pause();
        idle();
        // Moving to another row writes A's settings to A.wav.xml next to the audio file and clears
        // its save flag.
        tapRow(1);
        String xml = new String(Files.readAllBytes(new File(IN_MUSIC, "A.wav.xml").toPath()), "ISO-8859-1");
        assertTrue(xml, xml.contains("<songVolume>3.0</songVolume>"));
        assertFalse(song(0).mNeedSaveFlag());

        // Empties the playlist and adds A again from the explorer. The 3.0 dB must now come from
        // the saved XML, and it is shown in the metadata's artist field.
        MyMusicLibrary.myPlaylist.clear();
        playlistView().getAdapter().notifyDataSetChanged();
        tapSong("A");
        tapRow(0);
        assertEquals("Vol: 3.0 dB", mediaController().getMetadata().getString("android.media.metadata.ARTIST"));
        assertEquals(Utilities.mDbToMultiplicator(3.0, 6), shadowOf(player()).getLeftVolume(), 0.0001);
    }
}
