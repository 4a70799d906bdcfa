package com.brilemex.child;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilemex.child.activity.reg.RegInfoActivity;

/**
 * The tests' application while MyNewApplication is still out of the build: like it, it registers
 * itself with ApplicationHolder when created.
 */
public class TestApp extends Application implements IApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.getInstance().initApplicationHolder(this);
    }

    @Override
    public Application getApplication() {
        return this;
    }

    @Override
    public String getAppPackageName() {
        return getPackageName();
    }

    @Override
    public void goToSignActivity(Context context, Intent intent) {
    }

    @Override
    public void goToCompleteRegInfo(Context context, Intent intent) {
        // as MyNewApplication does
        intent.setClass(context, RegInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void startUmengPushService(Context context) {
    }

    @Override
    public void enablePushAgent(boolean enabled) {
    }

    @Override
    public void addOrUpdateToReportMap(int functionType, int op, int type) {
    }

    @Override
    public void reportToServer(int timeCost) {
    }
}
