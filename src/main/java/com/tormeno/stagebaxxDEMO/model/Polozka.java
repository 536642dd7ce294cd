/*
 * Holds one media entry: a title, a stored path and an optional preformatted length text. The
 * constructor resolves the path through mAdresar. Only when the result is an existing regular file
 * does it look for a neighbouring ".xml" properties file. The save and playlist flags are plain
 * state that other code sets and reads.
 */
package com.tormeno.stagebaxxDEMO.model;

import java.io.File;

public class Polozka {
    private String mData, mTitle;
    private String mDurationString;
    private File mFile;
    private boolean maVlastnosti = false;
    private boolean isInPlaylist = false;
    private boolean needSave=false;


    public Polozka(String mTitle, String mData) {
        this.mTitle = mTitle;
        setmData(mData);
    }

    private void setmData(String mData) {
        this.mData = mData;
        mFile=new File(this.mData);
        // mAdresar replaces a leading "?IN" or "?SD" with the matching storage root, so mData
        // keeps the stored form while mFile holds the real path.
        mFile = new mAdresar(mFile, 0).mGetFile();
        if (mFile.exists() && mFile.isFile()) {
            mNajdiCiMaVlastnosti();
        }
    }
    private void mNajdiCiMaVlastnosti(){
        // The sidecar is looked up beside the resolved mFile, so a placeholder path finds it too.
        if (new File(mFile.getPath()+ ".xml").exists()){
            maVlastnosti=true;
        }
    }

    public Polozka(String mTitle, String mData, String mDurationString) {
        this(mTitle, mData);
        this.mDurationString = mDurationString;
    }
    @Override
    public String toString() {
        return this.getTitle() + " (" + mDurationString + ")";
    }
    public void mSetNeedSave(boolean need){
        needSave=need;
    }
    public boolean mIsNeedSave(){
        return needSave;
    }

    public boolean isInPlaylist() {
        return isInPlaylist;
    }

    public void setInPlaylist(boolean inPlaylist) {
        isInPlaylist = inPlaylist;
    }

    public String getTitle() {
        return mTitle;
    }

    public String mGetAdresar() {
        // The label is built from the folder of the stored path: the storage tag, a space, then
        // the folder name.
        mAdresar m = new mAdresar(new File(mData).getParentFile(), 0);
        return m.mGetStorageString() + " " + m.mGetName();
    }

    public String mGetDurationString() {
        return mDurationString;
    }

    public String getmData() {
        return mData;
    }
    public boolean isMaVlastnosti(){
        return maVlastnosti;
    }
}
