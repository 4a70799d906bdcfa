/*
 * Plays a dubbing video in a SurfaceView while the child voices one segment at a time, then scores
 * each recording through speech recognition and a server call. A background thread polls the
 * MediaPlayer every 100 ms and posts UPDATESEEKBAR to mHandler. On each tick the handler updates
 * progress, seeks back to a segment's start when asked, starts the recorder on the first tick of a
 * segment and hides the top and bottom bars after 3 seconds. Once playback passes endPlayPosition
 * the thread posts STOPRECORDING, and the recording is stopped. After 500 ms the file goes to the
 * Baidu ASR engine, whose final text feeds getDubbingScore, which stores and shows a per-segment
 * score. The public setters choose a segment; postVoice sums the scores and opens the upload
 * screen, whose OK result swaps in the completion fragment.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.entity.BaiDuAIBean;
import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.fragment.DrawVideoCompleteFragment;
import com.brilemex.child.fragment.DrawVideoRecordingFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.audio.helper.HVoiceRecordHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @desc: 功能描述  视频配音录音主界面
 */
public class DrawVideoRecordingActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private final String TAG = "DrawVideoRecordingActivity";

    /**
     * Indexes into mFragmentList, matching insertion order: addFragment adds the recording
     * fragment first and onActivityResult appends the completion fragment second.
     */
    public static final int mDrawVideoRecordingFragmentIndex = 0;
    public static final int mDrawViedoCompleteFragmentIndex = 1;
    /**
     * Updated only by showTab; changeShowFragment calls onPause on the fragment at this index
     * before switching away from it.
     */
    private int currentShowFragmentIndex = 0;
    //背景播放surfaceView
    private SurfaceView mSurfaceView;
    //进度条是否更新
    private boolean isUpdateSeekBar = true;

    //录音文件路径
    private String mRecordPath;

    //视频播放控制
    private MediaPlayer mMediaPlayer;

    //视频播放过程进度控制
    private SeekBar mVideoSeekBar;

    //视频播放开始时间
    private TextView mLeftStartTv;

    //视频播放结束时间
    private TextView mRightEndTv;

    // 进度条控制，更改视频播放进度
    public static final int UPDATESEEKBAR = 17;
    //停止录音
    public static final int STOPRECORDING = 18;
    //更新录音进度
    public static final int UPDATARECORDSEEKBAR = 19;

    /**
     * Visible until the video is prepared; onPrepared hides it, and it stays visible if setting
     * the data source throws.
     */
    private ProgressBar mProgressBar;
    /**
     * A fresh thread is created on every onResume; an older one leaves its loop once onStop clears
     * isUpdateSeekBar or the activity is finishing.
     */
    private UpdateSeekBarThread mUpdateSeekBarThread;
    /**
     * Last polled playback position in whole seconds, written from the polling thread rather than
     * the main thread.
     */
    private int currentPlayPosition;
    /**
     * Segment bounds in seconds; setVideoPlayStartAndEndPosition sets both.
     */
    private int startPlayPosition;
    /**
     * Zero means no segment end is enforced. getData sets it to the first segment's end, and
     * onActivityResult resets it to zero so the video then loops freely.
     */
    private int endPlayPosition = 0;

    private FrameLayout mContailner;
    /**
     * Taken from the launching intent (default 0) and only passed on to the upload activity.
     */
    private int mMsgId;

    // videoDetail json 数据
    private ResultDrawVideoDetails mResultDrawVideoDetails;
    // 每个Fagment的切换
    private ArrayList<Fragment> mFragmentList;
    //录音保存成功发送给服务器地址
    private ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> mTargetList;
    //视频保存按钮
    private ImageView mSaveRecordingIv;
    //开始播放按钮
    private ImageView mStartOrPauseIb;
    private ImageView mSoundsIb;

    private DrawVideoRecordingFragment mDrawVideoRecordingFragment;
    private DrawVideoCompleteFragment mDrawViedoCompleteFragment;
    //顶部标题
    private TextView mTitleTv;
    //播放录音条
    private SeekBar recordSeekBar;
    //评分view
    private ImageView playIv, scoreIv;
    //评分
    private TextView scoreTv, contentTv;
    //每段评分
    private int scores[];
    //发送给服务器评分
    private String postScore;
    //当前录音段位置
    private int recordPosition;

    /**
     * Segment index used both for the recording file name and for the mTargetList slot that
     * receives its path; set together with recordPosition.
     */
    private int mCurrentPosition;
    //录音文件名
    private String RECORD_FILE_NAME = "/record_" + mCurrentPosition + ".amr";
    //录音文件路径
    private String SOUNDS_FILE_NAME = "/record_";
    //录音路径
    private static final String RECORD_DIR = "/61learn/draw_videos";
    private Button mBackButton;
    private ImageView backIv;
    private LinearLayout topLl;
    private LinearLayout bottomLl;
    private ImageView mStartOrPauseIv;
    // 播放录音
    private MediaPlayer playSoundPlayer;

    /**
     * Millisecond timestamp of the last tap that showed the bars; while it is 0 the auto-hide
     * check in mHandler never fires.
     */
    private long currentTopAndBottomShowTime = 0;
    /**
     * Recomputed in postVoice and later handed to the completion fragment.
     */
    private int totalScore = 0;
    /**
     * Segment count, read in onCreate and passed to the completion fragment.
     */
    private int size = 0;
    private int totalTime;
    /**
     * Read on the main thread at the next UPDATESEEKBAR tick, which seeks to startPlayPosition and
     * clears the flag, so each request causes a single seek.
     */
    private boolean isAdjustVideoPosition = false;
    /**
     * While true, every tick starts recording if needed and advances the record bar; the polling
     * thread clears it when the segment end is passed.
     */
    private boolean isUpdateRecordSeekBar = false;
    /**
     * Non-null only while a recording is running; stopRecord nulls it, so extra STOPRECORDING
     * messages do nothing.
     */
    private HVoiceRecordHelper.IHVoiceRecorder mHVoiceRecorder;
    /**
     * Ensures the recorder starts once per segment; setUpdataRecordSeekBar and STOPRECORDING both
     * reset it to false.
     */
    private boolean isRecording = false;
    private EventManager asr;
    private EventListener asrListener;
    /**
     * Created during construction on the main thread, so the no-argument Handler uses the main
     * looper and every view update here runs on the UI thread even though the polling thread sends
     * the messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One tick, sent about every 100 ms while the video plays.
                case UPDATESEEKBAR:
                    if (mMediaPlayer != null) {

                        //播放过程中更新进度条
                        mVideoSeekBar.setProgress(mMediaPlayer.getCurrentPosition() / 1000);
                        // getCurrentPosition is in milliseconds, while the seek bar max is set in
                        // seconds in onPrepared, hence the division by 1000 above.
                        mLeftStartTv.setText(StrTime.getTime(mMediaPlayer.getCurrentPosition()));

                    }
                    // Example: startPlayPosition 12 seeks to 12000 ms. This also returns to the
                    // segment start after the polling thread detects its end.
                    if (isAdjustVideoPosition && mMediaPlayer != null) {
                        mMediaPlayer.seekTo(startPlayPosition * 1000);
                        setIsAdjustVideoPosition(false);
                    }
                    // Recording begins lazily here rather than in setUpdataRecordSeekBar, so it
                    // lines up with the first tick after the segment was chosen.
                    if (isUpdateRecordSeekBar && recordSeekBar != null && mResultDrawVideoDetails != null && mMediaPlayer != null) {
                        //更新录音条设置录音条
                        if (!isRecording) {
                            startRecord();
                            // Silences the video's own sound so it is not picked up while the
                            // child speaks; nothing in this class turns the volume back up.
                            mMediaPlayer.setVolume(0, 0);
                            isRecording = true;
                        }
                        // Progress is in seconds relative to the segment start; example: playback
                        // at 15900 ms gives 15, and with a segment start of 12 the bar shows 3.
                        int currentRecordSeekBarProgress = mMediaPlayer.getCurrentPosition() / 1000 - mResultDrawVideoDetails.getData().getDetail().get(recordPosition).getStart();
                        recordSeekBar.setProgress(currentRecordSeekBarProgress);
                    }

                    //更新1 时间，更改播放进度
                    //更新2 每个作品播放多久后停止播放录音/跳转
                    //更新3 顶部和底部3 秒后消失

                    long titleTabShowTime = System.currentTimeMillis();
                    // Bars hide at the first tick more than 3000 ms after the last tap that showed
                    // them, and only while the video is playing, so a paused video keeps its
                    // controls on screen.
                    if (currentTopAndBottomShowTime != 0 && titleTabShowTime - currentTopAndBottomShowTime > 3 * 1000) {
                        if (topLl.getVisibility() == View.VISIBLE && (mMediaPlayer != null && mMediaPlayer.isPlaying())) {
                            topLl.setVisibility(View.GONE);
                            bottomLl.setVisibility(View.GONE);
                        }
                    }
                    break;
                // May arrive several times in a row, because the thread keeps sending it until the
                // seek back takes effect; stopRecord ignores calls when no recorder is active.
                case STOPRECORDING:
                    //更新4 结束的时停止录音
                    stopRecord();
                    // Lets the next segment chosen via setUpdataRecordSeekBar start a new
                    // recording.
                    isRecording = false;
                    if (mMediaPlayer != null) {
                    }
                    break;

            }
        }
    };
    /**
     * Set in onPrepared; the play/pause clicks and onRestart do nothing until it is true.
     */
    public boolean isPrepared = false;
    /**
     * Recorder type and sample rate handed to HVoiceRecordHelper.createVoiceRecorder and
     * initRecorder in startRecord.
     */
    private final int RECORD_VOICE_TYPE = 2;
    private final int VOICE_SAMPLE_RATE = 24000;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the length of playback and recording.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The intent must carry this extra with at least one detail entry; getData reads entry 0
        // unconditionally.
        mResultDrawVideoDetails = (ResultDrawVideoDetails) getIntent().getSerializableExtra("key_draw_video_recording_info");
        size = mResultDrawVideoDetails.getData().getDetail().size();
        mMsgId = getIntent().getIntExtra("msg_id", 0);

        // initView must run before init, because init registers the surface callback and getData
        // writes to the views.
        setHeaderAreaGone();
        initView();
        init();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backIv) {
            onBackPressed();
        } else if (v.getId() == R.id.header_video_surface) {
            if (topLl.getVisibility() == View.VISIBLE) {
                //直接设置消失
                topLl.setVisibility(View.GONE);
            } else {
                //显示两个View，几秒钟后自动消失
                topLl.setVisibility(View.VISIBLE);
                currentTopAndBottomShowTime = System.currentTimeMillis();
            }
            if (bottomLl.getVisibility() == View.VISIBLE) {
                bottomLl.setVisibility(View.GONE);
            } else {
                bottomLl.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.header_bottom_start_pause_iv) {
            // Bottom button toggles play and pause and keeps the centre overlay icon in step with
            // the bottom icon.
            if (mMediaPlayer != null && isPrepared) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mStartOrPauseIv.setVisibility(View.VISIBLE);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_play);
                } else {
                    mMediaPlayer.start();
                    mStartOrPauseIv.setVisibility(View.GONE);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                }
            }
        } else if (v.getId() == R.id.header_start_pause_iv) {
            // The centre overlay icon can only resume playback, never pause it.
            if (mMediaPlayer != null && isPrepared) {
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    mStartOrPauseIv.setVisibility(View.GONE);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                }
            }
        }
    }

    /**
     * Polls playback position off the main thread and hands all UI work to mHandler through
     * messages.
     */
    class UpdateSeekBarThread extends Thread {
        @Override
        public void run() {

            while (!isFinishing() && isUpdateSeekBar) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mHandler.sendEmptyMessage(UPDATESEEKBAR);
                    currentPlayPosition = mMediaPlayer.getCurrentPosition() / 1000;
                    //当播放到结束位置时停止录音并且跳转到起始位置
                    if (currentPlayPosition > endPlayPosition && endPlayPosition != 0) {
                        setIsAdjustVideoPosition(true);
                        setIsUpdateRecordSeekBar(false);
                        mHandler.sendEmptyMessage(STOPRECORDING);
                    }
                }
                try {
                    // Sets the 100 ms polling interval, which is the granularity of progress
                    // updates and end detection.
                    sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.run();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is created in init before this callback is registered, so it is normally
        // non-null here; it is null only after onDestroy released it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void initView() {
        mBackButton = (Button) findViewById(R.id.header_common_back_btn);
        mBackButton.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.titleTv);
        mSurfaceView = (SurfaceView) findViewById(R.id.header_video_surface);
        mSurfaceView.setOnClickListener(this);
        mStartOrPauseIv = (ImageView) findViewById(R.id.header_start_pause_iv);
        mStartOrPauseIv.setOnClickListener(this);
        mStartOrPauseIb = (ImageView) findViewById(R.id.header_bottom_start_pause_iv);
        mStartOrPauseIb.setOnClickListener(this);
        mLeftStartTv = (TextView) findViewById(R.id.header_left_start_tv);
        mVideoSeekBar = (SeekBar) findViewById(R.id.my_seekbar);
        mRightEndTv = (TextView) findViewById(R.id.header_right_end_tv);
        mContailner = (FrameLayout) findViewById(R.id.draw_video_container);
        mSaveRecordingIv = (ImageView) findViewById(R.id.header_common_right_btn_iv);
        mSaveRecordingIv.setOnClickListener(this);
        backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        topLl = (LinearLayout) findViewById(R.id.top_ll);
        bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
        mProgressBar = (ProgressBar) findViewById(R.id.my_progressbar);
    }

    private void init() {
        //播放器
        mMediaPlayer = new MediaPlayer();
        mSurfaceView.getHolder().addCallback(this);
        mFragmentList = new ArrayList<Fragment>();
        mTargetList = new ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>();

        // One score slot per segment, all 0 until a segment has been scored; postVoice sums them.
        scores = new int[mResultDrawVideoDetails.getData().getDetail().size()];

        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;

            // Placeholder entries so startRecord can set the recording path at index
            // mCurrentPosition for any segment.
            ResultImageSoundData.ImageSoundData.ImageAndSound item = new ResultImageSoundData.ImageSoundData.ImageAndSound();
            mTargetList.add(item);
        }

        asr = EventManagerFactory.create(this, "asr");
        asrListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                // Only partial events whose params contain final_result are scored; best_result is
                // parsed from those params as JSON.
                if (name.equals("asr.partial")) { // 识别相关的结果都在这里
                    if (params.contains("final_result")) {
                        JSONObject jsonObject = JSON.parseObject(params);
                        String best_result = jsonObject.getString("best_result");
                        Log.v(TAG, "百度语音，识别最终结果：" + best_result);
                        getDubbingScore(best_result);
                    }
                } else if (name.equals("asr.end")) { // 识别结束
                    Log.v(TAG, "百度语音识别结束");
                } else if (name.equals("asr.exit")) { // 引擎停止完成
                    Log.v(TAG, "百度语音识别终结，资源回收");
                }
            }
        };
        asr.registerListener(asrListener);

        // Fetches the ASR token on a worker thread, reusing the cached value and refreshing it
        // with expiry 2505600 when empty; getDubbingScore reads the same cache key.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                //获取百度语音识别token
                String token = ApplicationHolder.getInstance().getACache().getAsString("baidu_auth_token");
                if (Util.isNullOrNil(token)) {
                    token = Utilities.getAuth();
                    ApplicationHolder.getInstance().getACache().put("baidu_auth_token", token, 2505600);
                }
            }
        });
        // Runs last, because addFragment needs mFragmentList and upDateUIByData needs
        // mMediaPlayer, both created above.
        getData();
    }

    /**
     * @method: 功能描述 获取Fragment事务
     */
    private FragmentTransaction obtainFragmentTransaction() {
        // Each call starts a separate transaction that the caller must commit.
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * @method: 功能描述 切换Fragment
     */
    public void changeShowFragment(int index) {
        // Indexes outside the current list are ignored, so index 1 only works after the completion
        // fragment has been appended.
        if (index < 0 || index >= mFragmentList.size())
            return;
        Fragment fragment = mFragmentList.get(index);
        FragmentTransaction ft = obtainFragmentTransaction();

        if (index != currentShowFragmentIndex) {
            // Calls the fragment's lifecycle method directly; it is not a real lifecycle
            // transition.
            mFragmentList.get(currentShowFragmentIndex).onPause();
        }

        // A fragment is added to the container only once; later switches just call onResume on it.
        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            ft.add(R.id.draw_video_container, fragment);
        }

        showTab(index);
        // The allowing-state-loss commit avoids an exception when this runs after state has been
        // saved, for example from onActivityResult, at the cost of that change possibly not being
        // restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 选择Fragment
     */
    private void showTab(int idx) {
        // Each fragment gets its own committed transaction: the chosen one is shown and all others
        // hidden.
        for (int i = 0; i < mFragmentList.size(); i++) {
            Fragment fragment = mFragmentList.get(i);
            FragmentTransaction ft = obtainFragmentTransaction();
            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();
        }

        currentShowFragmentIndex = idx;
    }

    private void getData() {
        // Starts on the first segment with startPlayPosition left at 0; the segment setters later
        // replace both bounds.
        endPlayPosition = mResultDrawVideoDetails.getData().getDetail().get(0).getEnd();
        upDateUIByData(mResultDrawVideoDetails);
        addFragment(mResultDrawVideoDetails);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Released after super.onDestroy and nulled, so the polling thread and handler null checks
        // skip the player afterward.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (playSoundPlayer != null) {
            playSoundPlayer.release();
            playSoundPlayer = null;
        }
        // A recording still in progress is stopped but not sent to recognition, since stopRecord
        // is not used here.
        if (mHVoiceRecorder != null) {
            mHVoiceRecorder.stopRecord();
            mHVoiceRecorder = null;
        }
        // Unregistering stops ASR results from calling getDubbingScore on a destroyed activity.
        if (asr != null && asrListener != null) {
            asr.unregisterListener(asrListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes only a prepared player; before preparation onPrepared starts playback itself.
        if (mMediaPlayer != null && isPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (mStartOrPauseIv.getVisibility() == View.VISIBLE) {
                mStartOrPauseIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread is started before the flag is set true; it loops while the flag stays true
        // and the activity is not finishing.
        mUpdateSeekBarThread = new UpdateSeekBarThread();
        mUpdateSeekBarThread.start();
        isUpdateSeekBar = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the current polling thread's loop; onResume starts a new one.
        isUpdateSeekBar = false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * @method: 功能描述 控制视像的播放情况
     */
    public void videoPlayStart() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }
    }

    public void videoPlayPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    /**
     * @method: 功能描述 设置界面是否跳转到规定位置
     */
    public void setIsAdjustVideoPosition(boolean isAdjustVideoPosition) {
        this.isAdjustVideoPosition = isAdjustVideoPosition;
    }

    /**
     * @method: 功能描述  设置视频播放开始和结束位置
     */
    public void setVideoPlayStartAndEndPosition(int startPosition, int endPosition) {
        // Both values are in seconds; the seek to startPosition happens on the next UPDATESEEKBAR
        // tick.
        startPlayPosition = startPosition;
        endPlayPosition = endPosition;
        setIsAdjustVideoPosition(true);
    }

    /**
     * @method: 功能描述  设置录音条实时更新
     */
    public void setIsUpdateRecordSeekBar(boolean isUpdateRecordSeekBar) {
        this.isUpdateRecordSeekBar = isUpdateRecordSeekBar;
    }

    /**
     * @method: 功能描述  设置录音条从0开始更新
     */
    public void setUpdataRecordSeekBar(SeekBar seekBar, int position, ImageView playIv, ImageView scoreIv, TextView scoreTv, TextView content) {
        // Stores the caller's views for this segment; the next tick starts a fresh recording,
        // because isRecording is reset and the update flag is set.
        recordSeekBar = seekBar;
        this.playIv = playIv;
        this.scoreIv = scoreIv;
        this.scoreTv = scoreTv;
        //识别内容
        contentTv = content;
        recordPosition = position;
        mCurrentPosition = position;
        setIsUpdateRecordSeekBar(true);
        isRecording = false;
    }

    /**
     * @method: 功能描述 更新头部数据,初始化界面
     */
    private void upDateUIByData(ResultDrawVideoDetails resultDrawVideoDetails) {
        mTitleTv.setText(resultDrawVideoDetails.getData().getTitle());
        try {
            // The listeners are attached after prepareAsync. This code runs on the main thread, so
            // the prepared callback cannot be delivered before this method returns.
            mMediaPlayer.setDataSource(this, Uri.parse(resultDrawVideoDetails.getData().getVideo_link()));
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    mProgressBar.setVisibility(View.GONE);
                    topLl.setVisibility(View.GONE);
                    bottomLl.setVisibility(View.GONE);

                    // Seek bar max is in seconds, matching the per-second progress set in
                    // mHandler.
                    mVideoSeekBar.setMax(mp.getDuration() / 1000);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                    // Recording is enabled only once the video is ready; the null check covers the
                    // fragment not having been created yet.
                    if(mDrawVideoRecordingFragment != null) {
                        mDrawVideoRecordingFragment.setCanRecord(true);
                    }
                    mRightEndTv.setText(StrTime.getTime(mp.getDuration()));
                    mMediaPlayer.start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Loops the whole video back to the start on completion.
                    mp.seekTo(0);
                    mp.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addFragment(ResultDrawVideoDetails resultDrawVideoDetails) {
        //设置传入数据
        Bundle bundle = new Bundle();
        bundle.putSerializable("result_draw_video_detial", resultDrawVideoDetails);
        mDrawVideoRecordingFragment = DrawVideoRecordingFragment.newInstance();
        mDrawVideoRecordingFragment.setArguments(bundle);

        mFragmentList.add(mDrawVideoRecordingFragment);
        FragmentTransaction ft = obtainFragmentTransaction();

        // Index 0 is mDrawVideoRecordingFragmentIndex.
        ft.add(R.id.draw_video_container, mFragmentList.get(0));
        ft.commitAllowingStateLoss();
    }

    /**
     * @method: 功能描述  开始录音
     */
    private void startRecord() {
        File mFileDir;
        //录音
        String status = Environment.getExternalStorageState();
        // Falls back to app-private storage when external storage is not mounted. Only the
        // external branch updates SOUNDS_FILE_NAME, which playSound uses.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            String mPath = getFilesDir().getAbsolutePath();
            mFileDir = new File(mPath, RECORD_DIR);
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }

            RECORD_FILE_NAME = "/record_" + mCurrentPosition + ".wav";
            mRecordPath = mFileDir.getAbsolutePath() + RECORD_FILE_NAME;
        } else {
            String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mFileDir = new File(mSdcardPath, RECORD_DIR);
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
            // Example: segment 2 on external storage records to <external
            // root>/61learn/draw_videos/record_2.wav, replacing any earlier take for that segment.
            RECORD_FILE_NAME = "/record_" + mCurrentPosition + ".wav";
            SOUNDS_FILE_NAME = mFileDir.getAbsolutePath() + "/record_";
            mRecordPath = mFileDir.getAbsolutePath() + RECORD_FILE_NAME;
        }
        Utilities.createNomediaFile(mFileDir.getAbsolutePath());
        // This path is what the upload activity later receives in mTargetList for this segment.
        mTargetList.get(mCurrentPosition).setDubbing_link(mRecordPath);

        try {
            mHVoiceRecorder = HVoiceRecordHelper.createVoiceRecorder(RECORD_VOICE_TYPE);
            mHVoiceRecorder.initRecorder(mRecordPath, VOICE_SAMPLE_RATE);
            mHVoiceRecorder.startRecord();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Utilities.showShortToast(this, R.string.record_fail_tip);
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @method: 功能描述 停止录音
     */
    private void stopRecord() {
        if (mHVoiceRecorder != null) {
            mHVoiceRecorder.stopRecord();
            mHVoiceRecorder = null;

            //停止后延迟去拿录音
            MyHandlerThread.postToWorkerDelayed(new Runnable() {
                @Override
                public void run() {
                    //解析录音
                    analysisRecord();
                }
            }, 500);


        }
    }

    /**
     * 播放指定位置的录音
     *
     * @param position
     */
    public void playSound(int position) {
        if (playSoundPlayer != null) {
            playSoundPlayer.release();
            playSoundPlayer = null;
        }
        try {
            playSoundPlayer = new MediaPlayer();
            // Uses the same record_<index>.wav naming as startRecord; example: position 3 plays
            // SOUNDS_FILE_NAME followed by 3.wav.
            playSoundPlayer.setDataSource(SOUNDS_FILE_NAME + String.valueOf(position) + ".wav");
            playSoundPlayer.prepareAsync();

            playSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Mutes the video so only the recording is heard.
                    mMediaPlayer.setVolume(0, 0);
                    mp.start();

                }
            });
            playSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases on completion; the field still points to this player, and the next
                    // playSound calls release on it again.
                    mp.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @method: 功能描述 解析录音
     */
    private void analysisRecord() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String event = "asr.start";
        params.put("accept-audio-volume", false);
        // Sends the recorded file as the input to recognition, using mRecordPath as it stands when
        // this runs.
        params.put("infile", mRecordPath);
        String json = new JSONObject(params).toString();
        asr.send(event, json, null, 0, 0);

    }

    /**
     * @desc: 功能描述 获取配音得分数据
     */
    private void getDubbingScore(String recognized) {
        String auth = ApplicationHolder.getInstance().getACache().getAsString("baidu_auth_token");
        //过滤配音句子里的空白字符
        String oldText = mResultDrawVideoDetails.getData().getDetail().get(recordPosition).getText();
        String newOldText = "";
        if (oldText != null) {
            // The pattern removes every whitespace character; example: "a b\nc" becomes "abc". The
            // stripped text is used for the length ratio and the server call.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            newOldText = p.matcher(oldText).replaceAll("");

        }
        // 显示对错句子
        final BaiDuAIBean bean = Utilities.identifyWrongRight(oldText, recognized);
        contentTv.setTag("1");
        contentTv.setText(bean.getStr());


        //如果识别的结果少于原文，那么就按百分比折算
        float percent = 1;
        // Example: 20 characters of stripped text with 15 recognized gives 0.75; recognizing as
        // many or more characters leaves the factor at 1.
        if (newOldText.length() > recognized.length()) {
            percent = (float) (recognized.length()) / newOldText.length();
        }
        final float finalPercent = percent;
        API.getDubbingScore(newOldText, recognized, auth, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                JSONObject object = JSON.parseObject(t);
                try {
                    //根据文字识别错误率和少读漏读的百分比最终评分
                    double score = object.getDouble("score") * 100;
                    int finalScore = (int) (finalPercent * score * (1 - bean.getNegativePoints()));
                    // The score goes to the slot of recordPosition as it stands when the response
                    // arrives.
                    scores[recordPosition] = finalScore;
                    showPoints(finalScore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }

    /**
     * 显示得分
     *
     * @param score
     */
    private void showPoints(int score) {
        // Makes the score, icon and replay button visible together once a segment has a result.
        scoreTv.setText("" + score);
        scoreTv.setTag("1");
        scoreTv.setVisibility(View.VISIBLE);
        scoreIv.setTag("1");
        scoreIv.setVisibility(View.VISIBLE);
        playIv.setTag("1");
        playIv.setVisibility(View.VISIBLE);

        // Bands are 0–59, 60–79, 80–89 and 90 and above; a negative score keeps whatever icon was
        // there before. Example: 54 falls into the first band.
        if (score >= 0 && score < 60) {
            scoreIv.setImageResource(R.drawable.ic_draw_video_shit);
        } else if (score >= 60 && score < 80) {
            scoreIv.setImageResource(R.drawable.ic_draw_video_nomal);
        } else if (score >= 80 && score < 90) {
            scoreIv.setImageResource(R.drawable.ic_draw_video_good_bg);
        } else if (score >= 90) {
            scoreIv.setImageResource(R.drawable.ic_draw_video_very_good);
        }
    }


    /**
     * 汇总得分并跳转到上传界面
     */
    public void postVoice() {

        // Recomputed from scratch each time, so repeated calls do not double-count.
        totalScore = 0;
        for (int i = 0; i < scores.length; i++) {
            totalScore += scores[i];
        }

        // Arrays.toString gives "[54, 80]", and the substring strips the brackets to send "54,
        // 80".
        postScore = Arrays.toString(scores);
        postScore = postScore.substring(1, postScore.length() - 1);
        Intent i = new Intent(this, DrawBooksDubbingUploadActivity.class);
        i.putExtra("msg_id", mMsgId);
        i.putExtra("item", mTargetList);
        i.putExtra("time", totalTime);
        i.putExtra("total_score", totalScore);
        i.putExtra("score", postScore);
        i.putExtra("key_typeid", 1);//1为配音
        // The result comes back through onActivityResult under REQUEST_CODE_UPLOAD.
        startActivityForResult(i, REQUEST_CODE_UPLOAD);
    }

    private static final int REQUEST_CODE_UPLOAD = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful upload with result data switches screens; a cancel leaves the
        // recording screen as it was.
        if (resultCode == RESULT_OK && data != null) {
            //切换到完成页Fragment
            //传入参数 以及数组
            Bundle bundle = new Bundle();
            bundle.putInt("total_score", totalScore);
            ResultDrawVideoCompleteData resultDrawVideoCompleteData = (ResultDrawVideoCompleteData) data.getSerializableExtra("key_draw_video_complete");
            bundle.putSerializable("key_draw_video_complete", resultDrawVideoCompleteData);
            bundle.putInt("size", size);
            mDrawViedoCompleteFragment = DrawVideoCompleteFragment.newInstance();
            mDrawViedoCompleteFragment.setArguments(bundle);
            // Appended at index 1, so changeShowFragment with mDrawViedoCompleteFragmentIndex
            // finds it. A second successful upload would append another instance at a higher
            // index.
            mFragmentList.add(mDrawViedoCompleteFragment);
            changeShowFragment(mDrawViedoCompleteFragmentIndex);
            // Clears the segment end and pending flags so the video now plays and loops from the
            // start without recording.
            endPlayPosition = 0;
            setIsAdjustVideoPosition(false);
            setIsUpdateRecordSeekBar(false);
            if (mMediaPlayer != null && isPrepared) {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            }

        }
    }
}
