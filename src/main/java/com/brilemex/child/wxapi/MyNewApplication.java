/*
 * Application subclass that, on startup, publishes itself as a static singleton, registers with
 * ApplicationHolder and creates the push agent. Through IApplication, other code can open the
 * sign-in or registration screens, start or toggle push, and count feature operations in memory,
 * which reportToServer only writes to the log.
 */
package com.brilemex.child.wxapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.FrontiaApplication;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.IApplication;
import com.brilemex.child.activity.reg.RegInfoActivity;
import com.brilemex.child.activity.reg.SignActivity;
import com.brilemex.child.helper.UmengPushUtil;
import com.brilemex.child.sdk.Log;

import java.util.HashMap;
import java.util.Map;

public class MyNewApplication extends FrontiaApplication implements IApplication {

	private static final String TAG = "childedu.MyNewApplication";
	/**
	 * Stays null until onCreate runs, so getInstance returns null before then.
	 */
	public static MyNewApplication instance;
	/** 功能操作次数（functionType_op_type -> 次数）；没有上报接口，只记在内存并写日志 */
	private final Map<String, Integer> mReportMap = new HashMap<String, Integer>();

	public static MyNewApplication getInstance(){
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ApplicationHolder.getInstance().initApplicationHolder(this);
		UmengPushUtil.createPushAgentInstance(this);
	}

	@Override
	public Application getApplication() {
		return this;
	}

	@Override
	public void goToSignActivity(Context context, Intent intent) {
		// setClass replaces any target already set on the caller's intent but keeps its extras.
		intent.setClass(context, SignActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void goToCompleteRegInfo(Context context, Intent intent) {
		intent.setClass(context, RegInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	public String getAppPackageName() {
		return getPackageName();
	}

	@Override
	public void startUmengPushService(Context context) {
		UmengPushUtil.startUmengPushService(context);
	}

	@Override
	public void enablePushAgent(boolean enabled) {
		UmengPushUtil.enablePushAgent(enabled);
	}

	@Override
	public void addOrUpdateToReportMap(int functionType, int op, int type) {
		// For example, functionType 3, op 1, type 2 gives "3_1_2"; the separators keep 12,3,4 and
		// 1,23,4 apart.
		String key = functionType + "_" + op + "_" + type;
		Integer count = mReportMap.get(key);
		// The first time a key is seen it is stored as 1, and each later call adds one.
		mReportMap.put(key, count == null ? 1 : count + 1);
	}

	@Override
	public void reportToServer(int timeCost) {
		// The counts are logged but not cleared, so they keep adding up across calls.
		Log.i(TAG, "reportToServer timeCost[%s] counts%s", timeCost, mReportMap);
	}
}
