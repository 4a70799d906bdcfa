/*
 * Base screen for the app's activities: it builds a shared shell layout with a header bar (title,
 * left and right buttons, right image) and inflates each subclass's body layout into its main
 * container. Lifecycle callbacks log, report analytics, keep a broadcast receiver registered only
 * while resumed and force sensor portrait. When a stop leaves another package's task on top, a
 * worker thread waits twenty minutes and posts a message to the main-thread handler, which kills
 * the process unless the user came back through onRestart or a later stop started a newer timer.
 * Loading-dialog helpers replace any showing dialog with a new one.
 */
package com.brilemex.child.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.dao.MyDatabaseHelper;
import com.brilemex.child.helper.LinshiRegBroadcastReceiver;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.util.List;

public abstract class NewBaseActivity extends FragmentActivity {
	private static final String TAG = "childedu.NewBaseActivity";
	/**
	 * Image loader singleton, public so subclasses can load images through it.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	private LoadingDialog mLoadingDlg;
	private LinearLayout mMainContainer;

	private TextView mHeaderTitleTv;
	private Button mHeaderLeftBtn;
	private Button mHeaderRightBtn;
	private ImageView mHeaderRightIv;
	private RelativeLayout mHeaderRL;

	// 应用在后台停留超过20分钟后结束进程
	private static final int CLOSE_APP_IN_BACKGROUND_TIME = 20 * 60 * 1000;
	private static final int CLOSE_APP_IN_BACKGROUND_OK = 1;
	private static final int CLOSE_APP_IN_BACKGROUND_CANCLE = 0;
	/**
	 * Written by each timer thread when it starts, cleared by onRestart on the main thread, and
	 * read by the timer after its sleep.
	 */
	private Boolean CLOSE_OR_NOT_INBACKGROUND = false;
	/**
	 * Bumped on every background stop; each timer keeps the value it saw. Example: stop (1),
	 * restart, stop (2); timer 1 wakes, sees 2 not 1, and cancels.
	 */
	private volatile int mBackgroundGeneration = 0;

	/**
	 * Set to true by isApplicationBroughtToBackground when another package is on top; nothing in
	 * this class resets it.
	 */
	public boolean mIsAppBackToFront = false;

	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread and timer results are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_APP_IN_BACKGROUND_OK:
				Log.i(TAG, "kill app");
				{
					// Brings up the home screen before the process is killed, so the user is left
					// on the launcher.
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			case CLOSE_APP_IN_BACKGROUND_CANCLE:
				Log.i(TAG, "cancel kill app");
				break;
			}
		}
	};

	/**
	 * Layout resource for the body; returning 0 leaves the container empty. Called from onCreate,
	 * before a subclass's own code after super.onCreate has run.
	 */
	protected abstract int getContainerLayout();

	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w("childedu." + getClass().getSimpleName(), "onCreate");
		PluginUtil.mobclickAgentEvent(this, "打开页面" + getLocalClassName());
		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);

		// 推送注册
		ApplicationHolder.getInstance().getIApp().startUmengPushService(this);

		mMainContainer = (LinearLayout) findViewById(R.id.activity_main_part);

		mHeaderTitleTv = (TextView) findViewById(R.id.header_common_title);
		mHeaderLeftBtn = (Button) findViewById(R.id.header_common_back);
		mHeaderRightBtn = (Button) findViewById(R.id.header_common_right_btn);
		mHeaderRightIv = (ImageView) findViewById(R.id.header_common_right_iv);
		mHeaderRL = (RelativeLayout) findViewById(R.id.header_common);
		// Default back behaviour; setLeftBtnOnclickListener and setHeaderLeftButton replace this
		// listener.
		mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setContainerLayout();
	}

	private void setContainerLayout() {
		// Clearing first keeps repeated calls from stacking bodies; inflating without attaching
		// still applies the container's layout params.
		mMainContainer.removeAllViews();

		if (getContainerLayout() != 0) {
			View v = getLayoutInflater().inflate(getContainerLayout(),
					mMainContainer, false);
			mMainContainer.addView(v);
		}
	}

	public void setLeftBtnOnclickListener(View.OnClickListener onclick) {
		mHeaderLeftBtn.setOnClickListener(onclick);
	}

	@Override
	protected void onStop() {
		Log.w("childedu." + getClass().getSimpleName(), "onStop");
		// Checked before super.onStop, while the other task is already on top.
		if (isApplicationBroughtToBackground()) {
			// Pre-increment, so the first background stop uses generation 1 and the field then
			// matches it.
			final int generation = ++mBackgroundGeneration;
			new Thread(new Runnable() {
				@SuppressWarnings("static-access")
				@Override
				public void run() {
					CLOSE_OR_NOT_INBACKGROUND = true;
					try {
						// sleep is static, hence the suppressed warning; an interrupt only ends
						// the wait early, and the check below still decides.
						Thread.currentThread().sleep(CLOSE_APP_IN_BACKGROUND_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int flag;
					// Checked only after the full delay. If the flag is still set, the user never
					// came back through onRestart. Only the timer from the latest stop may act.
					if (CLOSE_OR_NOT_INBACKGROUND && generation == mBackgroundGeneration) {
						flag = CLOSE_APP_IN_BACKGROUND_OK;
					} else {
						flag = CLOSE_APP_IN_BACKGROUND_CANCLE;
					}
					// Posts to the main-thread handler, which either kills the process or only
					// logs.
					sendMessage(flag);
				}
			}).start();
		}

		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.w("childedu." + getClass().getSimpleName(), "onRestart");
		// Clearing the flag makes every pending timer cancel when it wakes.
		CLOSE_OR_NOT_INBACKGROUND = false;
	}

	private LinshiRegBroadcastReceiver mLinshiRegBroadcastReceiver;

	/**
	 * Makes a new receiver on each call, listening for the single action string below.
	 */
	public void initLinShiReg() {
		mLinshiRegBroadcastReceiver = new LinshiRegBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("show_linshiRegBroadcastReceiver");
		registerReceiver(mLinshiRegBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		Log.w("childedu." + getClass().getSimpleName(), "onResume");
		// Sets portrait only when it differs, avoiding a redundant orientation request on every
		// resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		super.onResume();

		// Paired with the unregister in onPause, so the receiver is live only while the screen is
		// resumed.
		initLinShiReg();

		PluginUtil.MobclickAgentOnResume(this);
	}

	@Override
	protected void onPause() {
		Log.w("childedu." + getClass().getSimpleName(), "onPause");
		if (mLinshiRegBroadcastReceiver != null) {
			unregisterReceiver(mLinshiRegBroadcastReceiver);
		}
		super.onPause();

		PluginUtil.MobclickAgentOnPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.w("childedu." + getClass().getSimpleName(), "onDestroy");
		// When the activity is finishing, this only drops the dialog reference without dismissing
		// it.
		dismissLoadingProgress();
	}

	protected void showLoadingDialog(String text, boolean cancalable,
			DialogInterface.OnCancelListener cancelListener) {

		// A finishing activity shows nothing, and any existing dialog is left as it is.
		if (!isFinishing()) {
			if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
				mLoadingDlg.dismiss();
			}

			// A fresh dialog every time; a null cancel listener means cancelling just closes it.
			mLoadingDlg = new LoadingDialog(this);
			mLoadingDlg.setCanceledOnTouchOutside(false);
			mLoadingDlg.setMessage(text);
			mLoadingDlg.setCancelable(cancalable);
			mLoadingDlg.setOnCancelListener(cancelListener);
			mLoadingDlg.show();
		}
	}

	public void dismissLoadingProgress() {
		// When finishing, the reference is dropped without calling dismiss on the dying window.
		if (isFinishing()) {
			mLoadingDlg = null;
			return;
		}
		if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
			mLoadingDlg.dismiss();
			mLoadingDlg = null;
		}
	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 * */
	private boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the topmost task; an empty list counts as foreground, and true comes only
		// when that task's top activity belongs to another package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				mIsAppBackToFront = true;
				return true;
			}
		}
		return false;
	}

	public void cancelRequests() {
		Log.i(TAG, "cancelRequests");
		AsyncHttpClientUsage.cancelRequests(this, true);
	}

	/**
	 * Cancelable dialog whose cancel aborts this context's HTTP requests through
	 * AsyncHttpClientUsage.
	 */
	public void showCancelableLoadingProgress() {
		Log.i(TAG, "showCancelableLoadingProgress");
		showLoadingDialog("", true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelRequests();
					}
				});
	}

	/**
	 * Passes false for cancelable, so back presses do not cancel it; the caller's listener is
	 * still attached.
	 */
	public void showCanCancelLoadingProgress(DialogInterface.OnCancelListener listener) {
		Log.i(TAG, "showCanCancelLoadingProgress");
		showLoadingDialog("", false, listener);
	}

	public void showLoadingProgress() {
		if (!isFinishing()) {
			showLoadingDialog("", false, null);
		}
	}

	/**
	 * A null message shows nothing; this variant is cancelable with no cancel listener.
	 */
	public void showLoadingProgress(String message) {
		if (!isFinishing() && message != null) {
			showLoadingDialog(message, true, null);
		}
	}

	private void sendMessage(int flag) {
		Message m = new Message();
		m.what = flag;
		handler.sendMessage(m);
	}

	protected void setHeaderLeftButtonVisibility(int visibility) {
		if (mHeaderLeftBtn != null) {
			mHeaderLeftBtn.setVisibility(visibility);
		}
	}

	protected void setHeaderRightButtonVisibility(int visibility) {
		if (mHeaderRightBtn != null) {
			mHeaderRightBtn.setVisibility(visibility);
		}
	}

	protected void setHeaderLeftButton(String btnName,
			View.OnClickListener onClickListener) {
		if (mHeaderLeftBtn != null) {
			// Names for which Util.isNullOrNil is true are shown as empty text; the button is made
			// visible either way.
			btnName = Util.isNullOrNil(btnName) ? "" : btnName;
			setHeaderLeftButtonVisibility(View.VISIBLE);
			mHeaderLeftBtn.setText(btnName);
			mHeaderLeftBtn.setOnClickListener(onClickListener);
		}
	}

	protected void setHeaderLeftButton(int titleResid, int backgroundResid,
			View.OnClickListener onClickListener) {

		// Both ids zero changes nothing. A title id wins: with both set, only the text is applied
		// and the background is ignored.
		if (mHeaderLeftBtn != null
				&& !(0 == titleResid && 0 == backgroundResid)) {
			if (0 != titleResid) {
				mHeaderLeftBtn.setText(titleResid);
			} else if (0 != backgroundResid) {
				mHeaderLeftBtn.setBackgroundResource(backgroundResid);
			}
			setHeaderLeftButtonVisibility(View.VISIBLE);
			mHeaderLeftBtn.setOnClickListener(onClickListener);
		}
	}

	protected void setHeaderRightButton(String btnName,
			View.OnClickListener onClickListener) {
		if (mHeaderRightBtn != null) {
			btnName = Util.isNullOrNil(btnName) ? "" : btnName;
			setHeaderRightButtonVisibility(View.VISIBLE);
			mHeaderRightBtn.setText(btnName);
			mHeaderRightBtn.setOnClickListener(onClickListener);
		}
	}

	protected void setHeaderRightButton(int titleResid, int backgroundResid,
			View.OnClickListener onClickListener) {
		if (mHeaderRightBtn != null
				&& !(0 == titleResid && 0 == backgroundResid)) {
			// Unlike the left side, a background-only call goes to the separate right ImageView,
			// which gets the listener, while the right button's visibility stays unchanged.
			if (0 != titleResid) {
				mHeaderRightBtn.setText(titleResid);
				setHeaderRightButtonVisibility(View.VISIBLE);
				mHeaderRightBtn.setOnClickListener(onClickListener);
			} else if (0 != backgroundResid) {
				mHeaderRightIv.setImageResource(backgroundResid);
				mHeaderRightIv.setVisibility(View.VISIBLE);
				mHeaderRightIv.setOnClickListener(onClickListener);
			}
		}
	}

	protected void setHeaderTitle(String title) {
		if (mHeaderTitleTv != null) {
			title = Util.isNullOrNil(title) ? "" : title;
			mHeaderTitleTv.setText(title);
		}
	}

	protected void setHeaderTitle(int titleid) {
		if (mHeaderTitleTv != null) {
			mHeaderTitleTv.setText(titleid);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.v(TAG, "onTrimMemory");
		// When the helper's flag is set, copies the client version into the helper's static
		// database version on each trim callback.
		if (MyDatabaseHelper.HAVE_ALREAD_CHANGE_VERSION) {
			MyDatabaseHelper.DATABASE_VERSION = Util.getClientVersion();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Hides the whole header bar, including the title and both buttons.
	 */
	protected void setHeaderAreaGone() {
		if (mHeaderRL != null) {
			mHeaderRL.setVisibility(View.GONE);
		}
	}
}
