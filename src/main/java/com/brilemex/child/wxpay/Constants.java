package com.brilemex.child.wxpay;

import com.brilemex.child.helper.ConstantCode;

public class Constants {
	//微信开放平台和商户约定的密钥
	public static final String API_KEY = "YOUR_WECHAT_PAY_API_KEY";
	/**
	 * Same value as com.brilemex.child.wxapi.Constants.APP_ID; NOTIFY_URL below is built once, when
	 * the class loads.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; 

	//商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	
	//用于接收通知消息的接口
	public static final String NOTIFY_URL = ConstantCode.SHOP_API_PREFIX_HTTP+"/mobile/";
	
}
