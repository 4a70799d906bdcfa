/*
 * Wraps one MediaRecorder per recording: start builds and starts it, stop tears it down, and
 * getCurrentFb reads the level while it runs. The recorder field is the only state, and null means
 * idle. Before start or after stop, stop returns at once and getCurrentFb returns 0.
 */
package com.zennotra.kindergarten.audio.helper;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * 麦克风录音到文件，供HVoiceRecordHelper的MP3类型使用。平台没有MP3编码器，这里由MediaRecorder
 * 录成AAC；音量取自最大振幅。
 */
public class Mp3Recorder {
    private static final String TAG = "childedu.Mp3Recorder";

    private final String mFilePath;
    private final int mSampleRate;
    private MediaRecorder mRecorder;

    public Mp3Recorder(String filePath, int sampleRate) {
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    public void start() throws IOException {
        // MediaRecorder needs this order: source, output format, encoder and file settings, then
        // prepare, then start. Changing the order throws IllegalStateException.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioSamplingRate(mSampleRate);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.prepare();
        mRecorder.start();
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "stop failed: no audio data captured", e);
            } finally {
                // release sits in finally so the native recorder is freed even when stop throws.
                // Setting the field to null makes a second stop return at once.
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public double getCurrentFb() {
        if (mRecorder == null) {
            return 0;
        }
        int amplitude = mRecorder.getMaxAmplitude();
        // The result is 20·log10 of the peak since the previous call, so 1000 gives 60 and 32767
        // gives about 90.3. A zero peak returns 0 instead of negative infinity.
        return amplitude <= 0 ? 0 : 20 * Math.log10(amplitude);
    }
}
