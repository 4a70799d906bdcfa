// Stand-in for the old Umeng social SDK's UMWXHandler, written for this project: the WeChat
// sign-in and share handler; it signs nobody in (see UMSsoHandler) and the app id goes nowhere.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId) {
    }

    /**
     * Ignored here; in the SDK, true makes this handler share to WeChat Moments rather than to a
     * chat.
     */
    public void setToCircle(boolean toCircle) {
    }
}
