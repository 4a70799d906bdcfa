// Stand-in for the old Umeng social SDK's SocializeConfig, written for this project: no platform
// sign-in screen is ever opened, so the SSO handlers set here are not kept and no request code
// has one (getSsoHandler answers null).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
