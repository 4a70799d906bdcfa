/*
 * Shows a locked media item over a translucent background and unlocks it once the user shares it.
 * onCreate reads the list, position and flags from the intent, builds a ThirdPartyService whose
 * ShareListener reacts to share results, and makes the lock area a share button. Clicking shares
 * the item's name, description, link and thumbnail, filling empty fields with defaults. When the
 * share succeeds, API.unlockMediaResource is called; on its success a broadcast is sent, RESULT_OK
 * is set, and the activity either just finishes (when opened from MediaPlayerActivity) or, after
 * one second, marks the item unlocked, hands the list to MediaApplication and opens
 * MediaPlayerActivity.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 欲播放的看秀学习资源已被锁，分享后解锁
 */
public class ShowLockActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.ShowLockActivity";
    private Context mContext;
    /**
     * Created in initView; onClick shares through it, onResume dismisses its dialog, and its
     * listener drives the unlock.
     */
    private ThirdPartyService mThirdPartyService;

    // 跳转过来的数据
    private int mPosition;
    /**
     * The list passed in the "item" extra; after unlocking it is changed in place and handed to
     * the player.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
    /**
     * Set only when the list has an element at mPosition; otherwise it stays null.
     */
    private ResultSchoolMediaInfo.Data mMediaItem;
    private boolean mIsFromMediaShow;
    private int mParentTypeId;
    private boolean mIsFromKindergarten;

    // 是否来自于MediaPlayerActivity，若true，则解锁成功后直接finish
    private boolean mIsFromMediaPlayerActivity;

    /**
     * 应用在社交媒体上分享的地址
     */
    private static String mShareUrl = "http://school.app.example/mobile/school.php?m=default&c=extend&a=to_download_app&id=";


    @Override
    protected int getContainerLayout() {
        return R.layout.activity_show_lock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
        setHeaderAreaGone();

        mContext = this;
        // getIntentValues must run before initView and addListener, because the share and unlock
        // paths both read mMediaItem and the position.
        getIntentValues();
        initView();
        addListener();
    }

    private void getIntentValues() {
        mPosition = getIntent().getIntExtra("key_is_play_pos", 0);
        mIsFromMediaShow = getIntent().getBooleanExtra("is_from_media_show", false);
        mParentTypeId = getIntent().getIntExtra("school_links_type_ids", 0);

        // The serializable extra is cast to the list type without a check; a missing extra gives
        // null.
        mMediaList = (ArrayList<ResultSchoolMediaInfo.Data>) getIntent().getSerializableExtra("item");
        // The size check leaves mMediaItem null when the position is past the end, e.g. position 3
        // with a list of 3 items.
        if (mMediaList != null && mMediaList.size() > mPosition) {
            mMediaItem = mMediaList.get(mPosition);
        }

        mIsFromMediaPlayerActivity = getIntent().getBooleanExtra("is_from_media_player_activity", false);
    }

    private void initView() {
        mIsFromKindergarten = Util.isKindergarten(mContext); // 是否是幼儿园
        mThirdPartyService = new ThirdPartyService(mContext); // 初始化分享的服务组件
        // onSuccess starts the unlock request; onError and onCancel do nothing, so the lock screen
        // simply stays open.
        mThirdPartyService.setmListener(new ShareListener() {
            @Override
            public void onSuccess() {
                // 分享成功后请求接口解锁，成功后跳转到MediaPlayerActivity，带上聚焦位置
                int utype = Utilities.getUtypeInSchool(mContext);

                // The unlock is requested by the item's media id together with the user type for
                // the school.
                API.unlockMediaResource(utype, mMediaItem.getMedia_id(), new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String method, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase t) {
                        // The broadcast is limited to the app's own package so only its receivers
                        // learn that a media item was unlocked.
                        Intent intent = new Intent("childedu.action.ACTION_UNLOCK_MEDIA");
                        intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                        sendBroadcast(intent);

                        // Set before branching, so the caller gets RESULT_OK on both paths.
                        setResult(Activity.RESULT_OK); // 回传RESULT_OK

                        if (!mIsFromMediaPlayerActivity) { // 若不是来自MediaPlayerActivity，则跳转到播放页面；否则直接关闭此页面
                            Utilities.showShortToast(mContext, "解锁成功，即将跳转到播放页面");

                            // The one-second delay lets the toast show before the player opens.
                            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The lock flag is cleared on the item and written back at the
                                    // same position, so the player receives it unlocked.
                                    mMediaItem.setLocked(0); // 更新数据列表中的锁的状态
                                    mMediaList.set(mPosition, mMediaItem);

                                    // 保证每次都是最新的数据
                                    MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList, mPosition);

                                    // 跳转页面
                                    Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                                    // The player opens at mPosition with the same flags this
                                    // screen received, and key_is_play_new set to true.
                                    intent.putExtra("is_from_kindergarten", mIsFromKindergarten);
                                    intent.putExtra("school_links_type_ids", mParentTypeId);
                                    intent.putExtra("key_is_play_pos", mPosition);
                                    intent.putExtra("key_is_play_new", true);
                                    intent.putExtra("is_from_media_show", mIsFromMediaShow); // 是否来自于看秀学习
                                    mContext.startActivity(intent);

                                    finish();
                                }
                            }, 1000);
                        } else {
                            Utilities.showShortToast(mContext, "解锁成功");
                            finish();
                        }
                    }

                    @Override
                    public void failure(int errorNo, AppException e) {
                        // Failure keeps this screen open, so the user can share again to retry the
                        // unlock.
                        com.brilemex.child.sdk.Log.v(TAG, "unlockMediaResource failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void addListener() {
        findViewById(R.id.show_lock_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.show_lock_ll) {
            String shareTitle = mMediaItem.getName();
            String shareMessage = mMediaItem.getShort_desc();
            // The share link is the fixed base address with the item's media id appended.
            String shareTarget = mShareUrl + mMediaItem.getMedia_id();
            String shareImgUrl = mMediaItem.getThumb_img();

            if (Util.isNullOrNil(shareTitle)) {
                // 若标题为空，则设置默认标题
                shareTitle = getString(R.string.social_share_default_title);
            }
            if (Util.isNullOrNil(shareMessage)) {
                // 若短描述为空，则设置默认短描述
                shareMessage = getString(R.string.social_share_default_message1);
            }

            // Empty title, description and image are each replaced by a default, so the share
            // always has all four fields.
            if (Util.isNullOrNil(shareImgUrl)) { // 若图片为空，则设置为默认分享图片
                shareImgUrl = ThirdPartyHelper.getShareDefaultImgUrl(mContext);
            }

            // Only the WEIXIN_CIRCLE platform is offered; the result arrives through the
            // ShareListener set in initView.
            mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle, shareMessage, shareTarget, shareImgUrl); // 分享到朋友圈
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mThirdPartyService != null) {
            // onResume runs on returning from the share screen, so the waiting dialog is removed
            // whatever the share outcome.
            mThirdPartyService.dismissShareLoadingDlg(); // 分享成功或取消分享后，移除等待弹框
        }
    }

    /**
     * 分享结果的回调
     */
    public interface ShareListener {

        /**
         * 分享成功
         */
        void onSuccess();

        /**
         * 分享失败
         */
        void onError();

        /**
         * 取消分享
         */
        void onCancel();
    }

}
