/*
 * Runs a shake game: each detected shake vibrates the device, asks the server for a result, then
 * animates an image, plays a sound and shows the returned notice. The ShakeListener is started in
 * onResume and stopped in onPause and onDestroy. mResumed records which of the two ran last, so
 * the request callback turns listening back on only while the screen is in the foreground. A
 * Handler posts the image-swap runnable, and play resets count before each animation.
 */
package com.brilemex.child.activity2;

import android.app.Service;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.ImageView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultShake;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.ShakeListener;

import net.tsz.afinal.http.AjaxParams;

public class ShakeActivity extends NewBaseActivity {
	public static final String TAG = "childedu.ShakeActivity";
	private Vibrator mVibrator;
	private MediaPlayer mPlayer;
	private ShakeListener mShakeListener;
	/**
	 * Set in onResume and cleared in onPause.
	 */
	private boolean mResumed;

	/**
	 * Created when the activity is constructed, so it posts to the main thread and the runnable
	 * may touch views.
	 */
	private Handler handler = new Handler();
	private int count = 0;
	/**
	 * Milliseconds between image frames.
	 */
	private static final int DELAY = 300;
	private ImageView image;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_shake;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.shake);

        image = (ImageView)findViewById(R.id.image);
		PluginUtil.mobclickAgentEvent(this, "click_shakeTree");

        mVibrator = (Vibrator) getApplication().getSystemService(
                Service.VIBRATOR_SERVICE);
        // Created once and not looping, so each start in play sounds it once.
        mPlayer = MediaPlayer.create(this, R.raw.shake);
        mPlayer.setLooping(false);
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                // startVibrato restarts the listener, so the stop must come after it. Listening
                // stays off during the request, so extra shakes send nothing. end() turns it back
                // on while the screen is showing, whether the request worked or failed.
                startVibrato();
                mShakeListener.stop();
                startRequest();
            }
        });
    }

    public void startVibrato() {
        // Pattern: off 500 ms, on 200, off 500, on 200; the -1 means it does not repeat.
        mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
        mShakeListener.start();
    }

    public void startRequest() {
        API.shake(new CallBack<ResultShake>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultShake t) {
                // The notice text is passed straight to play; t and its inf are used without null
                // checks.
                play(t.getInf().getNotice());
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(ShakeActivity.this, e.getErrorMessage() + "");
            }

            @Override
            public void end() {
                dismissLoadingProgress();
                if (mResumed) {
                    mShakeListener.start();
                }
            }
        });
    }

    // Alternates the shake images, rescheduling itself until count passes 6
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Trace: count 0 shows ic_shake2 and schedules the next frame, count 1 shows
            // ic_shake1, and so on. Count 6 shows ic_shake2 and schedules nothing, so there are
            // seven frames over 2100 ms.
            if(count%2 == 0) {
                image.setImageResource(R.drawable.ic_shake2);
            } else {
                image.setImageResource(R.drawable.ic_shake1);
            }

            if(count < 6) {
                handler.postDelayed(runnable, DELAY);
            }
            count++;
        }
    };

    private void play(String title) {
        count = 0;
        // The first frame appears after one DELAY, not at once.
        handler.postDelayed(runnable, DELAY);
        mPlayer.start();
        // Appending an empty string shows a null notice as the word null.
        Utilities.showLongToast(this, title + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mShakeListener != null) {
            mShakeListener.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
        super.onDestroy();
    }
}
