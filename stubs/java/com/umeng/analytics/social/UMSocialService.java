// Stand-in for the UMSocialService type that ThirdPartyHelper declares its mController as (imported
// from Umeng analytics), written for this project: only the call the code makes on it; nothing
// creates one here (Umeng social is not rebuilt).
package com.umeng.analytics.social;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {
    void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);
}
