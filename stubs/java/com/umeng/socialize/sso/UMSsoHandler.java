// Stand-in for the old Umeng social SDK's UMSsoHandler, written for this project: a platform's
// sign-in handler; no sign-in screen is ever opened, so authorizeCallBack has nothing to finish.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
