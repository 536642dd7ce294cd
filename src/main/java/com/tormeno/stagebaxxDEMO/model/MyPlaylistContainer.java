/*
 * Playlist of PolozkaPlaylistu that keeps a running total duration and mirrors membership into the
 * inPlaylist flag of the library map (mVsetkyFiles). It tracks one play item and one next item and
 * drives scrolling and row refresh on a RecyclerView. It also saves to and restores from Bundles,
 * and reads song bundles from SharedPreferences. The adapter's click callbacks choose play or next
 * from the media controller's state; the next item is the first available, not yet done item after
 * the play position, wrapping around. mSetGraphics must run before any play, next or focus call,
 * and the first callback must be set before clicks, because adapter, mView and callback are used
 * without null checks there.
 */
package com.tormeno.stagebaxxDEMO.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;

import com.tormeno.stagebaxxDEMO.adapters.mRecyclerViewAdapter;
import com.tormeno.stagebaxxDEMO.filesIO.StorageUtility;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPlaylistContainer<T> extends ArrayList<T> implements mRecyclerViewAdapter.mItemClickCallback {

    /**
     * Scrolls back to the index saved by mReturnFocus, but only while a play item still exists
     * when it runs.
     */
    private final Runnable runnable = new Runnable() {
        public void run() {
            if (mPlay != null)

                try {
                    if (mLastScroll > -1)
                        mView.smoothScrollToPosition(mLastScroll);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }


        }
    };

    private final String TAG = this.getClass().getSimpleName();
    private mPlaylistContainerCallback callback;
    private mPlaylistContainerCallback2 callback2;


    private String nazov;
    private Uri uri;
    private boolean needSave;
    /**
     * Sum of the durations of items added minus those removed; clear resets it to zero.
     */
    private long mTotalTime = 0;



    /**
     * At most one play and one next item are held; their row appearance is switched by mClearPlay,
     * mClearNext and the two request methods.
     */
    private PolozkaPlaylistu mPlay;
    private PolozkaPlaylistu mNext;


    private Context context;
    private mRecyclerViewAdapter adapter;
    private RecyclerView mView;
    /**
     * -1 means no scroll target has been recorded yet.
     */
    private int mLastScroll = -1;


    /**
     * Starts empty, so flag updates before the loader result arrives find no entry and do nothing.
     */
    private HashMap<String, Object> mVsetkyFiles = new HashMap<>();


    // Cezhlasovacie interface

    public void mSetPlaylistContainerCallback(mPlaylistContainerCallback SetPlaylistContainerCallback) {
        this.callback = SetPlaylistContainerCallback;
    }

    public void mSetPlaylistContainerCallback2(mPlaylistContainerCallback2 SetPlaylistContainerCallback) {
        this.callback2 = SetPlaylistContainerCallback;
    }

    public void mSetGraphics(RecyclerView mView) {
        this.mView = mView;
        // The RecyclerView must already have an mRecyclerViewAdapter attached, or the cast fails.
        adapter = (mRecyclerViewAdapter) mView.getAdapter();
    }

    public void mSetContext(Context context) {
        this.context = context;
    }

    public PolozkaPlaylistu mGetPlayPolozka() {
        return mPlay;
    }

    public PolozkaPlaylistu mGetNextPolozka() {
        return mNext;
    }

    public void mNastavSiDataAjZoznam(Bundle savedInstanceState, Context contextLayout) {

        // Name, URI and save flag are restored first; the items follow from the "mSongsList"
        // bundle written by mSaveInstanceStateData.
        mNaplnSiInfo(savedInstanceState, contextLayout);
        Bundle mSongsList = savedInstanceState.getBundle("mSongsList");
        if (mSongsList != null) {
            mNaplnSiZoznamPoloziek(Utilities.mListFromBundle(mSongsList), contextLayout);
        }
    }

    public void mRecyclePlaylist() {
        for (PolozkaPlaylistu mPolozka : (MyPlaylistContainer<PolozkaPlaylistu>) this
        ) {
            // Resetting every done count makes all items eligible again for
            // mNajdiNextIndexAkExistuje, which skips items with a count of 1 or more.
            mPolozka.mSetDone(0);
        }
    }

    /**
     * The map must hold Polozka values keyed by path, as songsByPath does; the flags of items
     * already in the list are then set again.
     */
    public void mSetmVsetkyFiles(HashMap<String, Object> mVsetkyFiles) {//Object ktory vraciame sa da castnut na map
        this.mVsetkyFiles = mVsetkyFiles;

        mOpravMvsetkyFilesPoLoade();
    }

    /**
     * Items added before the map arrived were looked up in an empty map; this pass sets their
     * flags afterwards. It only sets flags to true.
     */
    private void mOpravMvsetkyFilesPoLoade() {
        for (PolozkaPlaylistu playlist : (MyPlaylistContainer<PolozkaPlaylistu>) this
        ) {
            Polozka korektnyFile = (Polozka) mVsetkyFiles.get(playlist.getmData());
            if (korektnyFile != null) {
                korektnyFile.setInPlaylist(true);
            }

        }
    }

    // Gettre vsetky

    public String getNazov() {
        return nazov;
    }

    public Uri getUri() {
        return uri;
    }

    public Long mGetTotalTime() {
        return mTotalTime;
    }

    /**
     * Without a URI the key is left out, so a later restore falls back to "new Playlist".
     */
    public Bundle mSaveInstanceStateData() {
        Bundle mSaveInstanceStateData = new Bundle();
        if (uri != null)
            mSaveInstanceStateData.putString("mPlaylistUri", uri.toString());
        mSaveInstanceStateData.putBoolean("mPlaylistNeedSave", needSave);
        mSaveInstanceStateData.putBundle("mSongsList", Utilities.mListInToBundle(getZoznamBundlov()));
        return mSaveInstanceStateData;
    }

    /**
     * Keys are stored paths, the same form as the songsByPath keys.
     */
    public ArrayList<String> mInPlaylistSongKeys() {
        ArrayList<String> mSongsList = new ArrayList<>();
        for (PolozkaPlaylistu polozkaPlaylistuPodlaKluca : (MyPlaylistContainer<PolozkaPlaylistu>) this
        ) {
            mSongsList.add(polozkaPlaylistuPodlaKluca.getmData());
        }

        return mSongsList;
    }

    // Tato metoda nacita z ShaerdPrefferences polozku v kluci podla adresara DATA:mSongsList

    public static List<Bundle> mLoadPreferencesBundleListSongs(SharedPreferences settings) {
        Bundle mSongsListBundle;
        List<Bundle> mSongsList = new ArrayList<>();

        int mPolozkaPosition = 0;

        // Skladaj si mPlaylist
        while (settings.getString("DATAmSongsList" + ++mPolozkaPosition + "songTitle", null) != null) {

            mSongsListBundle = new Bundle();

            mSongsListBundle.putString("songTitle", settings.getString("DATAmSongsList" + mPolozkaPosition + "songTitle", null));
            mSongsListBundle.putString("songPath", settings.getString("DATAmSongsList" + mPolozkaPosition + "songPath", null));
            mSongsListBundle.putString("songDuration", settings.getString("DATAmSongsList" + mPolozkaPosition + "songDuration", null));
            mSongsListBundle.putBoolean("songdisableAutoPause", settings.getBoolean("DATAmSongsList" + mPolozkaPosition + "songdisableAutoPause", false));
            mSongsListBundle.putBoolean("songisPlay", settings.getBoolean("DATAmSongsList" + mPolozkaPosition + "songisPlay", false));
            mSongsListBundle.putBoolean("songisNext", settings.getBoolean("DATAmSongsList" + mPolozkaPosition + "songisNext", false));
            mSongsListBundle.putInt("songIsDone", settings.getInt("DATAmSongsList" + mPolozkaPosition + "songIsDone", 0));
            mSongsList.add(mSongsListBundle);

        }

        return mSongsList;
    }


    public void mNaplnSiInfo(Bundle savedInstanceState, Context context) {
        this.context = context;
        try {
            // A missing URI makes Uri.parse throw, and the playlist falls back to "new Playlist".
            // needSave is read first, so a new playlist keeps its unsaved mark.
            needSave = savedInstanceState.getBoolean("mPlaylistNeedSave");
            uri = Uri.parse(savedInstanceState.getString("mPlaylistUri"));
            nazov = Utilities.mCutExtension(Utilities.mFilenameFromUri(uri, context));
        } catch (Exception e) {
            uri = null;
            nazov = "new Playlist";
        }
    }

    private void mNaplnSiZoznamPoloziek(List<Bundle> mSongsList, Context context) {
        // This runs the overridden clear, which unflags the old items and zeroes the total; each
        // add below rebuilds both. If several bundles carry the play or next flag, the last one
        // wins.
        clear();
        if (mSongsList != null) {
            for (Bundle mPolozka : mSongsList) {
                PolozkaPlaylistu mPlaylistuPolozka = new PolozkaPlaylistu(context,
                        mPolozka.getString("songTitle"),
                        mPolozka.getString("songPath"),
                        mPolozka.getString("songDuration"),
                        mPolozka.getBoolean("songdisableAutoPause", false),
                        mPolozka.getBoolean("songisPlay", false),
                        mPolozka.getBoolean("songisNext", false),
                        mPolozka.getInt("songIsDone", 0));
                add((T) mPlaylistuPolozka);

                if (mPlaylistuPolozka.isNext()) {
                    mNext = mPlaylistuPolozka;
                }
                if (mPlaylistuPolozka.isPlay()) {
                    mPlay = mPlaylistuPolozka;
                }
            }
        }
    }

    // Vrati List bundlov pre ulozenie
    private List<Bundle> getZoznamBundlov() {
        // The field keys match those read in mNaplnSiZoznamPoloziek, so a saved list restores to
        // the same items and flags.
        List<Bundle> mSongsList = new ArrayList<>();


        for (T mPolozka : MyPlaylistContainer.this
        ) {
            Bundle mPolozkaBundle = new Bundle();
            mPolozkaBundle.putString("songTitle", ((PolozkaPlaylistu) mPolozka).getTitle());
            mPolozkaBundle.putString("songPath", ((PolozkaPlaylistu) mPolozka).getmData());
            mPolozkaBundle.putString("songDuration", ((PolozkaPlaylistu) mPolozka).getmDurationDataString());
            mPolozkaBundle.putBoolean("songdisableAutoPause", ((PolozkaPlaylistu) mPolozka).isDisableAutoPause());
            mPolozkaBundle.putBoolean("songisPlay", ((PolozkaPlaylistu) mPolozka).isPlay());
            mPolozkaBundle.putBoolean("songisNext", ((PolozkaPlaylistu) mPolozka).isNext());
            mPolozkaBundle.putInt("songIsDone", ((PolozkaPlaylistu) mPolozka).mGetIsDone());


            mSongsList.add(mPolozkaBundle);
        }
        return mSongsList;
    }

    private void mSetInPlaylist(Object mPolozkaPlaylistu, boolean mInPlaylist) {

        // Items whose path has no library entry are skipped.
        Polozka korektnyFile = (Polozka) mVsetkyFiles.get(((PolozkaPlaylistu) mPolozkaPlaylistu).getmData());
        if (korektnyFile != null) {
            korektnyFile.setInPlaylist(mInPlaylist);
        }

    }


    // ---------------------------------------------------------------------------------------
    /*
     *  Mechanika zoznamu
     * */

    @Override
    public boolean add(T mPolozka) {


        // The flag and total are updated before the element is stored; the item must be a
        // PolozkaPlaylistu or the cast throws ClassCastException.
        mSetInPlaylist(mPolozka, true);

        mTotalTime += ((PolozkaPlaylistu) mPolozka).mGetmDuration();


        return super.add(mPolozka);
    }

    @Override
    public boolean remove(Object object) {

        // Mirror of add: the library flag is cleared and the duration subtracted before the
        // element is removed.
        mSetInPlaylist(object, false);
        mTotalTime -= ((PolozkaPlaylistu) object).mGetmDuration();
        return super.remove(object);
    }

    @Override
    public void clear() {

        for (T mPolozka : MyPlaylistContainer.this
        ) {
            // Each item is unflagged while still in the list, before super.clear empties it.
            mSetInPlaylist(mPolozka, false);

        }
        mTotalTime = 0;


        super.clear();
    }


    // -----------------------------------------END mechanika zoznamu-------------------------------------------------





    // -----------------------------------------Rozhranie pre Kliky-----------------------------------------------
    @Override
    public void mOnItemClick(Object mPolozka, int position) {
        // While playing, a click only marks the next item; otherwise the clicked item becomes the
        // play item, and the old one gains a done count if it was near its end. A null controller
        // or state counts as not playing.
        PolozkaPlaylistu playlistu = ((PolozkaPlaylistu) mPolozka);


        MediaControllerCompat kontroler = callback.mOnGetMediaController();
        @SuppressWarnings("all")
        PlaybackStateCompat stav = kontroler == null ? null : kontroler.getPlaybackState();
        boolean mIsPlaying = stav != null &&
                stav.getState() == PlaybackStateCompat.STATE_PLAYING;

        if (mIsPlaying)
            try {
                mRequestForNext(playlistu);
            } catch (Exception e) {
                e.printStackTrace();
            }

        else
            try {
                if (mIsDone()) {
                    mPlay.mAddDone();
                }
                mRequestForPlay(playlistu, position);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }


    private boolean mIsDone() {

        /*
        * Ak zostane menej ako 20s tak sa bude brat ako done
        * */
        MediaControllerCompat kontroler = callback == null ? null : callback.mOnGetMediaController();
        PlaybackStateCompat stav = kontroler == null ? null : kontroler.getPlaybackState();
        long mCurrentPosition = stav == null ? 0 : stav.getPosition();
        long mDurationCurrent = mPlay == null ? 0 : mPlay.mGetmDuration();

        // Example: with a 180000 duration, position 165000 gives 185000 > 180000, so done;
        // position 150000 is not. With no play item the duration is 0 and the result is false.
        return mDurationCurrent > 0 && mCurrentPosition + 20000 > mDurationCurrent;


    }

    @Override
    public void mOnSipkaClick(Object mPolozka) {
        PolozkaPlaylistu playlistu = ((PolozkaPlaylistu) mPolozka);

        // Only the item's flag changes; the row is not refreshed here.
        playlistu.mSetDisableAutoPause(!playlistu.isDisableAutoPause());
    }

    public void mOnPlayFinaleze(boolean forced) {

        try {

            // A forced finish counts the current item as done whatever its position.
            if (forced || mIsDone()) {
                mPlay.mAddDone();
            }

            // When there is no next item, indexOf gives -1, so the next search then scans the
            // whole list from index 0.
            mRequestForPlay(mNext, indexOf(mNext));

            adapter.notifyItemChanged(indexOf(mPlay));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Metoda ktora vyberie dalsi next z pozicie playpolohy
    public void mRequestForPlay(PolozkaPlaylistu mPolozka, int position) {

        // mClearPlay returns true when the item is already the play item; the next item is still
        // recomputed below.
        if (!mClearPlay(mPolozka)) {

            mPlay = mPolozka;
            if (mPlay != null) {




                // When the song's folder is missing from storage or not writable, callback2 is
                // asked to request storage access.
                DocumentFile mPlayDocument = StorageUtility.mDocumentFileAdresara(mPlay.mGetFile().getParentFile());
                if (mPlayDocument == null || !mPlayDocument.canWrite()) {
                    if (callback2 != null)
                        callback2.mOnSDprivileguesRequest();
                }


                try {
                    mPlay.setPlayAppearence(true);
                    if (callback.mOnGetMediaController() != null)
                        callback.mOnGetMediaController().getTransportControls().prepare();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The search starts after position, which should be the index of the new play item.
        int mNextIndex = mNajdiNextIndexAkExistuje(position);
        mRequestForNext(mNextIndex > -1 ? (PolozkaPlaylistu) get(mNextIndex) : null);

    }

    // Nastavuje next polozku a jej vzhlad
    private void mRequestForNext(PolozkaPlaylistu mPolozka) {

        // An unchanged next item is kept; otherwise the old one is unmarked before the new one is
        // set, and null clears it.
        if (!mClearNext(mPolozka)) {
            if (mPolozka != null) {
                mPolozka.setNextAppearence(true);
            }
            mNext = mPolozka;
        }

        // Zaskrolovat na play a next
        mOnShortFocus(mPlay);
        mOnShortFocus(mNext);
        mReturnFocus(700);

    }

    public void mReturnFocus(long duration) {
        if (mPlay != null) {
            mLastScroll = indexOf(mPlay);
            // Each call posts another run; earlier posts are not removed.
            mView.postDelayed(runnable, duration);
        }
    }

    // Tato metoda skroluje na danu polozku
    public void mOnShortFocus(PolozkaPlaylistu mPolozka) {
        if (mPolozka != null) {
            final int index = indexOf(mPolozka);
            if (index > -1) {
                mView.smoothScrollToPosition(index);
                // The row is refreshed 200 ms after the scroll starts.
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adapter.notifyItemChanged(index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }
    }

    // Vrati polozku playlistu podla kluca
    public PolozkaPlaylistu mGetPolozkuPlaylistuPodlaKluca(String mKluc) {
        // Linear search by stored path; the first match is returned.
        if (mKluc == null) {
            return null;
        }
        for (PolozkaPlaylistu mPlaylistPolozka : (MyPlaylistContainer<PolozkaPlaylistu>) this
        ) {
            if (mPlaylistPolozka.getmData().equals(mKluc))
                return mPlaylistPolozka;
        }


        return null;
    }


    // Vrati true ak je polozka uz nastavena ako play
    private boolean mClearPlay(PolozkaPlaylistu mPolozka) {
        // When another item was playing, its look is reset and, if its tags changed, they are
        // saved with the current advanced settings. A failed save asks callback2 for storage
        // access. Then its row is refreshed and mPlay is cleared. With no play item it simply
        // returns false.
        if (mPlay != null) {
            if (mPlay == mPolozka) {
                mPlay.setPlayAppearence(true);
                return true;
            } else {
                mPlay.setPlayAppearence(false);
                if (mPlay.mNeedSave()) {
                    mPlay.mSetAdvancedNeedSave(MyMusicLibrary.mGetmAdvancedVlastnosti());

                    if (!StorageUtility.mSaveSong(mPlay)) {
                        if (callback2 != null)
                            callback2.mOnSDprivileguesRequest();
                    }
                }
                adapter.notifyItemChanged(indexOf(mPlay));
                mPlay = null;
            }
        }
        return false;
    }

    private boolean mClearNext(PolozkaPlaylistu mPolozka) {

        // Same as mClearPlay for the next item, without any saving.
        if (mNext != null) {
            if (mNext == mPolozka) {
                return true;
            } else {
                mNext.setNextAppearence(false);
                adapter.notifyItemChanged(indexOf(mNext));
                mNext = null;

            }
        }
        return false;
    }

    // Najde index dalsej dostupnej, neprehranej polozky za poziciou pos, inak -1
    public int mNajdiNextIndexAkExistuje(int pos) {

        PolozkaPlaylistu nextPolozka;
        if (size() > 0) {

            int index = (pos + 1) % size();
            int cykly = 0;

            while (cykly + (pos > -1 ? 1 : 0) < size()) {
                nextPolozka = (PolozkaPlaylistu) get(index);
                if (!nextPolozka.isPlay() && nextPolozka.isDostupnost() && nextPolozka.mGetIsDone() < 1) {
                    return index;
                }
                cykly += 1;
                index = (index + 1) % size();

            }
        }

        return -1;
    }


    /**
     * Supplies the media controller; a null result is treated as not playing and position 0.
     */
    public interface mPlaylistContainerCallback {
        MediaControllerCompat mOnGetMediaController();
    }

    /**
     * Called when the play item's folder is not writable or saving its tags fails.
     */
    public interface mPlaylistContainerCallback2 {
        void mOnSDprivileguesRequest();
    }


}
