/*
 * Plays back a child's picture-book dubbing as a paged slideshow in which each page has an image
 * and, optionally, narration audio, and one extra page at the end leads to the comments. onCreate
 * reads the intent extras, builds the views and posts getData. getData's result, from cache or
 * network, fills the header, sizes and fills the ViewPager, decides how the seek bar is scaled and
 * then loads page 1 of the comment list, and gift data is requested 500 ms after the views are
 * built. One MediaPlayer plays all audio and is prepared on a worker thread, while a polling
 * thread sends position updates to a main-thread Handler. mCurrentPosition, mAutoFlip,
 * mShouldPausePlay and the queued auto-flip runnables link page changes, player callbacks and
 * button clicks, and onDestroy stops the poller and releases the player.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.adapter.DrawBooksDubbingInfoAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawBooksDetail;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment;
import com.brilemex.child.entity.ResultDrawBooksIndex.DrawBooksData.DrawBooks;
import com.brilemex.child.entity.ResultGiftInfo;
import com.brilemex.child.entity.ResultGiftInfo.Gift.GiftInfo;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.entity.ResultImageSoundData.ImageSoundData.ImageAndSound;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Registered as the click listener for most controls, so onClick dispatches on the clicked view's
 * id; playback, paging, comments, gifts, praise and collection state all live in fields of this
 * one activity.
 */
public class DrawBooksDubbingShowActivity extends NewBaseActivity implements OnClickListener{
    private static final String TAG = "childedu.DrawBooksDubbingShowActivity";
    /**
     * Prefix for two kinds of cache entry. The image-sound data is stored under the prefix plus
     * the dubbing id, and each comment page under the prefix plus the dubbing id, an underscore
     * and the page number; for id 42 that gives keys ending "_42" and "_42_1".
     */
    private static final String CACHE_KEY = "cache_key_dubbing_image_sound_data_";
    /**
     * Same value as the literal request code used when opening the dubbing screen;
     * onActivityResult has no branch for it, so returning from that screen changes nothing here.
     */
    public static final int REQUEST_CODE_UPLOAD = 1001;

    private Context mContext;
    private DrawBooksDubbingShowActivity mInstance;

    private String mBookNames;
    private String mImageUrls;
    private int mMsgId;
    private String mBookTexts;
    private DrawBooks mBookItem;

    private TextView mIndexTv, mTutorNameTv;
    private ImageView mPlayIv;
    private ViewPager mViewPager;
    /**
     * Index into mImageSoundList of the page being shown or played. It may equal the list size,
     * which stands for the trailing comment page that the pager adapter adds after the images.
     */
    private int mCurrentPosition = 0;
    private TextView mFlipTv, mTipTv;
    private SamplePagerAdapter mAdapter;

    private ImageView mAvatarIv;
    private TextView mChildNameTv, mSchoolNameTv, mDubbingDescTv, mDubbingTimeTv, mPlayCountTv, mCommentCountTv;
    private TextView mTotalTimeTv, mCurrentTimeTv;
    private ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing mItem;
    /**
     * Dubbing record that was current when the last prepareAsync was issued; onPrepared starts
     * playback only while its dubbing id still matches mItem's.
     */
    private ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing mRunningItem;
    /**
     * Both hold milliseconds read from the player by the polling thread and read back on the main
     * thread by the seek-bar handler.
     */
    private int mTotalTime, mCurrentTime;
    private GridLayout mGiftGL;
    private ProgeressThread mProgressThread;
    private SeekBar mSeekBar;
    private TextView mDeleteTv;
    private TextView mProgressTv, mPercentTv;
    private RelativeLayout mBelowImageRL;
    private ImageView mLoadingIv;
    private TextView mSubtitleTv, mPlayTv, mZanTv, mCollectionTv, mDubbingLongTv;
    private RelativeLayout mSubtitleRL;
    private EditText mInputCommentEt;

    private MediaPlayer mPlayer;
    /**
     * mIsPlaying follows this class's own start and pause calls. mIsPlaySuccess becomes true once
     * a prepared clip has started, and while it is true the play button toggles pause and resume
     * instead of preparing the clip again.
     */
    private boolean mIsPlaying = false, mIsPlaySuccess = false;
    /**
     * Counts completed page-image loads in the pager adapter; only the first completion starts
     * narration, so audio begins once there is something on screen.
     */
    private int mCount = 0;
    private List<ImageAndSound> mImageSoundList;
    /**
     * When true, a finished clip or a silent page moves on to the next page by itself; the flip
     * button toggles it.
     */
    private boolean mAutoFlip = true;
    /**
     * Loop condition of the polling thread; only onDestroy clears it.
     */
    boolean isRunning =true;
    /**
     * When true, the seek bar shows the position across the whole book as a share of pages instead
     * of within one clip; updateUIByData computes it from the page list.
     */
    private boolean mShouldUseOtherProgress; // first page has sound, inner pages do not have sound
    private int mDubbingId;
    /**
     * Static, so every instance of this activity shares it; refreshZanStatus overwrites it from
     * server data, and the praise click flips it before sending the request.
     */
    public static int praise_type = 0; // 0 does not praise,1 praise
    public static int collection_type = 0;
    public static final String CACHE_KEY_GIFT_INFO = "cache_key_media_show_gift_info_";
    /**
     * Set before leaving for the dubbing or comment screen. A prepare that completes afterwards
     * pauses at once, and a queued auto-flip skips its page turn; each of those paths clears the
     * flag again.
     */
    private boolean mShouldPausePlay = false;
    /**
     * Keeps every auto-flip runnable posted by playSound so that a touch or a previous/next click
     * can cancel all pending page turns in one call.
     */
    private List<Runnable> mRunnableList = new ArrayList<>();
    private ImageView mCommentFaceIv;
    private View selectEmojiView;
    private SelectFaceHelper mFaceHelper;
    private SelectFaceHelper.OnFaceOperateListenerImpl mOnFaceOperateListener;
    private Button mSubmitBtn;

    /**
     * mCurrentPage is the number of the last comment page that returned rows; mHasNextPage mirrors
     * the server's is_continue flag and gates pull-up loading.
     */
    private int mCurrentPage = 1;
    private boolean mHasNextPage = true;
    /**
     * Files passed along with a comment upload.
     */
    private LinkedList<File> mImages = new LinkedList<File>();

    private static final int REQUEST_CODE_SEND_GIFT = 1235;
    private static final int REQUEST_CODE_COMMENT = 101;
    private PullToRefreshListView mListView;

    private DrawBooksDubbingInfoAdapter mListAdapter;

    /**
     * isPlaying throws IllegalStateException in some player states, such as after release, so any
     * exception is logged and reported as not playing; stopPlay and the polling thread rely on
     * this.
     */
    private boolean mIsPlayerPlaying(){
        boolean isPlaying = false;
        try {
            isPlaying = mPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    /**
     * handler the seekbar update
     */
    private Handler mSeekBarUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            // handler the message ,and update the seekbar
            super.handleMessage(msg);
                switch (msg.what) {
                case 20:
                    int progress;
                    // Skips the update until a duration is known, which also keeps the divisions
                    // below from dividing by zero.
                    if (mTotalTime != 0) {
                        if (mShouldUseOtherProgress) {
                            // In scaled mode one clip is spread over the whole book: at 30,000 of
                            // 60,000 ms with 4 pages the progress is 30000*100/60000/4 = 12, while
                            // the plain branch gives 50. Multiplying before dividing stops integer
                            // division from truncating to 0; the product fits in an int while
                            // mCurrentTime is below about 21.4 million ms.
                            progress = mCurrentTime * 100
                                / mTotalTime / mImageSoundList.size();
                        } else {
                            progress = mCurrentTime * 100
                                / mTotalTime;
                        }
                        mSeekBar.setProgress(progress);
                        mSeekBar.setSecondaryProgress(progress);
                        mTotalTimeTv.setText(StrTime.gettim(mTotalTime));
                        mCurrentTimeTv.setText(StrTime.gettim(mCurrentTime));
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_dubbing_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this screen is open, so the screen does not turn off
        // during narration or auto-flipping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setHeaderRightButton(R.string.share, 0, this);
        mContext = this;
        mInstance = this;

        // Order matters: initView posts getData, which needs mDubbingId from the extras, and
        // addListener attaches callbacks to the player and views that initView creates.
        getIntentValues();

        initView();
        addListener();
    }

    /**
     * Copies the launch extras into fields; missing int extras default to 0, so a missing
     * dubbing_id makes every request use id 0.
     */
    private void getIntentValues() {
        mBookNames = getIntent().getStringExtra("key_name");
        mImageUrls = (String) getIntent().getSerializableExtra("image_urls");
        mMsgId = getIntent().getIntExtra("msg_id", 0);
        mBookTexts = getIntent().getStringExtra("texts");
        mBookItem = (DrawBooks) getIntent().getSerializableExtra("item_1");
        mDubbingId = getIntent().getIntExtra("dubbing_id", 0);
        setHeaderTitle(Util.nullAsNil(mBookNames));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream and show the system volume panel, and they are
        // consumed by returning true; every other key goes to the superclass.
        boolean result = true;
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                else
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); // show on the screen of the volume
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void initView() {
        mIndexTv = (TextView)findViewById(R.id.draw_books_dubbing_show_index_tv);
        mPlayIv = (ImageView)findViewById(R.id.draw_books_dubbing_show_play_iv);
        mPlayTv = (TextView)findViewById(R.id.draw_books_dubbing_show_play_tv);
        mViewPager = (ViewPager)findViewById(R.id.draw_books_dubbing_show_viewpager);
        mFlipTv = (TextView)findViewById(R.id.draw_books_dubbing_show_flip_tv);
        mAvatarIv = (ImageView)findViewById(R.id.item_draw_books_detail_iv);
        mChildNameTv = (TextView)findViewById(R.id.item_draw_books_detail_child_name_tv);
        mSchoolNameTv = (TextView)findViewById(R.id.item_draw_books_detail_school_name_tv);
        mTutorNameTv = (TextView)findViewById(R.id.item_draw_books_detail_tutor_name_tv);
        mDubbingDescTv = (TextView)findViewById(R.id.item_draw_books_detail_dubbing_desc_tv);
        mDubbingTimeTv = (TextView)findViewById(R.id.item_draw_books_detail_dub_time_tv);
        mPlayCountTv = (TextView)findViewById(R.id.item_draw_books_detail_play_count_tv);
        mCommentCountTv = (TextView)findViewById(R.id.item_draw_books_detail_comment_count_tv);
        findViewById(R.id.item_draw_books_detail_play_tv).setVisibility(View.GONE);
        mTotalTimeTv = (TextView)findViewById(R.id.draw_books_dubbing_show_total_time_tv);
        mCurrentTimeTv = (TextView)findViewById(R.id.draw_books_dubbing_show_current_time_tv);
        mGiftGL = (GridLayout)findViewById(R.id.media_show_detail_gl);
        mSeekBar = (SeekBar)findViewById(R.id.draw_books_dubbing_show_seekbar);
        // The bar only displays progress; with it disabled and no change listener attached, the
        // user cannot seek.
        mSeekBar.setEnabled(false);
        mDeleteTv = (TextView)findViewById(R.id.item_draw_books_detail_delete_tv);
        mProgressTv = (TextView)findViewById(R.id.draw_books_dubbing_show_progress_tv);
        mPercentTv = (TextView)findViewById(R.id.draw_books_dubbing_show_percent_tv);
        mBelowImageRL = (RelativeLayout)findViewById(R.id.draw_books_dubbing_show_below_image_rl);
        mLoadingIv = (ImageView) findViewById(R.id.draw_books_dubbing_show_loading_iv);
        mSubtitleTv = (TextView) findViewById(R.id.draw_books_dubbing_show_subtitle_tv);
        mSubtitleRL = (RelativeLayout) findViewById(R.id.draw_books_dubbing_show_subtitle_rl);
        mZanTv = (TextView) findViewById(R.id.item_draw_books_detail_zan_tv);
        mCollectionTv = (TextView) findViewById(R.id.item_draw_books_detail_collection_tv);
        mDubbingLongTv = (TextView) findViewById(R.id.item_draw_books_detail_dubbing_long_tv);
        mDubbingLongTv.setVisibility(View.VISIBLE);
        findViewById(R.id.item_draw_books_detail_collection_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.item_draw_books_detail_send_gift_rl).setVisibility(View.VISIBLE);

        mTipTv = (TextView) findViewById(R.id.draw_books_comment_tip_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.draw_books_comment_listview);
        // BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
        mListView.setMode(Mode.BOTH);
        mListAdapter = new DrawBooksDubbingInfoAdapter(mContext);
        mListView.setAdapter(mListAdapter);
        mListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Hides the empty-list tip while reloading, and forceRefresh true skips
                        // the cached page 1.
                        mIsPullDownRefresh = true;
                        mTipTv.setVisibility(View.GONE);
                        getCommentsData(true, false, 1);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mIsPullDownRefresh = false;
                        // Posting for 50 ms lets the pull-up gesture handler return before the
                        // spinner is closed or the next request starts; with no next page only the
                        // spinner is closed and a last-page toast is shown.
                        MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!mHasNextPage) {
                                    mListView.onRefreshComplete();

                                    Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                                } else {
                                    // mCurrentPage advances only on pages that returned rows, so
                                    // after pages 1 and 2 this asks for 3, and after an empty page
                                    // the same number is asked for again.
                                    getCommentsData(true, false, mCurrentPage + 1);
                                }
                            }
                        }, 50);
                    }
                });

        selectEmojiView = findViewById(R.id.media_show_select_emoji);
        mInputCommentEt = (EditText) findViewById(R.id.media_show_detail_input_comment_et);
        mCommentFaceIv = (ImageView) findViewById(R.id.media_show_detail_face_iv);
        mSubmitBtn = (Button) findViewById(R.id.media_show_detail_input_comment_btn);
        // A single player serves every page: playSound resets it before each new source, and
        // onDestroy releases it.
        mPlayer = new MediaPlayer();
        // The poller runs for the activity's whole life and stays idle until the player reports
        // that it is playing.
        mProgressThread = new ProgeressThread();
        mProgressThread.start();
        // Posting defers the first load until onCreate has returned, by which time addListener has
        // attached the player and pager callbacks.
        MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run() {
                getData(true);
            }
        });

        // Shows a dialog naming every sender of one gift kind, read from the full list stored in
        // the clicked row's tag; it is assigned here, before any gift rows exist, so
        // updataGiftUIForEach can attach it.
        mShowListener = new OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                final List<GiftInfo> list = (List<GiftInfo>) v.getTag();
                if (list != null && list.size() != 0) {
                    String showNames = "";
                    for (int i = 0; i < list.size(); i++) {
                        GiftInfo item = list.get(i);
                        if (item != null) {
                            showNames += (!Util.isNullOrNil(item.getNick_name()) ? item.getNick_name() : Util.nullAsNil(item.getUser_name())) + ", ";
                        }
                    }
                    // Cuts the ", " left after the last name, for example turning "A, B, " into
                    // "A, B".
                    showNames = showNames.substring(0, showNames.length() - 2);
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            mContext);
                    builder.setMessage(showNames);
                    builder.setTitle("");
                    builder.setPositiveButton(R.string.confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog alertDialog = builder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        };

        // getGiftData builds its cache key from mItem.getDubbing_id(), so mItem must already have
        // been set by updateUIByData when this runs.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                getGiftData(false);
            }
        }, 500);
        // Records one operation for this dubbing id in the app's report map and then sends the
        // report.
        reportOperate(10008, 8, 0, mDubbingId);
    }

    /**
     * moduleId, opId and detailId go into the report map, and classId is passed only to
     * reportToServer.
     */
    private void reportOperate(int moduleId, int opId, int classId, int detailId) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(moduleId, opId, detailId);
        ApplicationHolder.getInstance().getIApp().reportToServer(classId);
    }

    private boolean mIsPullDownRefresh;
    private int mLatestId;
    private TextView mCommentTv;

    /**
     * Loads one comment page for mItem, which must be set. Without forceRefresh a cached page with
     * data is drawn directly; otherwise the network is used. Only page 1 is ever written to the
     * cache, and both pull handlers force a refresh, so later pages always come from the network.
     */
    private void getCommentsData(boolean forceRefresh, boolean showLoadingDlg, final int dataPage) {
        ResultDrawBooksDubbingComment cache = null;
        try {
            cache = (ResultDrawBooksDubbingComment)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mItem.getDubbing_id() + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A cache hit draws without calling onRefreshComplete; only updateUIByData's non-forced
        // call takes this path, and no pull gesture is active then.
        if (cache != null && cache.getData() != null && !forceRefresh) {
            updateListUIByData(cache, dataPage);
            Log.v(TAG, "get data hit cache");
        } else {
            Log.v(TAG, "get data from net");
            API.getDrawBooksDubbingInfoData(
                    Utilities.getUtypeInSchool(mContext),
                    mItem.getDubbing_id(),
                    dataPage,
                    new CallBack<ResultDrawBooksDubbingComment>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {
                            if (showLoadingDlg) {
                            }
                        }

                        @Override
                        public void success(ResultDrawBooksDubbingComment t) {
                            if (t != null && t.getData() != null) {
                                Log.i(TAG, "getDrawBooksDubbingInfoData success, page=%s, is_continue=%s",
                                        t.getPage(), t.getIs_continue());
                                // Follows the server's page number only for non-empty pages, so
                                // the next pull-up asks for the page after the last one that had
                                // rows.
                                if (t.getData().size() > 0) {
                                    mCurrentPage = t.getPage();
                                }
                                // Passes the requested page as well as the response, because
                                // updateListUIByData treats either one being 1 as a fresh list.
                                updateListUIByData(t, dataPage);

                                if (t.getData().size() > 0 && dataPage == 1) {
                                    // 过期时间为2h
                                    ApplicationHolder.getInstance().getACache()
                                            .put(CACHE_KEY + mItem.getDubbing_id() + "_" + dataPage, t,
                                                    7200);
                                    // The same first id on a refresh means nothing new arrived.
                                    // This check runs only when mIsPullDownRefresh was set by the
                                    // pull-down handler.
                                    if (mIsPullDownRefresh && mLatestId == t.getData().get(0).getDubbing_id()) {
                                        Utilities.showShortToast(mContext,
                                                R.string.no_latest_message);
                                    }
                                    // Records the top row's id so that the next pull-down can tell
                                    // whether anything new arrived.
                                    mLatestId = t.getData().get(0).getDubbing_id();
                                }
                            } else {
                                Log.v(TAG, "getDrawBooksDubbingInfoData success, but data null");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "getDrawBooksDubbingInfoData failure, code = " + e.getCode()
                                    + "; errormsg = " + e.getErrorMessage());
                            // Shows the server's error text; end() still closes the spinner.
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        }

                        @Override
                        public void end() {
                            // Runs after both success and failure, so the list can be pulled again
                            // whatever the outcome.
                            mListView.onRefreshComplete();
                        }
                    });
        }
    }

    /**
     *
     * @param forceRefresh get data from net without cahce
     */
    public void getGiftData(boolean forceRefresh) {
        ResultGiftInfo cache = null;

        try {
            cache = (ResultGiftInfo)ApplicationHolder.getInstance().
                    getACache().getAsObject(CACHE_KEY_GIFT_INFO + mItem.getDubbing_id());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!forceRefresh && cache != null && cache.getData() != null) {
            Log.i(TAG, "getGiftData hit cache, msgId = %s", mItem.getDubbing_id());
            updateUIByData(cache);
        }
        Log.i(TAG, "getGiftData from net");
        // The loading indicator appears even when the cache was drawn; end() dismisses it on both
        // success and failure.
        showCancelableLoadingProgress();
        // The request is issued from the worker thread after 100 ms and asks for page 1 of the
        // gifts for mDubbingId.
        MyHandlerThread.postToWorkerDelayed(new Runnable() {
            @Override
            public void run() {
                API.getGiftInfoInMediaShow(Utilities
                                .getUtypeInSchool(mContext), mDubbingId,
                        1,
                        new CallBack<ResultGiftInfo>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {

                            }

                            @Override
                            public void success(ResultGiftInfo t) {
                                // A null result only shows a toast; nothing is cached and the grid
                                // keeps whatever the cache drew.
                                if (t == null) {
                                    Log.i(TAG, "getGiftInfoInMediaShow success, but data null");
                                    Utilities.showShortToast(mContext, "暂未找到该音视频的信息");
                                } else {
                                    ApplicationHolder.getInstance()
                                            .getACache().put(CACHE_KEY_GIFT_INFO + mDubbingId, t,
                                            180);
                                    updateUIByData(t);
                                }
                            }

                            @Override
                            public void failure(int retCode, AppException e) {
                                Log.v(TAG, "getGiftInfoInMediaShow failure");
                                // The dialog's reload button reruns getData(true), not the gift
                                // request.
                                showFailureDialog();
                            }

                            @Override
                            public void end() {
                                dismissLoadingProgress();
                            }
                        });
            }
        }, 100);

    }

    /**
     * Fetches the page list and dubbing info for mDubbingId. The cache is used only when
     * forceRefresh is false and a page list is present; initView and the reload dialog both pass
     * true, so they always fetch. A success is drawn first and then cached for 180 seconds, and a
     * null body is only logged.
     */
    private void getData(boolean forceRefresh) {
        ResultImageSoundData cache = null;
        try {
            cache = (ResultImageSoundData)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mDubbingId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cache != null && cache.getData() != null && cache.getData().getList() != null && !forceRefresh) {
            updateUIByData(cache);
            Log.v(TAG, "get data hit cache");
        } else {
            Log.v(TAG, "get data from net");
            API.getDubbingImageSoundData(
                    Utilities.getUtypeInSchool(DrawBooksDubbingShowActivity.this),
                    mDubbingId,
                    new CallBack<ResultImageSoundData>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {

                        }

                        @Override
                        public void success(ResultImageSoundData t) {
                            if (t != null && t.getData() != null) {
                                Log.i(TAG, "getDubbingImageSoundData success");
                                updateUIByData(t);
                                ApplicationHolder.getInstance().getACache()
                                        .put(CACHE_KEY + mDubbingId, t,
                                                180);
                            } else {
                                Log.v(TAG, "getDubbingImageSoundData success, but data null");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "getDubbingImageSoundData failure, code = " + e.getCode()
                                    + "; errormsg = " + e.getErrorMessage());
                            // A failed load offers reload or exit, since the screen has nothing to
                            // show without this data.
                            showFailureDialog();
                        }

                        @Override
                        public void end() {
                        }
                    });
        }
    }

    /**
     * A response that reports page 1 or was requested as page 1 counts as a fresh list: the
     * adapter is cleared so that a reload does not duplicate rows, and paging follows is_continue.
     * For example, is_continue 1 on page 1 keeps pull-up on, and a later page with is_continue 0
     * turns it off.
     */
    private void updateListUIByData(ResultDrawBooksDubbingComment t, int dataPage) {
        if (t != null && t.getData() != null) {
            if (t.getPage() == 1 || dataPage == 1) {
                if (t.getData().size() == 0) {
                    mTipTv.setVisibility(View.VISIBLE);
                } else {
                    mTipTv.setVisibility(View.GONE);
                }
                mListAdapter.clear();
                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                // Later pages can only turn paging off; an is_continue of 1 there does not turn it
                // back on.
                if (t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            mListAdapter.addData(t.getData());
            // Measures every row with an unspecified spec (0) and adds up the heights, then sets
            // the list height to the total plus 20 px, so every row is laid out at full height in
            // the parent layout. Each row is inflated again through getView, so the cost grows
            // with the number of rows loaded.
            int totalHeight = 0;
            for (int i = 0; i < mListAdapter.getDataSource().size(); i++) {
                View listItem = mListAdapter.getView(i, null, mListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = mListView
                    .getLayoutParams();
            params.height = totalHeight + 20;
            mListView.setLayoutParams(params);
            // Shows the dubbing's total comment count.
            int count = mItem.getComment_count();
            mCommentCountTv.setText("" + count);
        }
    }

    /**
     * Needs the data, its page list and its dubbing info all present, and otherwise changes
     * nothing. It sets mItem, which the comment, gift, delete, share and send-gift code all read
     * afterwards.
     */
    private void updateUIByData(ResultImageSoundData t) {
        if (t != null && t.getData() != null && t.getData().getList() != null && t.getData().getDubbing_info() != null) {
            mItem = t.getData().getDubbing_info();
            refreshZanStatus(mItem.getPraise_exist());
            refreshCollectionStatus(mItem.getCollection_exist());
            RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
            // The delete button appears only when the signed-in uid string equals the dubbing's
            // user id as text, for example uid "123" and user id 123.
            if(regInfo.uid.equals(mItem.getUser_id() + "")){
                mDeleteTv.setVisibility(View.VISIBLE);
            }else{
                mDeleteTv.setVisibility(View.GONE);
            }
            // With both book dimensions positive, the pager is sized to 39% of the screen height
            // and its width keeps the book's aspect ratio. For an 800×600 book on a
            // 1920-pixel-high screen: height 748, width 800*748/600 = 997. Both branches compute
            // the same thing.
            if(mBookItem.getWidth() > 0 && mBookItem.getHeight() > 0) {
                RelativeLayout.LayoutParams linearL = (RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
                WindowManager wm = getWindowManager();
                wm.getDefaultDisplay().getWidth();
                if(mBookItem.getWidth() > mBookItem.getHeight()) {
                    linearL.height =  (int)(com.brilemex.child.util.Util.screenHeight(mContext) * .39);
                    linearL.width = mBookItem.getWidth()*linearL.height/mBookItem.getHeight();
                } else {
                    linearL.height =  (int)(com.brilemex.child.util.Util.screenHeight(mContext) * .39);
                    linearL.width = mBookItem.getWidth()*linearL.height/mBookItem.getHeight();
                }

                mViewPager.setLayoutParams(linearL);
            }
            if (!Util.isNullOrNil(mItem.getAvatar())) {
                ImageLoader.getInstance().displayImage(mItem.getAvatar(), mAvatarIv, Utilities.getAvatarOptions(true));
            }

            // The colored span covers the five-character label prefix, and the same span object is
            // reused for the school, tutor and description labels with their prefix lengths, 3, 5
            // and 3.
            SpannableString spannableString = new SpannableString("孩子姓名：" + Util.nullAsNil(mItem.getChild_name()));
            // 设置字体前景色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue));
            spannableString.setSpan(foregroundColorSpan, 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With no child name, the label shows the R.string.example text entirely in
            // mediumblue; if reading the account JSON throws, the exception is logged and the
            // label keeps its earlier text.
            if (Util.isNullOrNil(mItem.getChild_name())) {
                try {
                    String username = "";
                    username = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("nickname");
                    if (Util.isNullOrNil(username)) {
                        username = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext)).getString("username");
                        if (!Util.isNullOrNil(username) && username.length() > 7) {
                            username = username.substring(0, 7) + "***";
                        }
                    }
                    spannableString = new SpannableString(mContext.getResources().getString(R.string.example));
                    mChildNameTv.setText(spannableString);
                    mChildNameTv.setTextColor(mContext.getResources().getColor(R.color.mediumblue));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mChildNameTv.setText(spannableString);
            }

            // Each optional field is hidden when empty, so only filled-in details take up space.
            if (Util.isNullOrNil(mItem.getSchool_name())) {
                mSchoolNameTv.setVisibility(View.GONE);
            } else {
                mSchoolNameTv.setVisibility(View.VISIBLE);
                spannableString = new SpannableString("校园：" + Util.nullAsNil(mItem.getSchool_name()));
                spannableString.setSpan(foregroundColorSpan, 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSchoolNameTv.setText(spannableString);
            }

            if (Util.isNullOrNil(mItem.getTeacher())) {
                mTutorNameTv.setVisibility(View.GONE);
            } else {
                mTutorNameTv.setVisibility(View.VISIBLE);
                spannableString = new SpannableString("指导老师：" + Util.nullAsNil(mItem.getTeacher()));
                spannableString.setSpan(foregroundColorSpan, 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTutorNameTv.setText(spannableString);
            }

            if (Util.isNullOrNil(mItem.getShort_desc())) {
                mDubbingDescTv.setVisibility(View.GONE);
            } else {
                mDubbingDescTv.setVisibility(View.VISIBLE);
                spannableString = new SpannableString("简述：" + Util.nullAsNil(mItem.getShort_desc()));
                spannableString.setSpan(foregroundColorSpan, 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mDubbingDescTv.setText(spannableString);
            }

            // The time-zone offset is added to add_time before formatting, so the date is shown in
            // local time.
            mDubbingTimeTv.setText(Utilities.showDateInfo(mItem.getAdd_time() + Utilities.getTimeZoneOffset()));
            mPlayCountTv.setText("" + mItem.getPlay_count());
            mCommentCountTv.setText("" + mItem.getComment_count());

            // A new adapter is made on each load so that the pager's page count, the list size
            // plus one, matches the new list.
            mImageSoundList = t.getData().getList();
            mAdapter = new SamplePagerAdapter();
            mViewPager.setAdapter(mAdapter);
            mIndexTv.setText("1 / " + mImageSoundList.size());
            mProgressTv.setText("1 / " + mImageSoundList.size());
            // The first page's share is 100 divided by the page count, for example 33% for 3
            // pages; an empty list shows 0% instead of dividing by zero.
            mPercentTv.setText((mImageSoundList.size() == 0 ? 0 : 100 / mImageSoundList.size()) + "%");
            mDubbingLongTv.setText(Utilities.formatTimeStamp(mItem.getAdd_time()));
            mShareUrl = t.getData().getShare_url();
            // Starts true and stays true only for an original (is_original 1) with more than one
            // page, a link on page 0, and every later page non-null and without a link. For three
            // pages with links [a, "", ""] it stays true; for [a, b, ""] it is cleared.
            mShouldUseOtherProgress = true;

            List<ImageAndSound> list = t.getData().getList();
            if (mItem.getIs_original() == 1) {
                if (list.size() > 1) {
                    if (list.get(0) == null || Util.isNullOrNil(list.get(0).getDubbing_link())) {
                        mShouldUseOtherProgress = false;
                    } else {
                        for (int i = 1; i < list.size(); i++) {
                            if (list.get(i) == null) {
                                mShouldUseOtherProgress = false;
                            } else if (!Util.isNullOrNil(list.get(i).getDubbing_link())) {
                                mShouldUseOtherProgress = false;
                            }
                        }
                    }
                } else {
                    mShouldUseOtherProgress = false;
                }
            } else {
                mShouldUseOtherProgress = false;
            }

            // Shows the subtitle for the current page; an empty list skips this step, since get
            // would throw.
            if (mImageSoundList.size() != 0) {
                mSubtitleTv.setText(Util.nullAsNil(mImageSoundList.get(mCurrentPosition)
                        .getPage_text()));
            }

            // Posted so the comments load after mItem is set and the pager is in place;
            // forceRefresh false lets a cached page 1 be used.
            MyHandlerThread.postToMainThread(new Runnable()

            {

                @Override
                public void run() {
                    getCommentsData(false, true, 1);
                }
            });
        }
    }

    /**
     * Rebuilds the gift grid: it clears all rows, adds one row for each gift code 1 to 8 whose
     * list is non-empty, in code order, and hides the grid when all eight are empty.
     */
    private void updateUIByData(ResultGiftInfo t) {
        if (t != null && t.getData() != null) {
            mGiftGL.removeAllViews();
            ResultGiftInfo.Gift list = t.getData();
            if (list.getGift_code1() != null && list.getGift_code1().size() != 0) {
                List<GiftInfo> temp = list.getGift_code1();
                updataGiftUIForEach(1, temp);
            }
            if (list.getGift_code2() != null && list.getGift_code2().size() != 0) {
                List<GiftInfo> temp = list.getGift_code2();
                updataGiftUIForEach(2, temp);
            }
            if (list.getGift_code3() != null && list.getGift_code3().size() != 0) {
                List<GiftInfo> temp = list.getGift_code3();
                updataGiftUIForEach(3, temp);
            }
            if (list.getGift_code4() != null && list.getGift_code4().size() != 0) {
                List<GiftInfo> temp = list.getGift_code4();
                updataGiftUIForEach(4, temp);
            }
            if (list.getGift_code5() != null && list.getGift_code5().size() != 0) {
                List<GiftInfo> temp = list.getGift_code5();
                updataGiftUIForEach(5, temp);
            }
            if (list.getGift_code6() != null && list.getGift_code6().size() != 0) {
                List<GiftInfo> temp = list.getGift_code6();
                updataGiftUIForEach(6, temp);
            }
            if (list.getGift_code7() != null && list.getGift_code7().size() != 0) {
                List<GiftInfo> temp = list.getGift_code7();
                updataGiftUIForEach(7, temp);
            }
            if (list.getGift_code8() != null && list.getGift_code8().size() != 0) {
                List<GiftInfo> temp = list.getGift_code8();
                updataGiftUIForEach(8, temp);
            }
            if ((list.getGift_code1() == null || list.getGift_code1().size() == 0)
                    && (list.getGift_code2() == null || list.getGift_code2().size() == 0)
                    && (list.getGift_code3() == null || list.getGift_code3().size() == 0)
                    && (list.getGift_code4() == null || list.getGift_code4().size() == 0)
                    && (list.getGift_code5() == null || list.getGift_code5().size() == 0)
                    && (list.getGift_code6() == null || list.getGift_code6().size() == 0)
                    && (list.getGift_code7() == null || list.getGift_code7().size() == 0)
                    && (list.getGift_code8() == null || list.getGift_code8().size() == 0)) {
                mGiftGL.setVisibility(View.GONE);
            } else {
                mGiftGL.setVisibility(View.VISIBLE);
            }
        }
    }

    private OnClickListener mShowListener;

    @SuppressWarnings("deprecation")
    private void updataGiftUIForEach(int code, List<GiftInfo> list) {
        if (code < 1 || code > 8 || list == null || list.size() == 0) {
            return;
        }
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_comment_info, mGiftGL, false);
        view.findViewById(R.id.item_comment_info_nickname_tv).setVisibility(View.GONE);
        view.findViewById(R.id.item_comment_info_date_tv).setVisibility(View.GONE);
        view.findViewById(R.id.item_comment_info_tip_tv).setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.item_comment_info_content_tv);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        String showNames = "";
        // Shows at most the first five senders; with seven, five names are joined and a suffix
        // with the total 7 is appended, while with three, all three names are shown and there is
        // no suffix.
        int numOfShow = 5; // show first five people's name

        int length = 0;
        if (list.size() > numOfShow) {
            length = numOfShow;
        } else {
            length = list.size();
        }
        for (int i = 0; i < length; i++) {
            GiftInfo item = list.get(i);
            if (item != null) {
                showNames += (!Util.isNullOrNil(item.getNick_name()) ? item.getNick_name() : Util.nullAsNil(item.getUser_name())) + ", ";
            }
        }
        // Removes the trailing ", " after the last shown name.
        if (length > 0) {
            showNames = showNames.substring(0, showNames.length() - 2);
        }
        if (list.size() > numOfShow) {
            showNames += "等" + list.size() + "人次";
        }
        tv.setText(showNames);
        // set code
        Drawable drawable = getResources().getDrawable(R.drawable.ic_red_apple_xh);
        if (code == 1) {
            drawable = getResources().getDrawable(R.drawable.ic_red_apple_xh);
        } else if (code == 2) {
            drawable = getResources().getDrawable(R.drawable.ic_red_five_star_xh);
        } else if (code == 3) {
            drawable = getResources().getDrawable(R.drawable.ic_small_red_flower_xh);
        } else if (code == 4) {
            drawable = getResources().getDrawable(R.drawable.ic_small_diploma_xh);
        } else if (code == 5) {
            drawable = getResources().getDrawable(R.drawable.ic_magic_wand_xh);
        } else if (code == 6) {
            drawable = getResources().getDrawable(R.drawable.ic_energy_ball_xh);
        } else if (code == 7) {
            drawable = getResources().getDrawable(R.drawable.ic_golden_crown_xh);
        } else if (code == 8) {
            drawable = getResources().getDrawable(R.drawable.ic_blue_diamond_xh);
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size; with empty bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null,
                null);
        tv.setCompoundDrawablePadding(Util.dip2px(mContext, 10)); // drawable padding
        // update click listener
        tv.setTag(list);
        if (mShowListener != null) {
            tv.setOnClickListener(mShowListener);
        }

        mGiftGL.addView(view);
    }

    /**
     * 启动刷新动画
     */
    private void startAnimation() {
        // Loads the rotate animation only once and reuses it on later calls; a linear interpolator
        // keeps the spin at an even speed.
        if (mLoadingIv.getAnimation() == null) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            mLoadingIv.setAnimation(animation);
        }
        mLoadingIv.startAnimation(mLoadingIv.getAnimation());
        mLoadingIv.setVisibility(View.VISIBLE);
    }

    /**
     * 清除刷新动画
     */
    private void stopAnimation() {
        // Can be called with no animation running, in which case it only hides the spinner; player
        // callbacks and onDestroy all call it.
        if (mLoadingIv.getAnimation() != null) {
            mLoadingIv.clearAnimation();
        }
        mLoadingIv.setVisibility(View.GONE);
    }

    /**
     * Skipped while the activity is finishing, since its window is going away; the dialog cannot
     * be cancelled, so the user must choose reload or exit.
     */
    private void showFailureDialog() {
        if (!isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.get_msg_error));
            builder.setTitle("");
            builder.setPositiveButton(R.string.reload_data,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getData(true);
                        }
                    });
            builder.setNegativeButton(R.string.exit_page,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            CustomDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Plays the narration for mCurrentPosition, or, when that page has no link, either schedules a
     * page turn or shows a toast. Positions outside the list, including the comment page, do
     * nothing.
     */
    private void playSound() {
        if (mImageSoundList == null || mImageSoundList.size() == 0
                || mCurrentPosition < 0
                || mCurrentPosition >= mImageSoundList.size()) {
            return;
        }
        // In scaled mode the bar jumps to the page's share before audio starts: index 1 of 4 pages
        // gives 25.
        if (mShouldUseOtherProgress) {
            mSeekBar.setProgress(mCurrentPosition * 100
                    / mImageSoundList.size());
        }
        final String soundPath = mImageSoundList.get(mCurrentPosition).getDubbing_link();
        // A silent page stops any running clip. On the last image page it only shows a toast;
        // elsewhere it turns the page after 2 seconds in auto mode, or cancels pending turns and
        // shows a toast in manual mode.
        if (Util.isNullOrNil(soundPath)) {
            stopPlay();
            if (mCurrentPosition == mImageSoundList.size() - 1) {
                if (!isFinishing()) {
                    stopAnimation();

                    Utilities.showShortToast(mContext,
                            R.string.last_record_tip);
                }
            } else {
                if (mAutoFlip) {
                    if (!isFinishing()) {
                        stopAnimation();
                    }
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            // The turn is skipped when a pause was requested in the meantime;
                            // moving past the last image is clamped back, so the comment page is
                            // never reached this way.
                            if (!mShouldPausePlay) {
                                mCurrentPosition++;
                                if (mCurrentPosition == mImageSoundList.size()) {
                                    mCurrentPosition--;
                                }
                                // Changing the page fires onPageSelected, which loads that page's
                                // image and calls playSound again, so a run of silent pages
                                // advances every 2 seconds.
                                mViewPager.setCurrentItem(mCurrentPosition);
                                mSubtitleTv.setText(mImageSoundList.get(mCurrentPosition)
                                        .getPage_text());
                            }
                            mShouldPausePlay = false;
                        }
                    };
                    mRunnableList.add(runnable);
                    MyHandlerThread.postToMainThreadDelayed(runnable, 2000);

                } else if (!mAutoFlip) {
                    MyHandlerThread.removeMainThreadCallbacks(mRunnableList);
                    if (!isFinishing()) {
                        stopAnimation();

                        Utilities.showShortToast(mContext,
                                R.string.this_page_have_no_record_file);
                    }
                }
            }
        } else {
            // Reset, source setup and prepareAsync run on the worker thread, and onPrepared starts
            // playback. Any exception marks the clip as not prepared, so the next play tap tries
            // again.
            MyHandlerThread.postToWorker(new Runnable() {

                @Override
                public void run() {
                    try {
                        mPlayer.reset();
                        mPlayer.setDataSource(soundPath);
                        mPlayer.setLooping(false);

                        mPlayer.prepareAsync();
                        mRunningItem = mItem;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIsPlaySuccess = false;
                    }
                }
            });
        }
    }

    /**
     * Pauses when either the flag or the player says audio is playing, so it still works if the
     * flag has fallen behind the player.
     */
    private void pause() {
        if ((mIsPlaying) || (mPlayer.isPlaying())) { // If you press will also need to judge
            mPlayer.pause();
            mPlayIv.setImageResource(R.drawable.ic_dubbing_play);
            mPlayTv.setText(R.string.play);
            mIsPlaying = false;
        }
    }

    /**
     * Resumes from the paused position; the button icon and text switch to the pause state.
     */
    private void continuePlay() {
        if ((!mIsPlaying) || (!mPlayer.isPlaying())) {
            mPlayer.start();
            mPlayIv.setImageResource(R.drawable.ic_dubbing_pause);
            mPlayTv.setText(R.string.pause);
            mIsPlaying = true;
        }
    }

    /**
     * In scaled mode the bar shows the page's share; the division is on a list with at least two
     * pages, because mShouldUseOtherProgress is true only then.
     */
    private void setSeekBarDefault() {
        if (mShouldUseOtherProgress) {
            mSeekBar.setProgress(mCurrentPosition * 100
                    / mImageSoundList.size());
        } else {
            mSeekBar.setProgress(0);
        }
        mTotalTimeTv.setText("00:00");
        mCurrentTimeTv.setText("00:00");
    }

    /**
     * Stops audio and puts the button back into its play state. Clearing mProgressThread only
     * drops the reference; the polling loop keeps running until onDestroy clears isRunning.
     */
    private void stopPlay() {
        // The wrapper also covers a late call after onDestroy has released the player.
        if (mIsPlayerPlaying()) {
            mPlayer.stop();
        }
        if (mProgressThread != null) {
            mProgressThread = null;
        }
        mPlayIv.setImageResource(R.drawable.ic_dubbing_play);
        mPlayTv.setText(R.string.play);
        mIsPlaying = false;
    }

    /**
     * Pager with one zoomable page per image followed by one comment page.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With 4 images the pager has 5 pages, and index 4 is the comment page.
            return mImageSoundList == null ? 0 : mImageSoundList.size() + 1;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View instantiateItem(ViewGroup container, int position) {

            View view = null;
            if (position < mImageSoundList.size()) {
                final PhotoView photoView = new PhotoView(container.getContext());
                view = photoView;
                DisplayImageOptions options = Utilities.getViewpagerOptions();
                if (mImageSoundList != null && mImageSoundList.size() != 0) {
                    final String picUrl = mImageSoundList.get(position)
                            .getImage_url();
                    // An empty image URL makes this return null and add nothing to the container.
                    if (Util.isNullOrNil(picUrl)) {
                        view = null;
                    } else {
                        // Only the first completed load in the activity's life starts narration,
                        // 500 ms later; later loads, including those for a replacement adapter,
                        // just set their bitmap.
                        ImageLoader.getInstance().loadImage(picUrl, Utilities.getOptions(), new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                photoView.setImageBitmap(loadedImage);
                                mCount++;
                                if (mCount == 1) {
                                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            playSound();
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });

                        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);}

                }
            } else {
                // The comment page keeps a reference to its count label so onActivityResult can
                // update it after a comment is posted.
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_dubbing_comment, null);
                mCommentTv = (TextView) view.findViewById(R.id.layout_dubbing_comment_tv);
                mCommentTv.setText("已有"+mItem.getComment_count()+"人评论");
                view.findViewById(R.id.layout_dubbing_comment_btn).setOnClickListener(mOnClickListener);
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return view;
        }

        /**
         * Opens the comment screen with the dubbing and book records; its result comes back under
         * REQUEST_CODE_COMMENT.
         */
        private OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DrawBooksDubbingCommentActivity.class);
                intent.putExtra("item", mItem);
                intent.putExtra("item_1", mBookItem);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
            }
        };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the view itself as the page object, so removal and
            // isViewFromObject work on that same view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Once a second, while the player is playing, copies duration and position into the shared
     * fields and asks the main thread to redraw the bar and times.
     */
    private class ProgeressThread extends Thread {
        @Override
        public void run() {
            while (isRunning) {
                if (mIsPlayerPlaying()) {
                    mTotalTime = mPlayer.getDuration();
                    mCurrentTime = mPlayer.getCurrentPosition();
                    mSeekBarUpdateHandler
                            .sendEmptyMessage(20);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            super.run();
        }

    }

    /**
     * Wires the clicks to onClick and attaches the player and pager callbacks; it must run after
     * initView has created mPlayer and the views.
     */
    private void addListener() {
        mDeleteTv.setOnClickListener(this);
        mZanTv.setOnClickListener(this);
        mCollectionTv.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mCommentFaceIv.setOnClickListener(this);

        mFlipTv.setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_show_pre_btn).setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_show_play_ll).setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_show_next_btn).setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_show_dubbing_ll).setOnClickListener(this);
        findViewById(R.id.item_draw_books_detail_comment_tv).setOnClickListener(this);
        findViewById(R.id.item_draw_books_detail_comment_count_tv).setOnClickListener(this);
        findViewById(R.id.item_draw_books_detail_send_gift_tv).setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_show_subtitle_ll).setOnClickListener(this);
        //prepare the media,and handler the event
        mPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only when no dubbing was recorded or the prepared clip belongs to the
                // current dubbing.
                if (mRunningItem == null || mItem == null
                        || mRunningItem.getDubbing_id() == mItem.getDubbing_id()) {
                    mPlayer.start();
                    // mInstance is null once onDestroy has run, so a clip prepared that late is
                    // stopped at once.
                    if(mInstance == null) {
                        stopAnimation();
                        stopPlay();
                    } else if (mShouldPausePlay) {
                        pause();
                        mShouldPausePlay = false;
                        stopAnimation();
                    } else {
                        // The button state and spinner are updated through the main thread, while
                        // the playing flags are set straight away.
                        MyHandlerThread.postToMainThread(new Runnable() {
                            public void run() {
                                mPlayIv.setImageResource(R.drawable.ic_dubbing_pause);
                                mPlayTv.setText(R.string.pause);
                                stopAnimation();
                            }
                        });
                        mIsPlaying = true;
                        mIsPlaySuccess = true;
                    }
                }
            }
        });

        mPlayer.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopAnimation();
                Utilities.showShortToast(mContext, "网络不良，获取配音数据失败");
                // Resetting lets the next playSound set a new source, and returning true marks the
                // error as handled, so the completion callback does not also fire.
                mPlayer.reset();
                return true;
            }
        });
        mPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In scaled mode the bar ends at the first page's share, for example 25 with 4
                // pages; otherwise it ends at 100.
                mIsPlaySuccess = false; // The finished did not prepare the order
                if(mShouldUseOtherProgress) {
                    mSeekBar.setProgress(100/mImageSoundList.size());
                } else {
                    mSeekBar.setProgress(100);
                }
                mCurrentTimeTv.setText(StrTime.gettim(mTotalTime));
                mPlayIv.setImageResource(R.drawable.ic_dubbing_play);
                mPlayTv.setText(R.string.play);
                // In auto mode, any image page except the last moves on; the page change fires
                // onPageSelected, which loads the next image and plays it.
                if(mCurrentPosition!=mImageSoundList.size() && mAutoFlip && mCurrentPosition < mImageSoundList.size() -1) {
                    mCurrentPosition ++;
                    mViewPager.setCurrentItem(mCurrentPosition);
                    mSubtitleTv.setText(mImageSoundList.get(mCurrentPosition)
                            .getPage_text());
                }
            }
        });

        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int page) {
                // Indices at or past the list size mean the comment page: the counters read n+1 /
                // n+1 at 100%, the player area and subtitle are hidden, and mCurrentPosition is
                // left unchanged.
                if(page >= mImageSoundList.size()) { // Page from 0
                    mIndexTv.setText(mImageSoundList.size()+1+" / "+(mImageSoundList.size()+1));
                    mProgressTv.setText(mImageSoundList.size()+1+" / "+(mImageSoundList.size()+1));
                    mPercentTv.setText("100%");
                    mBelowImageRL.setVisibility(View.GONE);
                    mSubtitleRL.setVisibility(View.GONE);
                } else {
                    // Syncs mCurrentPosition with swipes as well as button-driven page changes, so
                    // playSound plays the page on screen.
                    mCurrentPosition = page;
                    mBelowImageRL.setVisibility(View.VISIBLE);
                    mSubtitleRL.setVisibility(View.VISIBLE);
                    mPlayIv.setImageResource(R.drawable.ic_dubbing_play);
                    final PhotoView photoView = new PhotoView(mViewPager.getContext());
                    DisplayImageOptions options = Utilities.getViewpagerOptions();
                    if (mImageSoundList != null && mImageSoundList.size() != 0) {
                        mIndexTv.setText((page+1) + " / " + mImageSoundList.size());
                        mProgressTv.setText((page+1) + " / " + mImageSoundList.size());
                        // The percentage counts the current page, so page index 1 of 4 shows
                        // (1+1)*100/4 = 50%.
                        mPercentTv.setText(((page+1)*100/mImageSoundList.size()) + "%");
                        final String picUrl = mImageSoundList.get(page)
                                .getImage_url();
                        // Narration starts only after this page's image has loaded, from cache or
                        // network; if the load fails, no audio plays until play is tapped.
                        ImageLoader.getInstance().loadImage(picUrl, options, new

                                ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view,
                                                                FailReason failReason) {
                                        Log.v(TAG, "onLoadingFailed");
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view,
                                                                  Bitmap bitmap) {
                                        photoView.setImageBitmap(bitmap);
                                        playSound();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        mViewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the pager cancels the pending auto page turns, and returning false
                // lets the pager still handle the swipe.
                MyHandlerThread.removeMainThreadCallbacks(mRunnableList);
                return false;
            }
        });
    }

    private String mShareUrl;

    @Override
    public void onClick(View v) {
        // Acts only once the page list has loaded, with mCurrentPosition from 0 up to the list
        // size, which includes the comment page.
        if (mImageSoundList != null && mImageSoundList.size() != 0
                && mCurrentPosition >= 0
                && mCurrentPosition < mImageSoundList.size() + 1) {
            if(v.getId() == R.id.draw_books_dubbing_show_pre_btn) {
                MyHandlerThread.removeMainThreadCallbacks(mRunnableList);
                // On the first page, previous does nothing; otherwise the button goes back to its
                // play state and the page change triggers playback of the earlier page.
                if (mCurrentPosition != 0) {
                    mCurrentPosition--;
                    mIsPlaySuccess = false;
                    mPlayIv.setImageResource(R.drawable.ic_dubbing_play);
                    mPlayTv.setText(R.string.play);
                    setSeekBarDefault();
                    mSubtitleTv.setText(Util.nullAsNil(mImageSoundList.get(mCurrentPosition)
                            .getPage_text()));
                    mViewPager.setCurrentItem(mCurrentPosition);
                }
            } else if (v.getId() == R.id.draw_books_dubbing_show_next_btn) {
                MyHandlerThread.removeMainThreadCallbacks(mRunnableList);
                // Next can move onto the comment page, which stops audio and shows the n+1 / n+1
                // and 100% counters.
                if (mCurrentPosition != mImageSoundList.size()) {
                    mCurrentPosition++;
                    mIsPlaySuccess = false;
                    mPlayIv.setImageResource(R.drawable.ic_dubbing_play);
                    mPlayTv.setText(R.string.play);
                    setSeekBarDefault();
                    if (mCurrentPosition == mImageSoundList.size()) {
                        stopPlay();
                        mIndexTv.setText(mImageSoundList.size() + 1 + " / " + (mImageSoundList.size() + 1));
                        mProgressTv.setText(mImageSoundList.size() + 1 + " / " + (mImageSoundList.size() + 1));
                        mPercentTv.setText("100%");
                    } else {
                        mSubtitleTv.setText(Util.nullAsNil(mImageSoundList.get(mCurrentPosition)
                                .getPage_text()));
                    }
                    mViewPager.setCurrentItem(mCurrentPosition);
                }
            } else if (v.getId() == R.id.draw_books_dubbing_show_play_ll) {
                // A silent page goes through playSound so that the auto-turn or toast rules apply,
                // and an unprepared clip gets prepared; only a prepared clip toggles between pause
                // and resume.
                String soundPath = mImageSoundList.get(mCurrentPosition).getDubbing_link();
                if (Util.isNullOrNil(soundPath)) {
                    setSeekBarDefault();
                    playSound();
                } else if (!mIsPlaySuccess) { //be written main thread, prepare preparedData,not updateUI
                    playSound();
                } else {
                    if (mIsPlaying) {
                        pause();
                    } else {
                        continuePlay();
                    }
                }
            } else if (v.getId() == R.id.draw_books_dubbing_show_flip_tv) {
                // Changes only future behaviour: pending turns already posted still run unless
                // cancelled.
                mAutoFlip = !mAutoFlip;
                String msg = "";
                if(mAutoFlip) {
                    msg = mContext.getResources().getString(R.string.auto_flip);
                } else {
                    msg = mContext.getResources().getString(R.string.manual_flip);
                }
                Utilities.showShortToast(mContext, msg);
                mFlipTv.setText(msg);
            } else if (v.getId() == R.id.draw_books_dubbing_show_dubbing_ll) {
                // Needs the loaded dubbing and image URLs. It pauses and sets the pause flag so
                // that a prepare still running stays paused, then opens the dubbing screen
                // directly if every image is already in the disk cache, or the image-loading
                // screen otherwise.
                if(mItem != null && !Util.isNullOrNil(mImageUrls)) {
                    mShouldPausePlay = true;
                    pause();
                    Intent intent = new Intent(mContext, LoadingImageActivity.class);
                    if (Utilities.isAllImageExistInDiskCache(mImageUrls)) {
                        intent = new Intent(mContext, DrawBooksDubbingActivity.class);
                    }
                    intent.putExtra("msg_id", mMsgId);
                    intent.putExtra("key_name", mBookNames);
                    intent.putExtra("image_urls", mImageUrls);
                    intent.putExtra("texts", mBookTexts);
                    intent.putExtra("is_jump_to_dubbing_page", true);
                    intent.putExtra("item_1", mBookItem);
                    startActivityForResult(intent, 1001);
                }
            } else if (v.getId() == R.id.header_common_right_btn) {
                // Sharing needs the share URL from the loaded data; the first page's image is sent
                // as the share picture.
                if(Util.isNullOrNil(mShareUrl)) {
                    Utilities.showShortToast(mContext, R.string.share_url_is_null);
                } else {
                    Intent ShareIntent = new Intent(this, AlertShareActivity.class);
                    ShareIntent.putExtra("ShareContent", Util.nullAsNil(mBookItem.getContent()));
                    ShareIntent.putExtra("ShareTitle", "分享一个故事配音："+Util.nullAsNil(mBookNames));
                    ShareIntent.putExtra("ShareUrl", mShareUrl);
                    ShareIntent.putExtra("ShareImg", Util.nullAsNil(mImageSoundList.get(0).getImage_url()));
                    startActivity(ShareIntent);
                }
            } else if (v.getId() == R.id.item_draw_books_detail_delete_tv) {
                // Asks for confirmation before sending the delete request for the current dubbing,
                // and stops audio first.
                CustomDialog.Builder builder = new CustomDialog.Builder(
                        mContext);
                builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
                builder.setTitle("");
                builder.setPositiveButton(
                        R.string.delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                stopPlay();
                                API.deleteDrawBooksDubbingMsg(
                                        Utilities.getUtypeInSchool(mContext),
                                        mItem.getDubbing_id(),
                                        new CallBack<ResultBase>() {

                                            @Override
                                            public void prepare(String url,
                                                    AjaxParams params) {

                                            }

                                            @Override
                                            public void success(
                                                    ResultBase resultBase) {
                                                Log.v(TAG,
                                                        "deleteDrawBooksDubbingMsg success");
                                                Utilities.showShortToast(
                                                        mContext,
                                                        R.string.delete_success);
                                                // After a successful delete the screen closes one
                                                // second later with RESULT_OK, so the toast stays
                                                // visible briefly first.
                                                MyHandlerThread
                                                        .postToMainThreadDelayed(
                                                                new Runnable() {

                                                                    @Override
                                                                    public void run() {
                                                                        setResult(RESULT_OK);
                                                                        finish();
                                                                    }
                                                                }, 1000);
                                            }

                                            @Override
                                            public void failure(int retCode,
                                                    AppException e) {
                                                Log.e(TAG,
                                                        "deleteDrawBooksDubbingMsg failure, code = "
                                                                + e.getCode()
                                                                + "; errormsg = "
                                                                + e.getErrorMessage());
                                                Utilities.showLongToast(
                                                        mContext,
                                                        e.getErrorMessage());
                                            }

                                            @Override
                                            public void end() {

                                            }
                                        });
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                CustomDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (v.getId() == R.id.item_draw_books_detail_comment_tv || v.getId() == R.id.item_draw_books_detail_comment_count_tv) {
                // Same pause-and-flag steps as the dubbing button, so audio does not keep going
                // behind the comment screen.
                mShouldPausePlay = true;
                pause();
                Intent intent = new Intent(mContext, DrawBooksDubbingCommentActivity.class);
                intent.putExtra("item", mItem);
                intent.putExtra("item_1", mBookItem);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
            } else if (v.getId() == R.id.draw_books_dubbing_show_subtitle_ll) {
                // Toggles the subtitle, and shows a toast when it is revealed on a page with no
                // text.
                if (mSubtitleTv.getVisibility() == View.GONE) {
                    mSubtitleTv.setVisibility(View.VISIBLE);
                    if (Util.isNullOrNil(mSubtitleTv.getText().toString())) {
                        Utilities.showShortToast(mContext, "该页绘本暂无字幕");
                    }
                } else {
                    mSubtitleTv.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.item_draw_books_detail_zan_tv) {
                // 0 does not praise,1 praise
                if (praise_type == 0) {
                    // The shared value is flipped before the request; the icon follows it only
                    // when the response object is non-null.
                    praise_type = 1;
                } else if (praise_type == 1) {
                    praise_type = 0;
                }

                API.updateMediaShowDubZan(mDubbingId, praise_type, new CallBack<ResultBase>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        Log.v(TAG, "updateMediaShowDubZan prepare");
                    }

                    @Override
                    public void success(ResultBase t) {
                        if (t == null) {
                            Log.v(TAG, "updateMediaShowDubZan success");
                        } else {
                            refreshZanStatus(praise_type);
                            if (praise_type == 1) {
                                Utilities.showShortToast(mContext, "操作成功");
                            } else {
                                Utilities.showShortToast(mContext, "已取消点赞");
                            }
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.v(TAG, "updateMediaShowDubZan failure reason: + " + e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        Log.v(TAG, "updateMediaShowDubZan end");

                    }
                });
            } else if (v.getId() == R.id.item_draw_books_detail_collection_tv) {
                // 1 collected
                if (collection_type == 0) {
                    collection_type = 1;
                } else if (collection_type == 1) {
                    collection_type = 0;
                }

                // The request carries "2" and the dubbing id but not collection_type; the local
                // value is flipped here, and the icon changes only when the response object is
                // non-null.
                API.handleDubCollection("2", mDubbingId, new CallBack<ResultBase>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        Log.v(TAG, "handleDubCollection prepare");
                    }

                    @Override
                    public void success(ResultBase t) {
                        if (t == null) {
                            Log.v(TAG, "handleDubCollection success");
                        } else {
                            refreshCollectionStatus(collection_type);
                            if (collection_type == 1) {
                                Utilities.showShortToast(mContext, "操作成功");
                            } else {
                                Utilities.showShortToast(mContext, "已取消收藏");
                            }
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.v(TAG, "updateMediaShowDubZan failure reason: + " + e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        Log.v(TAG, "updateMediaShowDubZan end");

                    }
                });
            } else if (v.getId() == R.id.media_show_detail_input_comment_btn) {
                if (mInputCommentEt != null) {
                    if (mInputCommentEt.getText().toString().trim().length() == 0) {// 评论留言输入框不能留空
                        Utilities.showShortToast(mContext,
                                R.string.please_input_comment);
                    } else if (mInputCommentEt.getText().toString().trim().contains("_")) {// 检测是否有特殊字符
                        Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
                    } else {
                        // Sends the trimmed text, the dubbing id and the attached files, and on
                        // success reloads page 1 from the network and returns RESULT_OK to the
                        // caller.
                        API.uploadDrawBooksComment(Utilities.getUtypeInSchool(mContext),
                                mItem.getDubbing_id(), mInputCommentEt.getText()
                                        .toString().trim(), mImages,
                                new CallBack<ResultBase>() {

                                    @Override
                                    public void prepare(String url, AjaxParams params) {

                                    }

                                    @Override
                                    public void success(ResultBase resultBase) {
                                        Log.v(TAG,
                                                "uploadDrawBooksComment success");
                                        Utilities
                                                .showShortToast(mContext,
                                                        R.string.operation_succeed);
                                        MyHandlerThread
                                                .postToMainThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // After a successful post, page 1 is reloaded from
                                                        // the network. mIsPullDownRefresh false keeps the
                                                        // no-latest-message toast from showing.
                                                        mIsPullDownRefresh = false;
                                                        mInputCommentEt.setText("");
                                                        hideInputManager(mContext);
                                                        selectEmojiView.setVisibility(View.GONE);
                                                        getCommentsData(true, true, 1);
                                                    }
                                                });
                                        setResult(RESULT_OK);
                                    }

                                    @Override
                                    public void failure(int retCode,
                                            AppException e) {
                                        Log.e(TAG,
                                                "uploadDrawBooksComment failure, code = "
                                                        + e.getCode()
                                                        + "; errormsg = "
                                                        + e.getErrorMessage());
                                        Utilities.showShortToast(mContext,
                                                e.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {

                                    }
                                });
                    }
                }
            } else if (v.getId() == R.id.media_show_detail_face_iv) {
                // Creates the emoji helper and its listener on first use; later taps only toggle
                // the emoji panel, hiding the keyboard whenever the panel opens.
                if (mOnFaceOperateListener == null) {
                    mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListenerImpl(mInputCommentEt);
                }
                if (mFaceHelper == null) {// init mFaceHelper
                    mFaceHelper = new SelectFaceHelper(this, selectEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
                    mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
                }
                if (selectEmojiView.getVisibility() == View.VISIBLE) {
                    selectEmojiView.setVisibility(View.GONE);
                } else {
                    selectEmojiView.setVisibility(View.VISIBLE);
                    hideInputManager(DrawBooksDubbingShowActivity.this);

                }
            } else if (v.getId() == R.id.item_draw_books_detail_send_gift_tv) {
                // send gift
                if (!Utilities.getLoginStatus(mContext)) {
                    // Not signed in: a broadcast is sent instead of opening the gift screen;
                    // signed in: the gift screen opens with the dubbing id under "msg_id" and a
                    // constant 1 under "dubbing_id".
                    Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                    intent.putExtra("is_media_player_page", true);
                    intent.putExtra("key_is_audio", 1);
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(mContext, SendGiftActivity.class);
                    intent.putExtra("msg_id", mItem.getDubbing_id());
                    intent.putExtra("dubbing_id", 1);
                    startActivityForResult(intent, REQUEST_CODE_SEND_GIFT);
                }
            }
        }
    }

    /**
     * Hides the keyboard for the focused view of the given activity; the cast or a missing focused
     * view can throw, and any exception is logged and ignored.
     */
    public void hideInputManager(Context context) {
        if(context != null) {
            try {
                InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), 2);
            } catch (Exception e) {
                Log.e(TAG, "hideInputManager Catch error,skip it!", e);
            }
        }
    }

    /**
     * Stores the praise state in the shared static and swaps the icon; values other than 0 or 1
     * are stored but leave the icon unchanged.
     */
    private void refreshZanStatus(int type) {
        praise_type = type;
        if (type == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_tag_up_new_2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mZanTv.setCompoundDrawables(drawable, null, null, null);
        } else if (type == 1) {
           Drawable drawable = getResources().getDrawable(R.drawable.ic_tag_up_new_2_fill);
           drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mZanTv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Same pattern as refreshZanStatus, for the collection star.
     */
    private void refreshCollectionStatus(int type) {
        collection_type = type;
        if (type == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_tag_star_new);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mCollectionTv.setCompoundDrawables(drawable, null, null, null);
        } else if (type == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_forum_star_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mCollectionTv.setCompoundDrawables(drawable, null, null, null);
        }
    }
    /**
     * Only RESULT_OK returns count. A posted comment shows mItem's comment count plus one on the
     * comment page, for example 5 becomes 6; a sent gift forces a fresh gift request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_COMMENT) {
                if (mCommentTv != null) {
                    mCommentTv.setText("已有" + (mItem.getComment_count() + 1) + "人评论");
                }
            } else if (requestCode == REQUEST_CODE_SEND_GIFT) {
                getGiftData(true);
            }
        }
    }

    /**
     * Stops audio before the player is released, clears isRunning so the polling loop ends within
     * about a second, and clears mInstance so a prepare that completes later stops itself; release
     * comes last, after everything that touches the player.
     */
    @Override
    protected void onDestroy() {
        stopPlay();
        stopAnimation();
        dismissLoadingProgress();
        isRunning = false;
        mInstance = null;
        setSeekBarDefault();
        mPlayer.release();
        super.onDestroy();
    }
}
