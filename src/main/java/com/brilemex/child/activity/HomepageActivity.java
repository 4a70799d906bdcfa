/*
 * Hosts six fragments in a HomeViewpager behind a bottom bar. currentSelectBtn is the shown page
 * index (0 forum, 1 discover, 2 mine, 3 setting, 4 post, 5 home), and the bar's styling, the pager
 * position and the saved state all follow it. A tab click unstyles the old index, sets the new
 * one, highlights it and then moves the pager; mine, setting and post need a login and otherwise
 * only broadcast show_linshiRegBroadcastReceiver. A receiver registered in onCreate and removed in
 * onDestroy finishes the page on request, and initNofiNum adds the unread counts from two requests
 * into the badge on the mine tab.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.R;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.reg.SignActivity;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.LinshiRegBroadcastReceiver;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.plugin.lockpattern.UnlockGesturePwdActivity;
import com.brilemex.child.view.DiscoverFragment;
import com.brilemex.child.view.ForumFragment;
import com.brilemex.child.view.HomeViewpager;
import com.brilemex.child.view.MineFragment;
import com.brilemex.child.view.PostFragment;
import com.brilemex.child.view.SettingFragment;
import com.brilemex.child.view.dialog.CustomDialogFragment;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页，fragment容器
 */
public class HomepageActivity extends BaseActivity {
    private static final String TAG = "childedu.HomepageActivity";
    /**
     * Bundle key under which onSaveInstanceState stores currentSelectBtn and onCreate reads it
     * back.
     */
    private static final String CURRENT_SELECT_BTN = "CURRENT_SELECT_BTN";
    /** 置为 true 后打开首页时切到论坛页（任务详情） */
    public static boolean clickForum = false;
    private RelativeLayout btnHome, btnForum, btnMine, btnDiscover, btnSetting;
    private ImageView btnPost;
    private ImageView imgHome, imgForum, imgMine, imgDiscover, imgSetting;
    private TextView tvHome, tvForum, tvMine, tvDiscover, tvSetting;

    private HomeViewpager homeViewpager;
    /**
     * Each page fragment is made by the pager adapter the first time its index is asked for and
     * then reused. After re-creation the fragment manager may already hold them, and
     * reloadCurrentFragment points these fields back at those instances.
     */
    private ForumFragment forumFragment;// 首页fragment
    private SettingFragment settingFragment;// 设置
    private DiscoverFragment discoverFragment;// 发现
    private MineFragment mineFragment;// 首页- 我的
    private PostFragment postFragment;// 发帖
    private HomepageNewFragment homepageNewFragment;// 首页

    private Context mContext;
    /**
     * Receives the account switch for request 63; null until setMineFragmentCallBack is called.
     */
    private MineFragmentCallBack mineFragmentCallBack;

    private long lastBackTime = 0;
    private boolean isExit = false;

    /**
     * Index of the shown pager page and the highlighted tab; starts at 5, the home page.
     */
    private int currentSelectBtn = 5;
    /**
     * Last sum of the three unread counts written into tv_notify.
     */
    private int nofiNum = 0;//用于底部我的notifynum
    /**
     * Unread counts are kept as strings from the server. Each is forced back to "0" when empty
     * before parseInt, so each request can add the other's latest value.
     */
    private String feeds = "0";
    private String sys = "0";
    private String msgs = "0";
    /**
     * Badge on the mine tab, also handed to MineFragment through tv_nofit.
     */
    public TextView tv_notify;
    private boolean isfirst = true;

    private LinshiRegBroadcastReceiver linshiRegBroadcastReceiver;
    /**
     * Read from the account preferences in onCreate; when true, the saved tab is not restored.
     */
    private boolean isNormalCreate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, " ——————————————————————————homeActivity onCreate——————————————————————————:"
                + getLocalClassName());
        //注册一个广播，用于finish本实例
        receiver = new FinishHomeBroadcastReceiver();
        // Both actions reach the same receiver, which finishes this activity whichever action
        // arrived.
        IntentFilter intent = new IntentFilter();
        intent.addAction("finish_homeActivity");
        intent.addAction("action_finish_homepage");// 切换账号后登录页、注册页发出
        registerReceiver(receiver, intent);
        // Module code 39 with the privacy gesture preference on opens the gesture unlock screen
        // over the home page, which is still built beneath it.
        int modeCode = getIntent().getIntExtra("module_code", 0);// 模块Code
        if(modeCode==39){
            boolean isPrivacyGesture = Utilities.getBooleanFromAccountSharedPreferences(this, "preferences_privacy_gesture");
            if(isPrivacyGesture){
                Intent in = new Intent(this, UnlockGesturePwdActivity.class);
                startActivity(in);
            }
        }
        // 友盟更新，非wifi下也检查更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // 触发自动更新检查
        UmengUpdateAgent.update(this);
        // One-shot flag, read on every create.
        isNormalCreate = Utilities.getBooleanFromAccountSharedPreferences(this, "preferences_home_is_normal_oncreate");
        Log.e(TAG, "isNormalCreate:" + isNormalCreate);
        setContentView(R.layout.activity_homepage_pager);

        homeViewpager = (HomeViewpager) findViewById(R.id.viewpager_homepage);


        btnHome = (RelativeLayout) findViewById(R.id.layout_homepage_home);
        btnForum = (RelativeLayout) findViewById(R.id.layout_homepage_forum);
        btnMine = (RelativeLayout) findViewById(R.id.layout_homepage_mine);
        btnDiscover = (RelativeLayout) findViewById(R.id.layout_homepage_discover);
        btnSetting = (RelativeLayout) findViewById(R.id.layout_homepage_setting);
        btnPost = (ImageView) findViewById(R.id.img_homepage_post_real);


        imgHome = (ImageView) findViewById(R.id.img_homepage_home);
        imgForum = (ImageView) findViewById(R.id.img_homepage_forum);
        imgMine = (ImageView) findViewById(R.id.img_homepage_mine);
        imgDiscover = (ImageView) findViewById(R.id.img_homepage_discover);
        imgSetting = (ImageView) findViewById(R.id.img_homepage_setting);

        tvHome = (TextView) findViewById(R.id.tv_homepage_home);
        tvForum = (TextView) findViewById(R.id.tv_homepage_forum);
        tvMine = (TextView) findViewById(R.id.tv_homepage_mine);
        tvDiscover = (TextView) findViewById(R.id.tv_homepage_discover);
        tvSetting = (TextView) findViewById(R.id.tv_homepage_setting);
        mContext = this;
        tv_notify = (TextView) this.findViewById(R.id.tv_mine_notify_num);
        //在isNormalCreate的情况下,先记录isNormalCreate==false，
        if (isNormalCreate) {
            // The flag is cleared at once, so only this create skips restoring; a later
            // re-creation with saved state restores the tab again.
            Utilities.saveBooleanToAccountSharedPreferences(this, "preferences_home_is_normal_oncreate",
                    false);
            Log.e(TAG, "add forumFragment------------isNormalCreate:" + isNormalCreate);
        } else if (savedInstanceState != null) {
            currentSelectBtn = savedInstanceState.getInt(CURRENT_SELECT_BTN);
            // The pager has no adapter yet at this point; the same index is applied again after
            // initFragment.
            homeViewpager.setCurrentItem(currentSelectBtn, false);//当前回到上次调用
            Log.e(TAG, "currentSelectBtn:" + currentSelectBtn);
            Log.e(TAG, "add forumFragment------------isNormalCreate:" + isNormalCreate);
        }

        // Highlights the starting tab: 5 on a fresh start, or the saved index after re-creation.
        initSelectedStyle();

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown does nothing. Otherwise the old tab is unstyled
                // before currentSelectBtn changes, because cleanSelectedStyle reads it.
                if (currentSelectBtn != 5) {
                    cleanSelectedStyle();
                    currentSelectBtn = 5;
                    initSelectedStyle();
                    homeViewpager.setCurrentItem(5, false);
                }
            }
        });

        btnForum.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                clickForum();
            }
        });

        btnDiscover.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // Same steps as home, with the discover highlight set inline rather than through
                // initSelectedStyle.
                if (currentSelectBtn != 1) {
                    cleanSelectedStyle();
                    currentSelectBtn = 1;
                    tvDiscover.setTextColor(getResources().getColor(R.color.footer_blue));
                    imgDiscover.setImageResource(R.drawable.ic_homepage_discover_s);
                    Log.e(TAG, "select disc 1");
                    homeViewpager.setCurrentItem(1, false);
                }
            }
        });

        btnMine.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                if (currentSelectBtn != 2) {
                    // Without a login the tab stays as it is and show_linshiRegBroadcastReceiver
                    // is broadcast instead; setting and post follow the same rule.
                    if (!Utilities.getLoginStatus(HomepageActivity.this)) {
                        Intent mineintent = new Intent("show_linshiRegBroadcastReceiver");
                        sendBroadcast(mineintent);
                    } else {
                        cleanSelectedStyle();
                        currentSelectBtn = 2;
                        tvMine.setTextColor(getResources().getColor(R.color.footer_blue));
                        imgMine.setImageResource(R.drawable.ic_homepage_mine_s);
                        Log.e(TAG, "select mine 2");
                        homeViewpager.setCurrentItem(2, false);
                        //通知显示头像提醒
                        Intent intent = new Intent("show_AvatarAlert");
                        sendBroadcast(intent);

                    }
                }
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // Setting tab: same pattern as mine with index 3, but with no avatar broadcast.
                if (currentSelectBtn != 3) {
                    if (!Utilities.getLoginStatus(HomepageActivity.this)) {
                        Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                        sendBroadcast(intent);
                    } else {
                        cleanSelectedStyle();
                        currentSelectBtn = 3;
                        tvSetting.setTextColor(getResources().getColor(R.color.footer_blue));
                        imgSetting.setImageResource(R.drawable.ic_homepage_setting_s);
                        Log.e(TAG, "select setting 3");
                        homeViewpager.setCurrentItem(3, false);
                    }
                }

            }
        });
        // Built once and reused for every tap of the post button.
        final Intent Postintent = new Intent(this, ForumNewPostActivity.class);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // The post button never moves the pager; with a login it opens
                // ForumNewPostActivity on top.
                if (currentSelectBtn != 4) {
                    Log.e(TAG, "select post 5");
                    if (!Utilities.getLoginStatus(HomepageActivity.this)) {
                        Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                        sendBroadcast(intent);
                    } else {
                        startActivity(Postintent);
                    }
                }
            }
        });
        // Keeps up to three pages on each side of the shown one attached, so switching tabs
        // rebuilds fewer fragments.
        homeViewpager.setOffscreenPageLimit(3);
        initFragment();
        // With the adapter now set, this applies currentSelectBtn, including a restored value.
        homeViewpager.setCurrentItem(currentSelectBtn, false);
        // Starts the unread-count requests for the badge, once per onCreate.
        initNofiNum();

    }


    private void initFragment() {
        // FragmentPagerAdapter calls getItem only when the manager has no fragment for a position.
        // After re-creation the restored fragments are shown, and these fields may stay null until
        // reloadCurrentFragment fills them.
        homeViewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Six positions, numbered as in currentSelectBtn.
                return 6;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        if (forumFragment == null) {
                            forumFragment = new ForumFragment();
                        }
                        fragment = forumFragment;
                        break;
                    case 1:
                        if (discoverFragment == null) {
                            discoverFragment = new DiscoverFragment();
                        }
                        fragment = discoverFragment;
                        break;
                    case 2:
                        if (mineFragment == null) {
                            mineFragment = new MineFragment();
                            // MineFragment gets the badge view when it is created;
                            // reloadCurrentFragment hands it over again for a restored instance.
                            mineFragment.tv_nofit = tv_notify;
                        }
                        fragment = mineFragment;
                        break;
                    case 3:
                        if (settingFragment == null) {
                            settingFragment = new SettingFragment();
                        }
                        fragment = settingFragment;
                        break;
                    case 4:
                        if (postFragment == null) {
                            postFragment = new PostFragment();
                        }
                        fragment = postFragment;
                        break;
                    case 5:
                        if (homepageNewFragment == null) {
                            homepageNewFragment = new HomepageNewFragment();
                        }
                        fragment = homepageNewFragment;
                        break;
                    default:
                        break;
                }
                return fragment;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Also called from onResume when the static clickForum flag is set; does nothing if the forum
     * already shows.
     */
    public void clickForum() {
        if (currentSelectBtn != 0) {
            cleanSelectedStyle();
            currentSelectBtn = 0;
            tvForum.setTextColor(getResources().getColor(R.color.footer_blue));
            imgForum.setImageResource(R.drawable.ic_homepage_forum_s);
            Log.e(TAG, "select forum 0");
            homeViewpager.setCurrentItem(0, false);
        }
    }

    @SuppressWarnings("unchecked")
    private void reloadCurrentFragment(int currentSelect) {

        // Walks every fragment the manager holds and points the matching field at it by type, e.g.
        // after the activity was re-created. HomepageNewFragment is not among the types matched.
        ArrayList<Fragment> list = (ArrayList<Fragment>) getSupportFragmentManager().getFragments();
        int count = list.size();
        Log.e(TAG, "reloadCurrentFragment,list.size:" + count);
        if (count > 0) {

            for (int i = 0; i < count; i++) {
                Fragment fragment = list.get(i);
                if (fragment instanceof ForumFragment) {
                    forumFragment = (ForumFragment) fragment;
                } else if (fragment instanceof DiscoverFragment) {
                    discoverFragment = (DiscoverFragment) fragment;
                } else if (fragment instanceof MineFragment) {
                    mineFragment = (MineFragment) fragment;
                    mineFragment.tv_nofit = tv_notify;
                } else if (fragment instanceof SettingFragment) {
                    settingFragment = (SettingFragment) fragment;
                } else if (fragment instanceof PostFragment) {
                    postFragment = (PostFragment) fragment;
                }
            }
            initCurrentFragment(currentSelect);
        }
    }

    private void initCurrentFragment(int currentSelect) {
    }

    /**
     * Re-binds the fragment fields through reloadCurrentFragment for the current tab.
     */
    public void doRefresh() {
        reloadCurrentFragment(currentSelectBtn);
    }

    private void initSelectedStyle() {

        // Highlights the tab for currentSelectBtn; index 4 has no case, so nothing is highlighted
        // for it.
        switch (currentSelectBtn) {
            case 0:
                tvForum.setTextColor(getResources().getColor(R.color.footer_blue));
                imgForum.setImageResource(R.drawable.ic_homepage_forum_s);
                break;
            case 1:
                tvDiscover.setTextColor(getResources().getColor(R.color.footer_blue));
                imgDiscover.setImageResource(R.drawable.ic_homepage_discover_s);
                break;
            case 2:
                tvMine.setTextColor(getResources().getColor(R.color.footer_blue));
                imgMine.setImageResource(R.drawable.ic_homepage_mine_s);
                break;
            case 3:
                tvSetting.setTextColor(getResources().getColor(R.color.footer_blue));
                imgSetting.setImageResource(R.drawable.ic_homepage_setting_s);
                break;
            case 5:
                tvHome.setTextColor(getResources().getColor(R.color.footer_blue));
                imgHome.setImageResource(R.drawable.ic_homepage_home_s);
                break;
        }

    }

    private void cleanSelectedStyle() {
        // Resets the tab that currentSelectBtn still names to the plain colour and icon, so it has
        // to run before the index changes.
        switch (currentSelectBtn) {
            case 0:
                tvForum.setTextColor(getResources().getColor(R.color.home_tabbar_color));
                imgForum.setImageResource(R.drawable.ic_homepage_forum);
                break;
            case 1:
                tvDiscover.setTextColor(getResources().getColor(R.color.home_tabbar_color));
                imgDiscover.setImageResource(R.drawable.ic_homepage_discover);
                break;
            case 2:
                tvMine.setTextColor(getResources().getColor(R.color.home_tabbar_color));
                imgMine.setImageResource(R.drawable.ic_homepage_mine);
                break;
            case 3:
                tvSetting.setTextColor(getResources().getColor(R.color.home_tabbar_color));
                imgSetting.setImageResource(R.drawable.ic_homepage_setting);
                break;
            case 5:
                tvHome.setTextColor(getResources().getColor(R.color.home_tabbar_color));
                imgHome.setImageResource(R.drawable.ic_homepage_home);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "homeactivity收到onActivityResult");
        // Only RESULT_OK is handled here; any other result goes straight to super.
        if (resultCode == RESULT_OK) {
            Log.e(TAG, "homeactivity收到RESULT_OK，requestCode=" + requestCode);
            switch (requestCode) {
                //退出当前帐号
                case 35:
                    // Request 35 signs out: sign-in opens first, the stored current uid is
                    // cleared, then home closes.
                    startActivity(new Intent(this, SignActivity.class));
                    Utilities.saveStringToAccountSharedPreferences(this, "preferences_current_uid", null);
                    finish();
                    break;
                // Request 55 only closes home and keeps the uid.
                case 55:
                    //直接退出
                    finish();
                    break;
                case 63:
                    //提醒我的界面开始切换用户
                    Log.e(TAG, "homeactivity开始切换用户提醒");
                    // Request 63 passes the switch to the registered callback; without one, only a
                    // log line is written.
                    if (mineFragmentCallBack != null) {
                        mineFragmentCallBack.changeAccountByCache();
                    } else {
                        Log.e(TAG, "mineFragmentCallBack 为空");
                    }
                    break;
                default:
                    break;
            }
        }
        // super runs last for every result, so the support library can still route results to
        // fragments that started a request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener at a time; each setMineFragmentCallBack call replaces the previous one.
     */
    public interface MineFragmentCallBack {
        void changeAccountByCache();
    }

    public void setMineFragmentCallBack(MineFragmentCallBack fragmentCallBack) {
        mineFragmentCallBack = fragmentCallBack;

    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent(this, AlertButtonActivity.class);
        // Back never leaves at once: a dialog opens, and only its negative button finishes the
        // activity, while the positive handler is empty.
        CustomDialogFragment mDialog = CustomDialogFragment.newInstance("亲，家长和老师们还想\n和你多聊一会儿呢~",
                "坚持学习", "狠心离开", new CustomDialogFragment.DialogClickListener() {

                    @Override
                    public void PositiveOnClick() {

                    }

                    @Override
                    public void NegativeOnClick() {
                        finish();
                    }
                });
        mDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "homeactivity onPause————");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "homeactivity onResume————");
        super.onResume();
        // The static flag is cleared before switching, so it acts once each time it is set.
        if (clickForum) {
            clickForum = false;
            clickForum();
        }
    }

    private FinishHomeBroadcastReceiver receiver;

    @Override
    public void onDestroy() {
        Log.e(TAG, "------homeactivity onDestroy-------");
        // Pairs with registerReceiver in onCreate; Android reports a receiver still registered at
        // destroy as leaked.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    //用于关闭本activity的广播
    protected class FinishHomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "_______________用于关闭本activity的广播_________________");
            // The action is not checked; any broadcast this receiver gets finishes the activity.
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState");
        // Stored so that onCreate can return to the same tab unless the normal-create flag is set.
        outState.putInt(CURRENT_SELECT_BTN, currentSelectBtn);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /*
     * 得到未读数，初始化
     */
    private void initNofiNum() {
        MineBusiness mineBusiness = new MineBusiness(mContext);
        Log.e(TAG, "获取私信数-------------------------------------------------");
        // getMineAlert and getFriendFeed run independently and share sys, msgs and feeds. Each
        // success normalizes all three and writes the full sum, so the badge ends with whichever
        // answer came last.
        mineBusiness.getMineAlert(new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                Log.e("DataResponseCallBack", "获取私信、系统通知数字- 成功------------------------------------------------");
                try {
                    JSONObject inf = json.getJSONObject("inf");
                    // A missing msgs or sys key throws JSONException, which is caught below and
                    // leaves the badge unchanged.
                    msgs = inf.getString("msgs");
                    sys = inf.getString("sys");
                    if (checkAlertNum(msgs)) {
                        Log.e("DataResponseCallBack", "获取私信数 settext-------------------------------------------------");
                    }
                    if (checkAlertNum(sys)) {
                        Log.e("DataResponseCallBack", "获取系统通知数 settext-------------------------------------------------");
                    }
                    // Empty or zero counts become "0", so parseInt never gets an empty string.
                    if (!checkAlertNum(sys)) {
                        sys = "0";
                    }
                    if (!checkAlertNum(msgs)) {
                        msgs = "0";
                    }
                    if (!checkAlertNum(feeds)) {
                        feeds = "0";
                    }
                    // For example, sys "2", msgs "" and feeds "3" become 2 + 0 + 3 = 5.
                    nofiNum = Integer.parseInt(sys) + Integer.parseInt(msgs) + Integer.parseInt(feeds);
                    tv_notify.setText("" + nofiNum);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onNetworkError(Context context) {
                Log.e("DataResponseCallBack", "获取私信数 onNetworkError--------");
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                Log.e("DataResponseCallBack", "获取私信数 onServerError-------------------------------------------------");
            }

            @Override
            public void onApiFailure(Context context) {
                Log.e("DataResponseCallBack", "获取私信数 onApiFailure-------------------------------------------------");
            }

            @Override
            public void onApiFailure(Context context, String msg) {
                Log.e("DataResponseCallBack", "获取私信数 onApiFailure msg-------------------------------------------------");
            }
        });
        //好友动态未读数
        mineBusiness.getFriendFeed(new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject inf = json.getJSONObject("inf");
                    // A missing unread key throws JSONException and is caught below.
                    feeds = inf.getString("unread");
                    // A feed count of "0" or an empty one leaves the badge as the other request
                    // set it.
                    if (!feeds.equals("0") && feeds.length() > 0) {
                        // 系统个人数字校验
                        if (!checkAlertNum(sys)) {
                            sys = "0";
                        }
                        if (!checkAlertNum(msgs)) {
                            msgs = "0";
                        }
                        if (!checkAlertNum(feeds)) {
                            feeds = "0";
                        }
                        nofiNum = Integer.parseInt(sys) + Integer.parseInt(msgs) + Integer.parseInt(feeds);
                        tv_notify.setText("" + nofiNum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(Context context) {
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
            }

            @Override
            public void onApiFailure(Context context) {
            }

            @Override
            public void onApiFailure(Context context, String msg) {
            }

        });
    }

    /**
     * True for any non-empty value other than "0", so "00" counts as a real count.
     */
    private boolean checkAlertNum(String number) {
        return !"0".equals(number) && number.length() > 0;
    }

    /**
     * Same sign-out steps as request 35: SignActivity starts, the current uid is cleared and home
     * finishes.
     */
    @SuppressWarnings("unused")
    public void exit() {
        startActivity(new Intent(HomepageActivity.this, SignActivity.class));
        Utilities.saveStringToAccountSharedPreferences(HomepageActivity.this,
                "preferences_current_uid", null);
        finish();
    }

}
