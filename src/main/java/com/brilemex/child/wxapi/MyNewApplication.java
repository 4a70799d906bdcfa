package com.brilemex.child.wxapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.FrontiaApplication;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.IApplication;
import com.brilemex.child.activity.reg.RegInfoActivity;
import com.brilemex.child.activity.reg.SignActivity;

public class MyNewApplication extends FrontiaApplication implements IApplication {

	public static MyNewApplication instance;

	public static MyNewApplication getInstance(){
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers this application with the shared holder only after the base class has finished
		// its own setup.
		ApplicationHolder.getInstance().initApplicationHolder(this);
	}

	@Override
	public Application getApplication() {
		return this;
	}

	@Override
	public void goToSignActivity(Context context, Intent intent) {
		// Overwrites the target component but keeps the caller's extras and flags; the passed
		// intent is changed in place.
		intent.setClass(context, SignActivity.class);
		// A non-activity context needs FLAG_ACTIVITY_NEW_TASK on the intent, or the start throws.
		context.startActivity(intent);
	}

	@Override
	public void goToCompleteRegInfo(Context context, Intent intent) {
		intent.setClass(context, RegInfoActivity.class);
		context.startActivity(intent);
	}
}
