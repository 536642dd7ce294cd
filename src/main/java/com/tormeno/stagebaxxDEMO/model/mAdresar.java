/*
 * Turns a stored path that may start with "?IN" or "?SD" into a file under the matching storage
 * root known to StorageUtility. It also derives a display name and a storage label, which are read
 * through getters together with the resolved file. The count passed in is only stored and
 * returned.
 */
package com.tormeno.stagebaxxDEMO.model;

import com.tormeno.stagebaxxDEMO.filesIO.StorageUtility;

import java.io.File;

public class mAdresar {

    private long count;

    public String mGetStorageString() {
        return storage;
    }

    private String storage;

    public File mGetFile() {
        return file;
    }

    private File file;

    public String mGetName() {
        return name;
    }

    private String name;

    public long mGetCount() {
        return count;
    }

    @Override
    public String toString() {
        return name;
    }

    public mAdresar(File file, long count) {
        this.file = file;
        this.count = count;
        if (file != null) {
            String data = file.getPath();

            if (data.startsWith("?IN")) {
                if (StorageUtility.INTERNAL_ROOT_DIR != null) {
                    String ls = "" + StorageUtility.INTERNAL_ROOT_DIR.getPath();

                    this.file = new File(data.replaceFirst("\\?IN", ls));
                    // The name is the path after the prefix with its first slash removed, so
                    // "?IN/Music/a.mp3" gives "Music/a.mp3".
                    name = data.replaceFirst("\\?IN", "").replaceFirst("/", "");
                    storage = "IN";
                }
            } else if (data.startsWith("?SD")) {
                if (StorageUtility.SD_ROOT_DIR != null) {
                    String ls = "" + StorageUtility.SD_ROOT_DIR.getPath();

                    this.file = new File(data.replaceFirst("\\?SD", ls));
                    name = data.replaceFirst("\\?SD", "").replaceFirst("/", "");
                    storage = "SD";
                } else {
                    name = data;
                    storage = "?SD?";
                }
            } else {
                // A path without either prefix is kept unchanged and labelled "??".
                name = data;
                storage = "??";
            }
            // A name whose file does not exist is wrapped, for example "(Music/a.mp3)? ".
            if (!this.file.exists()) {
                name = "("+name+")? ";
            }
        }
    }


}
