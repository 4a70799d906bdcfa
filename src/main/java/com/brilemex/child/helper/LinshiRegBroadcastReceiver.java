/*
 * Broadcast receiver that shows a toast and hands a fresh intent to the app's goToSignActivity
 * when the user is not signed in. When the user is signed in, it only logs.
 */
package com.brilemex.child.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;

/**
 * Receives "show_linshiRegBroadcastReceiver", sent when a user who is not signed in does
 * something that needs an account. The resumed activity registers it; it asks the user to sign
 * in and opens the sign-in screen.
 */
public class LinshiRegBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "childedu.LinshiRegBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive action[%s]", intent == null ? "null" : intent.getAction());
        // signed in by the time the broadcast arrives: nothing to ask
        if (Utilities.getLoginStatus(context)) {
            return;
        }
        Utilities.showShortToast(context, "请先登录");
        Intent signIntent = new Intent();
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the sign-in screen in the current
        // task.
        if (!(context instanceof Activity)) {
            signIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ApplicationHolder.getInstance().getIApp().goToSignActivity(context, signIntent);
    }
}
