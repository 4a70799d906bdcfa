/*
 * Registers Constants.APP_ID with the WeChat SDK each time this receiver gets a broadcast,
 * building a new IWXAPI on every call.
 */
package com.brilemex.child.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
		
		api.registerApp(Constants.APP_ID);
	}
}
