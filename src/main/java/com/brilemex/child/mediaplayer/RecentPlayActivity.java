/*
 * Hosts three RecentPlayFragment instances, for media types 1, 2 and 4, in one container and
 * switches between them with radio buttons. initView creates the fragments, wires the audio
 * fragment's MediaInfoListener to the bottom player bar, and adds all three in one transaction;
 * showFragment then hides all but the chosen one. The header edit/cancel button and each
 * fragment's TextValueListener keep the button label and the shown fragment's edit mode in step in
 * both directions. mCurrentFragmentId links the two parts: the header button always acts on the
 * fragment that showFragment last displayed.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecentPlayActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.RecentPlayActivity";
    /**
     * 最近听的Fragment。
     */
    private RecentPlayFragment mAudioFragment;
    /**
     * 最近看的Fragment。
     */
    private RecentPlayFragment mVideoFragment;
    /**
     *  最近查看的Fragment。
     */
    private RecentPlayFragment mMedisShowFragment;
    /**
     * 所有的Fragment集合。
     */
    private List<RecentPlayFragment> mFragmentList;
    /**
     *  顶部的编辑按钮。
     */
    private Button mRightBtn;
    /***
     * 最近听的Radio按键。
     */
    private RadioButton mAudioBtn;
    /**
     * 最近看的Radio按键。
     */
    private RadioButton mVideoBtn;
    /**
     * 最近查看的Radio按键。
     */
    private RadioButton mMediaShowBtn;
    /**
     * Fragment管理器。
     */
    private FragmentManager mFragmentManager;
    /**
     * Fragment的事务控制类。
     */
    private FragmentTransaction mTransaction;
    /**
     * 当前页面Fragment的下标。
     */
    private int mCurrentFragmentId;
    /**
     * 显示编辑框还是隐藏编辑框，true--编辑、False--隐藏。
     */
    private boolean mShowFlag;
    /**
     * TextValueListener监听器实例。
     */
    private TextValueListener mTextValueListener;
    /**
     * 底部播放部分控件。在最近听中前方的图片ImageView。
     */
    private ImageView mThumbIv;
    /**
     * 底部播放部分控件。在最近听中的当前播放的音频的名字。
     */
    private TextView mNameTv;
    /**
     *  底部播放部分控件。播放暂停按钮。
     */
    private ImageView mPlayIv;
    /**
     * 底部播放部分控件。下一首按钮。
     */
    private ImageView mNextIv;
    /**
     * 底部播放的RelativeLayout控件。
     */
    private RelativeLayout mBottomRL;
    private Context mContext;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_recent_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before addListener, because addListener uses the fragments, buttons
        // and mTextValueListener that initView creates.
        super.onCreate(savedInstanceState);
        initView();
        addListener();
    }


    /**
     * 初始化View。
     */
    private void initView() {
        mContext = this;

        setHeaderTitle(R.string.recent_play);
        mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
        mAudioBtn = (RadioButton) findViewById(R.id.recent_listen_radio_btn);
        mVideoBtn = (RadioButton) findViewById(R.id.recent_watch_radio_btn);
        mMediaShowBtn = (RadioButton) findViewById(R.id.recent_media_show_radio_btn);
        mBottomRL = (RelativeLayout) findViewById(R.id.recent_play_bottom_rl);
        mThumbIv = (ImageView) findViewById(R.id.recent_play_bottom_thumb_iv);
        mNameTv = (TextView) findViewById(R.id.recent_play_bottom_name_tv);
        mPlayIv = (ImageView) findViewById(R.id.recent_play_bottom_play_iv);
        mNextIv = (ImageView) findViewById(R.id.recent_play_bottom_next_iv);
        // Read once from the launching intent and handed to every fragment both through its
        // constructor and in its argument bundle.
        boolean isFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", false);
        mFragmentList = new ArrayList<>();
        mAudioFragment = new RecentPlayFragment(1, isFromKindergarten);
        // Only the audio fragment is given this listener, so the bottom bar reflects items from
        // the recent listen list alone.
        mAudioFragment.setmMediaInfoListener(new MediaInfoListener() {
            @Override
            public void updateMediaInfo(List<ResultSchoolMediaInfo.Data> classInfoList, int id) {
                // A null list or an id outside 0..size-1 leaves the bar unchanged. Example: with
                // three items and id 2, the third item's thumbnail and name are shown.
                if (classInfoList != null && id >= 0 && id < classInfoList.size()) {
                    if (classInfoList.size() == 0) {
                        mBottomRL.setVisibility(View.GONE);
                    } else {
                        ResultSchoolMediaInfo.Data media = classInfoList.get(id);
                        if (media != null) {
                            // Falls back to the loading drawable when the item has no thumbnail
                            // URL; a null name is shown as empty text through nullAsNil.
                            if (!Util.isNullOrNil(media.getThumb_img())) {
                                ImageLoader.getInstance().displayImage(media.getThumb_img(), mThumbIv, Utilities.getOptions());
                            } else {
                                mThumbIv.setImageResource(R.drawable.iv_loading);
                            }
                            mNameTv.setText(Util.nullAsNil(media.getName()));
                        }
                    }

                }

            }
        });
        // The bundle repeats the constructor's values under the keys media_type and
        // is_from_kindergarten, so each fragment can also read them from its arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("media_type", 1);
        bundle.putBoolean("is_from_kindergarten", isFromKindergarten);
        mAudioFragment.setArguments(bundle);
        mVideoFragment = new RecentPlayFragment(2, isFromKindergarten);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("media_type", 2);
        bundle2.putBoolean("is_from_kindergarten", isFromKindergarten);
        mVideoFragment.setArguments(bundle2);
        mMedisShowFragment = new RecentPlayFragment(4, isFromKindergarten);
        Bundle bundle3 = new Bundle();
        bundle3.putInt("media_type", 4);
        bundle3.putBoolean("is_from_kindergarten", isFromKindergarten);
        mMedisShowFragment.setArguments(bundle3);
        mFragmentList.add(mAudioFragment);
        mFragmentList.add(mVideoFragment);
        mFragmentList.add(mMedisShowFragment);
        mFragmentManager = getSupportFragmentManager();
        // This field is reassigned by every showFragment call, so it only ever holds the most
        // recently begun transaction.
        mTransaction = mFragmentManager.beginTransaction();
        // Fragments restored after a recreate are removed, so only the new ones show.
        for (android.support.v4.app.Fragment restored : mFragmentManager.getFragments()) {
            mTransaction.remove(restored);
        }
        // Fragments are added in the order 2, 1, 0, so the audio fragment is added last;
        // showFragment(0) just below then hides the other two.
        mTransaction.add(R.id.recent_play_main_fl, mFragmentList.get(2));
        mTransaction.add(R.id.recent_play_main_fl, mFragmentList.get(1));
        mTransaction.add(R.id.recent_play_main_fl, mFragmentList.get(0));
        mTransaction.commit();
        // Commits a second transaction; committed transactions run in order, so this hide/show is
        // applied after the adds above.
        showFragment(0);
        setHeaderRightButton(R.string.edit, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果编辑框不显示
                if (mRightBtn.getText().toString().equals(getResources().getString(R.string.edit))) {
                    mShowFlag = true;
                    mRightBtn.setText(getResources().getString(R.string.cancel));
                } else if (mRightBtn.getText().toString().equals(getResources().getString(R.string.cancel))) {
                    mShowFlag = false;
                    mRightBtn.setText(getResources().getString(R.string.edit));
                }
                // Acts only on the fragment currently shown, and setBottomGone closes its bottom
                // view whenever edit mode is toggled.
                mFragmentList.get(mCurrentFragmentId).showOrHideComponent(mShowFlag);
                mFragmentList.get(mCurrentFragmentId).setBottomGone();
            }
        });
        // Fragments call this when they leave or enter edit mode themselves, so the header label
        // follows them; mShowFlag does not need updating here because the next header click
        // recomputes it from the label.
        mTextValueListener = new TextValueListener() {
            @Override
            public void onTextValueChanged(boolean isShowFlag) {
                if (isShowFlag) {
                    mRightBtn.setText(getResources().getString(R.string.cancel));
                } else {
                    mRightBtn.setText(getResources().getString(R.string.edit));
                }
            }
        };

    }

    /**
     * 添加监听器。
     */
    private void addListener() {
        mAudioBtn.setOnClickListener(this);
        mVideoBtn.setOnClickListener(this);
        mMediaShowBtn.setOnClickListener(this);
        // All three fragments share one TextValueListener, so whichever fragment changes mode
        // updates the same header button.
        mAudioFragment.setTextValueListener(mTextValueListener);
        mVideoFragment.setTextValueListener(mTextValueListener);
        mMedisShowFragment.setTextValueListener(mTextValueListener);
        // Taps on the header bar close every fragment's bottom view; see the header branch of
        // onClick.
        findViewById(R.id.header_common).setOnClickListener(this);
    }

    /**
     * 显示相应下标的fragment，隐藏其他fragment，并隐藏所有fragment的底部视图。
     *
     * @param id 被操作的Fragment的下标。
     */
    private void showFragment(int id) {
        // Ignores a null list and any id outside 0..size-1. For id 1: fragments 0 and 2 are
        // hidden, fragment 1 is shown, all three get setBottomGone, and the header button will
        // then act on fragment 1.
        if (mFragmentList != null) {
            if (id >= 0 && id < mFragmentList.size()) {
                mCurrentFragmentId = id;
                // A new transaction is needed each time because a committed FragmentTransaction
                // cannot be committed again.
                mTransaction = mFragmentManager.beginTransaction();
                for (int i = 0; i < mFragmentList.size(); i++) {
                    if (i != id) {
                        mTransaction.hide(mFragmentList.get(i));
                    }
                    mFragmentList.get(i).setBottomGone();
                }
                mTransaction.show(mFragmentList.get(id));
                mTransaction.commit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 最近听点击事件
        if (v.getId() == R.id.recent_listen_radio_btn) {
            showFragment(0);
            // 最近看点击事件。
        } else if (v.getId() == R.id.recent_watch_radio_btn) {
            showFragment(1);
            // 最近查看点击事件。
        } else if (v.getId() == R.id.recent_media_show_radio_btn) {
            showFragment(2);
        } else if (v.getId() == R.id.header_common) {
            // Header taps close the bottom view of each fragment without switching which fragment
            // is shown.
            if (mFragmentList != null) {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    mFragmentList.get(i).setBottomGone();
                }
            }
        }
    }

    /**
     * 媒体信息监听器。
     */
    public interface MediaInfoListener {
        /**
         * 更新底部显示的媒体信息。
         *
         * @param mediaInfoList 媒体信息集合。
         * @param position      当前媒体的下标。
         */
        void updateMediaInfo(List<ResultSchoolMediaInfo.Data> mediaInfoList, int position);
    }

    /**
     * 触摸事件监听器。
     */
    public interface MyOnTouchListener {
        /**
         * 处理触摸事件。
         *
         * @param event 触摸事件。
         * @return 事件是否被处理。
         */
        boolean onTouch(MotionEvent event);
    }

}
