/*
 * Base for the app's screens. It logs lifecycle steps, reports page opens and resume/pause to
 * analytics through PluginUtil, forces portrait unless allowRotation is set, and offers loading
 * dialogs whose cancel aborts this activity's HTTP requests. When onStop finds another package's
 * task on top, a thread waits twenty minutes and, unless onRestart cleared the flag meanwhile,
 * posts to a Handler that opens the home screen and kills the process. A receiver for
 * "show_linshiRegBroadcastReceiver" is registered in every onResume and unregistered in onPause.
 */
package com.brilemex.child.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.LinshiRegBroadcastReceiver;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.sdk.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 存放公共的函数,所有其他activity应继承于此类
 * 
 */
public class BaseActivity extends FragmentActivity {

	private static final String TAG = "childedu.BaseActivity";

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ProgressDialog loadingProgress;
	protected boolean allowRotation;
	private LinshiRegBroadcastReceiver linshiRegBroadcastReceiver;
	/**
	 * Set to true by the background timer thread and cleared by onRestart. The timer reads it
	 * after sleeping to decide whether to kill the app.
	 */
	private Boolean CLOSE_OR_NOT_INBACKGROUND = false;

	public boolean isAppBackToFront = false;
	private static final int CLOSE_APP_IN_BACKGROUND_CANCLE = 0;
	private static final int CLOSE_APP_IN_BACKGROUND_OK = 1;
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms.
	 */
	private static final int CLOSE_APP_IN_BACKGROUND_TIME = 20 * 60 * 1000; // 退到后台，20分钟不操作杀进程

	public void goBack(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("childedu." + getClass().getSimpleName(), "onCreate");
		PluginUtil.mobclickAgentEvent(this, "打开页面" + this.getLocalClassName());

		ApplicationHolder.getInstance().getIApp().startUmengPushService(this);

		// Must come before any setContentView, which holds as long as subclasses set content after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A subclass that sets this to true after super.onCreate keeps its own orientation,
		// because onResume checks it.
		allowRotation = false;
	}

	@Override
	protected void onStop() {
		Log.i("childedu." + getClass().getSimpleName(), "onStop");
		// Starts a timer only when another package's activity is now on top. Each such stop starts
		// its own thread.
		if (isApplicationBroughtToBackground()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					CLOSE_OR_NOT_INBACKGROUND = true;
					try {
						Thread.sleep(CLOSE_APP_IN_BACKGROUND_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// If the user returns after 5 minutes, onRestart clears the flag, so the timer
					// wakes at 20 minutes and sends the cancel code instead.
					int result = (CLOSE_OR_NOT_INBACKGROUND == true) ? CLOSE_APP_IN_BACKGROUND_OK
							: CLOSE_APP_IN_BACKGROUND_CANCLE;
					// The Handler was created with the activity, so the kill runs on the main
					// thread.
					sendMessage(result);
				}
			}).start();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("childedu." + getClass().getSimpleName(), "onRestart");
		CLOSE_OR_NOT_INBACKGROUND = false;
	}

	/**
	 * Builds a new receiver on each call; onPause unregisters only the one most recently stored.
	 */
	public void initLinShiReg() {
		linshiRegBroadcastReceiver = new LinshiRegBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("show_linshiRegBroadcastReceiver");
		registerReceiver(linshiRegBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		Log.i("childedu." + getClass().getSimpleName(), "onResume");
		if (!this.allowRotation) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		super.onResume();
		// Registered after super.onResume and paired with the unregister in onPause.
		initLinShiReg();
		PluginUtil.MobclickAgentOnResume(this);
 
	}

	@Override
	protected void onPause() {
		Log.i("childedu." + getClass().getSimpleName(), "onPause");
		if (linshiRegBroadcastReceiver != null)
			unregisterReceiver(linshiRegBroadcastReceiver);
		PluginUtil.MobclickAgentOnPause(this);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("childedu." + getClass().getSimpleName(), "onDestroy");
	}

	private boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the top task. It sets isAppBackToFront when that task belongs to another
		// package, and nothing in this class resets it.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				isAppBackToFront = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * 取消 由该Activity发起的http request
	 */
	public void cancelRequests() {
		Log.i(TAG, "cancelRequests");
		AsyncHttpClientUsage.cancelRequests(this, true);
	}

	/**
	 * 可取消的正在加载框
	 */
	public void showCancelableLoadingProgress() {
		Log.i(TAG, "showCancelableLoadingProgress");
		// The dialog is built once and reused. Later calls only reset the message and the cancel
		// listener.
		if (loadingProgress == null) {
			loadingProgress = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
			loadingProgress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingProgress.setCanceledOnTouchOutside(false);
		loadingProgress.setMessage(getApplicationContext().getString(R.string.loading));
		loadingProgress.show();
		loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelRequests();
			}
		});
	}

	/**
	 * 可取消的正在加载框
	 */
	public void showCancelableLoadingProgress(String msg) {

		// Shows nothing while finishing or when msg is null or empty.
		if (isFinishing() || Util.isNullOrNil(msg)) {
			return;
		}

		// Dismisses a dialog that is already showing so it can be shown again with the new
		// message.
		if (loadingProgress != null && loadingProgress.isShowing()) {
			loadingProgress.dismiss();
		}
		Log.i(TAG, "showCancelableLoadingProgress");
		if (loadingProgress == null) {
			loadingProgress = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
			loadingProgress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		loadingProgress.setCanceledOnTouchOutside(false);
		loadingProgress.setMessage(msg);
		loadingProgress.show();
		loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelRequests();
			}
		});
	}

	public void showLoadingProgress() {
		// Builds a new dialog on each call with no cancel listener, so it never cancels requests.
		loadingProgress = ProgressDialog.show(this, null, getString(R.string.loading));
	}

	public void dismissLoadingProgress() {
		// Skipped while finishing. Errors thrown by dismiss are printed and swallowed.
		if (!isFinishing() && loadingProgress != null && loadingProgress.isShowing()) {
			try {
				loadingProgress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Opens the home screen before killing this process, so the user lands on the
			// launcher.
			case CLOSE_APP_IN_BACKGROUND_OK:
				Log.i(TAG, "kill app");

				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);

				Process.killProcess(Process.myPid());
				break;
			case CLOSE_APP_IN_BACKGROUND_CANCLE:
				Log.i(TAG, "cancel kill app");
				break;
			}
		};
	};

	/**
	 * Called from the timer thread; the Handler moves the code onto the main thread.
	 */
	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

}
