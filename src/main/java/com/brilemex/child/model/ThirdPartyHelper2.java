/*
 * Wraps one UMSocialService for signing in through social platforms. Each *Set method registers a
 * platform's SSO handler on the shared controller config. DirectAuthor and JudgeAuthor start OAuth
 * and report the outcome to a UmThirdPartyCallback, and CancleAuthor removes a stored
 * authorization. SsoActivityResult passes an activity result to the handler registered for that
 * request code, which exists only if the matching setter ran earlier on this controller. QzoneSet,
 * QQSet and DirectAuthor's callers depend on mContext; the QQ setters cast it to Activity. Small
 * helpers check installed packages, truncate share text and match URLs.
 */
package com.brilemex.child.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilemex.child.R;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdPartyHelper2 {
    private static final String TAG = "childedu.ThirdPartyHelper2";
    public Context mContext;
    /**
     * Every method goes through this controller, so handlers registered by the setters are the
     * ones used by authorization and result routing.
     */
    public UMSocialService mController;


    /**
     * Public aliases of the SHARE_MEDIA constants so callers can pass, for example, helper.weixin
     * to the authorization methods.
     */
    public SHARE_MEDIA weixin = SHARE_MEDIA.WEIXIN;
    public SHARE_MEDIA circle = SHARE_MEDIA.WEIXIN_CIRCLE;
    public SHARE_MEDIA sina = SHARE_MEDIA.SINA;
    public SHARE_MEDIA qzone = SHARE_MEDIA.QZONE;
    public SHARE_MEDIA tencent = SHARE_MEDIA.TENCENT;
    public SHARE_MEDIA qq = SHARE_MEDIA.QQ;

    public ThirdPartyHelper2(Context context) {
        this.mContext = context;
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    }

    public void WeiXinSet() {

        String appID = "YOUR_WEIXIN_APP_ID";
        UMWXHandler wxHandler = new UMWXHandler(mContext, appID);
        mController.getConfig().setSsoHandler(wxHandler);

    }

    public void WeiXinCircleSet() {
        String appID = "YOUR_WEIXIN_APP_ID";
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext,appID);
        // Marks this WeChat handler for the circle target rather than chat; otherwise it is set up
        // like WeiXinSet.
        wxCircleHandler.setToCircle(true);
        mController.getConfig().setSsoHandler(wxCircleHandler);

    }

    public void SinaSet() {
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    public void QzoneSet() {

        // The cast requires mContext to be an Activity; otherwise this throws ClassCastException.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        mController.getConfig().setSsoHandler(qZoneSsoHandler);

    }

    public void TencentSet() {
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
    }

    public void QQSet() {
        mController.getConfig().setSsoHandler(new UMQQSsoHandler((Activity)mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"));
    }

    public boolean isAuthor(SHARE_MEDIA Mode) {
        // Asks OauthHelper whether mContext already holds an authorization for the platform; no
        // network call is made here.
        return OauthHelper.isAuthenticated(mContext, Mode);
    }

    public void DirectAuthor(final SHARE_MEDIA Mode, final UmThirdPartyCallback callBack) {
        mController.doOauthVerify(mContext, Mode, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Utilities.showShortToastInBottom(mContext, "授权开始");
                Log.e(TAG, "授权开始");
                callBack.onStart();
            }
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {

                Log.e(TAG, e.toString());
                callBack.onError();
                Utilities.showShortToastInBottom(mContext, "授权错误");
                Log.e(TAG, "onError");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // A completion counts as success only with a non-null bundle holding a non-empty
                // "uid"; anything else goes to onFail.
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {

                    Log.e(TAG, platform.toString()+"Oauth Success");
                    Log.e(TAG, platform.toString() + "Oauth Success：" + value);
                    Utilities.showShortToastInBottom(mContext, mContext.getString(R.string.oath_success));
                    Log.e(TAG, mContext.getString(R.string.oath_success) + ":" + platform);

                    // Only the platform whose string form is "weixin" gets the result bundle
                    // through onWeiXinSuccess; every other platform gets onSuccess with no data.
                    if (platform.toString().equals("weixin")) {
                        callBack.onWeiXinSuccess(value);
                    } else {
                        callBack.onSuccess();
                    }
                } else {
                    Log.e(TAG, platform.toString()+"Oauth Fail");
                    Utilities.showShortToastInBottom(mContext, mContext.getString(R.string.oath_failure));
                    callBack.onFail();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                callBack.onCancel();
                Utilities.showShortToastInBottom(mContext, "授权取消");
            }
        });
    }

    public void CancleAuthor(SHARE_MEDIA Mode, final UmThirdPartyCallback callBack)
    {
        mController.deleteOauth(mContext, Mode, new SocializeListeners.SocializeClientListener() {

            @Override
            public void onStart() {
                Utilities.showLongToast(mContext, mContext.getString(R.string.oath_delete_loading));
                callBack.onStart();
            }

            @Override
            public void onComplete(int status, SocializeEntity entity) {
                // Only status 200 is treated as a removed authorization; any other code is logged
                // and reported through onFail.
                if (status == 200) {
                    Utilities.showLongToast(mContext, mContext.getString(R.string.oath_delete_success));

                    callBack.onSuccess();
                } else {
                    Log.e(TAG, "平台取消授权失败:" + status);
                    Utilities.showLongToast(mContext, mContext.getString(R.string.oath_delete_failure));

                    callBack.onFail();
                }

            }
        });
    }


    /**
     * When the platform is already authorized, onSuccess runs at once without onStart, and WeChat
     * then gets onSuccess rather than onWeiXinSuccess, so no bundle is delivered.
     */
    public void JudgeAuthor(SHARE_MEDIA mode,UmThirdPartyCallback callBack)
    {
        if(!isAuthor(mode))
        {
            DirectAuthor(mode,callBack);
        }
        else
        {
            callBack.onSuccess();
        }
    }

    public void SsoActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handlers are looked up by request code; a null result means no registered handler owns
        // this code and the result is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    public boolean CheckPackage(String packageName) {

        boolean isexist = false;


        // A null or empty name returns false without asking the PackageManager.
        if(packageName != null && !"".equals(packageName)) {
            try {
                // With GET_UNINSTALLED_PACKAGES this also finds apps that were uninstalled but
                // kept their data, which then count as present.
                this.mContext.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                isexist = true;
            } catch (PackageManager.NameNotFoundException e) {
                isexist = false;
           }

        }


        return isexist;
    }

    /*
     * Cuts the share content to count characters and appends "..."
     * when it is at least that long.
     */
    public String WordCount(String ShareContent, int count) {
        String newShareContept = ShareContent;
        int Count = newShareContept.length();
        // The test is inclusive: "hello" with count 5 becomes "hello...", while "hell" stays as
        // is; a null text or negative count throws.
        if (Count >= count) {
            newShareContept = newShareContept.substring(0, count);
            newShareContept += "...";
        }
        return newShareContept;
    }

    public boolean isUrl(String urlString) {


        String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(urlString);
        return matcher.matches();
    }


}
