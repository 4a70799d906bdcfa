/*
 * Wraps UMShareAPI for one Context to check, start and delete a platform authorization, and passes
 * activity results on to the SDK. Each asynchronous SDK outcome shows a toast and calls the
 * matching UmThirdPartyCallback method. JudgeAuthor combines the check with DirectAuthor. It also
 * provides share helpers: an installed-package check, text truncation, a URL pattern test, and
 * default share image and link resources chosen by Util.isKindergarten. The authorization calls
 * cast mContext to Activity, so the helper must be built from an Activity for them to work.
 */
package com.brilemex.child.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.umeng.analytics.social.UMSocialService;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdPartyHelper {
    public Context mContext;
    public UMSocialService mController;
    /**
     * Shortcuts to SHARE_MEDIA constants that callers pass back into the methods below.
     */
    public SHARE_MEDIA weixin = SHARE_MEDIA.WEIXIN;
    public SHARE_MEDIA circle = SHARE_MEDIA.WEIXIN_CIRCLE;
    public SHARE_MEDIA sina = SHARE_MEDIA.SINA;
    public SHARE_MEDIA qzone = SHARE_MEDIA.QZONE;
    public SHARE_MEDIA tencent = SHARE_MEDIA.TENCENT;
    public SHARE_MEDIA qq = SHARE_MEDIA.QQ;

    private static final String TAG = "childedu.ThirdPartyHelper";
    public ThirdPartyHelper(Context context) {
        mContext = context;
    }
    
    public void WeiXinSet(){
        if (Util.isKindergarten(ApplicationHolder.getInstance().getContext())){
            Log.i(TAG,"WeiXinSet isKindergarten");
        }
    }

    public void SinaSet(){

    }
    /**
     * 判断是否授权.
     * 
     * @param share_media
     *            媒介.
     * @return 是否验证.
     */
    public boolean isAuthor(SHARE_MEDIA share_media) {
        // A non-Activity context reports "not authorized" without asking the SDK, so JudgeAuthor
        // goes on to DirectAuthor. That method's cast then throws ClassCastException for such a
        // context.
        if (!(mContext instanceof Activity))
            return false;
        else {
            return UMShareAPI.get(mContext).isAuthorize((Activity)mContext, share_media);
        }
    }

    public void DirectAuthor(SHARE_MEDIA platform, final UmThirdPartyCallback callBack) {
        Log.i(TAG,"第三方类型："+platform.name());
        // doOauthVerify reports back asynchronously through the listener. Each listener method
        // forwards to callBack, so callers learn the outcome only there.
        UMShareAPI.get(mContext).doOauthVerify((Activity) mContext, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Utilities.showShortToastInBottom(mContext, "授权开始");
                Log.e(TAG,"授权开始");
                callBack.onStart();
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    Log.e(TAG,platform.toString()+"Oauth Success："  );
                    Utilities.showShortToastInBottom(mContext, mContext.getString(R.string.oath_success));
                    Log.e(TAG,mContext.getString(R.string.oath_success)+":"+platform);
                    callBack.onSuccess();
            }
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.e(TAG, t.toString());
                // On an error the callback runs before the toast, while onStart shows its toast
                // before the callback.
                callBack.onError();
                Utilities.showShortToastInBottom(mContext, "授权错误");
                Log.e(TAG,"onError" );
            }
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callBack.onCancel();
                Utilities.showShortToastInBottom(mContext, "授权取消");
            }
        });
    }

    /**
     * 取消授权
     * @param platform
     * @param callBack
     */
    public void CancleAuthor(SHARE_MEDIA platform, final UmThirdPartyCallback callBack){
        // Deleting the authorization is also asynchronous. Its four outcomes map to onStart,
        // onSuccess or onFail, onCancel and onError on callBack.
        UMShareAPI.get(mContext).deleteOauth((Activity) mContext, platform, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                mContext.getString(R.string.oath_delete_loading);
                Log.e(TAG,"取消授权开始" );
                callBack.onStart();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action,
                                   Map<String, String> data) {
                // Only the delete action counts as success; any other code goes to onFail.
                if(action == UMAuthListener.ACTION_DELETE){
                    String showText = mContext.getString(R.string.oath_delete_success);
                    Utilities.showLongToast(mContext, showText);
                    callBack.onSuccess();
                }else{
                    Log.e(TAG, "平台取消授权失败:" + action);

                    String showText = mContext.getString(R.string.oath_delete_failure);
                    Utilities.showLongToast(mContext, showText);
                    callBack.onFail();
                }
            }
            
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callBack.onCancel();
                Utilities.showShortToastInBottom(mContext, "取消授权取消");
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.e(TAG, t.toString());
                callBack.onError();
                Utilities.showShortToastInBottom(mContext, "取消授权错误");
                Log.e(TAG,"onError" );
            }

        });
    }
    
    /**
     * 判断是否需要授权
     * 
     */
    public void JudgeAuthor(SHARE_MEDIA share_media, final UmThirdPartyCallback callback) {
        // When the SDK already reports authorization, onSuccess fires at once on the calling
        // thread. Otherwise it fires later from DirectAuthor's listener, so callers must not
        // depend on the timing.
        if (!isAuthor(share_media)) {
            DirectAuthor(share_media, callback);
        }else {
            callback.onSuccess();
        }
    }

    /**
     * 处理授权登陆后返回结果.
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void SsoActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting activity must pass its onActivityResult arguments here so UMShareAPI
        // receives the result of the login screen it started.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    public boolean CheckPackage(String pack) {
        boolean bIsExists = false;
        // A null or empty name returns false without any lookup.
        if (pack != null && !"".equals(pack)) {
            try {
                // Success means the package is known. GET_UNINSTALLED_PACKAGES also counts
                // packages that were uninstalled but kept their data. NameNotFoundException is the
                // only failure handled, and it yields false.
                mContext.getPackageManager().getApplicationInfo(pack,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                bIsExists = true;
            } catch (PackageManager.NameNotFoundException e) {
                bIsExists = false;

            }
        }
        return bIsExists;
    }
    
    /**
     * Truncates at num characters and appends "...". A length equal to num is also truncated:
     * "abc" with num 3 gives "abc...", and "abcdef" gives the same. Shorter text is returned
     * unchanged. A null ShareContent throws on length().
     */
    public String WordCount(String ShareContent, int num){
        String newShareContent = ShareContent;
        int Count = ShareContent.length();
        if (Count >= num) {
            newShareContent = ShareContent.substring(0, num);
            newShareContent = newShareContent + "...";
        }
        return newShareContent;
    }
    
    public boolean isUrl(String urlString) {
        String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(urlString);
        return matcher.matches();
    }

    /**
     * Kindergarten builds get the _kid resource string and all others the default.
     */
    public static String getShareDefaultImgUrl(Context context){
        if (Util.isKindergarten(context)) {
            return context.getString(R.string.social_share_default_img_kid);
        }else{
            return context.getString(R.string.social_share_default_img);
        }
    }

    public static String getShareDownloadUrl(Context context){
        if (Util.isKindergarten(context)) {
            return context.getString(R.string.social_share_default_url_kid);
        }else{
            return context.getString(R.string.social_share_default_url);
        }
    }
}
