package com.brilemex.child;

import android.content.Context;

import com.brilemex.child.sdk.ACache;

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

    public void initApplicationHolder(IApplication app) {
        mIApp = app;
        mACache = ACache.get(app.getApplication());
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
