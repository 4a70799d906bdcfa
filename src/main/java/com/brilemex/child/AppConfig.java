package com.brilemex.child;

import android.os.Environment;

/**
 * App-wide settings.
 */
public class AppConfig {

    /**
     * Folder for photos taken in the app, with a trailing slash.
     */
    public static final String APP_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brilemex/";
}
