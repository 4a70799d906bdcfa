/*
 * Picks a recorder by type (MP3, WAV or AMR) behind one interface used for starting, stopping,
 * reading level and appending one recording onto another. Callers go initRecorder, then
 * startRecord, then stopRecord. Each stopRecord drops the underlying recorder, so a new
 * initRecorder is needed before recording again. The MP3 and WAV classes wrap Mp3Recorder and
 * WavRecorder; the AMR class drives an Android MediaRecorder directly. Each class keeps its own
 * recording flag, set on a successful start and cleared on a successful stop.
 */
package com.zennotra.kindergarten.audio.helper;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * 录音助手
 */
public class HVoiceRecordHelper {

    /**
     * Values accepted by createVoiceRecorder; any other value yields null.
     */
    public static final int VOICE_TYPE_MP3 = 1;
    public static final int VOICE_TYPE_WAV = 2;
    public static final int VOICE_TYPE_AMR = 3;

    public static final String VOICE_SUFFIX_MP3 = ".mp3";
    public static final String VOICE_SUFFIX_WAV = ".wav";
    public static final String VOICE_SUFFIX_AMR = ".amr";

    /**
     * Every boolean method returns true for success and false when the step threw or could not
     * run.
     */
    public interface IHVoiceRecorder {
        public boolean initRecorder(String recFilePath, int sampleRate);
        public double getCurrentVolumeFB();
        public boolean startRecord();
        public boolean stopRecord();
        public boolean mergeVoice(String file1, String file2);
        public boolean isRecording();
    }

    public static IHVoiceRecorder createVoiceRecorder(int type) {
        // A new recorder object is returned on each call; nothing is shared between instances.
        return type == VOICE_TYPE_MP3 ?
                new HMP3Recorder() :
                type == VOICE_TYPE_WAV ?
                        new HWavRecorder() :
                        type == VOICE_TYPE_AMR ?
                                new HAmrRecorder() :
                                null;
    }

    static class HMP3Recorder implements  IHVoiceRecorder {

        private Mp3Recorder mRecMicToMp3;
        boolean recording = false;

        @Override
        public boolean initRecorder(String recFilePath, int sampleRate) {
            // Always reports true; only the construction is done here.
            mRecMicToMp3 = new Mp3Recorder(recFilePath, sampleRate);
            return true;
        }

        @Override
        public double getCurrentVolumeFB() {
            // Reports 0 before init and after stop, because stopRecord nulls the recorder.
            return mRecMicToMp3 == null ? 0 : mRecMicToMp3.getCurrentFb();
        }

        @Override
        public boolean startRecord() {
            // Despite its name, this becomes true only after start() returns without throwing, so
            // true means success.
            boolean hasException = false;
            if (mRecMicToMp3 != null) {
                try {
                    mRecMicToMp3.start();
                    recording = true;
                    hasException = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return hasException;
        }

        @Override
        public boolean stopRecord() {
            boolean hasException = false;
            if (mRecMicToMp3 != null) {
                try {
                    mRecMicToMp3.stop();
                    // Clearing the field makes a second stop, or a start without a new init,
                    // return false.
                    mRecMicToMp3 = null;
                    recording = false;
                    hasException = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return hasException;
        }

        @Override
        public boolean mergeVoice(String recFile1, String recFile2) {
            try {
                boolean success = true;
                File targetFile = new File(recFile1);
                if (!targetFile.exists() || !targetFile.isFile()) {
                    success = false;
                }
                File sourceFile = new File(recFile2);
                if (!sourceFile.exists() || !sourceFile.isFile()) {
                    success = false;
                }

                //合并
                if (success) {
                    FileInputStream fistream1 = new FileInputStream(recFile2);
                    // The second constructor argument opens the first file in append mode, so its
                    // existing bytes are kept.
                    FileOutputStream out = new FileOutputStream(recFile1, true);

                    byte[] buffer = new byte[1024 * 10];
                    int len;
                    while ((len = fistream1.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    out.close();
                    fistream1.close();
                }
                return success;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean isRecording() {
            return recording;
        }
    }

    static class HWavRecorder implements  IHVoiceRecorder {

        private WavRecorder wavRecorder;
        boolean recording = false;
        private String outFilePath;

        @Override
        public boolean initRecorder(String recFilePath, int sampleRate) {
            wavRecorder = WavRecorder.getInstanse(false);
            outFilePath = recFilePath;
            return true;
        }

        @Override
        public double getCurrentVolumeFB() {
            return wavRecorder == null ? 0 : wavRecorder.getCurrentFb();
        }

        @Override
        public boolean startRecord() {
            boolean hasException = false;
            if (wavRecorder != null) {
                try {
                    // Output path, prepare and start run in this order inside one try, so a
                    // failure at any step returns false.
                    wavRecorder.setOutputFile(outFilePath);
                    wavRecorder.prepare();
                    wavRecorder.start();
                    recording = true;
                    hasException = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return hasException;
        }

        @Override
        public boolean stopRecord() {
            boolean hasException = false;
            if (wavRecorder != null) {
                try {
                    wavRecorder.stop();
                    wavRecorder.release();
                    wavRecorder = null;
                    recording = false;
                    hasException = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return hasException;
        }

        @Override
        public boolean mergeVoice(String wavPath1, String wavPath2) {

            try {
                File targetFile = new File(wavPath1);
                if (!targetFile.exists() || !targetFile.isFile()) {
                    return false;
                }
                File sourceFile = new File(wavPath2);
                if (!sourceFile.exists() || !sourceFile.isFile()) {
                    return false;
                }

                //合并
                int voice1DataSize = (int) targetFile.length();
                int offset = 44;    // 头信息长度为44个字节
                int voice2DataSize = 0;  // 第二个文件追加的数据大小

                int len;

                // 跳过第二个文件的文件头
                RandomAccessFile file2Reader = new RandomAccessFile(wavPath2, "r");
                file2Reader.skipBytes(offset);

                // 把第二个文件里的PCM数据追加到第一个文件里
                FileOutputStream out = new FileOutputStream(wavPath1, true);
                byte[] buffer = new byte[1024];
                // voice2DataSize counts only the bytes actually copied, so the header update
                // matches what was appended.
                while ((len = file2Reader.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    voice2DataSize += len;       // 累计数据大小
                }
                out.flush();
                out.close();
                file2Reader.close();
                // 修改文件头大小
                RandomAccessFile rafOut = new RandomAccessFile(wavPath1, "rw");
                // WAV header fields are little-endian, while RandomAccessFile.writeInt writes
                // big-endian, hence reverseBytes. The RIFF size is the new total length minus 8.
                // For example, a 1044-byte first file and a 544-byte second file give 1044 + 36 -
                // 44 + 500 = 1536 = 1544 - 8.
                rafOut.seek(4);    // 写入RIFF块大小
                rafOut.writeInt(Integer.reverseBytes(voice1DataSize + 36 - offset + voice2DataSize));
                // Offset 40 holds the data chunk size; in the same example it becomes 1044 - 44 +
                // 500 = 1500.
                rafOut.seek(40);  // 写入该文件的数据大小
                rafOut.writeInt(Integer.reverseBytes(voice1DataSize - offset + voice2DataSize));
                rafOut.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean isRecording() {
            return recording;
        }
    }

    static class HAmrRecorder implements  IHVoiceRecorder {

        private MediaRecorder mVoiceRecorder;
        boolean recording = false;

        @Override
        public boolean initRecorder(String recFilePath, int sampleRate) {
            boolean initSucceed = true;
            mVoiceRecorder = new MediaRecorder();
            mVoiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mVoiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mVoiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mVoiceRecorder.setAudioEncodingBitRate(96000); // 96kbps
            mVoiceRecorder.setAudioChannels(1); // 单声道
            mVoiceRecorder.setAudioSamplingRate(8000); // 8kHz
            mVoiceRecorder.setOutputFile(recFilePath);
            try {
                mVoiceRecorder.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
                initSucceed = false;
            }
            return initSucceed;
        }

        @Override
        public double getCurrentVolumeFB() {
            // getMaxAmplitude gives the peak since the previous call, so polling too often yields
            // small values.
            return mVoiceRecorder != null ? mVoiceRecorder.getMaxAmplitude() : 0;
        }

        @Override
        public boolean startRecord() {
            boolean startSucceed = false;
            if (mVoiceRecorder != null) {
                try {
                    mVoiceRecorder.start();
                    recording = true;
                    startSucceed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return startSucceed;
        }

        @Override
        public boolean stopRecord() {
            boolean stopSucceed = false;
            if (mVoiceRecorder != null) {
                try {
                    // The recorder is released after stopping, so initRecorder must be called
                    // again before starting. A second startRecord without initRecorder returns
                    // false.
                    mVoiceRecorder.stop();
                    recording = false;
                    stopSucceed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Release runs even when stop throws, which can happen when stop follows start
                    // too closely. The field is nulled either way.
                    mVoiceRecorder.release();
                    mVoiceRecorder = null;
                }
            }
            return stopSucceed;
        }

        @Override
        public boolean mergeVoice(String amrPath1, String amrPath2) {
            boolean success = true;

            try {
                FileInputStream in = new FileInputStream(amrPath2);
                FileOutputStream out = new FileOutputStream(amrPath1, true);

                in.skip(6); // 抛弃前6个字节
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        public boolean isRecording() {
            return recording;
        }
    }

}
