/*
 * Shows a recorded video with its thumbnail, plays or stops it inline on a SurfaceView, and offers
 * a five-cell grid of share targets. onCreate reads the intent extras into a share title, content,
 * image and a web link built from the first comma-separated message id. initView then builds the
 * surface, player and grid, and addListener wires the clicks. Every grid cell passes the same four
 * share fields to ThirdPartyService, with a different SHARE_MEDIA value. Cancelling, the header
 * back button or the back key deletes the local video and cover files and returns RESULT_OK. The
 * click handler and the completion listener keep mIsPlaying in step with the play icon and
 * thumbnail visibility.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;

import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.sdk.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频分享界面
 *
 */
public class VideoShareActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "childedu.ShareVideoActivity";
    public static final String DEFAULT_SHARE_CONTENT = "快来看看宝贝的精彩瞬间吧";
    public static final String DEFAULT_SHARE_TITLE = "分享了一个有意思的视频";

    private Context mContext;
    private GridView mShareBoxGv;
    private ImageView mThumbIv;
    private SurfaceView mSurfaceView;
    private ImageView mPlayIv;
    private ScrollView mScrollView;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mPlayer;
    private ThirdPartyService mThirdPartyService;
    private ThirdPartyShare mThirdpartyShare;

    /**
     * mNames and mImages are parallel arrays. Index k gives the label and icon of grid cell k, and
     * onItemClick switches on that same index. Reordering one array means reordering the other and
     * the switch cases too.
     */
    private String[] mNames = { "朋友圈", "微信", "QQ", "QQ空间", "新浪微博" };
    private int[] mImages = { R.drawable.ic_login_weixin_quan, R.drawable.ic_login_weixin, R.drawable.ic_login_qq, R.drawable.ic_login_qzone, R.drawable.ic_login_weibo };

    private boolean mIsPlaying = false;
    private String mVideoPath;
    private String mVideoPreviewPath;

    /**
     * Read from the "video_show_flag" extra. Here only zero versus non-zero matters: 0 gives
     * is_kid=1 in the share link, and any other value gives is_kid=0.
     */
    private int mVideoShowFlag = 0;

    private String mShareImg;
    private String mShareUrl;
    private String mShareTitle;
    private String mShareContent;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_video_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setHeaderTitle("分享视频");
        setHeaderLeftButton(0, R.drawable.ic_array_back, this);

        mThirdpartyShare = new ThirdPartyShare(mContext);
        mThirdPartyService = new ThirdPartyService(mContext);

        mVideoShowFlag = getIntent().getIntExtra("video_show_flag", 0);
        int isKid = (mVideoShowFlag == 0) ? 1 : 0;

        mShareContent = Util.nullAsNil(getIntent().getStringExtra("ShareContent"));
        // Without usable "ShareContent" text, title and content both fall back to the defaults.
        // Otherwise the supplied text serves as both title and content.
        if (Util.isNullOrNil(mShareContent)) {
            mShareContent = DEFAULT_SHARE_CONTENT;
            mShareTitle = DEFAULT_SHARE_TITLE;
        } else {
            mShareTitle = mShareContent;
        }

        mVideoPath = getIntent().getStringExtra("item");
        mVideoPreviewPath = getIntent().getStringExtra("item_1");

        // The extra may carry several comma-separated ids, and only the first reaches the link, so
        // "12,34" becomes id=12. A null or empty extra leaves the id empty.
        String msgId = getIntent().getStringExtra("msg_id");
        if (!Util.isNullOrNil(msgId)) {
            String[] splits = msgId.split(",");
            if (splits != null && splits.length != 0) {
                msgId = splits[0];
            }
        } else {
            msgId = "";
        }

        // Example: msgId "12" with flag 0 gives SHOP_API_PREFIX_WEB +
        // "/mobile/common_app.php?id=12&is_kid=1".
        mShareUrl = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/common_app.php?id=" + msgId + "&is_kid=" + isKid;

        mShareImg = getIntent().getStringExtra("ShareImg");
        if(Util.isKindergarten(VideoShareActivity.this)){
        }
        initView();
        addListener();

    }

    private void initView() {

        mShareBoxGv = (GridView) findViewById(R.id.video_share_gv);
        mThumbIv = (ImageView) findViewById(R.id.video_share_thumb_iv);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_share_surfaceview);
        mPlayIv = (ImageView) findViewById(R.id.video_share_play_iv);

        // Keeping the surface below the window lets the thumbnail and play icon drawn over it hide
        // it until playback starts.
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mSurfaceHolder = mSurfaceView.getHolder();
        // The callback lets surfaceCreated attach the player's display once the surface exists.
        mSurfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is the legacy surface type older Android releases need for
        // MediaPlayer output. Newer releases ignore it.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The player is created before the surface exists. It gets its display only in
        // surfaceCreated and is released in onDestroy.
        mPlayer = new MediaPlayer();

        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int k = 0; k < mNames.length; k++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("image", mImages[k]);
            item.put("name", mNames[k]);
            list.add(item);
        }
        // The from/to arrays pair up by position: "image" binds to ItemImage and "name" binds to
        // ItemText.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.view_gridview_sharebox, new String[] { "image", "name" }, new int[] { R.id.ItemImage, R.id.ItemText });
        mShareBoxGv.setAdapter(simpleAdapter);

        if (!Util.isNullOrNil(mVideoPreviewPath)) {
            // The thumbnail is loaded only when a preview path was passed. Otherwise the layout's
            // own image stays.
            mThumbIv.setImageBitmap(Utilities.getLoacalBitmap(mVideoPreviewPath));
        }
        mScrollView = (ScrollView) findViewById(R.id.video_share_scrollview);
        mScrollView.smoothScrollTo(0, 0);
        mScrollView.setFocusable(true);
    }

    private void addListener() {
        findViewById(R.id.video_share_cancel_tv).setOnClickListener(this);
        findViewById(R.id.video_share_surfaceview_rl).setOnClickListener(this);

        mShareBoxGv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the mNames order. Any other position falls through without
                // sharing.
                switch (position) {
                    case 0:
                        mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareTitle, mShareContent, mShareUrl, mShareImg);
                        break;
                    case 1:
                        mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN, mShareTitle, mShareContent, mShareUrl, mShareImg);
                        break;
                    case 2:
                        mThirdPartyService.shareInPlatform(SHARE_MEDIA.QQ, mShareTitle, mShareContent, mShareUrl, mShareImg);
                        break;
                    case 3:
                        mThirdPartyService.shareInPlatform(SHARE_MEDIA.QZONE, mShareTitle, mShareContent, mShareUrl, mShareImg);
                        break;
                    case 4:
                        mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, mShareTitle, mShareContent, mShareUrl, mShareImg);
                        break;
                }
            }
        });

        // Fires when playback reaches the end. It restores the thumbnail and play icon, so the
        // next tap replays from the start through startPlayVideo's reset.
        mPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayVideo();
                mPlayIv.setVisibility(View.VISIBLE);
                mThumbIv.setVisibility(View.VISIBLE);
                mIsPlaying = false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Nulling the released player makes a later surfaceCreated log an error instead of
        // touching a released instance.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key does the same cleanup as the cancel and header back buttons.
        deleteVideoAndCover();

        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Each file is deleted only if its path is non-null and the file exists. The result of
     * delete() is not checked.
     */
    private void deleteVideoAndCover() {
        File file = mVideoPath != null ? new File(mVideoPath) : null;
        if (file != null && file.exists()) {
            file.delete();
        }

        file = mVideoPreviewPath != null ? new File(mVideoPreviewPath) : null;
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header back button reaches this handler because onCreate registered this listener
        // through setHeaderLeftButton.
        if (id == R.id.video_share_cancel_tv || id == R.id.header_common_back) {
            deleteVideoAndCover();

            setResult(Activity.RESULT_OK);
            finish();
        } else if (id == R.id.video_share_surfaceview_rl) {
            // A tap on the video area toggles playback. The overlays are hidden only when
            // startPlayVideo reports success.
            if (!mIsPlaying) {
                if (startPlayVideo()) {
                    mIsPlaying = true;
                    mPlayIv.setVisibility(View.GONE);
                    mThumbIv.setVisibility(View.GONE);
                }
            } else {
                stopPlayVideo(); // 如果播放中先停止播放
                mIsPlaying = false;
                mPlayIv.setVisibility(View.VISIBLE);
                mThumbIv.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * stop() leaves the player in the Stopped state. That is why startPlayVideo resets and
     * prepares again before each start.
     */
    private void stopPlayVideo() {
        mIsPlaying = false;
        if (mPlayer.isPlaying()) { // 如果正在播放则停止播放
            mPlayer.stop();
        }
    }

    /**
     * reset() returns the player to Idle from any state, so setDataSource is legal. prepare() is
     * synchronous and blocks the UI thread until the file is ready. An empty path returns false
     * with no toast, and any exception shows a toast and returns false.
     */
    private boolean startPlayVideo() {
        boolean startSuccess = false;
        if (!Util.isNullOrNil(mVideoPath)) {
            try {
                mPlayer.reset();
                mPlayer.setDataSource(mVideoPath);
                mPlayer.setLooping(false);
                mPlayer.prepare();
                mPlayer.start();
                startSuccess = true; // 如果不抛出异常均认为播放成功
            } catch (Exception e) {
                e.printStackTrace();
                Utilities.showShortToast(mContext, "播放失败");
            }
        }
        return startSuccess;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer == null) {
            Log.e(TAG, "surfaceCreated mPlayer is null");
        } else {
            // The field and the holder argument refer to the same holder, since initView
            // registered the callback on mSurfaceHolder.
            mPlayer.setDisplay(mSurfaceHolder);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置使用扬声器播放
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
