/*
 * The calling thread owns setup and teardown. One background thread, created in start, owns the
 * AudioRecord reads, the file writes and the byte count. stop clears the volatile flag and joins
 * that thread before touching the file, so the header is rewritten only after the last samples are
 * written. Each buffer's level is computed as it is read and kept in a volatile field for
 * getCurrentFb.
 */
package com.zennotra.kindergarten.audio.helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.brilemex.child.sdk.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录制未压缩的WAV（16位单声道PCM），供HVoiceRecordHelper使用：setOutputFile、prepare写入文件头，
 * start后由录音线程写入数据，stop时补上文件头中的长度。
 */
public class WavRecorder {
    private static final String TAG = "childedu.WavRecorder";

    /**
     * 16 kHz mono 16-bit audio is 32000 bytes per second; writeHeader uses the same constant.
     */
    private static final int SAMPLE_RATE = 16000;

    private AudioRecord mAudioRecord;
    private RandomAccessFile mFile;
    private String mFilePath;
    private int mBufferSize;
    private int mPayloadSize;
    /**
     * volatile so the recording loop sees stop's false without other synchronization.
     */
    private volatile boolean mRecording;
    private volatile double mCurrentFb;
    private Thread mThread;

    /**
     * @param compressed 为true时应录制压缩格式；这里只录WAV，与HWavRecorder传入的false一致
     */
    public static WavRecorder getInstanse(boolean compressed) {
        return new WavRecorder();
    }

    public void setOutputFile(String path) {
        mFilePath = path;
    }

    public void prepare() throws IOException {
        mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the format is unsupported; 4096
        // bytes is used in that case.
        if (mBufferSize <= 0) {
            mBufferSize = 4096;
        }
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        mFile = new RandomAccessFile(mFilePath, "rw");
        // Truncates any older file at this path so its leftover bytes are not counted as audio.
        mFile.setLength(0);
        // Writes the 44-byte header with size 0 now so samples land after it; stop rewrites it
        // with the real size.
        writeHeader(0);
        mPayloadSize = 0;
    }

    public void start() {
        // Set before the thread starts so the loop does not exit on its first check.
        mRecording = true;
        mAudioRecord.startRecording();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[mBufferSize];
                while (mRecording) {
                    int len = mAudioRecord.read(buffer, 0, buffer.length);
                    // read returns 0 or a negative error code here. The loop sleeps 20 ms and
                    // retries, and an interrupt ends the thread.
                    if (len <= 0) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }
                    mCurrentFb = decibel(buffer, len);
                    try {
                        mFile.write(buffer, 0, len);
                        // Only this thread updates the count. stop reads it after join, which
                        // makes the final value visible.
                        mPayloadSize += len;
                    } catch (IOException e) {
                        Log.e(TAG, "write failed %s", e.getMessage());
                    }
                }
            }
        });
        mThread.start();
    }

    public void stop() throws IOException, InterruptedException {
        mRecording = false;
        if (mThread != null) {
            // Joining first means no write can race with the header rewrite or the close below.
            mThread.join();
        }
        mAudioRecord.stop();
        writeHeader(mPayloadSize);
        mFile.close();
    }

    public void release() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    public double getCurrentFb() {
        return mCurrentFb;
    }

    /**
     * Takes the mean square of the 16-bit samples through 10·log10, which equals 20·log10 of the
     * RMS. For example, samples all 1000 give 10·log10(1,000,000) = 60. Silence or a buffer under
     * two bytes returns 0.
     */
    private static double decibel(byte[] buffer, int len) {
        long sum = 0;
        int count = len / 2;
        for (int i = 0; i + 1 < len; i += 2) {
            // Little-endian: the low byte is masked to 0..255 and the high byte keeps its sign,
            // giving -32768..32767.
            short s = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            // s*s is an int product of at most 32768² = 1,073,741,824, which fits. The sum is long
            // so a full buffer cannot overflow it.
            sum += s * s;
        }
        if (count == 0 || sum == 0) {
            return 0;
        }
        return 10 * Math.log10((double) sum / count);
    }

    /**
     * RandomAccessFile writes big-endian, so each int and short is byte-reversed into the
     * little-endian order WAV uses.
     */
    private void writeHeader(int payloadSize) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        mFile.seek(0);
        mFile.writeBytes("RIFF");
        // The RIFF size is the file length minus 8, that is 44 - 8 = 36 plus the data; 32000 bytes
        // of audio give 32036.
        mFile.writeInt(Integer.reverseBytes(36 + payloadSize));
        mFile.writeBytes("WAVE");
        mFile.writeBytes("fmt ");
        mFile.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM), then 1 channel.
        mFile.writeShort(Short.reverseBytes((short) 1));
        mFile.writeShort(Short.reverseBytes((short) 1));
        mFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        mFile.writeInt(Integer.reverseBytes(byteRate));
        // Block align is 2 bytes per frame, and each sample has 16 bits.
        mFile.writeShort(Short.reverseBytes((short) 2));
        mFile.writeShort(Short.reverseBytes((short) 16));
        mFile.writeBytes("data");
        mFile.writeInt(Integer.reverseBytes(payloadSize));
        // Leaves the pointer at the end so the recording thread keeps appending after the header.
        mFile.seek(mFile.length());
    }
}
