/*
 * Static helpers format millisecond durations as "h mm:ss" text, read a display name for a content
 * URI, strip file extensions, and convert a list of Bundles to and from one Bundle keyed "1", "2"
 * and so on. The instance methods flatten Bundles from the graphic manager and the playlist into
 * SharedPreferences. Each key is prefixed with "ENV" or "DATA", nested Bundles are walked
 * recursively, and the editor is then committed.
 */
package com.tormeno.stagebaxxDEMO.statics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;

import com.tormeno.stagebaxxDEMO.graphic.MainGraphicManager;
import com.tormeno.stagebaxxDEMO.service.contentcatalogs.MyMusicLibrary;

import java.util.ArrayList;
import java.util.List;

public class Utilities {

    public static String milliSecondsToTimer(Long milliSeconds){
        // A null value gives "?:?". A negative value is formatted from its absolute value with "-"
        // in front, so -65000 becomes "-1:05".
        if (milliSeconds == null) return "?:?";

        if (milliSeconds >= 0) return positiveMilisecondsToTimer(milliSeconds);
        else return "-"+ positiveMilisecondsToTimer(milliSeconds * -1);
    }

    private static String positiveMilisecondsToTimer(long milliSeconds){
        String finalTimerString = "";
        String secondsString = "";

        //Converting total duration into time
        int hours = (int)( milliSeconds / (1000*60*60));
        // Minutes and seconds come from the remainder after whole hours, so 3725000 ms gives 1 h,
        // 2 min and 5 s, which is written as "1h 02:05". Minutes get a leading zero only when
        // hours are shown.
        int minutes = (int)(milliSeconds % (1000*60*60)) / (1000*60);
        int seconds =(int) ((milliSeconds % (1000*60*60)) % (1000*60) / 1000);

        //Add hours if there
        if(hours > 0){
            finalTimerString += hours + "h ";

            if(minutes < 10)  finalTimerString += "0";
        }

        finalTimerString += minutes + ":";



        //Prependig 0 to seconds if its less than 10
        if(seconds < 10){
            secondsString = "0"+ seconds;
        }else{
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + secondsString;

        //return timer string
        return finalTimerString;
    }

    //Get Name of file provided by content provider
    public static String mFilenameFromUri(Uri contentUri, Context mContext) {
        String filename = "";
        DocumentFile file;
        try{
            // If resolving the URI throws, including a null file failing at exists(), the result
            // is "exception". A document that does not exist gives "not exist".
            file = DocumentFile.fromSingleUri(mContext, contentUri);

            if(file.exists()){
                filename = file.getName();
            }else{
                filename = "not exist";
            }
        }catch(Exception e){
            e.printStackTrace();
            filename = "exception";
        }
        return filename;
    }

    //cut off mediastore extensions from filenames
    public static String mCutExtension(String filename){

        if (filename != null) {
            // Only the last dot is cut, so "a.b.mp3" becomes "a.b". Names without a dot are
            // returned unchanged.
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex < 0) return filename;
            return filename.substring(0, dotIndex);
        }

        else return null;
    }

    //Output Blank "0"
    public static List<Bundle> mListFromBundle(Bundle mListEnvelope){
        List<Bundle> EnvelopeList = new ArrayList<>();
        Integer calc = 0;
        Bundle mMapBundle = null;

        // Keys start at "1", so "0" is never read. Reading stops at the first missing key, so any
        // gap in the numbering ends the list there.
        do {
            calc++;
            mMapBundle = mListEnvelope.getBundle(calc.toString());
            if (mMapBundle !=null) EnvelopeList.add(mMapBundle);
        }while (mMapBundle !=null);

        return EnvelopeList;
    }
    //Input Blank "0"
    public static Bundle mListInToBundle(List<Bundle> mBundleList){
        Bundle mListEnvelope = new Bundle();
        Integer calc = 0;
        if (mBundleList !=null){
            // Keys run from "1" upward in list order, matching what mListFromBundle reads. A null
            // list gives an empty Bundle.
            for (Bundle eachbundle : mBundleList){
                calc++;
                mListEnvelope.putBundle(calc.toString(), eachbundle);
            }
        }

        return mListEnvelope;
    }




    public static String getmDurationLongString(Long mDuration){
        if (mDuration !=null){
            return mDuration.toString();
        }
        else {
            return "error";
        }
    }





    //calc volume multiplier
    public static float mDbToMultiplicator (double volume, double max_ref_vol){
        // Turns a dB level relative to max_ref_vol into a linear gain of 10^((volume-max)/20).
        // Equal values give 1.0, and 6 dB below the reference gives about 0.5.
        return (float) (Math.pow(10, ((volume - max_ref_vol) / 20)));
    }



    //Implementation of saving instance state
    public void mSaveSharedPreferences(SharedPreferences.Editor mEditor, MainGraphicManager mGraphicManager){
        // clear() drops every stored key before both prefixed groups are written, so only the
        // current state remains.
        mEditor.clear();
        mSaveBundle(mEditor, "ENV", mGraphicManager.mGetLoaderBundle());
        mSaveBundle(mEditor, "DATA", MyMusicLibrary.myPlaylist.mSaveInstanceStateData());
        mEditor.commit();
    }

    public void mSaveSharedPreferencesPLAYLIST(SharedPreferences.Editor mEditor){
        // Only the key "DATA" itself is removed. Keys written earlier with the "DATA" prefix are
        // replaced only where the new Bundle contains the same key.
        mEditor.remove("DATA");
        mSaveBundle(mEditor, "DATA", MyMusicLibrary.myPlaylist.mSaveInstanceStateData());
        mEditor.commit();
    }
    private void mSaveBundle(SharedPreferences.Editor mEditor, String mPrefix, Bundle mBundle){

        // A nested Bundle recurses with its key appended to the prefix, so key "title" inside "1"
        // under "DATA" is stored as "DATA1title". Values whose types are not checked below are not
        // written.
        for (String key : mBundle.keySet()){
            Object obj = mBundle.get(key);
            if (obj == null){
                mEditor.remove(mPrefix+key);
            }
            else if (obj instanceof Integer){
                mEditor.putInt(mPrefix+key, (Integer) obj);
            }
            else if (obj instanceof CharSequence){
                mEditor.putString(mPrefix+key, ((CharSequence) obj).toString());
            }
            else if (obj instanceof Boolean){
                mEditor.putBoolean(mPrefix+key, (Boolean) obj);
            }
            else if (obj instanceof Float){
                mEditor.putFloat(mPrefix+key, (Float) obj);
            }
            else if (obj instanceof Bundle){
                mSaveBundle(mEditor, mPrefix+key, (Bundle) obj);
            }
        }
    }

}
