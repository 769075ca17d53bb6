/*
 * Resolves the app-private directory for a content type as <filesDir>/d360/<subdir>, where OVERLAY
 * maps to "overlays". The File object is only built here; nothing is created on disk.
 */
package com.zenleren.sdk.network.d360.storage;

import android.content.Context;

import java.io.File;

public class DataFilesDir {

    public static final String MAIN_FILES_DIR   = "d360";

    public enum ContentType {
        OVERLAY
    }

    /**
     * Throws RuntimeException for an enum value that has no case, and a null type throws
     * NullPointerException in the switch.
     */
    public static File getFilesDir(Context context, ContentType type) {
        String typeSubDir;
        switch (type) {
            case OVERLAY:
                typeSubDir = "overlays";
            break;
            default:
                throw new RuntimeException("Unknown ContentType");
        }

        return new File(context.getFilesDir(), MAIN_FILES_DIR + File.separator + typeSubDir);
    }

}
