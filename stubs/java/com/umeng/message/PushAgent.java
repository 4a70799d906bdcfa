// Stand-in for Umeng push's PushAgent, written for this project: the push service is not rebuilt,
// so nothing is sent anywhere. register answers onFailure (no device token can be had), addAlias
// answers false, enable and disable remember a flag and answer onSuccess. Callbacks are called
// at once on the calling thread.
package com.umeng.message;

import android.content.Context;

import anet.channel.util.Utils;

public class PushAgent {
    private static PushAgent instance;

    private boolean debugMode;
    private int notificationPlaySound;
    private boolean enabled;
    private UmengNotificationClickHandler notificationClickHandler;
    private UmengMessageHandler messageHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        if (Utils.context == null && context != null) {
            Utils.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("no push service", "the Umeng push service is not part of this build");
        }
    }

    public void onAppStart() {
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        if (callback != null) {
            callback.onMessage(false, "no push service");
        }
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
