package com.tormeno.stagebaxxDEMO;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuLifecycleTest extends StageTestBase {

    /** A document picker's answer: content://docs/&lt;name&gt; is a file in the temp folder. */
    public static class Documents extends ContentProvider {
        /**
         * Both query and openFile map a URI through this method, and the test uses it too to
         * create and delete the document. All of them therefore touch the same file, named by the
         * URI's last path segment inside java.io.tmpdir.
         */
        static File file(Uri uri) {
            return new File(System.getProperty("java.io.tmpdir"), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for. If the file does not exist,
            // the cursor is returned with no rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (file(uri).exists()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++)
                    row[i] = projection[i].equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME) ? uri.getLastPathSegment() : "1";
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the caller's mode string into open flags, so the app's writes and
            // reads go straight to the temp file.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every document is reported as XML, whatever its name.
            return "text/xml";
        }

        /**
         * Insert, delete and update change nothing. The tests only read and write documents
         * through openFile.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each row is the title followed by its flags in a fixed order: PLAY, NEXT, DONE, noPause.
     * DONE is shown for any positive done count. For example, a done song that is also next reads
     * "Beta NEXT DONE".
     */
    private List<String> playlist() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < MyMusicLibrary.myPlaylist.size(); i++)
            rows.add(song(i).getTitle() + (song(i).isPlay() ? " PLAY" : "") + (song(i).isNext() ? " NEXT" : "")
                    + (song(i).mGetIsDone() > 0 ? " DONE" : "") + (song(i).isDisableAutoPause() ? " noPause" : ""));
        return rows;
    }

    private Intent answer(int requestCode, String action, Uri uri) {
        // This takes the next pending activity started for a result. The assertions fail if its
        // request code or action differ, so calls must follow the order in which the activity
        // launched them.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(action, request.intent.getAction());
        Intent result = new Intent().setData(uri);
        // The call delivers RESULT_OK with the given URI as data. idle() then runs the work the
        // activity posts before the caller goes on to its assertions.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        return request.intent;
    }

    @Test
    public void aPlaylistSavedToADocumentLoadsBackWithItsName() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "docs");
        Uri document = Uri.parse("content://docs/Gig.xml");
        // Removes any document left behind by an earlier run.
        Documents.file(document).delete();
        playlistOf(30, "Alpha", "Beta", "Gamma");
        // Clicks the arrow icon on row 1. The later expectation "Beta noPause" shows that this
        // click sets Beta's no-auto-pause flag before the save.
        playlistView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mSipkaClicableImageView).performClick();
        shadowOf(activity).clickMenuItem(R.id.m_action_save_playlist);
        // The file exists before the save is answered, so the provider's query returns a row for
        // it.
        Documents.file(document).createNewFile();
        answer(40, Intent.ACTION_CREATE_DOCUMENT, document);

        // Dropping a song makes the playlist differ from the saved one, so the next assertion
        // proves that loading replaced it.
        MyMusicLibrary.myPlaylist.remove(song(0));
        shadowOf(activity).clickMenuItem(R.id.m_action_load_playlist);
        answer(41, Intent.ACTION_OPEN_DOCUMENT, document);
        assertEquals(Arrays.asList("Alpha", "Beta noPause", "Gamma"), playlist());
        // The title is the document name without ".xml", then the song count, then the total time:
        // 3 songs × 30 s = 1:30.
        assertEquals("Gig (3) 1:30", activity.getSupportActionBar().getTitle().toString());

        // a document without the song's length loads, and the song plays
        Files.write(Documents.file(document).toPath(), ("<Playlist><Songs><Song><songTitle>Gamma</songTitle>"
                + "<songPath>?IN/Music/Gamma.wav</songPath></Song></Songs></Playlist>").getBytes("ISO-8859-1"));
        // Loads the hand-written document, which has a single song and no length element.
        shadowOf(activity).clickMenuItem(R.id.m_action_load_playlist);
        answer(41, Intent.ACTION_OPEN_DOCUMENT, document);
        assertEquals(Arrays.asList("Gamma"), playlist());
        // Tapping the row makes Gamma the current song, and the controller's metadata title
        // confirms it.
        tapRow(0);
        assertEquals("Gamma", mediaController().getMetadata().getDescription().getTitle().toString());
        Documents.file(document).delete();
    }

    @Test
    public void resetDoneClearsTheMarksOfTheWholePlaylist() throws Exception {
        playlistOf(30, "Alpha", "Beta", "Gamma");
        // Marks rows 0 and 2 as done. The reset must clear both, so no row shows DONE afterwards.
        song(0).mAddDone();
        song(2).mAddDone();
        shadowOf(activity).clickMenuItem(R.id.m_action_reset_done);
        idle();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), playlist());
        // The row's status label is hidden once its done mark is gone.
        TextView label = playlistView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_song_stav_prehravania_Text);
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void stateIsKeptAcrossARestart() throws Exception {
        playlistOf(30, "Alpha", "Beta", "Gamma");
        // Tapping row 0 makes Alpha the PLAY song, which the restart must bring back.
        tapRow(0);
        ((ItemTouchHelper.Callback) org.robolectric.util.ReflectionHelpers.getField(playlistView().getItemDecorationAt(0), "mCallback"))
                .onSwiped(playlistView().findViewHolderForAdapterPosition(2), ItemTouchHelper.RIGHT);
        ((CheckBox) activity.findViewById(R.id.mRadioButtonSD)).setChecked(false);
        android.support.v7.widget.Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Expands the search and sets the query "alp" without submitting it. After the restart the
        // explorer lists only "Alpha", so the query comes back and filters again.
        bar.getMenu().findItem(R.id.m_action_search).expandActionView();
        ((android.support.v7.widget.SearchView) bar.getMenu().findItem(R.id.m_action_search).getActionView()).setQuery("alp", false);
        ((TextView) activity.findViewById(R.id.mAdvancedTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 150);
        // Sets night mode. newProcess() resets it, so a YES after startApp can only come from
        // saved state.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        // Tears down the activity and the service fully, as when the process ends.
        controller.pause().stop().destroy();
        serviceController.destroy();

        newProcess();
        // Confirms that the reset took effect before the app starts again.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        startApp();
        waitForLibrary();
        assertEquals(Arrays.asList("Alpha PLAY", "Beta NEXT", "Gamma DONE"), playlist());
        assertTrue(((CheckBox) activity.findViewById(R.id.mRadioButtonIN)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.mRadioButtonSD)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.m_file_explorer_window).getVisibility());
        assertEquals(Arrays.asList("Alpha"), explorerGroups());
        assertEquals(120f, ((TextView) activity.findViewById(R.id.mAdvancedTextView)).getTextSize(), 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void storageAccessIsAskedForAndEachGrantReloadsTheLibrary() throws Exception {
        startApp();
        waitForLibrary();
        // The app asks once, with request code 1, for both read and write storage access.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // The file is written before the grant, so the reload that follows the grant finds it.
        wav(IN_MUSIC, "Alpha", 30);
        // Grants the permissions in the shadow application, then delivers the result by hand, as
        // the system would.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForLibrary();
        assertEquals(Arrays.asList("IN Music"), explorerGroups());

        wav(SD_MUSIC, "Beta", 30);
        // a song whose folder is on neither storage has no folder to write to when it becomes PLAY
        File outside = wav(app.getFilesDir(), "Outside", 30);
        // Adds the item straight to the playlist, with a path under the app's files folder and a
        // length of 30000. The playlist is empty until now, so it becomes row 0.
        MyMusicLibrary.myPlaylist.add(new PolozkaPlaylistu(app, "Outside", outside.getPath(), "30000"));
        // Making that song PLAY launches a folder-tree picker with request code 2.
        tapRow(0);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/0A1B-2C3D%3A");
        answer(2, Intent.ACTION_OPEN_DOCUMENT_TREE, tree);
        waitForLibrary();
        // The granted tree is kept as a persisted URI permission.
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // Once the tree is granted, the reload lists the SD folder beside the internal one.
        assertEquals(Arrays.asList("IN Music", "SD Music"), explorerGroups());
    }

    @Test
    public void aPinchZoomsThePrompterWithin30And120Pixels() throws Exception {
        startApp();
        View prompter = activity.findViewById(R.id.m_advancedScrollView);
        TextView text = activity.findViewById(R.id.mAdvancedTextView);
        float start = text.getTextSize();
        // 60 moves of +10 px take the span from 200 to 790. The text grows, but no further than
        // 120 px.
        pinch(prompter, 200, 10, 60);
        assertTrue(text.getTextSize() > start);
        assertTrue(text.getTextSize() <= 120);
        // 75 moves of −10 px take the span from 800 to 60. The text shrinks to between 30 and 40
        // px and never goes below 30.
        pinch(prompter, 800, -10, 75);
        assertTrue(text.getTextSize() >= 30);
        assertTrue(text.getTextSize() < 40);
    }

    /** Two fingers moving apart (step > 0) or together, one move event a step. */
    private static void pinch(View view, int span, int step, int moves) {
        // All events share one down time, and each event's time is 10 ms later than the one
        // before.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < moves; i++, span += step) {
            MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            // The second pointer gets id 1, and the first keeps the default id 0.
            ids[1].id = 1;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The fingers sit symmetrically around x = 500, so the distance between them equals
            // span. For example, span 200 puts them at x 400 and 600.
            at[0].x = 500 - span / 2f;
            at[1].x = 500 + span / 2f;
            at[0].y = at[1].y = 100;
            // The event has two pointers, no meta or button state, precision 1 on both axes,
            // device 0, no edge flags, touchscreen source and no flags.
            MotionEvent move = MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 2, ids, at,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            view.dispatchTouchEvent(move);
            // Returns the event to MotionEvent's pool once it has been dispatched.
            move.recycle();
        }
    }
}
