/*
 * Shows a VIP membership page: a pull-to-refresh list of media series, a header with the member's
 * status and a renew/open button, and a footer with three story images, a privilege grid, a
 * rotating purchase ticker and an open button. onCreate reads the VipInfo passed in the intent,
 * builds the views, then calls getData. getData draws any cached ResultVipMemberIntro first unless
 * forced, and always requests fresh data from API. updateUIByData sends each response to the
 * adapter and to the story, privilege, ticker and button updaters, then replaces mVipInfo with the
 * server's copy. A pull-down or a purchase-state broadcast forces a refetch, and a Timer rotates
 * the ticker every five seconds until onDestroy stops it.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.MediaSeriesAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSeriesInfo;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ViewSizeChangeAnimation;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

/**
 * Handles clicks for the header's right button and both VIP buttons; the story images and
 * privilege cells use their own listeners below.
 */
public class VipMemberIntroActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.VipMemberIntroActivity";
    private PullToRefreshListView mListView;
    private MediaSeriesAdapter mAdapter;

    //本页面缓存key
    private static final String CACHE_KEY = "vip_member_intro_cache_key";

    private GridLayout mPrivilegeGL;
    private ImageView mLeftIv,mCenterIv,mRightIv,mRollIv;
    private Context mContext;
    private TextView mUserTitleTv,mUserContentTv,mRollTv,mVipInfoTv;
    private Button mOpenAtOnceBtn,mVipRenewBtn;
    /**
     * Registered in initView and unregistered in onDestroy only when non-null.
     */
    private VipOrMediaStateReceiver mVipOrMedaiStateReceiver;
    //滚动信息集合
    private List<ResultVipMemberIntro.VipMemberIntro.VipItemInCommon> mNewVips;

    //timer 相关
    private Timer mTimer;
    /**
     * mCurrentIndex is the story slot (0 to 2) whose text is shown, or -1 until stories arrive;
     * mTimerIndex is the ticker entry last shown and is advanced on the Timer thread.
     */
    private int mCurrentIndex = -1,mTimerIndex = 0;

    /**
     * Starts as the intent's "item" extra and is replaced by the server's vip_buy on each update;
     * while it is null the buttons get no tag and clicks on them do nothing.
     */
    private ResultDailySync.SyncData.VipInfo mVipInfo;
    /**
     * Copies of mVipInfo fields, refreshed by updateOpenOrDiscountUIByData.
     */
    private boolean mIsVip;
    private boolean mIsShowRenewals;
    private long mVipEndTime;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_vip_member_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setHeaderTitle(R.string.vip_member);
        // Passes this activity as the listener, so the right header button is handled in onClick.
        setHeaderRightButton(R.string.all_series, 0, this);

        // Must run before initView, because initView calls updateOpenOrDiscountUIByData, which
        // reads mVipInfo; addListener comes last because it needs the buttons that initView looks
        // up.
        getAndDealWithIntentValues();
        initView();
        addListener();
    }

    /**
     * 开始动画
     * @param imageView
     */
    private void startImageAnimation(ImageView imageView,int dipValue) {
        // Ignores null views and non-positive sizes; the same dip value, converted to pixels, is
        // the target for both width and height over 250 ms.
        if (imageView != null && dipValue > 0) {
            Animation a = new ViewSizeChangeAnimation(imageView,
                    Util.dip2px(mContext, dipValue), Util.dip2px(mContext, dipValue));
            a.setDuration(250);
            imageView.startAnimation(a);
        }
    }

    /**
     * 接收并处理Intent传值
     */
    private void getAndDealWithIntentValues() {
        // Yields null when the extra is absent; later code checks mVipInfo for null before use.
        mVipInfo = (ResultDailySync.SyncData.VipInfo)getIntent().
                getSerializableExtra("item");
    }

    /**
     * 初始化UI
     */
    private void initView () {
        mListView = (PullToRefreshListView)findViewById(R.id.vip_member_intro_listview);
        // Only pull-down is enabled, so onPullUpToRefresh is left empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        //添加headerview
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_vip_member_intro_header,null);
        mVipInfoTv = (TextView)headerView.findViewById(R.id.vip_member_intro_header_vip_deadline_tv);
        mVipRenewBtn = (Button)headerView.findViewById(R.id.vip_member_intro_header_vip_renew_btn);
        // The item click handler's offset of 2 depends on this header view plus the list's own
        // refresh header.
        mListView.getRefreshableView().addHeaderView(headerView);

        //添加footerview
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.activity_vip_member_intro_footer,null);
        mCenterIv = (ImageView)footerView.findViewById(R.id.vip_member_intro_footer_center_iv);
        mLeftIv = (ImageView)footerView.findViewById(R.id.vip_member_intro_footer_left_iv);
        mRightIv = (ImageView)footerView.findViewById(R.id.vip_member_intro_footer_right_iv);
        mUserTitleTv = (TextView)footerView.findViewById(R.id.vip_member_intro_footer_user_title_tv);
        mUserContentTv = (TextView)footerView.findViewById(R.id.vip_member_intro_footer_user_content_tv);
        mPrivilegeGL = (GridLayout)footerView.findViewById(R.id.vip_member_intro_footer_user_privilege_gl);
        mRollIv = (ImageView)footerView.findViewById(R.id.vip_member_intro_footer_roll_iv);
        mRollTv = (TextView)footerView.findViewById(R.id.vip_member_intro_footer_roll_tv);
        mOpenAtOnceBtn = (Button)footerView.findViewById(R.id.vip_member_intro_footer_open_btn);
        mListView.getRefreshableView().addFooterView(footerView);

        mAdapter = new MediaSeriesAdapter(mContext);
        // The adapter starts empty; the button state that follows is drawn from the intent's
        // VipInfo, so the buttons work before any network response.
        mListView.setAdapter(mAdapter);

        //更新能否跳转
        updateOpenOrDiscountUIByData();

        //设置下拉刷新监听
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down skips the cache and shows no dialog, since the list's own refresh
            // indicator is already visible; end() completes the refresh.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //强制获取数据
                getData(true,false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // The first load uses the cache if present and shows the cancelable loading dialog while
        // the request runs.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                //开始第一次自动刷新，不强制获取数据
                getData(false,true);

            }
        });

        //注册VIP或付费剧集购买状态改变广播接收者
        mVipOrMedaiStateReceiver = new VipOrMediaStateReceiver();
        // onReceive checks the same action string again.
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMedaiStateReceiver, filter);
    }

    /**
     * 获取网络数据
     * @param isForceGet 是否强制获取
     * @param canShowLoadingDlg 能否显示加载动画
     */
    private void getData (final boolean isForceGet,final boolean canShowLoadingDlg) {
        //判断缓存中是否存在
        ResultVipMemberIntro temp = null;
        // A failed cache read is only logged; temp stays null and the page relies on the network.
        try {
            temp = (ResultVipMemberIntro) ApplicationHolder.
                    getInstance().getACache().getAsObject(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With cached data and no force, the cache is drawn at once and then overdrawn by the
        // network result.
        if (temp != null && temp.getData() != null && !isForceGet) {
            //存在，并且不是强制获取，才更新，否则只获取网络数据，不加载缓存
            updateUIByData(temp);
        }

        //获取网络数据
        API.getVipMemberIntro(Utilities.getUtypeInSchool(mContext),new CallBack<ResultVipMemberIntro>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                // The dialog is shown only when requested; end() dismisses it either way.
                if (canShowLoadingDlg) {
                    showCancelableLoadingProgress();
                }
            }

            @Override
            public void success(ResultVipMemberIntro t) {
                // A response without data leaves the current UI untouched, including any cached
                // content shown earlier.
                if (t != null && t.getData() != null) {
                    Log.v(TAG, "getVipMemberIntro success");
                    updateUIByData(t);
                } else {
                    Log.v(TAG, "getVipMemberIntro success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                // On failure whatever is on screen stays, and the server's message is shown as a
                // toast.
                Log.e(TAG, "getVipMemberIntro failure, code = " + e.getCode()
                        + "; errormsg = " + e.getErrorMessage());
                Utilities.showShortToast(mContext,e.getErrorMessage());
            }

            @Override
            public void end() {
                // Closes both the dialog and the pull-to-refresh indicator so neither keeps
                // spinning.
                dismissLoadingProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * 通过数据更新界面
     * @param t 服务器返回数据
     */
    private void updateUIByData (ResultVipMemberIntro t) {
        // Nothing updates unless columns are present, so a response with stories but null columns
        // is ignored entirely.
        if (t != null && t.getData() != null && t.getData().getColumns() != null) {
            // Replaces rather than appends, so showing the cache and then the network result does
            // not duplicate rows.
            mAdapter.clear();
            mAdapter.addData(t.getData().getColumns());
            MediaCacheManager.getInstance().addMediaCache(CACHE_KEY);

            //更新VIP故事
            updateVipStorysUIByData(t);

            //更新VIP特权ui
            updateVipPrivilegesUIByData(t);

            //更新滚动vip信息ui
            updateNewVipUIByData(t);

            // The server's VIP info replaces the intent's value and is also what the series detail
            // screen receives.
            mVipInfo = t.getData().getVip_buy();

            updateOpenOrDiscountUIByData();
        }
    }

    /**
     * 通过mVipInfo更新VIP相关文字、按钮能否跳转等
     */
    private void updateOpenOrDiscountUIByData () {
        // There are three outcomes. A VIP with renewal offered gets the green renewal button and
        // the end date. A non-VIP gets the yellow open button and a tip. A VIP without renewal
        // keeps the previous text and colors, though the tags and cached flags still update.
        if (mVipInfo != null) {
            mIsVip = mVipInfo.isVip();
            mIsShowRenewals = mVipInfo.isShowRenewal();
            mVipEndTime = mVipInfo.getVip_end_time();

            // Both buttons carry the same link as their tag; onClick reads it back and shows a
            // toast when it is empty.
            mOpenAtOnceBtn.setTag(Util.nullAsNil(mVipInfo.getLink()));
            mVipRenewBtn.setTag(Util.nullAsNil(mVipInfo.getLink()));

            if (mIsVip && mIsShowRenewals) {
                //已经是VIP，可以续费
                mVipRenewBtn.setText(R.string.renewal_discount);
                // setBackground needs API 16; older devices use setBackgroundDrawable with the
                // same drawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    mVipRenewBtn.setBackground(mContext.getResources().
                            getDrawable(R.drawable.roundcorner_green));
                } else {
                    mVipRenewBtn.setBackgroundDrawable(mContext.getResources().
                            getDrawable(R.drawable.roundcorner_green));
                }
                // Utilities.formatTimeStampUtilDay formats the end timestamp to a day.
                mVipInfoTv.setText("VIP到期日期：" + Utilities.formatTimeStampUtilDay(mVipEndTime));
                mVipInfoTv.setTextColor(mContext.getResources().getColor(R.color.gray_font));

                mOpenAtOnceBtn.setText(R.string.renewal_discount);
            } else if (!mIsVip) {
                //未开通VIP，可以开通
                mVipRenewBtn.setText(R.string.open_vip);
                if (Build.VERSION.SDK_INT >= 16) {
                    mVipRenewBtn.setBackground(mContext.getResources().
                            getDrawable(R.drawable.roundcorner_yellow));
                } else {
                    mVipRenewBtn.setBackgroundDrawable(mContext.getResources().
                            getDrawable(R.drawable.roundcorner_yellow));
                }
                mVipInfoTv.setText(R.string.open_vip_tip);
                mVipInfoTv.setTextColor(mContext.getResources().getColor(R.color.gray));

                mOpenAtOnceBtn.setText(R.string.open_vip);
            }
        }
    }

    /**
     * 通过数据更新vip故事
     */
    private void updateVipStorysUIByData (ResultVipMemberIntro t) {
        // Needs at least three stories. Entries past index 2 are not shown, and with fewer than
        // three the footer images stay unchanged.
        if (t != null && t.getData() != null &&
                t.getData().getStorys() != null && t.getData().getStorys().size() >= 3) {
            ResultVipMemberIntro.VipMemberIntro.VipItemInCommon leftItem = t.getData().getStorys().get(0);
            if (leftItem != null && !Util.isNullOrNil(leftItem.getImage())) {
                ImageLoader.getInstance().displayImage(leftItem.getImage(), mLeftIv, Utilities.getOptions());
            }
            ResultVipMemberIntro.VipMemberIntro.VipItemInCommon centerItem = t.getData().getStorys().get(1);
            if (centerItem != null) {
                mUserTitleTv.setText(Util.nullAsNil(centerItem.getTitle()));
                mUserContentTv.setText(Util.nullAsNil(centerItem.getShort_desc()));
                // Marks the center story as the one whose text is shown, so a later tap on the
                // center image does nothing.
                mCurrentIndex = 1;
                if (!Util.isNullOrNil(centerItem.getImage())) {
                    ImageLoader.getInstance().displayImage(centerItem.getImage(), mCenterIv, Utilities.getOptions());
                }
            }
            ResultVipMemberIntro.VipMemberIntro.VipItemInCommon rightItem = t.getData().getStorys().get(2);
            if (rightItem != null && !Util.isNullOrNil(rightItem.getImage())) {
                ImageLoader.getInstance().displayImage(rightItem.getImage(), mRightIv, Utilities.getOptions());
            }
            // Initial sizes of 90, 110 and 90 dip highlight the center, matching mCurrentIndex =
            // 1; skipped if any slot is null.
            if (leftItem != null && centerItem != null && rightItem != null) {
                startImageAnimation(mLeftIv, 90);
                startImageAnimation(mCenterIv, 110);
                startImageAnimation(mRightIv, 90);
            }

            //tag,position
            mLeftIv.setTag(leftItem);
            // Each image stores its story and its slot; mImageChangeListener needs both tags, so
            // an image whose story is null ignores taps.
            mLeftIv.setTag(R.id.tag_position,0);
            mLeftIv.setOnClickListener(mImageChangeListener);

            mCenterIv.setTag(centerItem);
            mCenterIv.setTag(R.id.tag_position,1);
            mCenterIv.setOnClickListener(mImageChangeListener);

            mRightIv.setTag(rightItem);
            mRightIv.setTag(R.id.tag_position,2);
            mRightIv.setOnClickListener(mImageChangeListener);
        }
    }

    /**
     * 通过服务器返回数据更新vip特权ui
     * @param t 服务器返回数据
     */
    private void updateVipPrivilegesUIByData (ResultVipMemberIntro t) {
        if (t != null && t.getData() != null &&
                t.getData().getPrivileges() != null && t.getData().getPrivileges().size() != 0) {
            // Clears old cells so repeated updates (cache, then network) do not stack; a null or
            // empty list leaves the old grid in place.
            mPrivilegeGL.removeAllViews();
            for (int i = 0; i < t.getData().getPrivileges().size(); i++) {
                ResultVipMemberIntro.VipMemberIntro.VipItemInCommon itemInCommon = t.getData().getPrivileges().get(i);
                if (itemInCommon != null) {
                    // Inflated with the grid as parent but not attached, so its layout params come
                    // from the grid; addView attaches it below.
                    View gridItem = LayoutInflater.from(mContext).inflate(R.layout.item_vip_privilege,mPrivilegeGL,false);
                    ImageView iconIv = (ImageView)gridItem.findViewById(R.id.item_vip_privilege_iv);
                    TextView descTv = (TextView)gridItem.findViewById(R.id.item_vip_privilege_tv);

                    if (!Util.isNullOrNil(itemInCommon.getImage())) {
                        ImageLoader.getInstance().displayImage(
                                itemInCommon.getImage(),iconIv, Utilities.getCircleOptions(55));
                    }
                    descTv.setText(Util.nullAsNil(itemInCommon.getTitle()));

                    // Null entries are skipped, so the grid can hold fewer cells than the list
                    // has.
                    gridItem.setTag(itemInCommon);
                    gridItem.setOnClickListener(mPrivilegeListener);

                    mPrivilegeGL.addView(gridItem);
                }
            }
        }
    }

    /**
     * 通过数据更新new vip
     * @param t 服务器返回数据
     */
    private void updateNewVipUIByData (ResultVipMemberIntro t) {
        // A null list changes nothing, even a running ticker; an empty list hides the ticker and
        // stops the timer.
        if (t != null && t.getData() != null && t.getData().getNew_vips() != null) {
            if (t.getData().getNew_vips().size() == 0) {
                //数量为0，隐藏
                mRollIv.setVisibility(View.GONE);
                mRollTv.setVisibility(View.GONE);
                stopTimer();
            } else {
                mRollIv.setVisibility(View.VISIBLE);
                mRollTv.setVisibility(View.VISIBLE);

                mNewVips = t.getData().getNew_vips();
                // Reset to 0, but the task increments before displaying, so with two or more
                // entries index 1 is shown first; with three the order is 1, 2, 0, 1.
                mTimerIndex = 0;

                //第一次启动
                startTimer();
            }
        }
    }

    /**
     * 开始timer
     */
    private void startTimer () {
        // Cancels any earlier Timer so only one ticker task runs after repeated updates.
        stopTimer();
        if (mNewVips != null) {
            mTimer = new Timer();
            // Delay 0 and period 5000 ms: the first tick fires at once, then every five seconds.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Wraps to 0 after the last entry; with a single entry the index stays 0.
                    if (mTimerIndex + 1 < mNewVips.size()) {
                        mTimerIndex ++ ;
                    } else {
                        mTimerIndex = 0;
                    }
                    final ResultVipMemberIntro.VipMemberIntro.VipItemInCommon item = mNewVips.get(mTimerIndex);
                    if (item != null) {
                        // The Timer runs on its own thread, so view updates are posted to the main
                        // thread; item is final, so the Runnable keeps this tick's entry.
                        MyHandlerThread.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!Util.isNullOrNil(item.getImage())) {
                                    ImageLoader.getInstance().displayImage(item.getImage(),
                                            mRollIv, Utilities.getAvatarOptions(true));
                                }

                                String wholeContentStr = item.getTitle() + "  已购买" + item.getData() + "个月VIP";
                                String keyContentStr = item.getTitle() + "  已购买";
                                // The span covers only the month count. For example, title "abc"
                                // gives the key "abc  已购买" of length 8, so start is 8; a data
                                // value of 12 makes end 10, coloring "12".
                                int start = new String(keyContentStr).length();
                                int end = new String(keyContentStr + item.getData()).length();

                                // The text goes through MsgFaceUtils.handlerEmojiText together
                                // with the blue span and its bounds.
                                MsgFaceUtils.handlerEmojiText(mRollTv,wholeContentStr,
                                        MsgFaceUtils.MODE_BRIEF_FACE,mContext,
                                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue)),
                                        start,end);
                            }
                        });
                    }
                }
            },0,5000);
        }
    }

    /**
     * 停止Timer
     */
    private void stopTimer () {
        // Does nothing when no timer exists, so it can be called before every start and again on
        // destroy.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void addListener () {
        mVipRenewBtn.setOnClickListener(this);
        // The open button lives in the footer attached to the list; it is looked up through the
        // activity rather than through the mOpenAtOnceBtn field.
        findViewById(R.id.vip_member_intro_footer_open_btn).setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳过下拉刷新头部和headerview，点击headerview或footerview时不处理
                int index = position - 2;
                // Positions 0 and 1 are the refresh header and the header view, so position 2 maps
                // to adapter index 0; the footer and anything past the data fall outside the range
                // and are ignored.
                if (index < 0 || index >= mAdapter.getDataSource().size()) {
                    return;
                }
                ResultSeriesInfo.SeriesInfo item = mAdapter.getDataSource().get(index);
                Intent intent = new Intent(mContext,MediaSeriesDetailActivity.class);
                intent.putExtra("item",item);
                // The current VipInfo goes along as "item_1", so the detail screen gets the
                // server's status once a response has arrived.
                intent.putExtra("item_1",mVipInfo);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        //停止定时器
        stopTimer();
        // Unregisters only if initView registered the receiver.
        if (mVipOrMedaiStateReceiver != null) {
            unregisterReceiver(mVipOrMedaiStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both VIP buttons share one path; a null tag means no VipInfo has been applied yet, so
        // nothing happens.
        if (v.getId() == R.id.vip_member_intro_footer_open_btn ||
                v.getId() == R.id.vip_member_intro_header_vip_renew_btn) {
            if (v.getTag() != null) {
                // updateOpenOrDiscountUIByData stored the tag as a String.
                String link = (String)v.getTag();
                if (Util.isNullOrNil(link)) {
                    Utilities.showShortToast(mContext,"跳转链接为空");
                } else {
                    // Opens the link in a web view with an empty title.
                    UIUtil.openWebView(mContext,"",link);
                }
            }
        } else if (v.getId() == R.id.header_common_right_btn) {
            //跳转至全部剧集页面
            Intent intent = new Intent(mContext,MediaAllSeriesActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the privilege's link; cells without a link do nothing.
     */
    private View.OnClickListener mPrivilegeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                ResultVipMemberIntro.VipMemberIntro.VipItemInCommon item = (ResultVipMemberIntro.VipMemberIntro.VipItemInCommon)v.getTag();
                if (item != null && !Util.isNullOrNil(item.getLink())) {
                    UIUtil.openWebView(mContext,"",item.getLink());
                }
            }
        }
    };

    /**
     * Enlarges the tapped story image to 110 dip, shrinks the others to 90, and shows its title
     * and short description; tapping the current one does nothing.
     */
    private View.OnClickListener mImageChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag(R.id.tag_position) != null) {
                ResultVipMemberIntro.VipMemberIntro.VipItemInCommon item =
                        (ResultVipMemberIntro.VipMemberIntro.VipItemInCommon)v.getTag();
                final int position = (Integer)v.getTag(R.id.tag_position);
                // Slots outside 0 to 2 are ignored.
                if (item != null && position >= 0 && position <= 2) {
                    if (mCurrentIndex != position) {
                        mUserTitleTv.setText(Util.nullAsNil(item.getTitle()));
                        mUserContentTv.setText(Util.nullAsNil(item.getShort_desc()));

                        if (position == 0) {
                            startImageAnimation(mLeftIv, 110);
                            startImageAnimation(mCenterIv, 90);
                            startImageAnimation(mRightIv, 90);
                        } else if (position == 1) {
                            startImageAnimation(mLeftIv, 90);
                            startImageAnimation(mCenterIv, 110);
                            startImageAnimation(mRightIv, 90);
                        } else if (position == 2) {
                            startImageAnimation(mLeftIv, 90);
                            startImageAnimation(mCenterIv, 90);
                            startImageAnimation(mRightIv, 110);
                        }

                        // Recorded after animating so the next tap on the same image is skipped.
                        mCurrentIndex = position;
                    }
                }
            }
        }
    };

    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forces a refresh without a dialog, as a pull-down does, so a new VIP or purchase
            // status reaches the buttons and the list.
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                //收到VIP或付费剧集购买状态改变广播，强制获取网络数据并更新
                getData(true, false);
            }
        }
    }
}
