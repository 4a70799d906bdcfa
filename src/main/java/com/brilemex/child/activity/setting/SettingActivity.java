/*
 * Settings screen that binds each settings row to an action: opening another screen, toggling
 * push, clearing caches, opening the app download URL, or logging out. onCreate binds views and
 * reads the stored state (push flag, video cache size, version, login) in the no-argument
 * findViewById, then attaches click listeners in initController. onResume reloads the account name
 * and avatar and rebuilds the logout button, because login state can change while other screens
 * are on top. The push row and its icon share the mIsPush field, and the video cache rows work on
 * the files directly inside Utils.DOWNLOAD_VIDEO_TAPE_DIR.
 */
package com.brilemex.child.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.TextActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MusicNotification;
import com.brilemex.child.mediaplayer.MusicPlayerService;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.audio.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends NewBaseActivity {
	private static final String TAG = "childedu.SettingActivity";
	private RelativeLayout mAccountRL;
	private RelativeLayout mThridPartRL;
	private RelativeLayout mPrivacyRL;
	private RelativeLayout mFeedbackRL;
	private RelativeLayout mAboutRL;
	private RelativeLayout mCacheRL;
	private RelativeLayout mVideoCacheRL;
	private RelativeLayout mAddAccountRL;
	private RelativeLayout mGoguideRL;
	private RelativeLayout mPushRL;
	private RelativeLayout mUpdateRL;
	private RelativeLayout mBlackListRL;

	// 用户信息
	private TextView mNameTv;
	private ImageView mAvatarIv;
	private Button mLogoutBtn;
	// 通知相关
	private ImageView mPushSwitchIv;
	/**
	 * Copy of the stored push setting. It is read once in findViewById and flipped by the push
	 * row, and it must stay in step with the switch icon and the saved preference.
	 */
	private boolean mIsPush;

	/**
	 * Assigned to this in both onCreate and findViewById, so it is set before any listener uses
	 * it.
	 */
	private Context mContext;
	private TextView mVideoCacheTv;

	private TextView mTestVersionTv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activitysetting;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(R.string.setting);
		// Must run before initController, because the listeners are attached to fields this call
		// assigns; in the other order those fields are still null.
		findViewById();
		initController();
	}


	private void initController() {

		mAccountRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A guest gets a broadcast with this action string instead of the account screen.
				// A logged-in user has the cache, shared preferences and image caches cleared
				// before MultiAccountActivity opens.
				if (!Utilities.getLoginStatus(SettingActivity.this)) {
					SettingActivity.this.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				}else {
					// 清除所有缓存
					ApplicationHolder.getInstance().getACache().clear();
					Utilities.cleanSharedPreferences(SettingActivity.this);
					Utilities.imageLoader.clearDiskCache();
					Utilities.imageLoader.clearMemoryCache();
					// 63 is the request code that the result of MultiAccountActivity comes back
					// with.
					startActivityForResult(new Intent(SettingActivity.this ,MultiAccountActivity.class), 63);
				}
				
			}
		});

		mThridPartRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, BindThirdPartyActivity.class));
				
			}
		});

		mPrivacyRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utilities.getLoginStatus(SettingActivity.this)) {
					ApplicationHolder.getInstance().getIApp().goToSignActivity(SettingActivity.this, new Intent());
					Utilities.showLongToast(SettingActivity.this,
							SettingActivity.this.getString(R.string.need_login_first));
				} else {
					startActivity(new Intent(SettingActivity.this, PrivacySettingActivity.class));
				}
			}
		});

		mFeedbackRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
			}
		});

		mAboutRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});

		mCacheRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utilities.showShortToast(SettingActivity.this, "开始清除缓存...");
				// doInBackground runs clearCache on a worker thread, so the file deletions and
				// disk-cache clearing stay off the UI thread; onPostExecute runs on the main
				// thread and shows the toast. The task's result is always null.
				new AsyncTask<String, Integer, String>() {

					@Override
					protected void onPostExecute(String result) {
						onCacheCleared(result);
					}

					@Override
					protected String doInBackground(String... params) {
						return clearCache(params);
					}

					protected String clearCache(String... params) {
						Utilities.cleanSharedPreferences(SettingActivity.this);
						Utilities.imageLoader.clearDiskCache();
						Utilities.imageLoader.clearMemoryCache();
						clearVideoCacheMemory();
						getVideoCacheMemory();
						return null;
					}
					
					protected void onCacheCleared(String result) {
						Utilities.showShortToast(SettingActivity.this ,"缓存已清除");
					}

				}.execute();

			}
		});
		mVideoCacheRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs on the main thread. After deleting, the size is scanned again for the
				// label, which then shows 0.0M unless some file could not be deleted.
				clearVideoCacheMemory();
				getVideoCacheMemory();
				mVideoCacheTv.setText(getVideoCacheMemory() + "M");
				Utilities.showShortToast(mContext, "视频缓存已清除");
			}
		});

		mAddAccountRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 74 is passed to the sign-in screen as the module_code extra, unchanged.
				intent.putExtra("module_code", 74);
				ApplicationHolder.getInstance().getIApp()
						.goToSignActivity(SettingActivity.this, intent);
			}
		});
		
		mGoguideRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, TextActivity.class);
				i.putExtra("module_code", 59);
				startActivity(i);
			}
		});
		
		mPushRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each branch updates the saved setting, the icon, mIsPush and the push agent
				// together, so the next tap reads the correct state.
				if(mIsPush) {//当前已接收通知
					Utilities.setAccountPushSetting(SettingActivity.this, false);//应为关闭推送
					mPushSwitchIv.setImageResource(R.drawable.ic_setting_switch_close);
					Utilities.showShortToast(SettingActivity.this, "推送关闭");
					mIsPush = false;
					ApplicationHolder.getInstance().getIApp().enablePushAgent(false);
				} else {
					Utilities.setAccountPushSetting(SettingActivity.this, true);
					mPushSwitchIv.setImageResource(R.drawable.ic_setting_switch_open);
					Utilities.showShortToast(SettingActivity.this, "推送打开");
					mIsPush = true;
					ApplicationHolder.getInstance().getIApp().enablePushAgent(true);
				}
				
			}
		});
		
		mUpdateRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW on the download URL lets the system pick a handler. If none is
				// installed, startActivity throws ActivityNotFoundException and the toast is shown
				// instead.
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(Util.getAPPDownloadUrl(SettingActivity.this)));
					startActivity(intent);
				} catch(ActivityNotFoundException exception) {
					Utilities.showShortToast(mContext, "请安装浏览器");
				}
			}
		});
		
		mBlackListRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, CommonListActivity.class);
				intent.putExtra("module_code", 28);
				startActivity(intent);
				
			}
		});

		/**
		 * 护眼模式设置界面
		 */
		findViewById(R.id.setting_eye_protect_mode_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, EyeProtectModeSettingActivity.class);
				startActivity(intent);
			}
		});
		/**
		 * 休眠模式设置
		 */
		findViewById(R.id.setting_sleep_mode_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, SleepModeSettingActivity.class);
				mContext.startActivity(intent);
			}
		});
	}


	/**
	 * Binds views and sets their starting state from storage. The third-party binding row is
	 * hidden when Util.isKindergarten returns true. The push icon follows the saved push flag, the
	 * video cache label and version text are filled in, and the logout button is set to match
	 * login state.
	 */
	private void findViewById() {
		mContext = this;
		Log.e(TAG, "onCreateView");
		mAccountRL = (RelativeLayout) findViewById(R.id.layout_setting_account);
		mThridPartRL = (RelativeLayout) findViewById(R.id.layout_setting_bind_third);
		if (Util.isKindergarten(this)) {
			mThridPartRL.setVisibility(View.GONE);
		}
		mPrivacyRL = (RelativeLayout) findViewById(R.id.layout_setting_privacy);
		mFeedbackRL = (RelativeLayout) findViewById(R.id.layout_setting_feedback);
		mAboutRL = (RelativeLayout) findViewById(R.id.layout_setting_about);
		mCacheRL = (RelativeLayout) findViewById(R.id.layout_setting_cache);
		mVideoCacheRL = (RelativeLayout) findViewById(R.id.setting_video_cache_rl);
		mVideoCacheTv = (TextView) findViewById(R.id.setting_video_cache_tv);
		mAddAccountRL = (RelativeLayout) findViewById(R.id.layout_setting_add_account);
		mGoguideRL = (RelativeLayout) findViewById(R.id.layout_setting_goguide);
		mPushRL = (RelativeLayout) findViewById(R.id.layout_setting_push_switch);
		mUpdateRL = (RelativeLayout) findViewById(R.id.layout_setting_update);
		mBlackListRL = (RelativeLayout) findViewById(R.id.blacklist);
		mPushSwitchIv = (ImageView) findViewById(R.id.img_setting_push_switch);
		// Initial value of the flag the push row toggles.
		mIsPush = Utilities.getAccountPushSetting(SettingActivity.this);
		if(mIsPush) {
			mPushSwitchIv.setImageResource(R.drawable.ic_setting_switch_open);
		}else {
			mPushSwitchIv.setImageResource(R.drawable.ic_setting_switch_close);
		}
		// Scans the cache directory synchronously on the main thread while the screen is being
		// created.
		mVideoCacheTv.setText(getVideoCacheMemory() + "M");

		mNameTv = (TextView) findViewById(R.id.tv_setting_name);
		mAvatarIv = (ImageView) findViewById(R.id.img_setting_avatar);
		mLogoutBtn = (Button) findViewById(R.id.btn_setting_logout);

		TextView tvVersion = (TextView) findViewById(R.id.tv_setting_version);
		tvVersion.setText("当前版本 V" + Utilities.getVersionName(SettingActivity.this ));

		// 设置退出按钮的状态
		intiBtnLogoutState();

		// Only bound here; no other code in this class uses mTestVersionTv.
		mTestVersionTv = (TextView) findViewById(R.id.setting_test_version_tv);

	}

	/**
	 * Sums the lengths of the regular files directly inside the video directory; subdirectories
	 * are neither entered nor counted. The total is returned in megabytes, truncated (not rounded)
	 * to two decimals. Example: 1,000,000 bytes gives 100,000,000 / 1,048,576 = 95 after the int
	 * cast, returned as 0.95. Returns 0 when the path is not a directory.
	 */
	private float getVideoCacheMemory() {
		long length = 0;
		File file = new File(Utils.DOWNLOAD_VIDEO_TAPE_DIR);
		if (file.isDirectory() && file.exists()) {
			for (int i = 0; i < file.listFiles().length; i++) {
				File file2 = file.listFiles()[i];
				if (file2.exists() && file2.isFile()) {
					length = length + file2.length();
				}
			}

		}
		// Multiplying by 100 before dividing keeps two decimal places in integer arithmetic; the
		// cast drops any further fraction.
		int lengthM = (int) (length * 100 / (1024 * 1024));
		return (float) lengthM / 100;
	}
	
	/**
	 * Deletes the regular files directly inside the video directory and leaves subdirectories
	 * alone. Files are collected first and deleted afterwards. The boolean from delete is ignored,
	 * so a file that fails to delete causes no error.
	 */
	private void clearVideoCacheMemory() {
		File file = new File(Utils.DOWNLOAD_VIDEO_TAPE_DIR);
		if(file.isDirectory() && file.exists()) {
			List<File> ListFile = new ArrayList<File>();
			for(int i=0; i<file.listFiles().length; i++) {
				File file2 = file.listFiles()[i];
				if(file2.isFile() && file2.exists()) {
					ListFile.add(file2);
				}
			}
			for(int i=0; i<ListFile.size(); i++) {
				ListFile.get(i).delete();
			}
		}
		
	}

	/**
	 * Called from findViewById and on every onResume. Each call replaces the button's text and
	 * listener, so a tap always matches the current login status: guests go to sign-in, logged-in
	 * users get a confirmation dialog.
	 */
	public void intiBtnLogoutState() {
		if (!Utilities.getLoginStatus(SettingActivity.this)) {
			mLogoutBtn.setText("请登录");
			mLogoutBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					ApplicationHolder.getInstance().getIApp().goToSignActivity(SettingActivity.this, intent);
				}
			});
		} else {
			mLogoutBtn.setText("退出登录");
			mLogoutBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							SettingActivity.this);
					builder.setMessage("确认要退出登录吗？");
					builder.setTitle("");
					builder.setPositiveButton(R.string.logout,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The order here is dismiss, start sign-in, clear the stored
									// uid, then finish. NEW_TASK|CLEAR_TASK makes the sign-in
									// screen replace the existing task instead of stacking on it.
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									ApplicationHolder.getInstance().getIApp()
											.goToSignActivity(SettingActivity.this, intent);
									// Saving null under preferences_current_uid clears the current
									// uid entry.
									Utilities.saveStringToAccountSharedPreferences(
											SettingActivity.this, "preferences_current_uid",
											null);
									SettingActivity.this.finish();
									MediaApplication application = MediaApplication.getInstance(mContext);
									// Audio is stopped only when a player exists. setPackage
									// limits the STOP broadcast to this app's own package, and the
									// notification is cancelled only when the service's manager is
									// non-null.
									if(application.getPlayer() != null) {
										Intent intent2 = new Intent("childedu.action.STOP");
										intent2.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
										SettingActivity.this.sendBroadcast(intent2);
										if(MusicPlayerService.manager != null) {
											MusicNotification.cancelNotify(MusicPlayerService.manager);
										}
									}
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					CustomDialog dialog = builder.create();
					// Not cancelable, so the back key and outside taps do not close it; only the
					// two buttons dismiss it.
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}
	}

	/**
	 * Fills in the name and avatar from stored member info. When nothing is stored, the views keep
	 * whatever they showed before.
	 */
	private void initAccountInfo() {
		RegInfo mRegInfo = Utilities
				.getMemberInfoFromSharedPreferences(SettingActivity.this);
		if (null != mRegInfo) {
			// 初始化账号状态
			mNameTv.setText(mRegInfo.nickname);
			ImageLoader.getInstance().displayImage(mRegInfo.avatarUrl,
					mAvatarIv, Utilities.getAvatarOptions(true));
		}
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		initAccountInfo();
		// 设置退出按钮的状态
		intiBtnLogoutState();
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
	
}
