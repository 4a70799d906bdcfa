// Stand-in for the old Umeng social SDK's QZoneSsoHandler, written for this project: a sign-in handler
// that signs nobody in (see UMSsoHandler); the app id and key go nowhere.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
