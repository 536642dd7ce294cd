/*
 * Loads every music row from the MediaStore on a background thread and returns two indexes of the
 * same songs: one keyed by stored path and one grouped by parent folder. loadInBackground calls
 * mCursorMetod, which builds its WHERE clause through mSearchStringAndStringArray from the SD and
 * IN flags. It then runs the query and turns each row into a Polozka whose path has its storage
 * root replaced by a marker. The Polozka list is grouped in loadInBackground. Any exception there
 * is printed, and whatever the maps hold at that point is still returned.
 */
package com.tormeno.stagebaxxDEMO.mLoaders;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.tormeno.stagebaxxDEMO.filesIO.StorageUtility;
import com.tormeno.stagebaxxDEMO.model.Polozka;
import com.tormeno.stagebaxxDEMO.model.mAdresar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mAsyncTaskLoader extends AsyncTaskLoader<Object> {

    private Activity activity;
    /**
     * SD and IN are set only by the four-argument constructor; with the one-argument constructor
     * both stay false and the query matches no row.
     */
    private boolean SD, IN;
    private List<String> klucePlaylistu;

    public mAsyncTaskLoader(Activity activity, boolean SD, boolean IN, List<String> klucePlaylistu) {
        // Delegating first stores the activity, whose content resolver mCursorMetod queries later.
        this(activity);


        this.SD = SD;
        this.IN = IN;


        this.klucePlaylistu = klucePlaylistu;
    }

    public mAsyncTaskLoader(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public Object loadInBackground() {


        // songsByPath maps the stored path of each song to its Polozka; a duplicate path keeps
        // only the last row.
        Map<String, Polozka> songsByPath = new HashMap<>();
        // songsByFolder maps each folder, wrapped in mAdresar with its song count, to the songs
        // found in it.
        Map<mAdresar, List<Polozka>> songsByFolder = new HashMap<>();


        // A failing query, including a null cursor or a missing column, ends up in the catch
        // below, so the caller gets partly filled or empty maps rather than an exception.
        try {

            List<Polozka> zoznam = mCursorMetod(activity);


            Map<String, List<Polozka>> mAlbums = new HashMap<>();

            for (Polozka mFile : zoznam) {

                // The key is the path after the root rewrite, so it holds the ?IN or ?SD marker
                // when a root matched, not the raw file path.
                songsByPath.put(mFile.getmData(), mFile);

                // For example, with an internal root of /storage/emulated/0, the row
                // /storage/emulated/0/Music/a.mp3 is stored as ?IN/Music/a.mp3 and grouped under
                // ?IN/Music.
                String mFolder = new File(mFile.getmData()).getParent();

                List<Polozka> mFilesList = mAlbums.get(mFolder);

                if (mFilesList == null) mFilesList = new ArrayList<>();

                mFilesList.add(mFile);

                // Putting the list back is needed only for a newly created list; for an existing
                // one it stores the same reference again.
                mAlbums.put(mFolder, mFilesList);

            }

            List<String> mAlbumsReverse = new ArrayList<>(mAlbums.keySet());


            for (String key : mAlbumsReverse) {

                // Each folder list keeps the cursor order, which is title order from the query's
                // TITLE_KEY sort.
                songsByFolder.put(new mAdresar(new File(key), mAlbums.get(key).size()), mAlbums.get(key));

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Callers read the result as a map and pick the two maps by the keys "songsByPath" and
        // "songsByFolder".
        Map<String, Object> mVsetkyFiles = new HashMap<>();
        mVsetkyFiles.put("songsByPath", songsByPath);
        mVsetkyFiles.put("songsByFolder", songsByFolder);
        return mVsetkyFiles;


    }


    @Override
    public void deliverResult(Object data) {
        // Results are passed on unchanged to the loader manager.
        super.deliverResult(data);
    }


    /**
     * Builds the MediaStore selection from the two storage flags. The internal storage test is a
     * LIKE prefix on the DATA column with "/storage/emulated/0%". With both flags off the query
     * matches no row.
     */
    private Bundle mSearchStringAndStringArray(boolean SD, boolean IN) {

        Bundle mSearchStringAndStringArray = new Bundle();

        String mCursorSelection;
        String[] mCursorSelectArgs;


        // Both storages: only the IS_MUSIC test, so every music row on external content qualifies.
        if (SD && IN) {
            mCursorSelection = MediaStore.Audio.Media.IS_MUSIC + "=?";
            mCursorSelectArgs = new String[]{
                    "1"};

            mSearchStringAndStringArray.putString("CursorSelection", mCursorSelection);
            mSearchStringAndStringArray.putStringArray("CursorSelectArguments", mCursorSelectArgs);
        } else if (SD && !IN) {
            // SD only: rows whose DATA starts with the internal prefix are excluded.
            mCursorSelection = MediaStore.Audio.Media.IS_MUSIC + "=? and " + MediaStore.Audio.Media.DATA + " not like ? ";
            mCursorSelectArgs = new String[]{
                    "1", "/storage/emulated/0%"};

            mSearchStringAndStringArray.putString("CursorSelection", mCursorSelection);
            mSearchStringAndStringArray.putStringArray("CursorSelectArguments", mCursorSelectArgs);
        } else if (!SD && IN) {
            mCursorSelection = MediaStore.Audio.Media.IS_MUSIC + "=? and " + MediaStore.Audio.Media.DATA + " like ?";
            mCursorSelectArgs = new String[]{
                    "1", "/storage/emulated/0%"};

            mSearchStringAndStringArray.putString("CursorSelection", mCursorSelection);
            mSearchStringAndStringArray.putStringArray("CursorSelectArguments", mCursorSelectArgs);
        } else {
            // The trailing "and 0" makes the WHERE clause false for every row while keeping one
            // argument for the single placeholder.
            mCursorSelection = MediaStore.Audio.Media.IS_MUSIC + "=? and 0";
            mCursorSelectArgs = new String[]{
                    "1"};

            mSearchStringAndStringArray.putString("CursorSelection", mCursorSelection);
            mSearchStringAndStringArray.putStringArray("CursorSelectArguments", mCursorSelectArgs);
        }

        return mSearchStringAndStringArray;
    }


    /**
     * Queries external audio with every column, sorted by TITLE_KEY, and returns one Polozka per
     * row in that order.
     */
    private ArrayList<Polozka> mCursorMetod(Activity context) throws InterruptedException {

        ArrayList<Polozka> mSongsList = new ArrayList<>();
        Cursor musicCursor;

        ContentResolver musicResolver;
        Uri musicUri;

        musicResolver = context.getContentResolver();
        musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The keys read here must match the ones written by mSearchStringAndStringArray; the
        // bundle is built twice, once per key, with the same content.
        String mCursorSelection = mSearchStringAndStringArray(SD, IN).getString("CursorSelection");

        String[] mCursorSelectArgs = mSearchStringAndStringArray(SD, IN).getStringArray("CursorSelectArguments");

        musicCursor = musicResolver.query(musicUri,
                null,
                mCursorSelection,
                mCursorSelectArgs,
                MediaStore.Audio.Media.TITLE_KEY);

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, which
        // aborts the whole load.
        int songTitle = musicCursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE);
        int songDuration = musicCursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DURATION);
        int songPath = musicCursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA);



        while (musicCursor.moveToNext()) {

            // Duration is read as a string and passed to Polozka as is.
            String mDuration = musicCursor.getString(songDuration);
            String mTitle = musicCursor.getString(songTitle);
            String mPath = musicCursor.getString(songPath);

            // Koren uloziska sa v ceste nahradi znackou ?IN alebo ?SD
            if (StorageUtility.INTERNAL_ROOT_DIR != null) {
                // Testing with a trailing slash keeps a sibling folder sharing the prefix, such as
                // /storage/emulated/01, from being taken as inside /storage/emulated/0. The SD
                // root is tested only when the internal root is known and the path is not under
                // it.
                if (mPath.startsWith(StorageUtility.INTERNAL_ROOT_DIR.getPath() + "/")) {
                    // The root path is used as a regular expression, and in the replacement the
                    // backslash escapes the question mark, so the inserted text is ?IN.
                    mPath = mPath.replaceFirst(StorageUtility.INTERNAL_ROOT_DIR.getPath(), "\\" + "?IN");
                } else if (StorageUtility.SD_ROOT_DIR != null && mPath.startsWith(StorageUtility.SD_ROOT_DIR.getPath() + "/")) {
                    mPath = mPath.replaceFirst(StorageUtility.SD_ROOT_DIR.getPath(), "\\" + "?SD");
                }
            }
            mSongsList.add(new Polozka(mTitle, mPath, mDuration));
        }


        musicCursor.close();
        return mSongsList;


    }



}
