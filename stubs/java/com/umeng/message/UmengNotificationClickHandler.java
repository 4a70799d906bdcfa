// Stand-in for Umeng push's UmengNotificationClickHandler, written for this project: what to do
// when a push notification is tapped. Both actions do nothing unless overridden.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void openActivity(Context context, UMessage msg) {
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
