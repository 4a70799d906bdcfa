/*
 * Plays a shared school video across the full screen width, using a MediaPlayer that draws into a
 * SurfaceView, and offers share and save actions on a bottom panel that a long press toggles.
 * Playback starts from a main-thread post in initView that calls initPlayVideo, which resets the
 * player and prepares it asynchronously on a worker thread. The prepared, completion and error
 * listeners then drive mStatus (unplay, playing, pause) and the play/pause and loading views. A
 * background ProgeressThread polls the player once a second to advance the seek bar, and shows the
 * spinner when the position stalls. A DownloadReceiver follows the download broadcasts to update
 * the download arc, register the finished file with the media store and play the local copy.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.download.SmallVideoDownloadManager;
import com.brilemex.child.entity.ResultSchoolShareMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.util.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.CustomCircleLoadingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "childedu.VideoPlayActivity";
    private Context mContext;
    /**
     * Message read from the "item" extra; its video link is the network source and the download
     * key, its message id goes into the share URL and report, and its cover is the thumbnail.
     */
    private ResultSchoolShareMsg.SchoolShareMessage item;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private RelativeLayout mSeekBarRL;
    private TextView mTimeTv;
    private TextView mTotalTimeTv;
    private SeekBar mSeekBar;
    private CustomCircleLoadingView mPlayView;
    private RelativeLayout mPlayRL;
    private RelativeLayout mTotalRL;
    private ImageView mThumbIv;
    private boolean mIsFirstResume = true;
    /**
     * Set by the completion listener and cleared by the prepared listener; while true, a user drag
     * on the seek bar restarts preparation instead of seeking.
     */
    private boolean mIsVideoComplete = false;
    private CustomCircleLoadingView mPlayOrPauseView; // 播放暂停按钮
    private RelativeLayout mBottomRL;
    private MediaPlayer mPlayer;
    private ImageView mPlayOrPauseIv;
    private ImageView mLoadingIv;
    /**
     * Only the seek branch of onProgressChanged writes this field, so progress set by the polling
     * thread or timer does not move the reference point.
     */
    private int mSeekBarProgress;   // 用于判断用户拖动Seekbar时，progress变化如果太小，则不处理
    private Timer mTimer;
    /**
     * Unplay is entered again after completion and after an error, so every play control then
     * re-prepares the source from the start.
     */
    private int mStatus = PLAYER_STATUS_UNPLAY;    // 视频播放器的状态 1--未播放 2--播放中 3--暂停中
    private static final int PLAYER_STATUS_UNPLAY = 1;
    private static final int PLAYER_STATUS_PLAYING = 2;
    private static final int PLAYER_STATUS_PAUSE = 3;
    private DownloadReceiver mDownloadReceiver;
    /**
     * Loop flag for ProgeressThread, cleared in onDestroy; the thread then exits after its current
     * sleep of about one second.
     */
    private boolean mIsRunnable = true;
    /**
     * Last playback position in milliseconds read by ProgeressThread, compared with the previous
     * read to tell playback from buffering.
     */
    private int mCurrentTime;
    /**
     * Consecutive error count, reset to 0 in onPrepared; the error listener retries automatically
     * only while it is at most 1, so there is one automatic retry per successful prepare.
     */
    private int mTryCount = 0;
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderAreaGone();
        findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
        Utilities.stopPlayMusic(mContext);
        initView();
        addListener();
    }

    private void initView() {
        item = (ResultSchoolShareMsg.SchoolShareMessage) getIntent().getSerializableExtra("item");
        mSeekBarRL = (RelativeLayout) findViewById(R.id.video_play_seekbar_rl);
        mTotalTimeTv = (TextView) findViewById(R.id.video_play_total_time_tv);
        mTimeTv = (TextView) findViewById(R.id.video_play_time_tv);
        mSeekBar = (SeekBar) findViewById(R.id.video_play_seekbar);
        mPlayView = (CustomCircleLoadingView) findViewById(R.id.video_play_play_view);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_play_surfaceview);
        mThumbIv = (ImageView) findViewById(R.id.video_play_thumb_iv);
        mPlayRL = (RelativeLayout) findViewById(R.id.video_play_rl);
        // Sizes the play area to the screen width, with a height of 4/3 of that width; for
        // example, a 1080 px wide screen gives a 1080 x 1440 portrait frame.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayRL.getLayoutParams();
        params.width = Util.screenWidth(mContext);
        params.height = params.width * 4 / 3;
        mPlayRL.setLayoutParams(params);
        mTotalRL = (RelativeLayout) findViewById(R.id.video_play_total_rl);
        mBottomRL = (RelativeLayout) findViewById(R.id.video_play_bottom_rl);
        // The player exists before any surface callback, so surfaceCreated can attach the display
        // to it.
        mPlayer = new MediaPlayer();
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers is the surface type older platform versions require for MediaPlayer video
        // output; newer versions ignore the call.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (item != null && !com.brilemex.child.sdk.Util.isNullOrNil(item.getVideo_cover())) {
            ImageLoader.getInstance().displayImage(item.getVideo_cover(), mThumbIv, Utilities.getOptions());
        }
        // This receiver is unregistered in onDestroy, which pairs with this registration.
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("childedu.action.ACTION_DOWNLOAD_START");
        filter.addAction("childedu.action.ACTION_DOWNLOAD_UPDATE");
        filter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
        filter.addAction("childedu.action.ACTION_NETWORK_ERROR");
        registerReceiver(mDownloadReceiver, filter);
        // Records a view of this message, using its id parsed to int, and triggers a report
        // upload.
        reportOperate(10009, 11, 0, com.brilemex.child.sdk.Util.getInt(item.getMsg_id()));
        mPlayOrPauseView = (CustomCircleLoadingView) findViewById(R.id.video_play_play_or_pause_view);
        mPlayOrPauseView.setStatus(CustomCircleLoadingView.Status.End);
        mPlayOrPauseIv = (ImageView) findViewById(R.id.video_play_play_or_pause_iv);

        mLoadingIv = (ImageView) findViewById(R.id.video_play_loading_iv);
        // Stays disabled until onPrepared, so a drag cannot call seekTo or getDuration before a
        // source is prepared.
        mSeekBar.setEnabled(false);
        new ProgeressThread().start();
        // The play button is disabled and the spinner shown until the prepared or error listener
        // enables the button again.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                mPlayOrPauseIv.setEnabled(false);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                mPlayOrPauseView.setVisibility(View.GONE);
                startLoading();
                initPlayVideo();
            }
        });
    }

    /**
     * Adds or updates the entry keyed by function type, operation and document id, then asks for
     * an upload; timeCost goes only to the upload call.
     */
    private void reportOperate(int funciton_type, int op, int timeCost, int doc_id) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(funciton_type, op, doc_id);
        ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every clickable view shares this activity as its click and long-click handler, and onClick
     * tells them apart by view id.
     */
    private void addListener() {
        mPlayRL.setOnClickListener(this);
        mTotalRL.setOnClickListener(this);
        findViewById(R.id.video_play_share_tv).setOnClickListener(this);
        findViewById(R.id.video_play_save_tv).setOnClickListener(this);
        findViewById(R.id.video_play_cancel_tv).setOnClickListener(this);
        mPlayRL.setOnLongClickListener(this);
        mTotalRL.setOnLongClickListener(this);
        mSurfaceView.setOnLongClickListener(this);
        mThumbIv.setOnClickListener(this);
        mThumbIv.setOnLongClickListener(this);
        mPlayOrPauseView.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
        mPlayOrPauseIv.setOnClickListener(this);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Clearing the retry count here gives a later failure a fresh automatic retry.
                mTryCount = 0;
                mIsVideoComplete = false;
                mPlayer.start();
                // Playback has already started; if the activity is finishing, the player is
                // released instead of updating views that are going away.
                if (VideoPlayActivity.this.isFinishing()) {
                    release();
                } else {
                    mPlayOrPauseIv.setEnabled(true);
                    mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                    mPlayOrPauseView.setVisibility(View.GONE);
                    mThumbIv.setVisibility(View.GONE);
                    mStatus = PLAYER_STATUS_PLAYING;
                    endLoading();
                    // The total time label is formatted from the duration in milliseconds.
                    mTotalTimeTv.setText(StrTime.getTime(mPlayer.getDuration()));
                    mSeekBar.setEnabled(true);
                }
            }
         });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the play overlay, sets the time to the full duration and pins the seek bar
                // at 100. It disables the bar and returns to unplay, so the next play tap prepares
                // the video again from the beginning.
                mPlayOrPauseView.setVisibility(View.VISIBLE);
                mTimeTv.setText(StrTime.getTime(mPlayer.getDuration()));
                mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                mIsVideoComplete = true;
                mStatus = PLAYER_STATUS_UNPLAY;
                mSeekBar.setProgress(100);
                mSeekBar.setEnabled(false);
            }
         });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Each error counts toward the retry limit, stops the spinner and re-enables the
                // play button, so the user can start again by hand.
                mTryCount++;
                endLoading();
                mPlayOrPauseIv.setEnabled(true);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                mPlayOrPauseView.setVisibility(View.VISIBLE);
                // The toast text is chosen from the extra code; -1003 shares the
                // connection-failure message with MEDIA_ERROR_IO.
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    Utilities.showShortToast(mContext, R.string.media_player_media_connect_fail);
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    Utilities.showShortToast(mContext, R.string.media_player_media_error_malformed);
                } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    Utilities.showShortToast(mContext, R.string.media_player_media_error_timed_out);
                } else if (extra == -1003) {
                    Utilities.showShortToast(mContext, R.string.media_player_media_connect_fail);
                } else {
                    // 无具体错误码时不做处理
                    if (extra == 0) {
                        // An error with extra 0 returns here, before the reset and retry below, so
                        // status and player stay as they were.
                        return true;
                    }
                    Utilities.showShortToast(mContext, R.string.media_player_media_connect_fail_io);
                }
                mStatus = PLAYER_STATUS_UNPLAY;
                // Reset returns the player to the idle state, which setDataSource in initPlayVideo
                // needs.
                mPlayer.reset();
                // After a first error mTryCount is 1 and a retry runs. A second error before any
                // successful prepare makes it 2, and playback stays stopped with the play overlay
                // shown.
                if (mTryCount <= 1) {
                    Utilities.showShortToast(mContext, "正在重试播放");
                    mPlayOrPauseIv.setEnabled(false);
                    mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                    mPlayOrPauseView.setVisibility(View.GONE);
                    startLoading();
                    initPlayVideo();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Converts the buffered percent to the bar's scale; when max is 100 the value
                // passes through unchanged, so 40 stays 40.
                mSeekBar.setSecondaryProgress(percent * 100 / mSeekBar.getMax());
            }
         });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Only user drags of at least 5 units from the last applied progress act. From 20,
                // a drag to 23 is ignored, while a drag to 25 on a 120000 ms video seeks to 30000
                // ms. The products here are computed in int milliseconds.
                if (fromUser && Math.abs(mSeekBarProgress - progress) >= 5) {
                    if (mIsVideoComplete) {
                        mIsVideoComplete = false;
                        startLoading();
                        initPlayVideo();
                        mPlayView.setVisibility(View.GONE);
                        mThumbIv.setVisibility(View.GONE);
                    } else {
                        mPlayer.seekTo(mPlayer.getDuration() * progress / 100);
                        mTimeTv.setText(StrTime.getTime(mPlayer.getDuration() * progress / 100));
                        mSeekBarProgress = progress;
                    }
                }
            }
        });
    }

    /**
     * The first call only hides an open bottom panel. Otherwise, when no local file exists for the
     * link, a dialog asks before finishing; when the file exists, the activity finishes at once.
     */
    private void back() {
        if (mBottomRL.getVisibility() == View.VISIBLE) {
            mBottomRL.setVisibility(View.GONE);
        } else {
            // if is downloading
            if (!judgeTapeFileExists()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage("是否停止下载并退出页面？");
                builder.setTitle("");
                builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the play area or the backdrop only close the bottom panel.
        if (v.getId() == R.id.video_play_rl
                || v.getId() == R.id.video_play_total_rl) {
            if (mBottomRL.getVisibility() == View.VISIBLE) {
                mBottomRL.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.video_play_cancel_tv) {
            mBottomRL.setVisibility(View.GONE);
        } else if (v.getId() == R.id.video_play_share_tv) {
            // Without a video link there is nothing to share, so the tap only closes the panel.
            if (item == null || com.brilemex.child.sdk.Util.isNullOrNil(item.getVideo_link())) {
                mBottomRL.setVisibility(View.GONE);
            } else {
                String url;
                // The share URL carries the message id and a 0/1 flag for the kindergarten check.
                int isKid = (com.brilemex.child.sdk.Util.isKindergarten(mContext)) ? 1 : 0;
                url = "https://shop.example/mobile/common_app.php?id=" + item.getMsg_id()
                        + "&is_kid=" + isKid;
                Intent shareIntent = new Intent(mContext, AlertShareActivity.class);
                shareIntent.putExtra("ShareImg", com.brilemex.child.sdk.Util.nullAsNil(item.getVideo_cover()));
                shareIntent.putExtra("ShareUrl", url);
                shareIntent.putExtra("ShareContent", com.brilemex.child.sdk.Util.nullAsNil(item.getContent()));
                shareIntent.putExtra("ShareTitle", com.brilemex.child.sdk.Util.nullAsNil(item.getContent()));
                mContext.startActivity(shareIntent);
                mBottomRL.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.video_play_save_tv) {
            // An already downloaded file only produces a toast with its path; otherwise a download
            // of the link starts with the second argument true.
            if (judgeTapeFileExists()) {
                if (item != null && !com.brilemex.child.sdk.Util.isNullOrNil(item.getVideo_link())) {
                    Utilities.showShortToast(mContext, "视频已保存到" + SmallVideoDownloadManager.getInstance(mContext).getFilePath(item.getVideo_link()));
                }
            } else {
                SmallVideoDownloadManager.getInstance(mContext).startDownload(item.getVideo_link(), true);
            }
            mBottomRL.setVisibility(View.GONE);
        } else if (v.getId() == R.id.video_play_thumb_iv) {
            if (mBottomRL.getVisibility() == View.VISIBLE) {
                mBottomRL.setVisibility(View.GONE);
            }
            // Thumbnail taps start preparation only from unplay; taps while playing or paused are
            // ignored.
            if (mStatus == PLAYER_STATUS_UNPLAY) {
                mPlayOrPauseView.setVisibility(View.GONE);
                startLoading();
                initPlayVideo();
            }
        } else if (v.getId() == R.id.video_play_play_or_pause_view) {
            // The overlay restarts from unplay and resumes from pause; it has no playing branch
            // because the overlay is hidden during playback.
            if (mStatus == PLAYER_STATUS_UNPLAY) {
                mPlayOrPauseView.setVisibility(View.GONE);
                startLoading();
                initPlayVideo();
            } else if (mStatus == PLAYER_STATUS_PAUSE) {
                continuePlayVideo();
                mPlayOrPauseView.setVisibility(View.GONE);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
            }
        } else if (v.getId() == R.id.video_play_surfaceview) {
            // Returns after closing the panel, so one tap does not also toggle playback.
            if (mBottomRL.getVisibility() == View.VISIBLE) {
                mBottomRL.setVisibility(View.GONE);
                return;
            }
            if (mStatus == PLAYER_STATUS_PLAYING) {
                pausePlayVideo();
                mPlayOrPauseView.setVisibility(View.VISIBLE);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
            } else if (mStatus == PLAYER_STATUS_PAUSE) {
                continuePlayVideo();
                mPlayOrPauseView.setVisibility(View.GONE);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
            }
        } else if (v.getId() == R.id.video_play_play_or_pause_iv) {
            // The only control handling all three states; it is disabled while preparing, so
            // repeated taps cannot queue more prepares.
            if (mStatus == PLAYER_STATUS_UNPLAY) {
                mPlayOrPauseIv.setEnabled(false);
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                mPlayOrPauseView.setVisibility(View.GONE);
                startLoading();
                initPlayVideo();
            } else if (mStatus == PLAYER_STATUS_PAUSE) {
                continuePlayVideo();
                mPlayOrPauseIv.setImageResource(R.drawable.ic_pause_1);
                mPlayOrPauseView.setVisibility(View.GONE);
            } else if (mStatus == PLAYER_STATUS_PLAYING) {
                pausePlayVideo();
                mPlayOrPauseIv.setImageResource(R.drawable.ic_play_1);
                mPlayOrPauseView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The rotation is built once and reused while attached. Because endLoading's clearAnimation
     * detaches it, the next call after an endLoading loads a new one. ProgeressThread calls this
     * every second during a stall, restarting the rotation each time.
     */
    private void startLoading() {
        if(mLoadingIv.getAnimation() == null){
            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            mLoadingIv.setAnimation(operatingAnim);
        }
        mLoadingIv.startAnimation(mLoadingIv.getAnimation());
        mLoadingIv.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches the animation as well as hiding the view, so getAnimation returns null afterwards.
     */
    private void endLoading() {
        if(mLoadingIv.getAnimation() != null){
            mLoadingIv.clearAnimation();
        }
        mLoadingIv.setVisibility(View.GONE);
    }

    /**
     * Reset first lets this run from any player state, including after completion or an error. The
     * prepare is asynchronous, and its result arrives through the prepared or error listener. An
     * exception here is only printed and fires no listener, so the loading view stays until
     * something else ends it.
     */
    private void initPlayVideo() {
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayer.reset();
                    mPlayer.setDataSource(item.getVideo_link());
                    mPlayer.setLooping(false);
                    mPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /** 暂停播放视频 */
    private void pausePlayVideo() {
        // Pausing needs both the player reporting playing and mStatus being playing, so a stale
        // status alone cannot call pause.
        if (isPlayerPlaying() && mStatus == PLAYER_STATUS_PLAYING) {
            mPlayer.pause();
            mStatus = PLAYER_STATUS_PAUSE;
        }
    }

    /** 继续播放视频 */
    private void continuePlayVideo() {
        // Resumes only from pause; from other states the call does nothing.
        if (mStatus == PLAYER_STATUS_PAUSE) {
            mPlayer.start();
            mStatus = PLAYER_STATUS_PLAYING;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the view's click handler does not fire for
        // the same touch.
        if (mBottomRL.getVisibility() == View.VISIBLE) {
            mBottomRL.setVisibility(View.GONE);
        } else {
            mBottomRL.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /***
     * 判断本地是否有对应路径文件，如果有则返回true，没有则返回false
     */
    private boolean judgeTapeFileExists() {
        // Returns true only when the item, its link and the path derived from the link are all
        // non-empty and a file exists at that path.
        boolean isFileExist = false;
        if (item != null && !com.brilemex.child.sdk.Util.isNullOrNil(item.getVideo_link())) {
            String videoPath = SmallVideoDownloadManager.getInstance(mContext).getFilePath(item.getVideo_link());
            if (!com.brilemex.child.sdk.Util.isNullOrNil(videoPath)) {
                File f = new File(videoPath);
                if (f.exists()) {
                    return true;
                }
            }
        }
        return isFileExist;
    }
    /** 播放本地已下载的视频 */
    private void startPlayVideo() {
        // Plays the downloaded file with the blocking prepare() on the calling thread, which is
        // the receiver's thread when called from DownloadReceiver. Position updates then come from
        // the one-second timer instead of the async listeners' path. On failure it shows a toast
        // and restores the download view.
        if (item == null || com.brilemex.child.sdk.Util.isNullOrNil(item.getVideo_link())) {
            return ;
        }
        try {
            if (mPlayer == null) {
                Log.e(TAG, "startPlayVideo fail，mPlayer is null");
            } else {
                mPlayer.reset();
                mPlayer.setDataSource(SmallVideoDownloadManager.getInstance(mContext).getFilePath(item.getVideo_link()));
                mPlayer.setLooping(false);
                mPlayer.prepare();
                mPlayer.start();
                mSeekBarRL.setVisibility(View.VISIBLE);
                mTotalTimeTv.setText(StrTime.getTime(mPlayer.getDuration()));
                startTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.showShortToast(mContext, "播放失败");
            MyHandlerThread.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    mPlayView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Cancels any earlier timer first, so only one timer posts updates. The task runs every 1000
     * ms on the timer's own thread and hands UI work to the main thread.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MyHandlerThread.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The catch covers a released player and a zero duration, since the
                        // division by getDuration then throws. For example, 45000 of 90000 ms
                        // gives progress 50.
                        try {
                            mTimeTv.setText(StrTime.getTime(mPlayer.getCurrentPosition()));
                            mSeekBar.setProgress(mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stops if playing, then releases and nulls the field, so a second call, as when
     * surfaceDestroyed and onDestroy both run, does nothing.
     */
    private void release() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
    /** 播放器是否正在播放 */
    private boolean isPlayerPlaying() {
        // Reports false when the player is null or when isPlaying throws, so callers on other
        // threads get a plain boolean.
        boolean isPlaying = false;
        if (mPlayer != null) {
            try {
                isPlaying = mPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isPlaying;
    }
    @Override
    protected void onDestroy() {
        // Releases the player before the receiver and timers are torn down; then clears the
        // download manager's start flag and ends the polling loop.
        release();
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
        SmallVideoDownloadManager.getInstance(mContext).setmStartFlag(false);
        stopTimer();
        mIsRunnable = false;
        endLoading();
        super.onDestroy();
    }

    /**
     * 处理视频下载相关的广播
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The boolean "item" extra decides whether a broadcast updates the on-screen download
            // view; when it is true, only toasts are shown.
            boolean isClickSave = intent.getBooleanExtra("item", false);
            if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_UPDATE")) {
                if (!isClickSave) {
                    // The float count is passed as the arc value; the start broadcast sets it to 0
                    // and the finish broadcast to 1.
                    float count = intent.getFloatExtra("count", 0);
                    mPlayView.setmArcAngle(count);
                }

            } else if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_FINISH")) {
                String url = item.getVideo_link();
                if (!com.brilemex.child.sdk.Util.isNullOrNil(url)) {
                    String path = SmallVideoDownloadManager.getInstance(mContext)
                            .getFilePath(item.getVideo_link());
                    // Takes the name from the last slash up to the last dot when that dot follows
                    // the slash, else up to the end. For example, a link ending in "/a/clip.mp4"
                    // gives "/clip", with the leading slash kept.
                    String fileName = url.substring(url.lastIndexOf("/"),
                                            url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length());
                    if (!com.brilemex.child.sdk.Util.isNullOrNil(path)
                            && !com.brilemex.child.sdk.Util.isNullOrNil(fileName)) {
                        try {
                            // Failures of insertImage are only printed; the scan request below is
                            // still sent for the downloaded file.
                            MediaStore.Images.Media.insertImage(context
                                    .getContentResolver(), path, fileName, fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + path)));
                        // When the download was not started by save, the download view and
                        // thumbnail are hidden and the local file plays; otherwise the user only
                        // gets the saved path.
                        if (!isClickSave) {
                            mPlayView.setmArcAngle(1);
                            mPlayView.setStatus(CustomCircleLoadingView.Status.End);
                            mPlayView.setVisibility(View.GONE);
                            mThumbIv.setVisibility(View.GONE);
                            startPlayVideo();
                        } else {
                            Utilities.showShortToast(mContext, "视频已保存到" + path);
                        }
                    }
                }
            } else if (intent.getAction().equals(
                    "childedu.action.ACTION_NETWORK_ERROR")) {
                // The download view is restored for retry only when the failure was not a save;
                // the failure toast shows in both cases.
                if (!isClickSave) {
                    mPlayView.setStatus(CustomCircleLoadingView.Status.End);
                    mPlayView.setVisibility(View.VISIBLE);
                }
                Utilities.showShortToast(mContext, "网络异常，保存失败");
            } else if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_START")) {
                if (!isClickSave) {
                    mPlayView.setmArcAngle(0);
                }
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // After release has nulled the player, a new surface is not attached to any player.
        if (mPlayer == null) {
            Log.e(TAG, "surfaceCreated mPlayer is null");
            return;
        }
        Log.v(TAG, "surfaceCreated");
        mPlayer.setDisplay(mSurfaceHolder);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");
        // Releasing here means a later surfaceCreated finds mPlayer null and returns early.
        release();
    }
    /**
     * Polls once a second while mIsRunnable holds, doing work only when the player reports
     * playing.
     */
    class ProgeressThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (mIsRunnable) {
                if (isPlayerPlaying()) {
                    // Captures the previous position before reading the new one, so the posted
                    // runnable compares old with new. 5000 then 6000 counts as playing, and 6000
                    // then 6000 counts as buffering.
                    final int currentPosition = mCurrentTime;
                    try {
                        mCurrentTime = mPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 播放位置未前进时视为缓冲中，显示加载动画
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The player may be released between the post and this run, so the
                            // runnable checks it first.
                            if (mPlayer == null) {
                                return;
                            }
                            if (mCurrentTime > currentPosition) {
                                endLoading();
                                // Converts the position to a percent of the duration; for example,
                                // 30000 of 60000 ms gives 50.
                                int progress = mCurrentTime * 100 / mPlayer.getDuration();
                                mSeekBar.setProgress(progress);
                                mTimeTv.setText(StrTime.getTime(mCurrentTime));
                            } else {
                                startLoading();
                            }
                        }
                    });
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
