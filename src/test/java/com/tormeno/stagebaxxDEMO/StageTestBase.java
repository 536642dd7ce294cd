/*
 * Gives each test a fresh app on simulated storage: before every test it resets the app's static
 * playlist state and installs the device helpers, and after every test it deletes both storage
 * roots. Tests write .wav files first, then call startApp, which creates MainActivity, binds
 * MyMusicService to its media browser and shows the screen. The other helpers drive the UI: idle
 * and idleFor run the main looper, waitForLibrary waits for the background scan, tapSong adds
 * songs from the explorer, and tapRow acts on the playlist. The list helpers read results back as
 * strings.
 */
package com.tormeno.stagebaxxDEMO;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.tormeno.stagebaxxDEMO.model.Polozka;
import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.model.mAdresar;
import com.tormeno.stagebaxxDEMO.service.MyMusicService;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.MediaStoreProvider;
import device.StorageVolumesShadow;
import device.WavMediaInfo;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity and MyMusicService as the app joins them, on .wav files made for the run. */
@RunWith(RobolectricTestRunner.class)
public abstract class StageTestBase {
    /**
     * The internal and SD Music folders sit under the roots that StorageVolumesShadow provides.
     */
    protected static final File IN_MUSIC = new File(StorageVolumesShadow.INTERNAL_ROOT, "Music");
    protected static final File SD_MUSIC = new File(StorageVolumesShadow.SD_ROOT, "Music");

    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ServiceController<MyMusicService> serviceController;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // the seek bar's progress animator ends at once: running it frame by frame would move
        // the clock, and the simulated player with it, to the song's end
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
        // Installs the device helpers before any activity starts.
        WavMediaInfo.install();
        MediaStoreProvider.install();
        // Each test starts as if in a new process.
        newProcess();
    }

    /** The app keeps its playlist in static fields: a new process starts from an empty one. */
    protected static void newProcess() {
        MyMusicLibrary.myPlaylist.clear();
        MyMusicLibrary.myMarkers.clear();
        // The playlist's own fields are reset by reflection, since clear() alone leaves them set.
        for (String field : new String[]{"mPlay", "mNext", "nazov", "uri"})
            ReflectionHelpers.setField(MyMusicLibrary.myPlaylist, field, null);
        // Set back to true, as in a fresh process. The restart test relies on this to see the
        // saved state return.
        MyMusicLibrary.mNeedLoadFromPreferences = true;
        // The night mode is a static that outlives the activity, so it is reset here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @After
    public void cleanStorage() {
        delete(StorageVolumesShadow.INTERNAL_ROOT);
        delete(StorageVolumesShadow.SD_ROOT);
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing folder. Children are deleted first
        // because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** Writes a silent 8-bit mono wav of 1000 bytes a second. */
    protected static File wav(File folder, String name, int seconds) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name + ".wav");
        // The file is mono, 8-bit, at 1000 samples a second, so the data is seconds × 1000 bytes.
        // For example, 30 s gives 30000 bytes and a RIFF size of 36 + 30000 = 30036.
        int size = seconds * 1000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so reverseBytes makes each field little-endian,
            // as WAV requires.
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // PCM format 1, then 1 channel, sample rate and byte rate 1000, block align 1 and 8
            // bits per sample.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(1000));
            out.writeInt(Integer.reverseBytes(1000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
        return file;
    }

    /** Creates MainActivity, then the service its media browser binds to, then shows the screen. */
    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        // The service is created and its binder registered before start(), so that a bind made by
        // the activity's later lifecycle steps reaches this service.
        serviceController = Robolectric.buildService(MyMusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyMusicService.class),
                serviceController.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        controller.start().postCreate(null).resume().visible();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving the clock. idleFor moves
        // the clock forward and runs what falls due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the library loader's worker thread and shows its result. */
    protected void waitForLibrary() throws InterruptedException {
        View progress = activity.findViewById(R.id.mStorages_CheckBoxesContainer);
        // Polls for up to 250 × 20 ms = 5 s while the storage container is still visible. The
        // sleep lets the worker thread go on, and idle() runs what it has posted.
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        // A last short wait and idle picks up results posted just as the container was hidden.
        Thread.sleep(50);
        idle();
    }

    /** Songs of the given length in the internal Music folder, added to the playlist from the explorer. */
    protected void playlistOf(int seconds, String... titles) throws Exception {
        for (String title : titles) wav(IN_MUSIC, title, seconds);
        startApp();
        waitForLibrary();
        for (String title : titles) tapSong(title);
    }

    protected static PolozkaPlaylistu song(int position) {
        return (PolozkaPlaylistu) MyMusicLibrary.myPlaylist.get(position);
    }

    /** Taps a playlist row and waits for its focus and redraw. */
    protected void tapRow(int position) {
        playlistView().findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(1000);
    }

    /** An explorer row: "IN Music" for a folder, the title for a song. */
    public static String groupLabel(Object group) {
        // A folder row shows its storage string followed by the folder's own text, and a song row
        // shows its title.
        return group instanceof mAdresar ? ((mAdresar) group).mGetStorageString() + " " + group : ((Polozka) group).getTitle();
    }

    /** The explorer's rows, sorted. */
    protected List<String> explorerGroups() {
        ExpandableListView explorer = activity.findViewById(R.id.m_all_songs_expandableListView);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < explorer.getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(groupLabel(explorer.getExpandableListAdapter().getGroup(i)));
        }
        // Sorting makes the comparison independent of the adapter's order.
        Collections.sort(groups);
        return groups;
    }

    /** Adds a song to the playlist the way a tap in the explorer does. */
    protected void tapSong(String title) {
        ExpandableListView explorer = activity.findViewById(R.id.m_all_songs_expandableListView);
        for (int g = 0; g < explorer.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < explorer.getExpandableListAdapter().getChildrenCount(g); c++) {
                // The first child with an equal title is chosen.
                if (((Polozka) explorer.getExpandableListAdapter().getChild(g, c)).getTitle().equals(title)) {
                    // The group must be expanded before its child has a flat list position.
                    explorer.expandGroup(g);
                    int flat = explorer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    explorer.performItemClick(null, flat, c);
                    idle();
                    return;
                }
            }
        }
        // Fails the test when no child in any group has the title.
        throw new AssertionError("no song " + title);
    }

    protected MediaControllerCompat mediaController() {
        return MediaControllerCompat.getMediaController(activity);
    }

    protected RecyclerView playlistView() {
        RecyclerView view = activity.findViewById(R.id.mRecyclerView);
        // Measures and lays out the list at 360×2000 px so that its rows are bound. Without this,
        // findViewHolderForAdapterPosition can return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 2000);
        return view;
    }
}
