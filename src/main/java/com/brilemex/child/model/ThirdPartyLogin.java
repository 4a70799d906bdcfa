/*
 * Adds the third-party login flow on top of ThirdPartyHelper. loginComplete first authorizes
 * through DirectAuthor and, when that succeeds, moves on to getThirdPartyInfo for the same
 * platform and caller callback. checkFirstLogin sends the ApiThirdParty record to
 * RegBusiness.checkThirdParty and turns the response into a single caller outcome: goHomePage for
 * a known account, firstLogin for a new one, or onError. RegBusiness is created once per instance
 * from the same context used for the toasts.
 */
package com.brilemex.child.model;

import android.content.Context;
import android.os.Bundle;

import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class ThirdPartyLogin extends ThirdPartyHelper {

    private RegBusiness regBusiness;

    private static final String TAG = "childedu.ThirdPartyLogin";

    public ThirdPartyLogin(Context context) {
        super(context);
        // mContext is already set by the super constructor, so RegBusiness shares the helper's
        // context.
        regBusiness = new RegBusiness(mContext);
    }

    public void getThirdPartyInfo(final SHARE_MEDIA platform, final UmThirdPartyCallback callback){
    }
    
    public void getWeiXinThirdPartyInfo(final SHARE_MEDIA platform, final Bundle value, final UmThirdPartyCallback callback){
    }
    
    /**
     * Outcomes: success saves the account and goes home. A network or server error runs the
     * default handling, then onError. An API failure with no message means first login. An API
     * failure with a message is logged, then onError.
     */
    public void checkFirstLogin(final ApiThirdParty apiThirdParty, final UmThirdPartyCallback callback){
        // The guard keeps the log line from throwing when no record is given, though the record is
        // still passed on to checkThirdParty.
        Log.e(TAG,"检测是否第一次登录:"+ (apiThirdParty != null ? apiThirdParty.typeName : null));
        regBusiness.checkThirdParty(apiThirdParty, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                // The account is saved before goHomePage, so it is already stored when the
                // callback runs.
                Utilities.saveAccountInfo(mContext, json);
                // 统一跳转到首页
                callback.goHomePage();
            } 
            
            public void onNetworkError(android.content.Context context){
                super.onNetworkError(context);
                callback.onError();
            };
            public void onServerError(android.content.Context context,
                    final org.json.JSONObject jsonObject ) {
                super.onServerError(context, jsonObject);
                callback.onError();
            };
            @Override
            public void onApiFailure(Context context){
                // The same apiThirdParty goes back to the caller, so the first-login step can
                // reuse the token, openid and profile fields without a second authorization.
                callback.firstLogin(apiThirdParty);
                Log.e("childedu.DataResponseCallBack", "code=0 ,msg = null，第一次登录");
            }
            @Override
            public void onApiFailure(Context context, String msg){
                Log.e("childedu.DataResponseCallBack","msg:" + msg);
                callback.onError();
            }
            
        });
    }

    public void loginComplete(final SHARE_MEDIA platform, final UmThirdPartyCallback callback){
        Log.e(TAG,"第三方登录:loginComplete" );
        // Only onSuccess and onWeiXinSuccess are overridden in this wrapper. The start, error and
        // cancel outcomes from DirectAuthor therefore never reach the caller's callback.
        DirectAuthor(platform, new UmThirdPartyCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG,"第三方登录:读取用户资料" );
                getThirdPartyInfo(platform, callback);
            }

            @Override
            public void onWeiXinSuccess(Bundle value) {
                Log.e(TAG,"微信第三方登录:读取用户资料："+value);
                getWeiXinThirdPartyInfo(platform, value, callback);
            }
        });
    }
    
    
}
