/*
 * Holds the permission name string for media content control as a constant.
 */
package com.tormeno.stagebaxxDEMO;

public final class Manifest {
    public static final class permission {
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
