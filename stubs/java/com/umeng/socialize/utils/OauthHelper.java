// Stand-in for the old Umeng social SDK's OauthHelper, written for this project: no platform is
// ever authorized here, so isAuthenticated answers false.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return false;
    }
}
