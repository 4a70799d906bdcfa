/*
 * Turns accelerometer samples into shakes. onSensorChanged keeps at most one sample every 70 ms,
 * computes a speed from the change since the previous kept sample, and calls the OnShakeListener
 * when the speed reaches the threshold, at most once a second. start looks up the sensor service
 * and accelerometer lazily and registers this listener; stop unregisters it. The last sample and
 * its times live in fields that start resets.
 */
package com.brilemex.child.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.brilemex.child.sdk.Log;

/**
 * 摇一摇监听：监听加速度传感器，两次采样间的加速度变化超过阈值即为一次摇动。
 * Nothing is registered until start(); start() twice registers once, and stop() unregisters.
 */
public class ShakeListener implements SensorEventListener {
	private static final String TAG = "childedu.ShakeListener";

	// 速度阈值，采样间加速度变化 / 间隔毫秒 * 10000
	private static final int SPEED_THRESHOLD = 3000;
	// 两次采样的最小间隔（毫秒）
	private static final int UPDATE_INTERVAL_TIME = 70;
	// 两次摇动的最小间隔（毫秒）
	private static final int SHAKE_INTERVAL_TIME = 1000;

	private Context mContext;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private OnShakeListener mOnShakeListener;
	private boolean mIsListening = false;

	/**
	 * False until the first sample after start. That sample only seeds the last values and never
	 * counts as a shake.
	 */
	private boolean mHasLastValues = false;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	private long mLastUpdateTime;
	private long mLastShakeTime;

	public ShakeListener(Context context) {
		mContext = context;
	}

	public void start() {
		if (mIsListening) {
			return;
		}
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		}
		if (mSensorManager == null) {
			Log.w(TAG, "no sensor service");
			return;
		}
		if (mSensor == null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (mSensor == null) {
			Log.w(TAG, "no accelerometer");
			return;
		}
		// 重新开始时丢掉上次的采样，避免旧数据被当成一次摇动
		mHasLastValues = false;
		// registerListener's result becomes the listening state, so a failed registration lets a
		// later start try again.
		mIsListening = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		if (mSensorManager != null && mIsListening) {
			mSensorManager.unregisterListener(this);
		}
		mIsListening = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - mLastUpdateTime;
		// Samples closer than 70 ms to the last kept one are dropped, so timeInterval is at least
		// 70 below and the division never sees zero.
		if (mHasLastValues && timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		if (!mHasLastValues) {
			mHasLastValues = true;
			mLastUpdateTime = currentUpdateTime;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			return;
		}

		float deltaX = x - mLastX;
		float deltaY = y - mLastY;
		float deltaZ = z - mLastZ;
		mLastUpdateTime = currentUpdateTime;
		mLastX = x;
		mLastY = y;
		mLastZ = z;

		// For example, a change of (3, 4, 0) over 100 ms gives sqrt(25) = 5, then 5 / 100 * 10000
		// = 500, which is below 3000. At the shortest 70 ms interval, a shake needs a change of at
		// least 3000 * 70 / 10000 = 21.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		// mLastShakeTime starts at 0, so the first shake is never held back by the one-second gap.
		if (speed >= SPEED_THRESHOLD && currentUpdateTime - mLastShakeTime >= SHAKE_INTERVAL_TIME) {
			mLastShakeTime = currentUpdateTime;
			Log.i(TAG, "shake, speed = %s", speed);
			if (mOnShakeListener != null) {
				mOnShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
