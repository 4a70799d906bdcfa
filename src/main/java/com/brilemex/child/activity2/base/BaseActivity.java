/*
 * Base for the activity2 screens. onCreate removes the window title, sets both context fields,
 * logs and reports the page opening under getPageName, and then calls init, where a subclass calls
 * setContentView. The overriding setContentView then fills every ViewInject field by reflection,
 * so those fields are null until init has set the layout. The class also reports resume and pause
 * through PluginUtil and keeps at most one LoadingDialog, which onDestroy dismisses.
 */
package com.brilemex.child.activity2.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.ui.LoadingDialog;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

/**
 * Base of the activity2 screens: a screen sets its layout in init, and the fields it marks with
 * ViewInject are filled with their views right after setContentView.
 */
public abstract class BaseActivity extends FragmentActivity {
	private static final String TAG = "childedu.activity2.BaseActivity";

	protected Context mContext;
	/** The same as mContext; the address, order and training screens read it under this name. */
	protected Activity context;
	private LoadingDialog mLoadingDlg;

	/**
	 * Name of the screen for the usage statistics.
	 */
	protected abstract String getPageName();

	/**
	 * Sets the layout and the views up; called from onCreate.
	 */
	protected abstract void init(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before init and so before any setContentView, because a window feature must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		context = this;
		Log.i(TAG, "onCreate %s", getPageName());
		// getPageName runs before init, so it must not depend on anything init sets up.
		PluginUtil.mobclickAgentEvent(this, "打开页面" + getPageName());
		init(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only this resource-id overload injects views; content set through another setContentView
		// overload gets no injected fields.
		injectViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginUtil.MobclickAgentOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginUtil.MobclickAgentOnPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy, so the dialog does not outlive its window.
		dismissLoadingDialog();
		super.onDestroy();
	}

	public void goBack(View view) {
		finish();
	}

	protected void showLoadingDialog() {
		showLoadingDialog(null);
	}

	protected void showLoadingDialog(String message) {
		// Skipped while finishing; mLoadingDlg then keeps whatever dialog it held before.
		if (isFinishing()) {
			return;
		}
		// A dialog already on screen is replaced, so at most one shows and mLoadingDlg refers to
		// it.
		if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
			mLoadingDlg.dismiss();
		}
		mLoadingDlg = new LoadingDialog(this);
		mLoadingDlg.setCanceledOnTouchOutside(false);
		mLoadingDlg.setMessage(message);
		mLoadingDlg.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
			mLoadingDlg.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next show always builds a new one.
		mLoadingDlg = null;
	}

	/**
	 * Fills the ViewInject fields of the screen's classes with the views of their ids.
	 */
	private void injectViews() {
		// Walks from the concrete class up to, but not including, this class, so ViewInject fields
		// declared in intermediate base classes are filled too. setAccessible lets private fields
		// be set.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					try {
						field.setAccessible(true);
						// findViewById returns null for an id that is not in the layout, so such a
						// field is set to null.
						field.set(this, findViewById(inject.id()));
					} catch (IllegalAccessException e) {
						Log.e(TAG, "inject %s failed: %s", field.getName(), e.getMessage());
					}
				}
			}
		}
	}
}
