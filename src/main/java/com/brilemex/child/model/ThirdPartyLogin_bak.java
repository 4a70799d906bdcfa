/*
 * Turns a social-platform login into an app account: loginComplete runs the inherited DirectAuthor
 * step, then reads the user's profile through mController, wraps it in an ApiThirdParty and asks
 * RegBusiness whether that identity already has an account. Every outcome reaches the caller's
 * UmThirdPartyCallback. The WeChat path differs only in carrying the authorization Bundle into
 * ApiThirdParty.
 */
package com.brilemex.child.model;

import android.content.Context;
import android.os.Bundle;

import com.brilemex.child.R;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyLogin_bak extends ThirdPartyHelper {

	private static final String TAG = "childedu.ThirdPartyLogin";
	// 业务
	private RegBusiness regBusiness;
	public ThirdPartyLogin_bak(Context context) {
		super(context);
		regBusiness = new RegBusiness(mContext);
	}
	/**
	 *  获取第三方用户信息
	 * @param platform
	 */
	public void getThirdPartyInfo(final SHARE_MEDIA platform,final UmThirdPartyCallback callback){
		mController.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
				Log.e(TAG,"————————————————获取第三方授权："+platform);
				callback.onStart(); 
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				Log.e(TAG,"status:"+status+",info ==null????=================>"+(info==null));
				   // Only status 200 with a non-null map counts as a profile; anything else shows
				   // the error toast and ends in onFail.
				   if(status == 200&&info != null) {
					   Log.e(TAG, "info："+info);
					   ApiThirdParty mApiThirdParty = new ApiThirdParty(platform,info);
					   //检测是否是第一次登陆
					   checkFirstLogin(mApiThirdParty,callback);
					   // onSuccess fires as soon as checkFirstLogin returns, so it reports that
					   // the profile was read; the account outcome comes later through goHomePage,
					   // firstLogin or onError.
					   callback.onSuccess();
				   } else{
					   Utilities.showShortToast(mContext, mContext.getString(R.string.thirdparty_getinfo_error));
					   callback.onFail();
				   }
				
			}
		});
	}
	/**
	 *  获取第三方用户信息
	 * @param platform
	 */
	public void getWeiXinThirdPartyInfo(final SHARE_MEDIA platform,final Bundle value,final UmThirdPartyCallback callback){
		mController.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
				Log.e(TAG,"————————————————获取第三方授权："+platform);
				callback.onStart();
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				Log.e(TAG,"status:"+status+",info ==null????=================>"+(info==null));
				   if(status == 200&&info != null) {
					   Log.e(TAG, "info："+info);
					   // Same as getThirdPartyInfo, except that the authorization Bundle goes into
					   // ApiThirdParty together with the profile map.
					   ApiThirdParty mApiThirdParty = new ApiThirdParty(platform,value,info);
					   //检测是否是第一次登陆
					   checkFirstLogin(mApiThirdParty,callback);
					   callback.onSuccess();
				   } else{
					   Utilities.showShortToast(mContext, mContext.getString(R.string.thirdparty_getinfo_error));
					   callback.onFail();
				   }
				
			}
		});
	}
	/**
	 *  检测是否是第一次登陆
	 * @param mApiThirdParty
	 */
	public void checkFirstLogin(final ApiThirdParty mApiThirdParty,final UmThirdPartyCallback callback){
		Log.e(TAG, "检测是否第一次登录:"+mApiThirdParty);
		// A success reply is saved as account data before goHomePage; an API failure with no
		// message means the identity is unknown, and the same ApiThirdParty is handed back through
		// firstLogin.
		regBusiness.checkThirdParty(mApiThirdParty, new DataResponseCallBack() {
			
			@Override
			public void onSuccess(JSONObject jObjResponse) {
				// 保存账号信息
				Utilities.saveAccountInfo(mContext, jObjResponse);
				// 进入主页
				callback.goHomePage();
			}
			@Override
			public void onNetworkError(Context context) {
					// Network and server errors keep the base class handling, then report onError.
					super.onNetworkError(context);
					callback.onError();
			}
			
			@Override
			public void onServerError(Context context, JSONObject jObjResponse){
				super.onServerError(context, jObjResponse);
				callback.onError();
			}
			@Override
			public void onApiFailure(Context context) {
				// 不存在，第一次登录
				callback.firstLogin(mApiThirdParty);
				Log.e("DataResponseCallBack", "code=0 ,msg = null，第一次登录");
			}
			@Override
			public void onApiFailure(Context context, String msg) {
				// A failure carrying a message is only logged and reported as onError, skipping
				// the base class handling.
				Log.e("DataResponseCallBack", "msg:"+msg);
				callback.onError();
			}
		});
	}
	/**
	 * 第三方登录
	 * 获取三方平台信息
	 */
	public void loginComplete(final SHARE_MEDIA platform,final UmThirdPartyCallback callback ){
		Log.e(TAG, "第三方登录:loginComplete");
		// Which success method the authorization callback receives picks the fetch: onSuccess
		// reads the profile, onWeiXinSuccess reads it with the Bundle, and the caller's callback
		// is passed on to those steps.
		DirectAuthor(platform,new UmThirdPartyCallback() {
			@Override
			public void onSuccess() {
				Log.e(TAG, "第三方登录:读取用户资料");
				getThirdPartyInfo(platform,callback);
			}
			@Override
			public void onWeiXinSuccess(Bundle value){
				Log.e(TAG, "微信第三方登录:读取用户资料："+value);
				getWeiXinThirdPartyInfo(platform,value,callback);
			}
		});
	}
}
