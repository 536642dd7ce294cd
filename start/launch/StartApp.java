/*
 * Drives the app through the StageTestBase helpers: the .wav files are copied into IN_MUSIC, the
 * app is started, tapSong gets each name without its extension, the first playlist row is clicked
 * and the search action is expanded. Between these steps, idleFor and layOut let queued work and
 * layout run, so the views read afterwards hold current rows and text. The printed lines and the
 * PNG both come from that final screen.
 */
package launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tormeno.stagebaxxDEMO.R;
import com.tormeno.stagebaxxDEMO.StageTestBase;
import com.tormeno.stagebaxxDEMO.model.Polozka;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The start (see README): runs MainActivity under Robolectric on the .wav files of the folder
 * given as -Dmusic (copied into the internal storage's Music folder), adds them to the playlist,
 * makes the first one PLAY, opens the library explorer, prints what the screen shows and writes a
 * screenshot to -Dscreenshot (target/screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends StageTestBase {

    @Test
    public void start() throws Exception {
        // listFiles gives null when the folder does not exist or cannot be read, and then the sort
        // below throws; with no matching file it gives an empty array and every loop is skipped.
        File[] songs = new File(System.getProperty("music", ".")).listFiles((dir, name) -> name.toLowerCase().endsWith(".wav"));
        // Files sort by their path names, so "a.wav" is copied and tapped before "b.wav", and the
        // playlist order follows the file names.
        Arrays.sort(songs);
        IN_MUSIC.mkdirs();
        // Files.copy without options throws if the target already exists, so a Music folder that
        // already holds a file of the same name stops the run.
        for (File song : songs) Files.copy(song.toPath(), new File(IN_MUSIC, song.getName()).toPath());
        startApp();
        waitForLibrary();
        // Exactly four characters are cut, which is the ".wav" suffix that the case-insensitive
        // filter matched, so "Song.WAV" becomes "Song".
        for (File song : songs) tapSong(song.getName().substring(0, song.getName().length() - 4));
        RecyclerView playlist = activity.findViewById(R.id.mRecyclerView);
        if (songs.length > 0) {
            // layOut runs first so that the RecyclerView binds its rows; without that pass,
            // findViewHolderForAdapterPosition(0) can give null.
            layOut().findViewHolderForAdapterPosition(0).itemView.performClick();
            idleFor(1000);
        }
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().findItem(R.id.m_action_search).expandActionView();
        idleFor(500);
        // A second pass lays out the expanded search view and any rows that changed, before they
        // are read below.
        layOut();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Playlist:");
        for (int i = 0; i < playlist.getAdapter().getItemCount(); i++) {
            View row = playlist.getLayoutManager().findViewByPosition(i);
            TextView label = row.findViewById(R.id.item_song_stav_prehravania_Text);
            // The playback-state label is printed in brackets only while it is visible, after the
            // title, duration and data columns.
            System.out.println("  " + text(row, R.id.item_song_textView) + "  " + text(row, R.id.item_song_duration_textView)
                    + "  " + text(row, R.id.item_song_data_textView) + (label.getVisibility() == View.VISIBLE ? "  [" + label.getText() + "]" : ""));
        }
        System.out.println("Library explorer:");
        // Each child is cast to Polozka, so the adapter must hold only Polozka children.
        ExpandableListAdapter explorer = ((ExpandableListView) activity.findViewById(R.id.m_all_songs_expandableListView)).getExpandableListAdapter();
        for (int g = 0; g < explorer.getGroupCount(); g++) {
            System.out.println("  " + groupLabel(explorer.getGroup(g)));
            for (int c = 0; c < explorer.getChildrenCount(g); c++)
                System.out.println("    " + ((Polozka) explorer.getChild(g, c)).getTitle());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so with the mdpi qualifier, where one
        // dp is one pixel, a full-window decor view gives 360x640.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        // try-with-resources closes the stream even when compress throws; PNG is lossless, so the
        // quality of 100 has no effect.
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** A layout pass of the whole screen, as the next frame would make. */
    private RecyclerView layOut() {
        View screen = activity.getWindow().getDecorView();
        // Measuring EXACTLY at the current size keeps the window's size and forces its children to
        // measure and lay out again.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        return activity.findViewById(R.id.mRecyclerView);
    }

    private static String text(View row, int id) {
        // The view found by this id must be a TextView, or the cast throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
