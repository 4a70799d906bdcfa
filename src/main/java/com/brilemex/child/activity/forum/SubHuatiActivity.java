/*
 * Shows one forum topic: a header with its name, description and avatar, plus a pull-to-refresh
 * list with three tabs for latest posts, essence posts and the topic's followers. Post tabs go
 * through getHuatiByHid: switchDataOption parses the header fields and, on a background task,
 * builds a HotForum for a fresh NewPostListAdapter, while pull-up pages are appended by
 * dataAppendToAdapter. The followers tab uses guanzhuHuatiListByHid with a MineFansListAdapter.
 * The shared fields indexPage, orderby, is_huati_member and currentIndex decide which request a
 * refresh sends and whether its response is applied. Header clicks toggle following or, for the
 * topic's creator, open the edit screen.
 */
package com.brilemex.child.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter.MineFansListAdapter;
import com.brilemex.child.adapter.NewPostListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.HotForum;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubHuatiActivity extends NewBaseActivity {
    private static final String TAG = "childedu.SubHuatiActivity";

    private Context mContext;

    private PullToRefreshListView listView;
    private TextView tv_subhuati_post, tv_subhuati_guanzhu,
            tv_subhuati_guanzhulist;
    // 话题的头像
    private ImageView iv_subhuati_moving_color, imgAvatar;
    private LinearLayout line_subhuati_guanzhu_member, rl_top;
    private TextView tv_subhuati_about, mTipTv;

    private TextView tv_homepage_discover, tv_homepage_setting;
    private List<TextView> tv_lists;

    /**
     * Width of the tab indicator image in pixels, read before each draw. moveIvFromToWhere
     * multiplies it by a tab index to get the indicator's x offset.
     */
    private int iv_subhuati_moving_color_width;

    /**
     * Topic id from the launching intent; every topic, follow and follower request is keyed by it.
     */
    private String hid;
    private String subject;
    private String fid;
    private String sum;
    private String status;
    private String uid;
    private String about;
    /**
     * Avatar URL from the launching intent. This, not the server's icon field, is what gets
     * displayed.
     */
    private String iconStr;

    private ForumBusiness forumBusiness;
    private TextView forumName;
    /**
     * Page most recently requested on the current tab. Pull-down and tab switches reset it to 1,
     * and each pull-up raises it by one before sending.
     */
    private int indexPage = 1;
    private NewPostListAdapter adapter;

    private MineFansListAdapter mineFansListAdapter;

    /**
     * Tab last chosen by a click, starting at -1 for none. It is compared before reloading so that
     * tapping the selected tab again does not refetch.
     */
    private int mCurrentIndex = -1;

    /**
     * Option last returned by SubForumPopActivity; it is compared only to skip reloads when the
     * same option is picked again.
     */
    private String currentFilter = "lastpost";

    /**
     * Time of the last accepted pull-down in milliseconds. Pulls less than 1000 ms after it are
     * dismissed without a request.
     */
    private long lastRefreshTime = 0;

    private JSONObject inf;

    private JSONArray threads;

    private String tid, json_new, id_2, dateline;

    private JSONObject huati;

    /**
     * True until the header has been filled from a response. Request 78 sets it back so that an
     * edited topic's header is shown again.
     */
    private boolean isFirstLoading = true;

    /**
     * Default relative path for the topic icon until a response replaces it; switchDataOption
     * prefixes it with attachmentPic when needed.
     */
    private String attachment = "201501/06/153106ta1z3okn9889cfcc.jpg";

    private String attachmentPic = ConstantCode.ATTACHMENTPIC;

    /**
     * Sort key sent with post requests: null for the latest tab and "1" for the essence tab.
     * Pull-down and pull-up reuse whichever one is current.
     */
    private String orderby = null;

    /**
     * Follow state from the server. The follow button shows the cancel label only when this equals
     * "1".
     */
    private String is_guan = "没有值";

    private JSONObject icon;
    /**
     * True while the followers tab is shown, so that pull-down and pull-up call
     * reflushGuanZhuHuatiList instead of the post request.
     */
    private boolean is_huati_member = false;

    /**
     * Tab where the indicator currently sits: 0 latest, 1 essence, 2 followers. It is updated at
     * once on a switch, and response callbacks check it to drop data for a tab that is no longer
     * shown.
     */
    private int currentIndex = 0;
    /**
     * Uid of the topic's creator as parsed from the server. It stays empty until the first topic
     * response, so until then only the hard-coded uid passes the edit check.
     */
    private String h_uid = "";

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_sub_huati;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle("孩教圈");
        initModel();
        findViewById();
        initController();
        setRefreshing();
        switchDataOption(true, 1);
        // Refreshing触发lastRefreshTime更新，快速点的时候，第一次生效

        findViewById(R.id.sub_huati_latest_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getLatest(v);
                        mCurrentIndex = 0;

                    }
                });
        findViewById(R.id.sub_huati_essence_ll).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getEssence(v);
                        mCurrentIndex = 1;
                    }
                });
    }

    /**
     * Reads the topic id, subject and avatar URL from the intent before any view or request uses
     * them.
     */
    private void initModel() {
        Intent i = getIntent();
        hid = i.getStringExtra("hid");
        subject = i.getStringExtra("subject");
        iconStr = i.getStringExtra("icon");
        Log.e(TAG, "当前的话题：" + subject + ",hid:" + hid);

        forumBusiness = new ForumBusiness(this);
        tv_lists = new ArrayList<TextView>();
    }

    /**
     * Binds the views and fills tv_lists in the tab order used by moveIvFromToWhere. It also hooks
     * up measurement of the indicator's width.
     */
    private void findViewById() {
        rl_top = (LinearLayout) findViewById(R.id.rl_top);
        forumName = (TextView) findViewById(R.id.tv_subhuati_name);
        listView = (PullToRefreshListView) findViewById(R.id.list_subhuati);
        imgAvatar = (ImageView) findViewById(R.id.img_subhuati_avatar);
        tv_subhuati_about = (TextView) findViewById(R.id.tv_subhuati_about);
        mTipTv = (TextView) findViewById(R.id.sub_huati_tip_tv);
        tv_subhuati_post = (TextView) findViewById(R.id.tv_subhuati_post);
        tv_subhuati_guanzhu = (TextView) findViewById(R.id.tv_subhuati_guanzhu);
        tv_subhuati_guanzhulist = (TextView) findViewById(R.id.tv_subhuati_guanzhulist);
        line_subhuati_guanzhu_member = (LinearLayout) findViewById(R.id.line_subhuati_guanzhu_member);


        iv_subhuati_moving_color = (ImageView) findViewById(R.id.iv_subhuati_moving_color);
        /** 3个切换项的TextView */
        tv_homepage_discover = (TextView) findViewById(R.id.tv_homepage_discover);
        tv_homepage_setting = (TextView) findViewById(R.id.tv_homepage_setting);
        // The list index is the tab index: 0 latest, 1 essence, 2 followers.
        tv_lists.add(tv_homepage_discover);
        tv_lists.add(tv_homepage_setting);
        tv_lists.add(tv_subhuati_guanzhulist);

        forumName.setText(subject);

        ViewTreeObserver viewTreeObserver = iv_subhuati_moving_color
                .getViewTreeObserver();
        // The width is known only after layout. The listener stays registered, so the width is
        // re-read before every draw and animation offsets follow the laid-out size.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                iv_subhuati_moving_color_width = iv_subhuati_moving_color
                        .getWidth();
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, 0);
                iv_subhuati_moving_color.setImageMatrix(matrix);
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });

    }


    /**
     * Wires pull-to-refresh in both directions, the post and follow buttons, the followers tab and
     * the header's edit click.
     */
    private void initController() {
        // BOTH lets the user pull down to reload page 1 and pull up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                indexPage = 1;
                long currentRefreshTime = System.currentTimeMillis();
                Log.e(TAG,
                        "触发下拉，lastRefreshTime=%s, currentRefreshTime=%s", lastRefreshTime, currentRefreshTime);
                // Debounces rapid pulls. With lastRefreshTime at 10000 and a pull at 10600, the
                // 600 ms gap is under 1000, so the header just closes and no request is sent.
                if (currentRefreshTime - lastRefreshTime >= 1000) {
                    lastRefreshTime = currentRefreshTime;
                    Log.e(TAG, "下拉成功，加载");
                    // The followers tab reloads its own list; the post tabs go through
                    // switchDataOption with the current orderby.
                    if (is_huati_member) {
                        reflushGuanZhuHuatiList(1);
                    } else {
                        switchDataOption(true, 1);
                    }
                } else {
                    Log.e(TAG, "下拉失败，下拉消失");
                    // Hides the pull header that the library opened for the rejected pull.
                    onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request is sent; on a post tab the request
                // reuses the orderby of the selected post tab.
                indexPage++;

                Log.v(TAG, "触发上拉");
                // On the followers tab the page is passed on, and reflushGuanZhuHuatiList appends
                // it because it is not 1.
                if (is_huati_member) {
                    reflushGuanZhuHuatiList(indexPage);
                    return;
                }
                // The header is closed whatever the outcome, so a failed load does not leave the
                // list stuck in the refreshing state.
                forumBusiness.getHuatiByHid(hid, "" + indexPage, orderby, new DataResponseCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        onRefreshComplete();
                        // A successful page is appended to the existing adapter rather than
                        // replacing it.
                        dataAppendToAdapter(json);
                    }

                    @Override public void onNetworkError(Context context) {
                        onRefreshComplete();
                    }

                    @Override public void onServerError(Context context, JSONObject json) {
                        onRefreshComplete();
                    }
                });
            }
        });

        // Opens the new-post screen, or asks the user to register first; see goPost.
        tv_subhuati_post.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                goPost(v);
            }
        });

        tv_subhuati_guanzhu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoadingProgress();
                // The button's own label decides the action. A label containing the follow word ("
                // +  关注") sends "1", and " -  取消" sends "2".
                final TextView tv = (TextView) v;
                // The server's return_status then decides the new label, so a failed request
                // leaves the label as it was.
                String action = "1";
                if (!tv.getText().toString().contains("关注")) {
                    action = "2";
                }

                forumBusiness.guanzhuHuatiByHid(hid, action,
                        new DataResponseCallBack() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                super.onSuccess(json);

                                dismissLoadingProgress();

                                Log.e("childedu.DataResponseCallBack",
                                        "guanzhuHuatiByHid:" + json);

                                try {

                                    // The result is discarded, but a missing "res" object throws
                                    // here and skips the label update; only the stack trace is
                                    // printed.
                                    json.getJSONObject("res");
                                    JSONObject inf = json.getJSONObject("inf");
                                    String info = inf.getString("info");
                                    int return_status = Util
                                            .getInt(inf.getString("return_status"));
                                    // Status 1 switches the label to cancel, and status 4 switches
                                    // it back to follow. Any other status leaves the label alone,
                                    // while the server's info text is still shown.
                                    switch (return_status) {

                                        case 1:
                                            // 取消关注
                                            tv.setText(" -  取消");
                                            break;
                                        case 4:
                                            // 关注
                                            tv.setText(" +  关注");
                                            break;
                                        default:
                                            break;
                                    }
                                    // The toast is shown for every status, including those that
                                    // change nothing.
                                    Utilities.showShortToast(SubHuatiActivity.this, info);
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onServerError(Context context,
                                                      JSONObject json) {
                                super.onServerError(context, json);

                                dismissLoadingProgress();
                            }

                            @Override
                            public void onNetworkError(Context context) {
                                super.onNetworkError(context);

                                dismissLoadingProgress();
                            }

                        });

            }

        });
        // Switches to the followers tab. Pending post requests are cancelled first so their
        // responses do not overwrite the new list.
        line_subhuati_guanzhu_member.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 让当前正在请求中的网络结束
                forumBusiness.cancelRequests();

                is_huati_member = true;
                moveIvFromToWhere(2);
                // 未选中此项时才重新加载
                if (mCurrentIndex != 2) {
                    // An adapter over an empty HotForum clears the post rows while the follower
                    // list loads.
                    NewPostListAdapter newPostListAdapter = new NewPostListAdapter(
                            SubHuatiActivity.this, new HotForum());
                    listView.setAdapter(newPostListAdapter);
                    indexPage = 1;

                    reflushGuanZhuHuatiList(1);
                }

                // Set after the check so that a repeat tap on this tab does not reload it.
                mCurrentIndex = 2;

            }

        });

        // Editing the topic is allowed for one hard-coded uid, or when the stored member uid
        // equals h_uid from the last topic response; anyone else gets a toast.
        rl_top.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                RegInfo memberInfo = Utilities
                        .getMemberInfoFromSharedPreferences(SubHuatiActivity.this);
                if (memberInfo.uid.equals("8871")) {
                    resetHuati();
                } else {
                    if (!h_uid.equals(memberInfo.uid)) {
                        Utilities.showShortToast(SubHuatiActivity.this, "只有话题的创始人可以编辑话题资料~");
                    } else {
                        resetHuati();
                    }
                }

            }
        });
    }

    /**
     * Opens the topic editor with request code 78. onActivityResult reloads the topic and header
     * when it returns RESULT_OK.
     */
    private void resetHuati() {
        Log.e(TAG, "setOnClickListener修改原作者");
        Intent i = new Intent(SubHuatiActivity.this, HuatiNewActivity.class);
        i.putExtra("是新的话题", "huati_activity");
        i.putExtra("hid", hid);
        i.putExtra("subject", subject);
        startActivityForResult(i, 78);
    }


    /**
     * Highlights tab toWhere and greys the other two, then slides the indicator from the old tab
     * to the new one.
     */
    private void moveIvFromToWhere(int toWhere) {
        Resources res = getResources();
        for (int i = 0; i < tv_lists.size(); i++) {
            TextView tv = tv_lists.get(i);
            // Only the selected tab's branch swaps icons. It gives the two other tabs their plain
            // icons and the selected one its highlighted icon, so all three change in one pass.
            if (i == toWhere) {
                tv.setTextColor(getResources().getColor(R.color.main_color));

                int idd = 0;
                // Each case names the highlighted icon for this tab and resets the other two tabs'
                // icons.
                switch (toWhere) {
                    case 0:
                        idd = R.drawable.iv_subhuati_reply_h;

                        Drawable img_off = res
                                .getDrawable(R.drawable.iv_subhuati_jinghua);
                        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                        img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                                img_off.getMinimumHeight());
                        tv_lists.get(1).setCompoundDrawables(img_off, null, null,
                                null);

                        img_off = res
                                .getDrawable(R.drawable.iv_subhuati_guanzhu_member);
                        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                        img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                                img_off.getMinimumHeight());
                        tv_lists.get(2).setCompoundDrawables(img_off, null, null,
                                null);
                        break;
                    case 1:
                        idd = R.drawable.iv_subhuati_jinghua_h;

                        Drawable img_off1 = res
                                .getDrawable(R.drawable.iv_subhuati_reply);
                        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                        img_off1.setBounds(0, 0, img_off1.getMinimumWidth(),
                                img_off1.getMinimumHeight());
                        tv_lists.get(0).setCompoundDrawables(img_off1, null,
                                null, null);

                        img_off1 = res
                                .getDrawable(R.drawable.iv_subhuati_guanzhu_member);
                        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                        img_off1.setBounds(0, 0, img_off1.getMinimumWidth(),
                                img_off1.getMinimumHeight());
                        tv_lists.get(2).setCompoundDrawables(img_off1, null, null,
                                null);
                        break;
                    case 2:
                        idd = R.drawable.iv_subhuati_guanzhu_member_h;
                        Drawable img_off2 = res
                                .getDrawable(R.drawable.iv_subhuati_reply);
                        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                        img_off2.setBounds(0, 0, img_off2.getMinimumWidth(),
                                img_off2.getMinimumHeight());
                        tv_lists.get(0).setCompoundDrawables(img_off2, null,
                                null, null);

                        img_off2 = res.getDrawable(R.drawable.iv_subhuati_jinghua);
                        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                        img_off2.setBounds(0, 0, img_off2.getMinimumWidth(),
                                img_off2.getMinimumHeight());
                        tv_lists.get(1).setCompoundDrawables(img_off2, null, null,
                                null);

                        break;
                    default:
                        break;
                }
                // 更改Textview的图标
                Drawable img_off3 = res.getDrawable(idd);
                // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                img_off3.setBounds(0, 0, img_off3.getMinimumWidth(),
                        img_off3.getMinimumHeight());
                // setBounds above is required because setCompoundDrawables draws nothing without
                // bounds.
                tv.setCompoundDrawables(img_off3, null, null, null);
            } else {
                // Unselected tabs only change text colour here; their icons were set in the
                // selected tab's switch case.
                tv.setTextColor(Color.parseColor("#666666"));
            }
        }

        // The offsets are in pixels: with a width of 120, moving from tab 0 to tab 2 animates x
        // from 0 to 240.
        Animation animation = new TranslateAnimation(
                iv_subhuati_moving_color_width * currentIndex,
                iv_subhuati_moving_color_width * toWhere, 0, 0);
        // Updated before the animation runs, so a response arriving mid-animation is already
        // checked against the new tab.
        currentIndex = toWhere;
        // Fill-after keeps the indicator at its end position, because a TranslateAnimation alone
        // would snap back when it finishes.
        animation.setFillAfter(true);
        animation.setDuration(300);// 移动动画的时长
        iv_subhuati_moving_color.startAnimation(animation);
    }

    /**
     * Loads one page of the topic's followers from the "inf.threads" array of the response. The
     * result is used only if the followers tab is still selected when it arrives.
     */
    private void reflushGuanZhuHuatiList(final int page) {

        forumBusiness.guanzhuHuatiListByHid(hid, "" + page,
                new DataResponseCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);

                        onRefreshComplete();
                        mTipTv.setVisibility(View.GONE);

                        Log.e("childedu.DataResponseCallBack",
                                "reflushGuanZhuHuatiList:" + json);
                        // Starts as an empty array, so a parse failure shows an empty list instead
                        // of throwing.
                        JSONArray threads = new JSONArray();

                        try {
                            inf = json.getJSONObject("inf");
                            threads = inf.getJSONArray("threads");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Drops the response if the user has since switched to a post tab.
                        if (currentIndex == 2) {
                            // A later page is appended to the members shown; page 1 replaces them.
                            if (page != 1 && mineFansListAdapter != null) {
                                for (int i = 0; i < threads.length(); i++) {
                                    mineFansListAdapter.jsonArray.put(threads.opt(i));
                                }
                                mineFansListAdapter.notifyDataSetChanged();
                            } else {
                                mineFansListAdapter = new MineFansListAdapter(
                                        SubHuatiActivity.this, threads);

                                listView.setAdapter(mineFansListAdapter);
                            }

                            // An empty first page shows the empty-list tip, and an empty later
                            // page shows a "no more" toast; otherwise the tip is hidden.
                            if (threads.length() == 0 && page == 1) {
                                mTipTv.setVisibility(View.VISIBLE);
                            } else if (threads.length() == 0 && page != 1) {
                                Utilities.showShortToast(mContext, R.string.no_more_msg);
                            } else {
                                mTipTv.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        onRefreshComplete();
                        super.onNetworkError(context);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        onRefreshComplete();
                        super.onServerError(context, json);
                    }
                });
    }

    /**
     * Requests one page of posts for the current orderby. It updates the topic header fields,
     * fills the header on first load, and replaces the post list with that page.
     */
    private void switchDataOption(
            boolean isNetworkFirst, final int page) {
        // orderby is read when the request is sent, so a tab switch just before this call changes
        // which posts come back.
        forumBusiness.getHuatiByHid(hid, "" + page, orderby,
                new DataResponseCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        Log.e("childedu.DataResponseCallBack", "———————— getHuatiByHid：" + json);
                        onRefreshComplete();
                        mTipTv.setVisibility(View.GONE);

                        // The fields are read in order, and a missing key stops the ones after it.
                        // For example, a missing "about" leaves sum, tid, icon, is_guan and h_uid
                        // at their previous values.
                        try {
                            inf = json.getJSONObject("inf");
                            threads = inf.getJSONArray("threads");
                            json_new = inf.getString("new");
                            huati = inf.getJSONObject("huati");
                            id_2 = huati.getString("id");
                            status = huati.getString("status");
                            subject = Utilities.forumDataFilterQQCode(huati
                                    .getString("subject"));
                            about = huati.getString("about");
                            sum = huati.getString("sum");
                            tid = huati.getString("tid");
                            dateline = huati.getString("dateline");
                            attachment = huati.getString("icon");
                            is_guan = huati.getString("is_guan");
                            Log.e("childedu.DataResponseCallBack", "——————————————该话题的关注情况：" + is_guan);
                            h_uid = huati.getString("uid");

                        } catch (JSONException e) {
                            // When the exception message mentions icon, icon and is_guan are read
                            // again, and a failure there is also only printed.
                            e.printStackTrace();
                            if (e.getLocalizedMessage().contains("icon")) {
                                try {
                                    attachment = huati.getString("icon");
                                    is_guan = huati.getString("is_guan");
                                    Log.e("childedu.DataResponseCallBack", "——————————————该话题的关注情况：" + is_guan);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            Log.e("childedu.DataResponseCallBack",
                                    "话题信息json解析:" + e.getLocalizedMessage());

                        }

                        // 第一次进话题加载话题简介
                        if (isFirstLoading) {

                            // Turns a relative icon path into a full one. "a/b.jpg" becomes
                            // attachmentPic + "a/b.jpg", while a value already containing
                            // BBS_WEB_HOST is kept as it is.
                            if (!attachment.contains(ConstantCode.BBS_WEB_HOST)) {
                                attachment = attachmentPic + attachment;
                            }
                            Log.e("childedu.DataResponseCallBack", "attachment:"
                                    + attachment);

                            // The avatar comes from the intent's icon URL, and the bundled support
                            // icon is used when Util.isNullOrNil rejects it.
                            if (!Util.isNullOrNil(iconStr)) {
                                ImageLoader.getInstance().displayImage(iconStr,
                                        imgAvatar,
                                        Utilities.getOptions());
                            } else {
                                imgAvatar.setImageResource(R.drawable.support_icons);
                            }

                            // Name and description are shown from this response only once. Later
                            // pages and refreshes do not touch them unless isFirstLoading is set
                            // again.
                            tv_subhuati_about.setText("话题简介:" + about);

                            forumName.setText(subject);
                            isFirstLoading = false;
                        }

                        // Post data is applied only while a post tab is selected, so a late
                        // response cannot replace the follower list.
                        if (currentIndex < 2) {
                            // fastjson parsing of the whole "inf" object runs off the UI thread;
                            // the adapter is built on the UI thread afterwards.
                            new AsyncTask<JSONObject, Void, HotForum>() {
                                @Override
                                protected HotForum doInBackground(
                                        JSONObject... params) {
                                    return parseHotForum(params);
                                }

                                @Override
                                protected void onPostExecute(
                                        HotForum hotForum) {
                                    showHotForum(hotForum);
                                }

                                protected HotForum parseHotForum(
                                        JSONObject... params) {
                                    HotForum hotForum;
                                    // A null argument yields a null HotForum, which showHotForum
                                    // ignores.
                                    if (params == null || params[0] == null
                                            || params[0].toString() == null) {
                                        hotForum = null;
                                    } else {
                                        hotForum = JSON.parseObject(params[0]
                                                .toString(), HotForum.class);
                                        // Each thread is passed through
                                        // NewPostListAdapter.reSetData before display, the same
                                        // step dataAppendToAdapter applies to appended pages.
                                        for (int i = 0; hotForum.getThreads() != null && i < hotForum
                                                .getThreads().size(); i++) {
                                            NewPostListAdapter.reSetData(hotForum
                                                    .getThreads().get(i));
                                        }
                                    }
                                    return hotForum;
                                }

                                protected void showHotForum(HotForum result) {
                                    super.onPostExecute(result);
                                    if (result != null) {
                                        // A new adapter replaces the list, which is why this path
                                        // is used only for page 1. Later pages go through
                                        // dataAppendToAdapter.
                                        adapter = new NewPostListAdapter(SubHuatiActivity.this, result);
                                        listView.setAdapter(adapter);

                                        if (result.getThreads() != null) {
                                            // The empty tip appears only for an empty first page.
                                            if (result.getThreads().size() == 0
                                                    && page == 1) {
                                                mTipTv.setVisibility(View.VISIBLE);
                                            } else {
                                                mTipTv.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }.execute(inf);
                            Log.e("childedu.DataResponseCallBack",
                                    "拿到的数组是什么:" + threads);

                        }


                        // Only the cancel label is set here; any other value leaves the button's
                        // current label.
                        if (is_guan.equals("1")) {
                            tv_subhuati_guanzhu.setText(" -  取消");
                        }
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        onRefreshComplete();
                    }

                    @Override
                    public void onServerError(Context context,
                                              JSONObject json) {
                        super.onServerError(context, json);
                        onRefreshComplete();
                    }
                });
    }


    /**
     * Appends one later page of posts to the adapter built by showHotForum. Each thread is parsed
     * in the background and the rows are added on the UI thread.
     */
    private void dataAppendToAdapter(JSONObject json) {
        try {
            Log.e(TAG, "将新数据加入到adapter并刷新:" + json);
            JSONArray array = json.getJSONObject("inf").getJSONArray(
                    "threads");
            final int length = array.length();
            // An empty page only shows the "all loaded" toast and changes nothing.
            if (length == 0) {
                Utilities.showShortToast(this, getString(R.string.all_load_done));
            } else {

                // Shared between the background step and the UI step. The background step fills
                // it, and the UI step adds it to the adapter's thread list.
                final List<ThreadData> parsed = new ArrayList<ThreadData>();
                new AsyncTask<JSONArray, Void, HotForum>() {
                    @Override
                    protected HotForum doInBackground(JSONArray... params) {
                        return appendThreads(params);
                    }

                    @Override
                    protected void onPostExecute(HotForum hotForum) {
                        refreshAdapter(hotForum);
                    }

                    protected HotForum appendThreads(JSONArray... params) {
                        // A thread that fails to parse is skipped, so the page may add fewer rows
                        // than the array length.
                        for (int i = 0; i < length; i++) {
                            try {
                                JSONObject j = params[0].getJSONObject(i);
                                ThreadData threadData = JSON.parseObject(j.toString(), ThreadData.class);
                                NewPostListAdapter.reSetData(threadData);
                                parsed.add(threadData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The result is unused; refreshAdapter reads the captured parsed list
                        // instead.
                        return null;
                    }

                    protected void refreshAdapter(HotForum result) {
                        super.onPostExecute(result);
                        // Mutates the adapter's own thread list in place, then notifies, so the
                        // rows already shown stay and the new ones follow them.
                        adapter.threadlist.getThreads().addAll(parsed);
                        adapter.notifyDataSetChanged();
                    }
                }.execute(array);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and any request code not listed, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22: {
                    // Request 22 returns the chosen option from SubForumPopActivity; the list reloads
                    // only when it differs from the current one.
                    String filter = data.getStringExtra("subforum_option");
                    // The reload runs through switchDataOption, which sends the current orderby.
                    if (!currentFilter.equals(filter)) {
                        currentFilter = filter;
                        setRefreshing();
                        switchDataOption(true, 1);
                    }
                    break;
                }
                case 78:
                    // A new ForumBusiness has no refresh window yet, so the edited topic comes from
                    // the server rather than from the copy stored before the edit.
                    forumBusiness = new ForumBusiness(this);
                    // Setting this flag makes the reload refill the header with the edited name
                    // and description.
                    isFirstLoading = true;
                    switchDataOption( true, 1);
                    break;

                case 62:
                    // Leaves the forum identified by fid and toasts the API message on success.
                    forumBusiness.leaveForum(fid, new DataResponseCallBack() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Utilities.showShortToast(SubHuatiActivity.this,
                                    Utilities.getApiMsg(json));
                        }

                        @Override
                        public void onNetworkError(Context context) {
                            super.onNetworkError(context);
                            onRefreshComplete();
                        }

                        @Override
                        public void onServerError(Context context,
                                                  JSONObject json) {
                            super.onServerError(context, json);
                            onRefreshComplete();
                        }
                    });

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Shows the pull-to-refresh header 200 ms later unless a refresh is already running, and
     * resets the page counter when it fires.
     */
    private void setRefreshing() {
        if (!listView.isRefreshing()) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Page 1 is set when the header opens, not when setRefreshing is called.
                    indexPage = 1;
                    // Refreshing触发lastRefreshTime更新，快速点的时候，第一次生效
                    listView.setRefreshing();
                }
            }, 200);
        }
    }

    /**
     * Hides the pull header 200 ms after a request ends, posted through the list view so it runs
     * on the UI thread.
     */
    private void onRefreshComplete() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 200);
    }

    /**
     * A user who is not logged in gets the registration broadcast instead of the new-post screen;
     * otherwise the topic's subject is passed along.
     */
    public void goPost(View view) {
        if (!Utilities.getLoginStatus(this)) {
            sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
        } else if (Utilities.getLoginStatus(this)) {
            Intent i = new Intent(this, ForumNewPostActivity.class);
            i.putExtra("from", "sub_huati_activity");
            i.putExtra("subject", subject);
            startActivity(i);
        }
    }

    /**
     * Switches to the latest-posts tab. It cancels pending requests, clears orderby, reloads page
     * 1 unless this tab was already chosen, then moves the indicator.
     */
    private void getLatest(View view) {
        this.is_huati_member = false;
        // 让当前正在请求中的网络结束

        forumBusiness.cancelRequests();
        // orderby must be cleared before switchDataOption runs, because that call reads it when it
        // sends the request.
        orderby = null;

        // When this tab is already selected, only the highlight and indicator are redrawn.
        if (mCurrentIndex != 0) {

            indexPage = 1;
            switchDataOption(true, 1);
        }
        moveIvFromToWhere(0);

    }

    /**
     * Opens SubForumPopActivity with request 22, and its chosen option comes back through
     * onActivityResult.
     */
    public void showTopOption(View view) {
        Intent intent = new Intent(this, SubForumPopActivity.class);
        intent.putExtra("module_code", 22);
        startActivityForResult(intent, 22);

    }

    /**
     * Switches to the essence tab. Like getLatest, it sets orderby to "1" before reloading page 1
     * unless the tab was already chosen.
     */
    private void getEssence(View view) {

        // 让当前正在请求中的网络结束
        forumBusiness.cancelRequests();
        this.is_huati_member = false;
        orderby = "1";
        if (mCurrentIndex != 1) {
            indexPage = 1;
            switchDataOption(true, 1);
        }

        moveIvFromToWhere(1);
    }

    /**
     * Opens forum search with the current fid.
     */
    public void goSearch(View view) {
        Intent i = new Intent(this, ForumSearchActivity.class);
        i.putExtra("fid", fid);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "subactivity onPause");

        super.onPause();

    }

    @Override
    protected void onResume() {
        Log.e(TAG, "subactivity onResume");


        super.onResume();

    }

    @Override
    protected void onStop() {
        Log.e(TAG, "subactivity onStop");
        // Pending requests are cancelled when the screen stops, so their callbacks do not update
        // views that are no longer shown.
        if (forumBusiness != null) {
            forumBusiness.cancelRequests();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "subactivity onDestroy");
        super.onDestroy();
    }

}
