/*
 * Plays a picture-book video in a SurfaceView with overlay controls, and adds a details fragment
 * below it; both are fed by one API call for the msg_id passed in the intent. onCreate builds the
 * views and a MediaPlayer and then posts getData; on success, upDateUIByData sets the title and
 * starts asynchronous preparation, and addFragment hands the whole result to
 * DrawVideoResourceDetailsFragment. While the video plays, a background UpdateSeekBarThread sends
 * UPDATESEEKBAR to mHandler every 100 ms, and the handler moves the seek bar, updates the elapsed
 * time and hides the overlay after three seconds. isPrepared gates the start calls made from
 * clicks and from onRestart.
 */
package com.brilemex.child.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.DrawVideoResourceDetailsFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 说明：绘本视频详情 内容介绍界面
 */
public class DrawVideoDetailActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private final String TAG = "DrawVideoDetailActivity";
    private Button mBackButton;
    private TextView mTitleTv;

    /**
     * 视频相关
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private ImageView mStartOrPauseIv;
    private ImageView mStartOrPauseIb;
    private SeekBar mVideoSeekBar;
    private TextView mRightEndTv;
    private TextView mLeftStartTv;
    /**
     * 发表到我的绘本箱
     */
    private ImageView mSaveRecordingIv;
    /**
     * 返回
     */
    private ImageView backIv;
    /**
     * 显示/隐藏用户控制权
     */
    private LinearLayout topLl, bottomLl;
    private UpdateSeekBarThread mUpdateSeekBarThread;
    /**
     * Loop flag for UpdateSeekBarThread; it is set true in onResume and false in onStop, which
     * ends the running loop.
     */
    private boolean isUpdateSeekBar = true;
    /**
     * 上次点击屏幕显示顶部和底部栏目的时间
     */
    private long currentTopAndBottomShowTime = 0;

    /**
     * Message code sent by UpdateSeekBarThread and handled by mHandler.
     */
    public static final int UPDATESEEKBAR = 0x0011;

    /**
     * Built during construction on the main thread, so its view updates run there even though the
     * messages come from UpdateSeekBarThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATESEEKBAR:
                    // 当seekbar更新的时候，相应更新已播放时间
                    if (mMediaPlayer != null) {
                        // The seek bar counts whole seconds to match setMax(duration / 1000) in
                        // onPrepared; for example, 83500 ms gives a progress of 83.
                        mVideoSeekBar.setProgress(mMediaPlayer.getCurrentPosition() / 1000);
                        mLeftStartTv.setText(StrTime.getTime(mMediaPlayer.getCurrentPosition()));
                    }
                    // 目前毫秒
                    long titleTabShowTime = System.currentTimeMillis();
                    // Example: after a tap at 10000 ms, a tick at 13200 ms is 3200 ms later, so
                    // both bars are hidden if the top bar is visible and the video is playing;
                    // while the video is paused the bars stay.
                    if (currentTopAndBottomShowTime!=0 &&
                            titleTabShowTime - currentTopAndBottomShowTime > 3000) {
                        if(topLl.getVisibility()==View.VISIBLE){
                            if(mMediaPlayer!=null){
                                if(mMediaPlayer.isPlaying()){
                                    topLl.setVisibility(View.GONE);
                                    bottomLl.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    private ProgressBar mProgressBar;
    /**
     * fragment相关
     */
    private DrawVideoResourceDetailsFragment mDrawVideoResourceDetailsFragment;
    private ArrayList<Fragment> mFragmentList;
    private int mMsgId;
    /**
     * Set only in onPrepared; clicks and onRestart check it because starting a MediaPlayer before
     * preparation finishes is an illegal state.
     */
    public boolean isPrepared = false;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getIntentValue();
        setHeaderAreaGone();
        initView();
        init();
    }

    private void getIntentValue() {
        // Defaults to 0 when the extra is missing; the value goes into the API request and is
        // returned by getMsgId.
        mMsgId = getIntent().getIntExtra("msg_id", 0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.backIv) {
            onBackPressed();
        } else if (i == R.id.header_video_surface) {
            // Each tap toggles the two bars separately, and only showing the top bar restarts the
            // three-second auto-hide timer.
            if (topLl.getVisibility() == View.VISIBLE) {
                topLl.setVisibility(View.GONE);
            } else {
                topLl.setVisibility(View.VISIBLE);
                currentTopAndBottomShowTime = System.currentTimeMillis();
            }
            if (bottomLl.getVisibility() == View.VISIBLE) {
                bottomLl.setVisibility(View.GONE);
            } else {
                bottomLl.setVisibility(View.VISIBLE);
            }

        } else if (i == R.id.header_bottom_start_pause_iv) {
            // The bottom button toggles play and pause; the centre icon is shown only while
            // paused.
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
        } else if (i == R.id.header_start_pause_iv) {
            // The centre icon only starts playback; pausing is done from the bottom button.
            if (mMediaPlayer != null && isPrepared && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                mStartOrPauseIv.setVisibility(View.GONE);
                mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);

            }
        }
    }

    public int getMsgId() {
        return mMsgId;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            // Attaches the display once the surface exists; the player is created in init before
            // this callback is added.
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
        mSaveRecordingIv = (ImageView) findViewById(R.id.header_common_right_btn_iv);
        mSaveRecordingIv.setOnClickListener(this);
        backIv = (ImageView) findViewById(R.id.backIv);
        backIv.setOnClickListener(this);
        topLl = (LinearLayout) findViewById(R.id.top_ll);
        bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
        mProgressBar = (ProgressBar) findViewById(R.id.my_progressbar);
    }

    private void init() {
        mMediaPlayer = new MediaPlayer();
        mSurfaceView.getHolder().addCallback(this);
        mFragmentList = new ArrayList<>();

        // Posting with zero delay runs getData on the main thread after onCreate returns.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getData();

            }
        }, 0);

    }


    private FragmentTransaction obtainFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }


    private void getData() {
        API.getDrawVideoDetailsInfo(Util.isKindergarten(this), mMsgId, new CallBack<ResultDrawVideoDetails>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog(getResources().getString(R.string.loading), false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }

            @Override
            public void success(ResultDrawVideoDetails resultDrawVideoDetails) {
                upDateUIByData(resultDrawVideoDetails);
                addFragment(resultDrawVideoDetails);
            }

            @Override
            public void failure(int retCode, AppException e) {
                // The progress bar is hidden on failure as well as in onPrepared.
                mProgressBar.setVisibility(View.GONE);
                Utilities.showShortToast(DrawVideoDetailActivity.this, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the field is set to null, so the handler, the clicks and the lifecycle
        // methods skip the player from then on.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                // Playback pauses when the activity leaves the foreground; onRestart resumes it.
                mMediaPlayer.pause();

            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after onStop, so playback resumes when the user returns from another
        // screen.
        if (mMediaPlayer != null && isPrepared) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                // Hides the centre play icon as playback resumes; the bottom button's image is
                // left as it was.
                if (mStartOrPauseIv.getVisibility() == View.VISIBLE) {
                    mStartOrPauseIv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 启动UpdateSeekBar线程将数据设置给我们的SeekBar
        mUpdateSeekBarThread = new UpdateSeekBarThread();
        mUpdateSeekBarThread.start();
        isUpdateSeekBar = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isUpdateSeekBar = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void upDateUIByData(ResultDrawVideoDetails resultDrawVideoDetails) {
        mTitleTv.setText(resultDrawVideoDetails.getData().getTitle());
        try {
            // The video link from the response is the data source; any exception from here on is
            // caught and printed.
            mMediaPlayer.setDataSource(this,
                    Uri.parse(resultDrawVideoDetails.getData().getVideo_link()));
            mMediaPlayer.prepareAsync();/* 设置成异步,准备... */
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Sets the seek bar range in seconds, shows the total time, hides the overlay
                    // and starts playback at once; for example, a 95000 ms video gives a max of
                    // 95.
                    isPrepared = true;
                    mProgressBar.setVisibility(View.GONE);
                    topLl.setVisibility(View.GONE);
                    bottomLl.setVisibility(View.GONE);
                    mVideoSeekBar.setMax(mp.getDuration() / 1000); // 设置SeekBar的最大时长
                    mStartOrPauseIb.setImageResource(R.drawable.ic_draw_video_bottom_stop);
                    mRightEndTv.setText(StrTime.getTime(mp.getDuration())); // 设置右边显示的总时长
                    mMediaPlayer.start();
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the video seeks back to the start and plays again, so it loops
                    // until it is paused or the activity is destroyed.
                    mp.seekTo(0);
                    mp.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void addFragment(ResultDrawVideoDetails resultDrawVideoDetails) {
        Bundle bundle = new Bundle();
        // The whole response is passed to the fragment as a Serializable under
        // "result_draw_video_detial".
        bundle.putSerializable("result_draw_video_detial", resultDrawVideoDetails);
        mDrawVideoResourceDetailsFragment = DrawVideoResourceDetailsFragment.newInstance();
        mDrawVideoResourceDetailsFragment.setArguments(bundle);
        mFragmentList.add(mDrawVideoResourceDetailsFragment);
        FragmentTransaction ft = obtainFragmentTransaction();
        ft.add(R.id.draw_video_container, mDrawVideoResourceDetailsFragment);
        // commitAllowingStateLoss lets the fragment be added even if the callback arrives after
        // the activity state was saved, but that change is then not restored.
        ft.commitAllowingStateLoss();
    }


    class UpdateSeekBarThread extends Thread {

        @Override
        public void run() {
            // Loops until the activity is finishing or isUpdateSeekBar is false; messages are sent
            // only while playing, so a paused video leaves the seek bar and the auto-hide
            // unchanged.
            while (!isFinishing() && isUpdateSeekBar) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mHandler.sendEmptyMessage(UPDATESEEKBAR);

                }
                try {
                    // A 100 ms gap between ticks gives up to ten seek bar updates per second.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.run();
        }

    }


}
