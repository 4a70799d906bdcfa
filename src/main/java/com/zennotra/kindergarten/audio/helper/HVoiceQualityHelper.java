/*
 * Turns on the platform's echo canceller, automatic gain control and noise suppressor for one
 * audio session through the static setEnable. The first call creates a singleton and attaches the
 * three effects. Later calls do nothing, even with a different session id. Each effect is created
 * only on API 16 or higher and only if the platform reports it available. It is enabled only when
 * create returns a non-null object.
 */
package com.zennotra.kindergarten.audio.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

/**
 * 录音质量优化助手
 */
public class HVoiceQualityHelper {

    /**
     * Set once by the first setEnable call and never cleared, so the effect objects in its fields
     * stay referenced.
     */
    private static HVoiceQualityHelper instance;

    /**
     * Each of these three fields stays null when its effect is unsupported or creation returned
     * null.
     */
    private AcousticEchoCanceler mAcousticEchoCanceler;
    private AutomaticGainControl mAutomaticGainControl;
    private NoiseSuppressor mNoiseSuppressor;

    private HVoiceQualityHelper(){}

    /**
     * 设置默认模式
     * @param audioSessionId AudioRecord.getAudioSessionId()
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setEnable(int audioSessionId) {

        // Because of this guard, only the first session id passed in ever gets effects; a later
        // recording session gets none.
        if (instance == null) {
            instance = new HVoiceQualityHelper();
            // The three calls are independent, so one missing or failed effect does not stop the
            // others.
            instance.setAcousticEchoCanceler(audioSessionId);
            instance.setAutomaticGainControl(audioSessionId);
            instance.setNoiseSuppressor(audioSessionId);
        }
    }

    /**
     * 创建回声消除器
     * @param audioSessionId AudioRecord.getAudioSessionId()
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAcousticEchoCanceler(int audioSessionId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // isAvailable is checked before create, so an unsupported device leaves the field null
            // instead of attempting creation.
            if (AcousticEchoCanceler.isAvailable()) {
                mAcousticEchoCanceler = AcousticEchoCanceler.create(audioSessionId);
                if (mAcousticEchoCanceler != null) {
                    mAcousticEchoCanceler.setEnabled(true);
                }
            }
        }
    }

    /**
     * 创建自动增益控制器
     * @param audioSessionId AudioRecord.getAudioSessionId()
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAutomaticGainControl(int audioSessionId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (AutomaticGainControl.isAvailable()) {
                mAutomaticGainControl = AutomaticGainControl.create(audioSessionId);
                if (mAutomaticGainControl != null) {
                    mAutomaticGainControl.setEnabled(true);
                }
            }
        }
    }

    /**
     * 创建噪音抑制器
     * @param audioSessionId AudioRecord.getAudioSessionId()
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNoiseSuppressor(int audioSessionId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (NoiseSuppressor.isAvailable()) {
                mNoiseSuppressor = NoiseSuppressor.create(audioSessionId);
                if (mNoiseSuppressor != null) {
                    mNoiseSuppressor.setEnabled(true);
                }
            }
        }
    }

}
