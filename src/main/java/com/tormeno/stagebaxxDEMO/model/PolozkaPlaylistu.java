package com.tormeno.stagebaxxDEMO.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.provider.DocumentFile;

import com.tormeno.stagebaxxDEMO.filesIO.FileUtility;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;
import com.tormeno.stagebaxxDEMO.statics.Utilities;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class PolozkaPlaylistu {
    private final String TAG = this.getClass().getSimpleName();

    private String mData, mTitle;
    private Long mDuration;
    private File mFile;
    private File mPropertyFile;
    private boolean dostupnost = false;
    private boolean maVlastnosti = false;
    private boolean disableAutoPause=false;
    private boolean isPlay=false;
    private boolean isNext =false;
    private int isDone=0;
    private boolean needSave=false;
    private Context context;
    private double volume=0;
    /**
     * The volume last loaded or saved, which mNeedSave compares against volume.
     */
    private double savedVolume = 0;
    private DocumentFile mFolder;
    /**
     * Null until loadVlastnostiAdvanced or mSetAdvancedNeedSave fills it, and mAfterSaveProperties
     * clears it again.
     */
    private Bundle advancedNeedSave;
    private double eqBass = 0;
    private double eqMid = 0;
    private double eqTreble = 0;
    private double[] eq;

    public PolozkaPlaylistu(Context context, String mTitle, String mData) {
        // Must be set before setmData runs, because loading the sidecar passes it to FileUtility.
        this.context = context;
        this.mTitle = mTitle;
        this.mData = mData;
        setmData(mData);
    }

    public PolozkaPlaylistu(Context context, String mTitle, String mData, String mDuration) {
        this(context, mTitle, mData);
        setmDuration(mDuration);
    }

    private void setmDuration(String mDuration) {
        // A null or non-numeric text leaves mDuration null, which getmDurationDataString shows as
        // "?" and mGetmDuration reports as 0.
        try {this.mDuration = Long.parseLong(mDuration);}
        catch (Exception e) {this.mDuration=null;}
    }

    public PolozkaPlaylistu(Context context, String mTitle, String mData, String mDuration, Boolean disableAutoPause, Boolean isPlay, Boolean isNext, Integer isDone) {

        this(context, mTitle, mData, mDuration);
        if(disableAutoPause !=null){this.disableAutoPause = disableAutoPause;}
        if(isPlay!=null){this.isPlay = isPlay;}
        if(isNext !=null){this.isNext = isNext;}
        if(isDone !=null){this.isDone = isDone;}

    }


    public MediaMetadataCompat mGetMediaMetadataCompat(){
        return(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, this.getmData())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, MyMusicLibrary.myPlaylist.getNazov())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Vol: "+mGetVolumeDb() +" dB")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.MILLISECONDS.convert(mGetmDuration(), TimeUnit.MILLISECONDS))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "..Genre..")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, this.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, this.mGetAdresar())
                .putLong("VOLUME_KEY", (long) ((mGetVolumeDb() + 12) * 10)) // hodnota +12 dB až -12 dB na posuvnej liste
                .putString("MY_TEXT_KEY", "... My Text ...\nLa La La\nNa Na Na Na..")
                .build()
        );
    }


    @Override
    public String toString() {
        return (this.getTitle() + " (" + getmDurationDataString()+") dAp:"+ isDisableAutoPause());
    }

    public Context mGetContext() {
        return context;
    }

    public Bundle mGetAdvancedNeedSave() {
        return advancedNeedSave;
    }

    public void mSetAdvancedNeedSave(Bundle advancedNeedSave) {
        this.advancedNeedSave = advancedNeedSave;
    }

    public double mGetVolumeDb() {
        return volume;
    }

    public void mSetVolume(double volume) {
        this.volume = volume;
    }

    public int mGetIsDone() {
        return isDone;
    }
    public void mSetDone(int done) {
        this.isDone=done;
    }
    public void mAddDone() {
        this.isDone++;
    }

    public boolean isDisableAutoPause() {
        return disableAutoPause;

    }
    public boolean isFocus() {
        // True when the entry is marked as playing, as next, or both.
        return isPlay | isNext;

    }
    public boolean isPlay() {
        return isPlay;

    }

    public boolean isNext() {
        return isNext;

    }


    public void mSetDisableAutoPause(boolean disableAutoPause) {
        this.disableAutoPause = disableAutoPause;
    }


    /**
     * An unavailable file or an unknown length reports 0 so the length shows as empty.
     */
    public Long mGetmDuration() {
        if(isDostupnost() && mDuration != null) {
            return mDuration;
        }else{return 0L;}
    }
    public void setPlayAppearence(boolean appear){
        isPlay=appear;
    }
    public void setNextAppearence(boolean appear){
        isNext =appear;
    }


    public File mGetFile() {
        return mFile;

    }

    public String  getTitle() {
        return mTitle;
    }

    public String mGetAdresar() {
        String vratit = "";
        mAdresar m = new mAdresar(new File(mData).getParentFile(), 0);
        vratit = m.mGetStorageString() + " " + m.mGetName();
        // An entry whose file is missing gets its file name appended in parentheses with a
        // question mark.
        if(!isDostupnost()){ vratit+=" ("+mFile.getName()+")?";}
        return vratit;
    }


    public boolean isDostupnost() {
            return dostupnost;
    }

    private void setDostupnost(boolean dostupnost) {
        this.dostupnost = dostupnost;
        if(dostupnost) {

            // The sidecar path is the resolved file path plus ".xml", so song.mp3 pairs with
            // song.mp3.xml.
            mPropertyFile=new File(mFile.getPath() + ".xml");
            setVlastnosti(mPropertyFile.exists());


        }
    }
    private void setVlastnosti(boolean maVlastnosti){
        this.maVlastnosti = maVlastnosti;
        if(maVlastnosti){
            Bundle b=FileUtility.mLoadSongfromFile(mPropertyFile, context);

            // Both the baseline and the live volume take the stored "songVolume", or 0 when
            // absent, so a freshly loaded entry does not need saving for volume.
            savedVolume=b.getDouble("songVolume", 0);
            volume=savedVolume;

        }

    }

    public Bundle loadVlastnostiAdvanced(){

        Bundle b=new Bundle();
        // Without a sidecar, an empty bundle is returned and still kept as the baseline.
        if(maVlastnosti){
            b=FileUtility.mLoadSongAdvancedfromFile(mPropertyFile, context);

        }
        advancedNeedSave=b;
        return b;

    }
    public boolean mNeedSaveFlag(){
        return needSave;
    }

    public boolean mNeedSave(){
        // ak treba spustit ukladanie do XML

        boolean needSaveVolume;
        boolean needSaveAdvanced=false;
        //nastavenia treba ukladať ak sa zmenila hlasitost od načítania

        if (savedVolume!=volume){needSaveVolume=true;}else{needSaveVolume=false;}
        //nastavenia treba ukladať ak sa mení zapisovací objekt

        if(advancedNeedSave !=null){
            // The two bundles are compared by their text forms, so any difference in the printed
            // keys or values counts as a change.
            if (!String.valueOf(advancedNeedSave).equals(String.valueOf(MyMusicLibrary.mGetmAdvancedVlastnosti()))){needSaveAdvanced=true;} else {needSaveAdvanced=false;}

        }
        else
        {
            // With no baseline bundle, a save is needed only when MyMusicLibrary holds advanced
            // settings.
            if(MyMusicLibrary.mGetmAdvancedVlastnosti()==null) {
                needSaveAdvanced = false;
            }else{needSaveAdvanced=true;}
        }
        // The result is kept in needSave, which mNeedSaveFlag returns without recomputing.
        needSave= needSaveVolume|| needSaveAdvanced;

        return needSave;

    }

    public void mAfterSaveProperties(){
        // After a write the sidecar exists, so maVlastnosti becomes true and the current volume
        // becomes the baseline.
        maVlastnosti=true;
        savedVolume=volume;
        advancedNeedSave=null;
        needSave=false;

    }

    public String getmStringDuration() {
            return (Utilities.milliSecondsToTimer(mDuration));

    }
    public String getmDurationDataString() {
        if (mDuration != null) {
            return mDuration.toString();
        }else{
            return "?";
        }
    }



    public String getmData() {
        return mData;

    }

    private void setmData(String mData) {
        this.mData = mData;
        mFile=new File(this.mData);
        mFile = new mAdresar(mFile, 0).mGetFile();
        // Only an existing regular file counts as available. A directory or missing path leaves
        // the entry unavailable, with volume at 0 and no sidecar read.
        if (mFile.exists() && mFile.isFile()) {
            setDostupnost(true);
        }else{
            setDostupnost(false);
        }
    }

}
