/*
 * Shows the shared MediaApplication player full screen, in landscape and with no title bar, by
 * pointing the player's display at this activity's SurfaceView. Tapping the surface finishes the
 * activity. The player receives the surface holder when the surface is created and null when it is
 * destroyed.
 */
package com.brilemex.child.mediaplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

/**
 * 全屏看视频：横屏，共用 MediaApplication 的播放器，画面画在本页；点一下画面退出全屏。
 * 分享弹窗在全屏时通过 mInstance 关闭本页。
 */
public class FullScreenMediaPlayerActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "childedu.FullScreenMediaPlayerActivity";

	/**
	 * Cleared in onDestroy only if it still points at this instance, so an older instance's late
	 * onDestroy cannot wipe a newer instance's reference.
	 */
	public static FullScreenMediaPlayerActivity mInstance;

	private SurfaceView mSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_full_screen_media_player);

		mSurfaceView = (SurfaceView) findViewById(R.id.full_screen_media_player_surface);
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaching here keeps the player from drawing into a surface that no longer exists.
		setDisplay(null);
	}

	private void setDisplay(SurfaceHolder holder) {
		// getPlayerCreateIfNull may build a new player; any exception is logged rather than
		// thrown, so surface callbacks cannot crash the activity.
		try {
			MediaApplication.getInstance(this).getPlayerCreateIfNull().setDisplay(holder);
		} catch (Exception ex) {
			Log.e(TAG, "setDisplay fail %s", ex.getMessage());
		}
	}
}
