package com.brilemex.child.model;

import android.os.Bundle;

/**
 * 第三方授权、登录和分享的回调。各方法默认什么都不做，调用方只覆写关心的结果。
 */
public abstract class UmThirdPartyCallback {

    /** 授权开始 */
    public void onStart() {
    }

    /** 授权成功 */
    public void onSuccess() {
    }

    /** 微信授权成功，value 为授权返回的数据 */
    public void onWeiXinSuccess(Bundle value) {
    }

    /** 授权或读取资料失败 */
    public void onFail() {
    }

    /** 授权出错，或检测账号时网络、服务器出错 */
    public void onError() {
    }

    /** 授权取消 */
    public void onCancel() {
    }

    /** 分享结束（无论成功与否） */
    public void onComplete() {
    }

    /** 第三方账号已绑定，进入首页 */
    public void goHomePage() {
    }

    /** 第一次用第三方账号登录 */
    public void firstLogin(ApiThirdParty apiThirdParty) {
    }
}
