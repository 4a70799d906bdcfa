// Stand-in for the old Umeng social SDK's UMServiceFactory, written for this project: Umeng social
// is not rebuilt, so the service it gives signs nobody in and sends nothing. doOauthVerify answers
// onStart, then onError; deleteOauth answers onStart, then onComplete with a status other than 200
// (nothing was authorized). Callbacks are called at once on the calling thread.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new NoService();
    }

    private static class NoService implements UMSocialService {
        private final SocializeConfig config = new SocializeConfig();

        @Override
        public SocializeConfig getConfig() {
            return config;
        }

        @Override
        public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
            listener.onStart(platform);
            listener.onError(new SocializeException("no sign-in with " + platform + ": Umeng social is not part of this build"), platform);
        }

        @Override
        public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
            listener.onStart();
            listener.onComplete(-1, new SocializeEntity());
        }
    }
}
