/*
 * Connects the main activity's views to the playlist held in MyMusicLibrary.myPlaylist and to a
 * background scan of audio files. The views are the storage checkboxes, the playlist RecyclerView,
 * the file explorer ExpandableListView, the search item in the options menu and the action bar.
 * Clicking a file in the explorer adds that song to the playlist or briefly focuses it. Swiping or
 * dragging in the playlist removes, marks or reorders entries, and each change is followed by
 * adapter notifications and, for adds and removals, a new action bar title. Checkbox clicks and
 * opening the search ask the activity, through mMainActivityCallback, to reset the loader; the
 * loader's result then refills the collections behind the expandable adapter. mSetAdapters must
 * run before any list event or loader result, because the adapter fields stay null until then.
 */
package com.tormeno.stagebaxxDEMO.graphic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tormeno.stagebaxxDEMO.R;
import com.tormeno.stagebaxxDEMO.adapters.mExpandableListAdapter;
import com.tormeno.stagebaxxDEMO.adapters.mRecyclerViewAdapter;
import com.tormeno.stagebaxxDEMO.mLoaders.mAsyncTaskLoader;
import com.tormeno.stagebaxxDEMO.model.MyPlaylistContainer;
import com.tormeno.stagebaxxDEMO.model.Polozka;
import com.tormeno.stagebaxxDEMO.model.PolozkaPlaylistu;
import com.tormeno.stagebaxxDEMO.model.mAdresar;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;
import com.tormeno.stagebaxxDEMO.statics.MyStaticConstants;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LoaderCallbacks type is raw, so loader results arrive as a plain Object and are cast in
 * onLoadFinished.
 */
public class MainGraphicManager implements LoaderManager.LoaderCallbacks {
    private final String TAG = MainGraphicManager.class.getSimpleName();


    //------------------------------------->>>  MEMBERS

    private mMainActivityCallback mMainActivityCallback;
    private mExpandableListAdapter mAdapterExpandable;
    private mRecyclerViewAdapter mAdapterRecyclerView;
    private MyPlaylistContainer mPlaylist;
    /**
     * Maps each explorer group to its children. It is created once per mSetAdapters call and
     * handed to the expandable adapter, and onLoadFinished refills this same instance instead of
     * assigning a new map.
     */
    private Map<Object,List<Object>> mAllFiles;
    /**
     * Holds the group keys of mAllFiles. It is refilled in place by onLoadFinished, like
     * mAllFiles.
     */
    private  List<Object> mAllFolders;
    /**
     * Tracks whether the file explorer window is shown. It is written by the search view attach
     * listener and by mRestoreLoaderBundle, and read when the menu is created so the search can be
     * re-expanded.
     */
    private boolean mFMactive;
    private Activity activity;
    private ActionBar mActionBar;
    private Menu mMenu;
    /**
     * Holds the last search text. It is sent to the loader bundle and applied again as the filter
     * after every load.
     */
    public String mSearchQuery;

    //---VIEWS-->
    private CheckBox mSDcheckBox;
    private CheckBox mINcheckBox;
    /**
     * Visible while the file scan runs: mOnCallLoader shows it and mOnLoaderFinished hides it.
     */
    private View mStoragesInProgres;
    private View mFileManagerWindow;
    private RecyclerView mRecyclerView;
    private ExpandableListView mExpandableListView;
    /**
     * Its text size, in pixels, is saved in the loader bundle and restored from it with clamping.
     */
    private TextView mAvancedTextView;


    //------------------------------------------------<<<<<<<<<<<< CONSTRUCTOR >>>>>>>>>>>>>>>>>>>>>>>-------------------------------------------

    public MainGraphicManager(Activity activity, ActionBar mActionBar) {
        this.activity = activity;
        this.mActionBar = mActionBar;
        mSDcheckBox = activity.findViewById(R.id.mRadioButtonSD);
        mINcheckBox = activity.findViewById(R.id.mRadioButtonIN);
        mStoragesInProgres = activity.findViewById(R.id.mStorages_CheckBoxesContainer);
        mFileManagerWindow = activity.findViewById(R.id.m_file_explorer_window);
        mRecyclerView = activity.findViewById(R.id.mRecyclerView);
        // The RecyclerView shows no rows without a layout manager, so one is set here before any
        // adapter is attached.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
        mExpandableListView = activity.findViewById(R.id.m_all_songs_expandableListView);
        mAvancedTextView = activity.findViewById(R.id.mAdvancedTextView);
        // Must come after all the findViewById calls, since the listeners and the ItemTouchHelper
        // attach to these views.
        SetListeners();
    }


    //-----------ROUTINES__

    /**
     * Set Callback to Main Activity for case List Loader needs to Reset --- for instance when any ChechBox press.
     */
    public void setmMainActivityCallback(MainGraphicManager.mMainActivityCallback mMainActivityCallback) {
        // Must be set before a checkbox is clicked, before the search is opened, and before the
        // menu is created while mFMactive is true; each of these paths calls the callback without
        // a null check.
        this.mMainActivityCallback = mMainActivityCallback;
    }

    /**
     * Set callbacks to PlaylistRecyclerView, PlaylistFileExplorerView....
     */
    private void SetListeners() {

        mSDcheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A change in storage selection needs a new scan, so the activity is asked to
                // reset the loader.
                mMainActivityCallback.mOnLoaderResetRequest();
            }
        });
        mINcheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {mMainActivityCallback.mOnLoaderResetRequest();}
        });


        //--ITEM TOUCH__HELPER--swipe_left_to_delete__swipe_right_to_mark_done__move_in_list_by_drag&drop-->
        ItemTouchHelper.Callback itemTouchHelperCallback = mCreateItemCallback();
        // Gives the playlist its drag-to-reorder and swipe handling, both defined in
        // mCreateItemCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);


        //---CallBack for items in the FileExplorerManager_ExpandableListView--->
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(final ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Children are assumed to be Polozka; a child of any other type throws
                // ClassCastException.
                Polozka mItem = (Polozka) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                mOnPolozkaClick(mItem);
                // Returning false leaves the click unconsumed, so the list still applies its
                // default handling.
                return false;
            }
        });

        //-----Group that is a single track gets added to playlist-->
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Object mGroup = parent.getExpandableListAdapter().getGroup(groupPosition);
                // A folder group needs no action here, and returning false lets the list expand or
                // collapse it. A group that is itself a Polozka stands for a single track and is
                // treated like a clicked child.
                if (mGroup instanceof mAdresar) {
                } else if (mGroup instanceof Polozka) {
                    Polozka mItem = (Polozka) mGroup;
                    mOnPolozkaClick(mItem);
                }
                return false;
            }
        });
    }

    /**
     * -----Add track in playlist, or focus it if already there-->
     */
    private void mOnPolozkaClick(Polozka mPolozka) {
        // A song already in the playlist is not added again. Instead, the playlist entry with the
        // same data key gets a short focus, and mReturnFocus(2000) ends it.
        if (mPolozka.isInPlaylist()) {
            PolozkaPlaylistu mOldFocusedPolozka = MyMusicLibrary.myPlaylist.mGetPolozkuPlaylistuPodlaKluca(mPolozka.getmData());
            MyMusicLibrary.myPlaylist.mOnShortFocus(mOldFocusedPolozka);
            MyMusicLibrary.myPlaylist.mReturnFocus(2000);
        } else {
            // The new entry is built from the file's title, data key and duration string.
            PolozkaPlaylistu mAddedItem = new PolozkaPlaylistu(activity.getApplicationContext(), mPolozka.getTitle(), mPolozka.getmData(), mPolozka.mGetDurationString());
            // If the entry now playing has the same data key as the new entry, that existing
            // object is what gets added. If the play entry is null or has a different key, the new
            // entry is used. For example, with "a.mp3" playing and "a.mp3" clicked, the playing
            // object itself is appended.
            PolozkaPlaylistu mItemOnFocus = MyMusicLibrary.myPlaylist.mGetPlayPolozka();
            if (mItemOnFocus == null) {
                mItemOnFocus = mAddedItem;
            } else if (!mItemOnFocus.getmData().equals(mAddedItem.getmData()))
                mItemOnFocus = mAddedItem;
            // After that choice, the next entry is preferred when its key matches the chosen one.
            PolozkaPlaylistu mPolozkaAfter = MyMusicLibrary.myPlaylist.mGetNextPolozka();
            if ((mPolozkaAfter != null) && (mPolozkaAfter.getmData().equals(mItemOnFocus.getmData())))
                mItemOnFocus = mPolozkaAfter;
            MyMusicLibrary.myPlaylist.add(mItemOnFocus);
            // The entry is appended at the end, so after add() its position is size() - 1.
            mAdapterRecyclerView.notifyItemInserted(MyMusicLibrary.myPlaylist.size() - 1);
            MyMusicLibrary.myPlaylist.mOnShortFocus(mItemOnFocus);
            MyMusicLibrary.myPlaylist.mReturnFocus(3000);
            // The explorer adapter is refreshed because the playlist it is shown against has
            // changed.
            mAdapterExpandable.notifyDataSetChanged();
            // The title is built as name, count in parentheses, then the total time as formatted
            // by milliSecondsToTimer; a playlist "Live" with 3 songs gives "Live (3) " followed by
            // the timer text. mNotify_AfterLoadPlaylist and mDeleteItem build the same format.
            mActionBar.setTitle(MyMusicLibrary.myPlaylist.getNazov() + " (" + MyMusicLibrary.myPlaylist.size() + ") " + Utilities.milliSecondsToTimer(MyMusicLibrary.myPlaylist.mGetTotalTime()));
        }

    }

    /**
     * Sets adapters to the playlist and file explorer lists
     */
     public void mSetAdapters(Context mContext) {
        // Each call makes fresh collections and adapters, so any later loader result fills these
        // new instances.
        mAllFolders = new ArrayList<Object>();
        mAllFiles = new HashMap<Object, List<Object>>();
        mAdapterRecyclerView = new mRecyclerViewAdapter(mContext,MyMusicLibrary.myPlaylist);
        mRecyclerView.setAdapter(mAdapterRecyclerView);
        // The playlist itself receives item clicks from its adapter and keeps a reference to the
        // RecyclerView.
        mAdapterRecyclerView.mSetItemClickCallback(MyMusicLibrary.myPlaylist);
         MyMusicLibrary.myPlaylist.mSetGraphics(mRecyclerView);
        mAdapterExpandable = new mExpandableListAdapter(mContext, mAllFolders, mAllFiles);
        mExpandableListView.setAdapter(mAdapterExpandable);
    }

    /**
     * Programmatically expands the search item of the options menu and requests a loader reset
     */
    public void mProvokeOptionsMenu() {
        // mMenu is null until mOnCreateOptionsMenu has run, and in that case this method does
        // nothing.
        MenuItem mSearchItems = mMenu == null ? null : mMenu.findItem(R.id.m_action_search);
        if(mSearchItems!=null) {
            mSearchItems.expandActionView();
            // The loader reset is requested only when the search item exists.
            mMainActivityCallback.mOnLoaderResetRequest();
        }
    }

    public void mOnCreateOptionsMenu(Menu menu,Activity activity) {
        // The menu is kept for mProvokeOptionsMenu and mCloseSearch. mCloseSearch dereferences it
        // unchecked, so it must not be called before this method.
        this.mMenu = menu;
        activity.getMenuInflater().inflate(R.menu.m_menu_main_activity, menu);
        final MenuItem mSearchItems = menu.findItem(R.id.m_action_search);
        final SearchView mSearchView = (SearchView) mSearchItems.getActionView();
        // Set up listeners
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String mSubmitedQuery) {
                mSearchQuery=mSubmitedQuery;
                // Returning false leaves the SearchView's default submit handling in place.
                mAdapterExpandable.getFilter().filter(mSubmitedQuery);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only non-null, non-empty text replaces mSearchQuery. Clearing the field
                // therefore keeps the previous query stored, while the filter below still receives
                // the empty text.
                if(newText!=null)  if((!newText.isEmpty()) && (!newText.equalsIgnoreCase("")))
                    mSearchQuery=newText;
                mAdapterExpandable.getFilter().filter(newText);
                return false;
            }
        });
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the search drops focus from the query field straight away.
                mSearchView.clearFocus();
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener( new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field regains focus, the stored query is put back and submitted,
                // because setQuery with true submits, and that runs onQueryTextSubmit. When the
                // field loses focus, its current text is saved.
                if(hasFocus) mSearchView.setQuery(mSearchQuery,true);
                else mSearchQuery=mSearchView.getQuery().toString();
            }
        });
        // The file explorer window's visibility follows the search view being attached to or
        // detached from the window.
        mSearchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                mNotifyFileManagerVisibilityChange(true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mNotifyFileManagerVisibilityChange(false);
            }
        });

        // When the menu is rebuilt while the explorer was active, for example after
        // mRestoreLoaderBundle set mFMactive, the search is expanded again and a new scan is
        // requested.
        if(mFMactive) {
            mSearchItems.expandActionView();
            mMainActivityCallback.mOnLoaderResetRequest();
        }
    }

    public void mCloseSearch() {
        mMenu.findItem(R.id.m_action_search).collapseActionView();
    }

    /**
     * After new playlist loaded needs to notify changes on graphic
     */
    public void mNotify_AfterLoadPlaylist() {
        mActionBar.setTitle(MyMusicLibrary.myPlaylist.getNazov() + " (" + MyMusicLibrary.myPlaylist.size() + ") " + Utilities.milliSecondsToTimer(MyMusicLibrary.myPlaylist.mGetTotalTime()));
        mAdapterRecyclerView.notifyDataSetChanged();
        mAdapterExpandable.notifyDataSetChanged();
    }

    /**
     * mFMactive is updated together with the visibility, so later menu creation and bundles see
     * the same state.
     */
    public void mNotifyFileManagerVisibilityChange(boolean isFileManagerActivated) {
        if(isFileManagerActivated) mFileManagerWindow.setVisibility(View.VISIBLE);
        else mFileManagerWindow.setVisibility(View.GONE);
        mFMactive=isFileManagerActivated;
    }

    public void mNotify_AfterNeddSave() {
        mAdapterRecyclerView.notifyDataSetChanged();
    }

    /**
     * onCreateLoader reads "SDchecked", "INchecked" and "KEYSinPLaylist"; mRestoreLoaderBundle
     * reads the search query, "FMactive" and "TextSize". Text size is in pixels, and the night
     * mode is the AppCompatDelegate integer mode.
     */
    public Bundle mGetLoaderBundle() {
        Bundle b=new Bundle();
        b.putBoolean("SDchecked",mSDcheckBox.isChecked());
        b.putBoolean("INchecked",mINcheckBox.isChecked());
        b.putBoolean("FMactive",mFMactive);
        b.putStringArrayList("KEYSinPLaylist",MyMusicLibrary.myPlaylist.mInPlaylistSongKeys());
        b.putString("SearchQuery",mSearchQuery);
        b.putFloat("TextSize",mAvancedTextView.getTextSize());
        b.putInt("NightMode",AppCompatDelegate.getDefaultNightMode());
        Log.v(TAG,"*************AppCompatDelegate.getDefaultNightMode(): "+AppCompatDelegate.getDefaultNightMode());
        return b;
    }

    public void mRestoreLoaderBundle(Bundle mBundle) {
        if(mBundle!=null) {
            // getInt returns 0 for an absent key, so a bundle without "SDmounted" also disables
            // and unchecks the SD box.
            if(mBundle.getInt("SDmounted")==0) {
                mSDcheckBox.setClickable(false);
                mSDcheckBox.setChecked(false);
            } else mSDcheckBox.setChecked(mBundle.getBoolean("SDchecked"));
            mINcheckBox.setChecked(mBundle.getBoolean("INchecked"));
            // The query becomes null when the key is missing.
            mSearchQuery=mBundle.getString("SearchQuery",null);
            mFMactive=mBundle.getBoolean("FMactive");
            // When no size was saved, the current size is used as the fallback, and it still
            // passes through the clamp below.
            float mTextSize= mBundle.getFloat("TextSize",mAvancedTextView.getTextSize());
            // Clamp the restored text size to MINIMUM_ZOOM..MAXIMUM_ZOOM px (30..120) before
            // applying it, e.g. a saved 150.0 becomes 120.0 and 12.0 becomes 30.0; the value is in
            // pixels because getTextSize() returns pixels and COMPLEX_UNIT_PX is used below.
            if(mTextSize>MyStaticConstants.MAXIMUM_ZOOM) mTextSize=MyStaticConstants.MAXIMUM_ZOOM;
            else if(mTextSize<MyStaticConstants.MINIMUM_ZOOM) mTextSize=MyStaticConstants.MINIMUM_ZOOM;
            mAvancedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        }

    }

    public void mSetDisplayHomeAsUpEnabled(boolean isVisible) {
        mActionBar.setDisplayHomeAsUpEnabled(isVisible);
    }

    public void mShowHideActionBar(boolean isVisible) {
        if(isVisible) mActionBar.show();
        else mActionBar.hide();
    }


    /**
     * --ItemTouchCallback--routines (demonstrate swipe and drag&drop items in recycler view)
     */
    private ItemTouchHelper.Callback mCreateItemCallback() {

        // Dragging is allowed up and down; swiping is allowed left and right.
        return new  ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // Returning true reports the move as done, so the drag continues from the new
                // position.
                mMoveItem(from, to);
                return true;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
                final int allertPosition = viewHolder.getAdapterPosition();
                // The entry is read before branching: a left swipe asks for confirmation before
                // deleting, and any other swipe direction marks the entry.
                PolozkaPlaylistu mPolozkaPlaylistu=(PolozkaPlaylistu)MyMusicLibrary.myPlaylist.get(allertPosition);
                if(swipeDir == ItemTouchHelper.LEFT) {
                    new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_delete).setCancelable(true).setTitle("Remove from playlist ?").setMessage("Song: \"" + mPolozkaPlaylistu.getTitle() + "\"").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            mDeleteItem(allertPosition);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The swiped row stays swiped out of view until the adapter rebinds
                            // it, so refusing the delete must redraw it. Cancelling the dialog
                            // does the same.
                            mAdapterRecyclerView.notifyItemChanged(allertPosition);
                            mAdapterRecyclerView.notifyDataSetChanged();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mAdapterRecyclerView.notifyItemChanged(allertPosition);
                            mAdapterRecyclerView.notifyDataSetChanged();
                        }}).create().show();
                }
                else {
                    // The entry is marked through mAddDone, and its row is rebound in place
                    // instead of being removed.
                    mPolozkaPlaylistu.mAddDone ();
                    mAdapterRecyclerView.notifyItemChanged(allertPosition);
                }
            }};
    }

    /**
     * --Helpers
     */
    private void mMoveItem(int from, int to) {
        // The item is removed and then inserted at the target index. For [A,B,C] moving 0 to 2,
        // removal gives [B,C] and insertion at 2 gives [B,C,A], which matches notifyItemMoved(0,
        // 2).
        Object mRemovedItem=MyMusicLibrary.myPlaylist.get(from);
        MyMusicLibrary.myPlaylist.remove(from);
        MyMusicLibrary.myPlaylist.add(to,mRemovedItem);
        mAdapterRecyclerView.notifyItemMoved(from, to);
    }
    private void mDeleteItem(int position) {
        // The element at the position is fetched first and then removed as an object.
        MyMusicLibrary.myPlaylist.remove(MyMusicLibrary.myPlaylist.get(position));
        mAdapterRecyclerView.notifyItemRemoved(position);
        mAdapterExpandable.notifyDataSetChanged();
        mActionBar.setTitle(MyMusicLibrary.myPlaylist.getNazov() + " (" + MyMusicLibrary.myPlaylist.size() + ") " + Utilities.milliSecondsToTimer(MyMusicLibrary.myPlaylist.mGetTotalTime()));
    }


    //---------------LIST__LOADER--<<<<<<<<<<---------------------------------------

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Only the audio files loader is handled; any other id gets null.
        if(id==MyStaticConstants.mAUDIO_FILES_LOADER) {
            // These keys are the ones written by mGetLoaderBundle.
            boolean ASDchecked=args.getBoolean("SDchecked");
            boolean AINchecked=args.getBoolean("INchecked");
            ArrayList<String> AKEYSinPlaylist = args.getStringArrayList("KEYSinPLaylist");
            mAsyncTaskLoader myLoader=new mAsyncTaskLoader(activity,ASDchecked,AINchecked,AKEYSinPlaylist);
            // forceLoad starts the background load immediately instead of waiting for a start
            // request.
            myLoader.forceLoad();
            return myLoader;
        } else return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if(loader.getId()==MyStaticConstants.mAUDIO_FILES_LOADER) {
            // The loader result is a map keyed "songsByPath" for the library songs by path and
            // "songsByFolder" for folder to files; these casts assume exactly that shape and fail
            // with ClassCastException otherwise.
            MyMusicLibrary.myPlaylist.mSetmVsetkyFiles((HashMap<String, Object>) ((Map) data).get("songsByPath"));
            // The maps are cleared and refilled in place because the expandable adapter was built
            // on these instances.
            mAllFiles.clear();
            mAllFolders.clear();
            mAllFiles.putAll((Map<Object, List<Object>>) ((Map) data).get("songsByFolder"));
            // Group order follows the key iteration order of the map the results were copied into,
            // which is a HashMap.
            mAllFolders.addAll(mAllFiles.keySet());
            mOnLoaderFinished();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Shows the scan progress container; mOnLoaderFinished hides it when the results arrive.
     */
    public void mOnCallLoader() {
        mStoragesInProgres.setVisibility(View.VISIBLE);
    }
    private void mOnLoaderFinished() {
        mStoragesInProgres.setVisibility(View.GONE);
        mNotifyFilesChanged();
    }
    public void mNotifyFilesChanged() {
        mAdapterExpandable.notifyDataSetChanged();
        // The stored query is applied again to the fresh data, so an active search stays filtered
        // after a reload.
        mAdapterExpandable.getFilter().filter(mSearchQuery);
    }



    /**
     * Implemented by the activity, which restarts the audio files loader when asked.
     */
    public interface mMainActivityCallback {
        void mOnLoaderResetRequest();
    }
}
