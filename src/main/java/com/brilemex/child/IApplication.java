/*
 * Interface through which shared code reaches the host application: its Application object and
 * package name, navigation to sign-in and to completing registration, the switches for the push
 * service, and usage counting that is sent later.
 */
package com.brilemex.child;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * What the shared code needs from the running application; registered with ApplicationHolder.
 */
public interface IApplication {

    public Application getApplication();

    public String getAppPackageName();

    public void goToSignActivity(Context context, Intent intent);

    public void goToCompleteRegInfo(Context context, Intent intent);

    public void startUmengPushService(Context context);

    public void enablePushAgent(boolean enabled);

    /**
     * Counts one operation of a function; reportToServer sends the counted operations.
     */
    public void addOrUpdateToReportMap(int functionType, int op, int type);

    public void reportToServer(int timeCost);
}
