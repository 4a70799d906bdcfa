/*
 * Keeps one eagerly created instance holding the registered IApplication and an ACache built from
 * its Application. initApplicationHolder must run before getContext, getIApp or getACache are
 * used: until then getContext throws a NullPointerException and the other two return null. Setup
 * stores both fields first, then starts crash catching, sets the database version, sets up the
 * shared image loader and creates the photo folder.
 */
package com.brilemex.child;

import android.content.Context;

import com.brilemex.child.dao.MyDatabaseHelper;
import com.brilemex.child.sdk.ACache;
import com.brilemex.child.sdk.CrashCatcher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Process-wide holder of the running application and its cache; filled once by the application's
 * onCreate.
 */
public class ApplicationHolder {

    private static ApplicationHolder mInstance = new ApplicationHolder();

    private IApplication mIApp;
    private ACache mACache;

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        return mInstance;
    }

    /**
     * Also starts what the whole process shares: crash reports, the databases' version, the
     * image loader and the app's folder for photos (AppConfig.APP_FOLDER).
     */
    public void initApplicationHolder(IApplication app) {
        mIApp = app;
        mACache = ACache.get(app.getApplication());
        CrashCatcher.initCrash(app.getApplication());
        MyDatabaseHelper.changeDBVersionByVersion();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app.getApplication()));
        // mkdirs also creates missing parent folders and leaves an existing folder as it is.
        new File(AppConfig.APP_FOLDER).mkdirs();
    }

    public IApplication getIApp() {
        return mIApp;
    }

    public Context getContext() {
        return mIApp.getApplication();
    }

    public ACache getACache() {
        return mACache;
    }
}
