package com.brilemex.child.wxapi;

/**
 * APP_ID here has the same value as com.brilemex.child.wxpay.Constants.APP_ID; keep the two in step.
 */
public class Constants {
	// IMPORTANT：注册App时需要用到的认证
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
