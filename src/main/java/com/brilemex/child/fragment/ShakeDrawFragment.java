/*
 * Runs a shake-to-draw round. A ShakeListener reports a shake, and the fragment then vibrates,
 * pauses shake detection and calls API.shake. On success it swaps two images back and forth, plays
 * a sound and shows the returned notice. The isShow flag decides whether a shake is acted on at
 * all. Detection restarts when the request ends, and it also follows the resume, pause and destroy
 * callbacks.
 */
package com.brilemex.child.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultShake;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.ShakeListener;

import net.tsz.afinal.http.AjaxParams;

public class ShakeDrawFragment extends BaseFragment {
	public static final String TAG = "childedu.ShakeDrawFragment";

	private MediaPlayer mPlayer;
	private static final int DELAY = 300;
	private Handler handler = new Handler();
	private ImageView image;
	private int count = 0;
	private Vibrator mVibrator;
	private ShakeListener mShakeListener;
	/**
	 * When false, onShake ignores shakes. It is set from outside through setShowValue and reset to
	 * true in init.
	 */
	private boolean isShow;

	public void setShowValue(boolean isShow) {
		this.isShow = isShow;
	}

	// 交替切换两张图片，形成摇动动画
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			if (count % 2 == 0) {
				image.setImageResource(R.drawable.ic_shake2);
			} else {
				image.setImageResource(R.drawable.ic_shake1);
			}

			// Reposting stops once count reaches 6. Starting from 0, the runnable runs seven times
			// (counts 0 to 6), DELAY ms apart, and the last frame at count 6 is ic_shake2.
			if (count < 6) {
				handler.postDelayed(this, DELAY);
			}
			count++;
		}
	};

	@Override
	public int getLayoutID() {
		return R.layout.activity_shake;
	}

	@Override
	public void init() {

		image = (ImageView) activity.findViewById(R.id.image);
		// MobclickAgent 自定义事件
		PluginUtil.mobclickAgentEvent(activity, "click_shakeTree");

		isShow = true;

		mVibrator = (Vibrator) activity.getApplication().getSystemService(
				Activity.VIBRATOR_SERVICE);

		mPlayer = MediaPlayer.create(activity, R.raw.shake);
		mPlayer.setLooping(false);

		// 初始化摇动监听
		mShakeListener = new ShakeListener(activity);

		// 设置接口监听
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				if (isShow) {
					Log.v(TAG, "isShow = " + isShow);
					startVibrato(); // 开始震动
					// startVibrato restarts the listener, so this stop must come after it.
					// Detection then stays off until end() of the request turns it back on.
					mShakeListener.stop();
					startRequest();
				}
			}
		});
	}

	public void startVibrato() {
		// Android pattern: wait 500 ms, vibrate 200 ms, pause 500 ms, vibrate 200 ms. The -1 means
		// the pattern does not repeat.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
		mShakeListener.start();
	}

	public void startRequest() {

		API.shake(new CallBack<ResultShake>() {

			@Override
			public void success(ResultShake t) {
				play(t.getInf().getNotice());
			}

			@Override
			public void prepare(String url, AjaxParams params) {
				showLoadingDialog("");
			}

			@Override
			public void failure(int retCode, AppException t) {
				Utilities.showShortToast(activity, "" + t.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingDialog();
				// Re-enables the shake detection that onShake stopped, once the request has
				// finished.
				mShakeListener.start();
			}
		});

	}

	private void play(String title) {
		// Resetting count restarts the seven-frame image swap on every successful draw.
		count = 0;
		handler.postDelayed(runnable, DELAY);

		if (mPlayer != null) {
			mPlayer.start();
		}
		Utilities.showLongToast(activity, "" + title);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 开始摇动监听
		if (mShakeListener != null && !isHidden()) {
			mShakeListener.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 停止摇动监听
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	public void onDestroy() {
		// 停止摇动监听
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		if (mPlayer != null) {
			// Nulling after release makes the check in play skip the player from then on.
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

}
