/*
 * Builds the credential record for a third-party login from what the UMShare SDK returns for a
 * platform, choosing which map keys to read by the platform's string name. The first constructor
 * handles "sina", "tencent" and "qq" from a single info map. The second handles "weixin", taking
 * the access token from a Bundle and the profile fields from the map. For any platform name a
 * constructor does not match, every field stays null. ThirdPartyLogin.checkFirstLogin sends the
 * finished record to RegBusiness.checkThirdParty.
 */
package com.brilemex.child.model;

import android.os.Bundle;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class ApiThirdParty {


    public String typeName; //第三方名称
    public String appKey; //sina_app\tencent_app
    public String accessToken;
    public String openid;
    public String userName;
    public String email;
    public String nickname;
    public String headimgurl;
    public String province;
    public String city;
    private static final String TAG = "childedu.ApiThirdParty";

    @Override
    public String toString() {
        // Only typeName, accessToken, appKey, userName and email are printed, so two records that
        // differ only in openid or profile fields print the same.
        return "typeName:" + typeName
                + ",accessToken:" + accessToken
                + ",appKey:" + appKey
                + ",userName:" + userName
                + ",email:" + email;
    }

    /**
     * The name comes from SHARE_MEDIA.toString() and is compared in lowercase. A key missing from
     * info makes info.get return null, and the following toString() then throws
     * NullPointerException.
     */
    public ApiThirdParty(SHARE_MEDIA platform, Map<String, Object> info) {
        String plf = platform.toString();
        if (plf.equals("sina")) {
            this.accessToken = info.get("access_token").toString();
            this.appKey = "YOUR_SINA_APP_KEY";
            // For "sina" the id is read from "uid", while "tencent" and "qq" read it from
            // "openid".
            this.openid = info.get("uid").toString();
            this.typeName = "sina";
        } else if (plf.equals("tencent")) {
            this.accessToken = info.get("access_token").toString();
            this.appKey = "YOUR_TENCENT_APP_KEY";
            this.openid = info.get("openid").toString();
            this.typeName = "tencent";
        } else if (plf.equals("qq")) {
            this.accessToken = info.get("access_token").toString();
            this.appKey = "YOUR_QQ_APP_KEY";
            this.openid = info.get("openid").toString();
            this.typeName = "qq";
        } else if (plf.equals("weixin")) {
        }

    }

    /**
     * Only "weixin" fills fields here: the token is read from the Bundle and the profile fields
     * from info. For any other platform the record stays empty.
     */
    public ApiThirdParty(SHARE_MEDIA platform, Bundle value, Map<String, Object> info) {
        String plf = platform.toString();
        if (plf.equals("weixin")) {
            this.accessToken = value.getString("access_token").toString();
            Log.e(TAG,"微信信息:"+info);
            // The app id depends on Util.isKindergarten for the application-wide context, not for
            // any context passed in.
            if (Util.isKindergarten(ApplicationHolder.getInstance().getContext())){
                this.appKey = "YOUR_WEIXIN_KID_APP_ID";
            }else{
                this.appKey = "YOUR_WEIXIN_APP_ID";
            }
            this.nickname = info.get("nickname").toString();
            this.openid = info.get("openid").toString();
            this.headimgurl = info.get("headimgurl").toString();
            this.typeName = "weixin";
            this.province = info.get("province").toString();
            this.city = info.get("city").toString();
        }

    }

    /**
     * Leaves every field null, for callers that fill the fields themselves.
     */
    public ApiThirdParty() {
    }
}
