/*
 * Each shareTo method only picks a SHARE_MEDIA value and hands its four strings to share. share
 * builds a ShareAction on the stored activity and reports success, failure or cancel with a toast.
 * The hosting screen must forward its onActivityResult here so the share library can complete
 * platform round trips.
 */
package com.brilemex.child.util;

import android.app.Activity;
import android.content.Intent;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a title, text, link and picture to one platform through Umeng share, and tells the
 * member how it went.
 */
public class ShareHelper {
    private static final String TAG = "childedu.ShareHelper";

    /**
     * Held for the helper's whole life. The share callbacks use it after share has returned, when
     * the platform answers.
     */
    private Activity mActivity;

    public ShareHelper(Activity activity) {
        mActivity = activity;
    }

    public void shareToWeixin(String title, String content, String url, String image) {
        share(SHARE_MEDIA.WEIXIN, title, content, url, image);
    }

    public void shareToWeixinMoments(String title, String content, String url, String image) {
        share(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, image);
    }

    public void shareToSinaWeibo(String title, String content, String url, String image) {
        share(SHARE_MEDIA.SINA, title, content, url, image);
    }

    public void shareToTencentWeibo(String title, String content, String url, String image) {
        share(SHARE_MEDIA.TENCENT, title, content, url, image);
    }

    public void shareToQzone(String title, String content, String url, String image) {
        share(SHARE_MEDIA.QZONE, title, content, url, image);
    }

    public void shareToQQ(String title, String content, String url, String image) {
        share(SHARE_MEDIA.QQ, title, content, url, image);
    }

    /**
     * The platforms' sign-in screens answer through the sharing screen's results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Looks up the share API with the same activity that started the share.
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
    }

    private void share(SHARE_MEDIA platform, String title, String content, String url, String image) {
        // A new ShareAction is made per call. The image string goes to UMImage together with the
        // activity, and the callbacks below run later, not within this call.
        new ShareAction(mActivity).setPlatform(platform).withTitle(title).withText(content)
                .withTargetUrl(url).withMedia(new UMImage(mActivity, image))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Utilities.showShortToast(mActivity, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // The platform logged here is the callback's own parameter, which shadows
                        // share's argument.
                        Log.e(TAG, "share to %s failed, %s", platform, t.getMessage());
                        Utilities.showShortToast(mActivity, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Utilities.showShortToast(mActivity, "分享已取消");
                    }
                }).share();
    }
}
