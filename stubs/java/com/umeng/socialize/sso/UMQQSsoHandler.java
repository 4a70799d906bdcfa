// Stand-in for the old Umeng social SDK's UMQQSsoHandler, written for this project: a sign-in handler
// that signs nobody in (see UMSsoHandler); the app id and key go nowhere.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
