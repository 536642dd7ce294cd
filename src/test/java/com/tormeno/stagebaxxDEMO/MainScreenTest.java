package com.tormeno.stagebaxxDEMO;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormeno.stagebaxxDEMO.service.MyMusicService;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends StageTestBase {

    private void threeSongsOnTwoVolumes() throws Exception {
        wav(IN_MUSIC, "Alpha", 60);
        wav(new java.io.File(IN_MUSIC.getParentFile(), "Songs"), "Beta", 90);
        wav(SD_MUSIC, "Gamma", 30);
        startApp();
        waitForLibrary();
    }

    private String rowLabel(int position) {
        RecyclerView.ViewHolder holder = playlistView().findViewHolderForAdapterPosition(position);
        TextView label = holder.itemView.findViewById(R.id.item_song_stav_prehravania_Text);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
    }

    @Test
    public void mainScreenOpensAndTheSeekBarGetsTheController() throws Exception {
        startApp();
        assertNotNull(mediaController());
        assertEquals(View.GONE, activity.findViewById(R.id.m_file_explorer_window).getVisibility());
        assertEquals("new Playlist (0) 0:00", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(activity.findViewById(R.id.mSong_InfoBar));

        // a drag on the seek bar of a screen whose session is not connected
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MyMusicService.class));
        View bar = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mMediaSeekBar);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertEquals(((SeekBar) bar).getMax() / 2, ((SeekBar) bar).getProgress(), 50);
    }

    @Test
    public void explorerListsTheCheckedVolumesAndReloadsOnACheckBoxClick() throws Exception {
        threeSongsOnTwoVolumes();
        assertEquals(Arrays.asList("IN Music", "IN Songs", "SD Music"), explorerGroups());
        CheckBox in = activity.findViewById(R.id.mRadioButtonIN);
        CheckBox sd = activity.findViewById(R.id.mRadioButtonSD);
        in.performClick();
        waitForLibrary();
        assertEquals(Arrays.asList("SD Music"), explorerGroups());
        in.performClick();
        sd.performClick();
        waitForLibrary();
        assertEquals(Arrays.asList("IN Music", "IN Songs"), explorerGroups());
        assertTrue(sd.isClickable());
        in.performClick();
        waitForLibrary();
        assertEquals(Arrays.asList(), explorerGroups());
    }

    @Test
    public void searchOpensTheExplorerAndFiltersFoldersAndSongs() throws Exception {
        threeSongsOnTwoVolumes();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem search = bar.getMenu().findItem(R.id.m_action_search);
        search.expandActionView();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.m_file_explorer_window).getVisibility());
        ((SearchView) search.getActionView()).setQuery("gam", false);
        waitForLibrary();
        assertEquals(Arrays.asList("Gamma"), explorerGroups());
        ((SearchView) search.getActionView()).setQuery("song", false);
        waitForLibrary();
        assertEquals(Arrays.asList("IN Songs"), explorerGroups());
        search.collapseActionView();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.m_file_explorer_window).getVisibility());
    }

    @Test
    public void tappingASongAddsItOnceAndTheTitleCountsIt() throws Exception {
        threeSongsOnTwoVolumes();
        tapSong("Alpha");
        tapSong("Beta");
        assertEquals("new Playlist (2) 2:30", activity.getSupportActionBar().getTitle().toString());
        tapSong("Alpha");
        assertEquals(2, MyMusicLibrary.myPlaylist.size());
        assertEquals("new Playlist (2) 2:30", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void playlistRowsAreDraggedSwipedAndToggled() throws Exception {
        threeSongsOnTwoVolumes();
        tapSong("Alpha");
        tapSong("Beta");
        tapSong("Gamma");
        RecyclerView list = playlistView();
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");

        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), Arrays.asList(song(0).getTitle(), song(1).getTitle(), song(2).getTitle()));

        callback.onSwiped(playlistView().findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, MyMusicLibrary.myPlaylist.size());
        callback.onSwiped(playlistView().findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Gamma", "Alpha"), Arrays.asList(song(0).getTitle(), song(1).getTitle()));
        assertEquals("new Playlist (2) 1:30", activity.getSupportActionBar().getTitle().toString());

        callback.onSwiped(playlistView().findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        idle();
        assertEquals("DONE", rowLabel(1));

        playlistView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mSipkaClicableImageView).performClick();
        assertTrue(song(0).isDisableAutoPause());
    }

    @Test
    public void tappingARowMakesItPlayOrNextAndTheControlsDriveTheSession() throws Exception {
        threeSongsOnTwoVolumes();
        tapSong("Alpha");
        tapSong("Beta");
        tapSong("Gamma");
        tapRow(1);
        assertEquals(Arrays.asList("", "PLAY", "NEXT"), Arrays.asList(rowLabel(0), rowLabel(1), rowLabel(2)));
        assertEquals("Beta", mediaController().getMetadata().getDescription().getTitle().toString());

        activity.findViewById(R.id.m_button_play_pause).performClick();
        idleFor(2000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, mediaController().getPlaybackState().getState());
        tapRow(0);
        assertEquals(Arrays.asList("NEXT", "PLAY", ""), Arrays.asList(rowLabel(0), rowLabel(1), rowLabel(2)));

        activity.findViewById(R.id.m_button_next).performClick();
        idle();
        assertEquals("Alpha", mediaController().getMetadata().getDescription().getTitle().toString());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, mediaController().getPlaybackState().getState());
        activity.findViewById(R.id.m_button_play_pause).performClick();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, mediaController().getPlaybackState().getState());
        activity.findViewById(R.id.m_button_previous).performClick();
        idleFor(500);
        assertEquals(0, mediaController().getPlaybackState().getPosition());
    }
}
