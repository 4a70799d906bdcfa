/*
 * Every share path ends in private share, which builds a Umeng ShareAction on mContext cast to
 * Activity and attaches a listener. Shares the user starts show a loading dialog and report
 * through mShareListener to the optional ShowLockActivity.ShareListener. Shares that follow a post
 * show no dialog and end in the caller's onComplete whatever the outcome. teacherRecommend does
 * not share at all; it only opens TeacherRecommendShareActivity with the four values as extras.
 */
package com.brilemex.child.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.TeacherRecommendShareActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zennotra.kindergarten.ui.LoadingDialog;

/**
 * 二次分享：把内容分享到平台（Umeng ShareAction），以及老师推荐（转到推荐页）。mContext 须是 Activity。
 */
public class ThirdPartyService extends ThirdPartyHelper {
    private static final String TAG = "childedu.ThirdPartyService";
    /**
     * Created on first use and reused for every later share.
     */
    private LoadingDialog mShareLoadingDlg;
    /**
     * Optional; every callback checks it for null before use.
     */
    private ShowLockActivity.ShareListener mListener;

    public ThirdPartyService(Context context) {
        super(context);
    }

    /**
     * 分享结果的监听，用于 shareInPlatform(平台, 标题, 内容, 链接, 图片) 和 shareImageInPlatform
     */
    public void setmListener(ShowLockActivity.ShareListener listener) {
        mListener = listener;
    }

    /**
     * 分享标题、内容、链接和图片到平台，显示等待弹框直到有结果
     */
    public void shareInPlatform(SHARE_MEDIA platform, String title, String content, String url, String imgUrl) {
        showShareLoadingDlg();
        // mShareListener dismisses the dialog on success, error and cancel alike.
        share(platform, title, content, url, imgUrl, mShareListener);
    }

    /**
     * 只分享一张图片
     */
    public void shareImageInPlatform(SHARE_MEDIA platform, String imgUrl) {
        showShareLoadingDlg();
        // With a null title, share sets no title, text or link, only the image.
        share(platform, null, null, null, imgUrl, mShareListener);
    }

    /**
     * 发帖后同步分享标题和内容，附应用下载链接；不论成功、失败或取消都回调 onComplete
     */
    public void shareInPlatform(SHARE_MEDIA platform, String title, String content, UmThirdPartyCallback callback) {
        // No dialog is shown. The link is the app download address, and no image is attached.
        share(platform, title, content, getShareDownloadUrl(mContext), null, completeListener(callback));
    }

    /**
     * 同上，分享到QQ空间（QQ空间要求带图片）
     */
    public void shareQZonePlatform(String title, String content, UmThirdPartyCallback callback) {
        // The default image is attached here, unlike the other post-sync share.
        share(SHARE_MEDIA.QZONE, title, content, getShareDownloadUrl(mContext), getShareDefaultImgUrl(mContext), completeListener(callback));
    }

    /**
     * 老师推荐：转到推荐页，由老师选择班级后发送
     */
    public void teacherRecommend(String title, String content, String url, String imgUrl) {
        Intent intent = new Intent(mContext, TeacherRecommendShareActivity.class);
        intent.putExtra("ShareTitle", title);
        intent.putExtra("ShareContent", content);
        intent.putExtra("ShareUrl", url);
        intent.putExtra("ShareImg", imgUrl);
        mContext.startActivity(intent);
    }

    /**
     * 移除分享等待弹框
     */
    public void dismissShareLoadingDlg() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mShareLoadingDlg != null && mShareLoadingDlg.isShowing()) {
            mShareLoadingDlg.dismiss();
        }
    }

    private void showShareLoadingDlg() {
        if (mShareLoadingDlg == null) {
            // mContext must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            mShareLoadingDlg = new LoadingDialog((Activity) mContext);
        }
        mShareLoadingDlg.show();
    }

    private void share(SHARE_MEDIA platform, String title, String content, String url, String imgUrl, UMShareListener listener) {
        Log.i(TAG, "分享到 %s: %s", platform, title);
        ShareAction action = new ShareAction((Activity) mContext).setPlatform(platform);
        // Title, text and target link are set together only when a title is given, so content and
        // url may be null for an image-only share.
        if (title != null) {
            action.withTitle(title).withText(content).withTargetUrl(url);
        }
        if (imgUrl != null) {
            action.withMedia(new UMImage(mContext, imgUrl));
        }
        // The callback is attached before share is called, so every outcome reaches the listener.
        action.setCallback(listener).share();
    }

    /**
     * One instance serves every share started from this object. Each outcome dismisses the dialog,
     * shows a toast and then notifies mListener if one is set.
     */
    private final UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            dismissShareLoadingDlg();
            Utilities.showShortToast(mContext, "分享成功");
            if (mListener != null) {
                mListener.onSuccess();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            dismissShareLoadingDlg();
            Log.e(TAG, "分享失败 %s: %s", platform, t);
            Utilities.showShortToast(mContext, "分享失败");
            if (mListener != null) {
                mListener.onError();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            dismissShareLoadingDlg();
            Utilities.showShortToast(mContext, "分享取消");
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    };

    /**
     * Each call wraps its own callback, and all three outcomes call onComplete, so the caller can
     * continue after posting whether or not the share worked. callback must not be null, because
     * it is called directly.
     */
    private UMShareListener completeListener(final UmThirdPartyCallback callback) {
        return new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                callback.onComplete();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Log.e(TAG, "同步分享失败 %s: %s", platform, t);
                callback.onComplete();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callback.onComplete();
            }
        };
    }
}
