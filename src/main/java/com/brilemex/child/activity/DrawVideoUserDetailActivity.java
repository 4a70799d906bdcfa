/*
 * Plays a picture-book video named in the launching Intent on a full-screen SurfaceView, loops it,
 * and hosts a fragment that drives dubbed-voice playback over it. onCreate reads the Intent, binds
 * views, creates the MediaPlayer, starts async preparation and adds the fragment. While the
 * activity is resumed, a background thread posts UPDATESEEKBAR every 100 ms during playback, and
 * the main-thread handler then refreshes the progress bar, applies any pending seek, tracks the
 * dub clip and auto-hides the control bars. The fragment calls the public setters, which make
 * playSound mute the video, jump it to the clip's start and play the dub audio until it completes.
 */
package com.brilemex.child.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.DrawVideoUserDetailFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;

import java.util.ArrayList;

public class DrawVideoUserDetailActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener{

    private final String TAG = "DrawVideoDetailActivity";
    private int currentShowFragmentIndex = 0;
    private boolean isUpdateSeekBar = true;
    private int startPlayPosition;//开始播放的位置
    private int endPlayPosition = 0;//结束播放的位置
    private int currentPlayPosition;//当前播放位置
    private ResultDrawVideoDetails mResultDrawVideoDetails; //绘本数据
    private Button mBackButton; //后退
    private TextView mTitleTv;//标题
    private MediaPlayer mMediaPlayer; //视频播放器
    private SurfaceView mSurfaceView; //显示视频的surfaceview
    private ImageView mStartOrPauseIb, mStartOrPauseIv;//开始/暂停播放按钮
    private TextView mLeftStartTv; //播放开始时间
    private SeekBar mVideoSeekBar; //视频播放进度条
    private TextView mRightEndTv; //播放总时间
    private ImageView mSoundsIb;//播放配音按钮
    private SeekBar mSoundsSeekBar;//配音播放进度条
    private FrameLayout mContailner; //容器
    private ImageView mSaveRecordingIv; //保存录音
    private UpdateSeekBarThread mUpdateSeekBarThread;//进度条更新线程
    public static final int UPDATESEEKBAR = 17; //区分接收消息
    public static final int STOPRECORDING = 18; //区分接收消息
    public static final int UPDATARECORDSEEKBAR = 19;
    private int mCurrentPosition = 0; //当前配音的位置
    /*录音相关*/
    //音效文件路径
    private static final String RECORD_DIR = "/61learn/draw_videos";
    private String RECORD_FILE_NAME = "/record_" + mCurrentPosition + ".amr";
    private String SOUNDS_FILE_NAME = "/record_";
    private String dubbingId = "";//配音Id
    private ImageView backIv; //返回键
    private LinearLayout topLl;//顶部
    private LinearLayout bottomLl; //底部
    private long currentTopAndBottomShowTime = 0;
    private boolean isAdjustVideoPosition = false;
    private boolean isUpdateRecordSeekBar = false;
    private SeekBar recordSeekBar;
    private int recordPosition;
    private ArrayList<ResultDrawVideoDetails.DrawVideoTimes> voiceList;
    private MediaPlayer playSoundPlayer;
    private boolean isRecording = false;
    private ProgressBar mProgressBar;

    /**
     * Created on the main thread during construction, so it binds to the main looper; the
     * background thread posts here so all view and player updates run on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case UPDATESEEKBAR : //更新进度条
                    //更新视频播放进度
                    if(mMediaPlayer != null){
                        // Progress is in whole seconds to match the max set in onPrepared; e.g. a
                        // position of 83500 ms gives 83.
                        mVideoSeekBar.setProgress(mMediaPlayer.getCurrentPosition() / 1000);
                        mLeftStartTv.setText(StrTime.getTime(mMediaPlayer.getCurrentPosition()));
                    }

                    //播放指定时间内的视频
                    if(isAdjustVideoPosition && mMediaPlayer != null){
                        // Applies a seek requested through setVideoPlayStartAndEndPosition exactly
                        // once, because the flag is cleared right after; e.g. start 12 seeks to
                        // 12000 ms. Ticks are only sent while the video plays, so a request made
                        // while paused waits until playback resumes.
                        mMediaPlayer.seekTo(startPlayPosition * 1000);
                        setIsAdjustVideoPosition(false);
                    }

                    //播放配音
                    if(isUpdateRecordSeekBar && recordSeekBar != null && voiceList != null && playSoundPlayer != null && playSoundIsPrepared) {
                        // Mutes the video once per dub clip; setUpdataRecordSeekBar resets
                        // isRecording so the next clip mutes again.
                        if (!isRecording) {
                            mMediaPlayer.setVolume(0, 0);
                            isRecording = true;
                        }
                        // The record bar shows the dub clip's own elapsed seconds, not the
                        // video's.
                        int sec = playSoundPlayer.getCurrentPosition() / 1000;
                        recordSeekBar.setProgress(sec);
                    }

                    long currentTime = System.currentTimeMillis();
                    // Auto-hides both bars once they have been shown for over 3 s during playback;
                    // with 100 ms ticks they disappear within about a tenth of a second after the
                    // limit. A zero timestamp means the bars were never shown by a tap.
                    if(currentTopAndBottomShowTime != 0 && currentTime - currentTopAndBottomShowTime > 3000 && topLl.getVisibility() == View.VISIBLE && mMediaPlayer != null && mMediaPlayer.isPlaying()){
                        topLl.setVisibility(View.GONE);
                        bottomLl.setVisibility(View.GONE);
                    }
                    break;
                case STOPRECORDING : //停止录音
                    if(mMediaPlayer != null){
                    }
                    break;
            }
        };
    };


    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕一直打开不休眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setHeaderAreaGone();
        getIntentValue();
        initView();
        init();
    }

    /**
     * 从Intent中取出需要的数据
     */
    private void getIntentValue() {
        mResultDrawVideoDetails = (ResultDrawVideoDetails) getIntent().getSerializableExtra("key_draw_video_recording_info");
        dubbingId = getIntent().getStringExtra("draw_video_dubbing_id");
    }

    /**
     * 页面控件点击监听
     */
    @Override
    public void onClick(View v) {
        // One listener serves every clickable view, dispatching on the view id.
        if(v.getId() == R.id.backIv){
            onBackPressed();
        }else if(v.getId() == R.id.header_video_surface){
            // Top and bottom bars are toggled separately; only showing the top bar restarts the 3
            // s auto-hide timer.
            if(topLl.getVisibility() == View.VISIBLE){
                topLl.setVisibility(View.GONE);
            }else{
                topLl.setVisibility(View.VISIBLE);
                currentTopAndBottomShowTime = System.currentTimeMillis();
            }
            if(bottomLl.getVisibility() == View.VISIBLE){
                bottomLl.setVisibility(View.GONE);
            }else{
                bottomLl.setVisibility(View.VISIBLE);
            }
        }else if(v.getId() == R.id.header_bottom_start_pause_iv){
                // Ignored until onPrepared has set isPrepared, since start or pause on an
                // unprepared player is not allowed.
                if(mMediaPlayer != null && isPrepared){
                    if(mMediaPlayer.isPlaying()){
                        mMediaPlayer.pause();
                        mStartOrPauseIv.setVisibility(View.VISIBLE);
                        mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_play);
                    }else{
                        mMediaPlayer.start();
                        mStartOrPauseIv.setVisibility(View.GONE);
                        mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                    }
                }
        }else if(v.getId() == R.id.header_start_pause_iv){
            // The centre overlay icon can only start playback; pausing is left to the bottom
            // button, which shows this icon again.
            if(mMediaPlayer != null && isPrepared){
                if(!mMediaPlayer.isPlaying()){
                    mMediaPlayer.start();
                    mStartOrPauseIv.setVisibility(View.GONE);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the video output once the surface exists; the player is created in init before
        // this callback is registered, so it is normally non-null here.
        if(mMediaPlayer != null){
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    /**
     * 绑定控件
     */
    private void initView(){
        mBackButton = (Button) this.findViewById(R.id.header_common_back_btn);
        mBackButton.setOnClickListener(this);

        mTitleTv = (TextView) this.findViewById(R.id.titleTv);

        mSurfaceView = (SurfaceView) this.findViewById(R.id.header_video_surface);
        mSurfaceView.setOnClickListener(this);
        mStartOrPauseIv = (ImageView) this.findViewById(R.id.header_start_pause_iv);
        mStartOrPauseIv.setOnClickListener(this);
        mStartOrPauseIb = (ImageView) this.findViewById(R.id.header_bottom_start_pause_iv);
        mStartOrPauseIb.setOnClickListener(this);
        mLeftStartTv = (TextView) this.findViewById(R.id.header_left_start_tv);
        mVideoSeekBar = (SeekBar) this.findViewById(R.id.my_seekbar);
        mRightEndTv = (TextView) this.findViewById(R.id.header_right_end_tv);


        mContailner = (FrameLayout) this.findViewById(R.id.draw_video_container);
        mSaveRecordingIv = (ImageView) this.findViewById(R.id.header_common_right_btn_iv);
        mSaveRecordingIv.setOnClickListener(this);

        backIv = (ImageView) this.findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        topLl = (LinearLayout) this.findViewById(R.id.top_ll);
        bottomLl = (LinearLayout) this.findViewById(R.id.bottom_ll);
        mProgressBar = (ProgressBar) this.findViewById(R.id.my_progressbar);
    }

    /**
     * The player must exist before getData, because upDateUIByData sets its data source
     * immediately.
     */
    private void init(){
        mMediaPlayer = new MediaPlayer();
        mSurfaceView.getHolder().addCallback(this);
        getData();
    }

    private FragmentTransaction obtainFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * 获取数据,更新UI
     */
    private void getData() {
        upDateUIByData(mResultDrawVideoDetails);
        addFragment(mResultDrawVideoDetails);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are released and nulled, so the handler's and thread's null checks skip
        // them afterwards.
        if(playSoundPlayer != null){
            playSoundPlayer.release();
            playSoundPlayer = null;
        }
        if(mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records that the pause came from the lifecycle rather than the user, so onRestart
        // resumes only in that case.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            isPausedByOnPause = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes after the activity comes back from being stopped, and hides the play overlay
        // that a user pause would have shown.
        if(mMediaPlayer != null && isPausedByOnPause && !mMediaPlayer.isPlaying()){
            isPausedByOnPause = false;
            mMediaPlayer.start();
            if(mStartOrPauseIv.getVisibility() == View.VISIBLE){
                mStartOrPauseIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before starting so the new thread's loop runs; onStop clears it to end
        // the loop.
        isUpdateSeekBar = true;
        mUpdateSeekBarThread = new UpdateSeekBarThread();
        mUpdateSeekBarThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isUpdateSeekBar = false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 播放视频
     */
    public void videoPlayStart(){
        // The isPlaying checks make repeated calls to these two methods no-ops.
        if(mMediaPlayer != null && !mMediaPlayer.isPlaying()){
            mMediaPlayer.start();
        }
    }

    /**
     * 暂停视频
     */
    public void videoPlayPause(){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
    }

    /**
     *设置是否指定播放视频播放的位置
     */
    public void setIsAdjustVideoPosition(boolean isAdjustVideoPosition){
        this.isAdjustVideoPosition = isAdjustVideoPosition;
    }

    /**
     * 视频播放开始与结束位置
     * @param start 开始位置
     * @param end 结束位置
     */
    public void setVideoPlayStartAndEndPosition(int start, int end){
        // The seek itself is deferred to the next handler tick, which turns the start in seconds
        // into milliseconds.
        startPlayPosition = start;
        endPlayPosition = end;
        setIsAdjustVideoPosition(true);
    }

    /**
     * 设置是否更新录音拖动条
     * @param isUpdate 是否需要更新
     */
    public void setIsUpdateRecordSeekBar(boolean isUpdate){
        isUpdateRecordSeekBar = isUpdate;
    }

    /**
     * 更新录音SeekBar
     */
    public void setUpdataRecordSeekBar(SeekBar recordSeekBar, int position, ArrayList<ResultDrawVideoDetails.DrawVideoTimes> voiceList){
        // Stores the bar, the clip index and the list of timed clips, then starts that clip;
        // clearing isRecording makes the next tick mute the video again.
        this.recordSeekBar = recordSeekBar;
        this.recordPosition = position;
        this.voiceList = voiceList;
        this.mCurrentPosition = position;
        setIsUpdateRecordSeekBar(true);
        isRecording = false;
        playSound(position);
    }

    /**
     * 更新界面
     * @param resultDrawVideoDetails
     */
    private void upDateUIByData(ResultDrawVideoDetails resultDrawVideoDetails) {
        // The title and video link come from the Intent's detail object; a null object or data
        // would throw here, outside the try.
        mTitleTv.setText(resultDrawVideoDetails.getData().getTitle());
        try {
            // Preparation is asynchronous, so the UI stays responsive; a failure here is only
            // logged and the progress bar stays visible, since only onPrepared hides it.
            mMediaPlayer.setDataSource(DrawVideoUserDetailActivity.this, Uri.parse(resultDrawVideoDetails.getData().getVideo_link()));
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // isPrepared unlocks the play and pause buttons, and the fragment is told it
                    // may start playback now.
                    isPrepared = true;
                    mProgressBar.setVisibility(View.GONE);
                    topLl.setVisibility(View.GONE);
                    bottomLl.setVisibility(View.GONE);
                    // Duration is in milliseconds; dividing by 1000 matches the seconds used by
                    // the periodic progress update.
                    mVideoSeekBar.setMax(mp.getDuration() / 1000);
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                    if(mDrawVideoUserDetailFragment != null) {
                        mDrawVideoUserDetailFragment.setCanPlay(true);
                    }
                    mRightEndTv.setText(StrTime.getTime(mp.getDuration()));
                    mMediaPlayer.start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Loops the video by returning to the start and playing again.
                    mp.seekTo(0);
                    mp.start();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DrawVideoUserDetailFragment mDrawVideoUserDetailFragment;

    private void addFragment(ResultDrawVideoDetails resultDrawVideoDetails) {
        Bundle bundle = new Bundle();
        // The fragment reads the detail object and the dubbing id from these argument keys.
        bundle.putSerializable("result_draw_video_detial", resultDrawVideoDetails);
        bundle.putString("draw_video_dubbing_id", dubbingId);
        mDrawVideoUserDetailFragment = new DrawVideoUserDetailFragment();
        mDrawVideoUserDetailFragment.setArguments(bundle);
        FragmentTransaction ft = obtainFragmentTransaction();
        ft.add(R.id.draw_video_container, mDrawVideoUserDetailFragment);
        // Allowing state loss avoids an exception if state has already been saved when this
        // commits.
        ft.commitAllowingStateLoss();
    }

    /**
     * 更新进度条线程
     *
     */
    class UpdateSeekBarThread extends Thread {
        @Override
        public void run() {
            // Stops when the activity finishes or isUpdateSeekBar is cleared in onStop; messages
            // go out only while the video plays, so paused playback produces no ticks.
            while(!isFinishing() && isUpdateSeekBar){
                if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                    mHandler.sendEmptyMessage(UPDATESEEKBAR);
                }
                try {
                    sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            super.run();
        }
    }

    /**
     * Public so other classes can check whether the video is ready; set once in onPrepared.
     */
    public boolean isPrepared = false;
    /**
     * Gates dub progress updates; true from the dub's onPrepared until its completion.
     */
    private boolean playSoundIsPrepared = false;
    /**
     * Set only when onPause stops active playback, so a user pause survives leaving and returning.
     */
    private boolean isPausedByOnPause = false;

    /**
     * Any previous dub player is released first, so at most one clip plays. The clip comes from
     * voiceList at the given index, and its start is in seconds; e.g. start 5 seeks the video to
     * 5000 ms. When the clip completes, the video volume returns to 0.5, record-bar updates stop
     * and the dub player is released. An invalid index or a bad link is caught and shown as a
     * toast.
     */
    public void playSound(final int position){
        if(playSoundPlayer != null){
            playSoundPlayer.release();
            playSoundPlayer = null;
        }
        try{
            if(voiceList != null && recordSeekBar != null && mMediaPlayer != null){
                playSoundPlayer = new MediaPlayer();
                playSoundPlayer.setDataSource(voiceList.get(position).getVoice_link());
                playSoundPlayer.prepareAsync();
                playSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The video is repositioned and muted only once the audio is ready, so
                        // picture and voice start together.
                        mMediaPlayer.seekTo(voiceList.get(position).getStart() * 1000);
                        mMediaPlayer.setVolume(0, 0);
                        mp.start();
                        playSoundIsPrepared = true;
                    }
                });
                playSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mMediaPlayer.setVolume(0.5f, 0.5f);
                        setIsUpdateRecordSeekBar(false);
                        playSoundIsPrepared = false;
                        mp.release();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            Utilities.showLongToast(DrawVideoUserDetailActivity.this,"抱歉，暂无资源");
        }
    }
}
