package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the device's media library (authority "media"). Each query scans the storage
 * volumes for .wav files into an in-memory SQLite table (_data, title, duration read from the
 * file, is_music, title_key) and answers with the caller's projection, selection, arguments and
 * sort order.
 */
public class MediaStoreProvider extends ContentProvider {

    /** Registers the provider with Robolectric's content resolver. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER,"
                + " is_music INTEGER, title_key TEXT)");
        for (File appFiles : getContext().getExternalFilesDirs(null)) {
            String path = appFiles.getPath();
            scan(db, new File(path.substring(0, path.indexOf("/Android/data/"))));
        }
        return new CursorWrapper(db.query("audio", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private void scan(SQLiteDatabase db, File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(db, file);
            } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".wav")) {
                String title = file.getName().substring(0, file.getName().length() - 4);
                ContentValues row = new ContentValues();
                row.put(MediaStore.Audio.Media.DATA, file.getPath());
                row.put(MediaStore.Audio.Media.TITLE, title);
                row.put(MediaStore.Audio.Media.DURATION, WavMediaInfo.durationMs(file));
                row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
                row.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase(Locale.ROOT));
                db.insert("audio", null, row);
            }
        }
    }

    /**
     * getType gives null here, and insert, delete and update change nothing, where the platform
     * media provider types, writes and removes its rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
