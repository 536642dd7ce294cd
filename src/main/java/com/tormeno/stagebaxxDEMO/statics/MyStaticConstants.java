package com.tormeno.stagebaxxDEMO.statics;

public class MyStaticConstants {

    //Shutdown Zeit (15 Minuten)
    public static long mShutdownTime = 15*60*1000;
    public static final double MAX_VOLUME_TRESHOLD = 6;
    public static final int INDICATOR_MAX = 9600;
    //Minimum Shutdown Time
    public static final long mMinShutdownTime = 3*60*1000;
    //Random Shutdown Time
    public static final long mRandmShutdownTime = 2*60*1000;
    //Code fuer EditContent Activity
    public static final int EDIT_CONTENT_REQUEST_CODE = 11;
    //Code fuer create Activity
    public static final int CREATE_REQUEST_CODE = 40;
    //Code fuer load  Activity
    public static final int LOAD_REQUEST_CODE = 41;
    //Minimum and Maximum Zoom
    public static final float MINIMUM_ZOOM = 30;
    public static final float MAXIMUM_ZOOM = 120;
    //Loader IDs
    public static final int mAUDIO_FILES_LOADER = 0;
    //REQUEST CODES
    public static final int mREQUEST_READ_WRITE_STORAGE = 1;
    public static final int mSTORAGE_REQUEST_CODE = 2;
    //Fade
    public static final boolean FADE_ENABLED = true; //if fade IN / OUT ENABLED
    public static final boolean DEMO_MODE = true;

    /**
     * Fade-out length in milliseconds of playback.
     */
    public static final int FADE_TIME_CONSTANT = 1500;


}
