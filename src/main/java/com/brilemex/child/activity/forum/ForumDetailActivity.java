/*
 * Shows one forum thread as a paged, pull-to-refresh list of posts, and lets the user reply,
 * share, like, save it as a favourite, change the view filter and move between pages. Every load
 * goes through initData, which asks ForumBusiness for one page. Its success callback reads the
 * thread metadata, then either builds a new ForumDetailListAdapter (for page one, or after a page
 * jump) or appends the posts to the current adapter. Shared state links these paths: pageIndex is
 * the next page to fetch and goes up by one on each success, pagePre is the page last shown,
 * pageMaxSize comes from the server's maxpage field, and currentOption holds the filter. The reply
 * and filter screens come back through onActivityResult with request codes 27 and 23, and both
 * reload from page one.
 */
package com.brilemex.child.activity.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.adapter.ForumDetailListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MemoryCache;
import com.brilemex.child.business.PopMenu;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.LogUtil;
import com.brilemex.child.view.PaginationGroupBar;
import com.brilemex.child.view.ThreadPoolManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ForumDetail
 */
public class ForumDetailActivity extends NewBaseActivity implements
        OnClickListener{
    /**
     * Log tag shared by every Log call in this activity.
     */
    private static final String TAG = "childedu." + ForumDetailActivity.class.getSimpleName();

    /**
     * Filter sent with each detail request and passed back to initData on every reload; it is
     * replaced only when the filter screen returns a different value. The success callback skips
     * the thread metadata block only when the option is "pic".
     */
    private String currentOption = "all";
    /**
     * Toggle state for the bottom button group; showBottomOption flips it on each call.
     */
    private boolean isBtnPressed = false;
    /**
     * True until the first successful load. That load does the one-time header setup (subject,
     * forum name, pagination bar) and clears the flag, so later pages do not add the listeners
     * again.
     */
    private boolean optionViewNotInit = true;
    /**
     * First visible list position, captured just before a reply screen is opened; the reply-return
     * path logs it.
     */
    public int viewPosition = 0;
    /**
     * Set when a reply screen returns with RESULT_OK. The next successful load then scrolls toward
     * the end of the list and clears the flag.
     */
    private boolean isReplyBack = false;

    private Context context = this;

    private String fid = null;
    private String tid, authorId, subject, message, shareUrl, sumPraise, mAuthor, dateline;
    /**
     * Next page to request, not the page on screen. It starts at 1, each successful load adds one,
     * and a JSONException while parsing takes that step back.
     */
    private int pageIndex = 1;
    private LinkedHashMap<String, JSONObject> lineMap = new LinkedHashMap<String, JSONObject>();
    public PullToRefreshListView listView;
    private ArrayList<String> tidArr = new ArrayList<String>();
    private ArrayList<JSONObject> jsonObjArr = new ArrayList<JSONObject>();
    private View view, layoutHeadView;
    private TextView headTitle, tvHeadView, tvForumName, mReplyTv, mViewTv;
    private ForumBusiness forumBusiness;
    private LinearLayout layoutBtnGroup, linearLayout;
    private ImageView btnBottomOption;
    private ProgressBar blogContentPro;
    public TextView tvGuanZhu;
    private String views;
    private Button shareBtn;
    /**
     * Current list adapter. Several page-jump paths set it to null on purpose, so that the next
     * success creates a fresh adapter instead of appending to this one.
     */
    private ForumDetailListAdapter forumDetailListAdapter;

    private RelativeLayout layoutPagination;
    /**
     * Image-loading pool handed to the adapter. A new pool is created with each new adapter, and
     * the old one is stopped before the adapter is dropped, when leaving, and in onDestroy.
     */
    private ThreadPoolManager poolManager;
    private MemoryCache memoryCache;

    private InputMethodManager imm;
    private PopMenu popMenu;
    private ImageView reLoadImage;

    private PaginationGroupBar paginationGroupBar;

    private long lastRefreshTime = 0;
    private EditText edit_v;
    private Button pageBtn;
    private TextView pagetv;
    private SeekBar pageSeekbar;
    /** 记录手动赋值的页码 */
    private int pagePre = 1;
    /**
     * Becomes true on the first successful load and is never reset. onRefreshComplete uses it to
     * choose between the reload icon (nothing has loaded yet) and an empty state.
     */
    private Boolean isok = false;

    /**
     * Page-picker popup, built lazily by showPopWindow. onTouchEvent sets it back to null, so the
     * next menu press builds it again and reads the current pageMaxSize into the seek bar.
     */
    private PopupWindow popWindow;
    private View vPopWindow;

    /** 总页数 */
    private int pageMaxSize;

    private Context mContext;

    /**
     * Layout the base activity inflates as this screen's content area.
     */
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_forum_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class has inflated the container layout by this point, so the findViewById
        // calls below can find their views.
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderAreaGone();
        PluginUtil.mobclickAgentEvent(this, "click_forum_detail");
        Log.e(TAG, "——————————————————————————————————childedu.ForumDetailActivity启动——————————————————————————————————");
        // Writes "0" to this key in the "cancelAll" preferences when the screen starts; onDestroy
        // writes "1". That gives a flag any reader of the same preferences file can check.
        SharedPreferences prefs = getSharedPreferences("cancelAll", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("线程开关", "0");
        editor.commit();
        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        fid = intent.getStringExtra("fid");
        views = intent.getStringExtra("views");
        // The praise count arrives as an int extra and is kept as a string. If the extra is
        // missing it becomes "0". The server's praisecount replaces it once thread metadata loads.
        int praisecount = intent.getIntExtra("praisecount", 0);
        sumPraise = praisecount + "";

        listView = (PullToRefreshListView) this.findViewById(R.id.list_forum_detail);
        layoutBtnGroup = (LinearLayout)this.findViewById(R.id.layout_forum_detail_btn_group);
        linearLayout = (LinearLayout) this.findViewById(R.id.line_forum_detail);
        btnBottomOption = (ImageView) this.findViewById(R.id.img_forum_detail_btn_main);
        shareBtn = (Button)this.findViewById(R.id.btn_post_share);
        // The header is inflated with no parent and added to the inner ListView. That makes it
        // scroll as the first row above the posts.
        layoutHeadView = getLayoutInflater().inflate(R.layout.view_forum_detail_headview, null);
        tvHeadView = (TextView)layoutHeadView.findViewById(R.id.tv_forum_detail_headview_subject);
        tvForumName = (TextView) layoutHeadView.findViewById(R.id.tv_forum_name);
        tvGuanZhu = (TextView) layoutHeadView.findViewById(R.id.guanzhu);
        mReplyTv = (TextView) layoutHeadView.findViewById(R.id.forum_detail_headerview_reply_tv);
        mViewTv = (TextView) layoutHeadView.findViewById(R.id.forum_detail_headerview_view_tv);
        mReplyTv.setOnClickListener(this);
        paginationGroupBar = (PaginationGroupBar) this.findViewById(R.id.layout_home_forum_pagination_group);
        layoutPagination = (RelativeLayout) this.findViewById(R.id.layout_home_forum_pagination);
        ListView lv = listView.getRefreshableView();
        lv.addHeaderView(layoutHeadView);
        headTitle = (TextView)this.findViewById(R.id.head_title);

        // BOTH lets the user pull down to reload page one and pull up to fetch the next page.
        listView.setMode(Mode.BOTH);
        forumBusiness = new ForumBusiness(this);
        blogContentPro = (ProgressBar) findViewById(R.id.blogContentPro);
        reLoadImage = (ImageView) findViewById(R.id.reLoadImage);

        // The top-bar share button and the bottom share entry both call onBtnShare. They share the
        // subject, message and URL from the latest metadata load.
        findViewById(R.id.btn_post_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnShare(v);
            }
        });
        findViewById(R.id.btn_subforum_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.tv_forum_detail_btn_reply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnReply(v);
            }
        });
        findViewById(R.id.tv_forum_detail_btn_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnShare(v);
            }
        });
        findViewById(R.id.tv_forum_detail_btn_fav).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnFav(v);
            }
        });
        findViewById(R.id.tv_forum_detail_btn_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnUp(v);
            }
        });
        // The "start" and "end" controls step to the previous and next page. Despite the ids, they
        // do not jump to the first or last page; see goFirstPage and goLastPage.
        findViewById(R.id.layout_home_forum_pagination_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goFirstPage(v);
            }
        });
        findViewById(R.id.layout_home_forum_pagination_end).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goLastPage(v);
            }
        });
        findViewById(R.id.edit_bottom_post).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnReply(v);
            }
        });

        // Tapping the reload icon shows the spinner again and refetches page one with the current
        // filter. onRefreshComplete shows the icon only while nothing has loaded yet.
        reLoadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reLoadImage.setVisibility(View.INVISIBLE);
                blogContentPro.setVisibility(View.VISIBLE);

                initData(currentOption, 1, true);
            }
        });

        headTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopOption(v);
            }
        });
        // 第一次进去开始绑定数据

        initData(currentOption, 1, true);

        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always starts over. Page one with page == 1 makes the success callback
                // rebuild the adapter instead of appending.
                pageIndex = 1;
                initData(currentOption, pageIndex, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is one past the last page loaded. With maxpage 3 and pages 1 to 3
                // loaded, it is 4, so the toast shows and the spinner stops. A pageMaxSize of 0
                // means metadata has not arrived, so the request goes through.
                if(pageIndex > pageMaxSize && pageMaxSize != 0) {
                    Utilities.showShortToast(mContext, getString(R.string.all_load_done));
                    onRefreshComplete();
                } else {
                    // Requests the page after the last one loaded. On success this appends to the
                    // current adapter, unless that adapter has been dropped.
                    initData(currentOption, pageIndex, true);
                }
            }
        });

        // FOCUS_AFTER_DESCENDANTS lets clickable children inside rows take focus before the list,
        // so row widgets get their own clicks.
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                Log.e(TAG, "_________onItemClick:谁拦截了事件______");
            }
        });
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.e(TAG, "setOnLastItemVisibleListener:谁拦截了事件______");
            }
        });

        edit_v = (EditText) this.findViewById(R.id.edit_bottom_post);
        /* 禁止EditText获得焦点，不自动弹出输入法显示 */
        edit_v.setInputType(InputType.TYPE_NULL);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        edit_v.setOnKeyListener(new OnKeyListener() { // 监听键盘的回车键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 66 is KeyEvent.KEYCODE_ENTER. Enter closes the keyboard if it is up and consumes
                // the key. Any other key goes on to default handling.
                if (keyCode == 66) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        pageBtn = (Button) findViewById(R.id.btn_postdetail_page);
        // The page button opens the options menu. onMenuOpened takes that over to show the page
        // popup instead of a system menu.
        pageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPageView(v);
            }
        });
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated once here and reused by every PopupWindow that
        // showPopWindow builds.
        vPopWindow = inflater.inflate(R.layout.menu_postdetail_page, null, false);
        pagetv = (TextView) vPopWindow.findViewById(R.id.tv_pagenum);
        // The popup's "add" control steps back one page through goFirstPage.
        vPopWindow.findViewById(R.id.menu_add).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goFirstPage(v);
            }
        });

        popMenu = new PopMenu(context);
        // Menu positions map to the listener below: 0 likes the post, 2 saves it as a favourite,
        // and the menu closes after any item.
        popMenu.addItems(new String[] { "点赞", "举报", "收藏" });
        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0: // 点赞
                        onBtnUp(null);
                        break;
                    case 2: // 收藏
                        onBtnFav(null);
                        break;
                }
                popMenu.dismiss();
            }
        });

        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当不滚动时
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        long nowTime = System.currentTimeMillis();
                        // Refreshes the adapter at most once every 2 seconds when scrolling stops.
                        // With the last refresh at 2500 ms and the stop at 5000 ms, the gap is
                        // 2500, so it refreshes and stores 5000. A stop at 6000 ms (gap 1000) is
                        // skipped.
                        if (nowTime - lastRefreshTime > 2000) {
                            Log.e(TAG, "————————————————————滚动停止大于1秒，开始刷新——————————————————————");
                            if (forumDetailListAdapter != null) {
                                forumDetailListAdapter.notifyDataSetChanged();
                            }
                            lastRefreshTime = nowTime;
                        } else {
                            Log.e(TAG, "不足1秒，取消");
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        Log.e(TAG, "——————————————————————————————————childedu.ForumDetailActivityonCreate ok——————————————————————————————————");
    }

    /**
     * Menu button presses go through here. The keyboard is hidden before the page popup appears.
     */
    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
        imm.hideSoftInputFromWindow(edit_v.getWindowToken(), 0);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Used as the trigger for the page popup. The first open builds it. Later opens hide it if
        // it is showing and show it again otherwise. Returning false keeps the system menu from
        // being displayed.
        imm.hideSoftInputFromWindow(edit_v.getWindowToken(), 0);
        if (popWindow == null) {
            showPopWindow(this.getApplicationContext(), pageBtn);
        } else {
            if (popWindow.isShowing()) {
                popWindow.dismiss();
                imm.hideSoftInputFromWindow(edit_v.getWindowToken(), 0);
            } else {
                popWindow.showAtLocation(pageBtn, Gravity.BOTTOM, 0, 0);
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single placeholder item. Without it there would be nothing to open, and
        // onMenuOpened would not run.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Closing the options menu also closes the page popup, keeping the two in step.
        popWindow.dismiss();
        imm.hideSoftInputFromWindow(edit_v.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every item selection. The placeholder item exists only so the menu can open.
        return true;
    }

    /**
     * 点击屏幕任意位置,取消pop视图
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes the popup and drops the instance, so the next menu press builds a new popup and
        // picks up the latest pageMaxSize for the seek bar.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            imm.hideSoftInputFromWindow(edit_v.getWindowToken(), 0);
            popWindow = null;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds the page popup on first use and shows it at the bottom of the parent view. Later
     * calls only show the same window again.
     */
    private void showPopWindow(Context context, View parent) {
        if (popWindow == null) {
            popWindow = new PopupWindow(vPopWindow, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable is set together with outside-touchable so that touches outside
            // the window dismiss it.
            popWindow.setBackgroundDrawable(new PaintDrawable());
            popWindow.setOutsideTouchable(true); // 设置点击popwindow外可以取消掉
            popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popWindow.update();

            popWindow.setTouchable(true); // 设置可触摸的
            popWindow.setFocusable(true);
            vPopWindow.setFocusableInTouchMode(true);
            // The content view must be focusable in touch mode to get key events. The listener
            // then treats a second Menu press as "close the popup".
            vPopWindow.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_MENU) && (popWindow.isShowing())) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        popWindow.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }

            });
            pageSeekbar = (SeekBar) vPopWindow.findViewById(R.id.seekBar_forumdetail_page);	//获得SeekBar对象
            // The seek bar range is 0 to pageMaxSize, read when the popup is built. If the popup
            // is built before metadata arrives, the maximum is 0 until the popup is built again.
            pageSeekbar.setMax(pageMaxSize);					//设置进度条最大值
            pageSeekbar.setProgress(1);	// 默认进来应该是1

            pageSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    String msg = String.valueOf(pageSeekbar.getProgress());
                    Log.e(TAG, "stop-->" + msg);
                    /** 由于总页数包含第0页，得出的页数刚好等于总页数 ，所以出现0只能手动转向1页*/
                    int pageDetil = pageSeekbar.getProgress();
                    // Position 0 maps to page 1, so dragging fully left shows the first page
                    // instead of asking for page 0.
                    if(pageDetil == 0) {
                        pageDetil = 1;
                    }
                    pageSeekbar.setProgress(pageDetil);

                    // Both the next-page counter and the shown page move to the chosen page.
                    // Dropping the adapter and stopping its pool makes the result replace the list
                    // instead of being appended to it.
                    pageIndex = pageDetil;
                    pagePre = pageIndex;

                    forumDetailListAdapter = null;
                    if (poolManager != null) {
                        poolManager.stop();
                    }
                    initData(currentOption, pageDetil, true);
                }
                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                    String msg = String.valueOf(pageSeekbar.getProgress());
                    Log.e(TAG, "start-->" + msg);
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }
            });
            popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch is outside the box from
     * getLocationInWindow and its size. For example, a box at (0,800) that is 720x100 gives bounds
     * x 0 to 720 and y 800 to 900, so a touch at y 500 returns true. Any other view, or null,
     * returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each new touch-down, tapping outside the focused text field hides the keyboard. The
        // event then goes through normal dispatch, so the tap still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Fetches one page for the given filter and applies it in the callback. The boolean is passed
     * through to ForumBusiness unchanged.
     */
    private void initData(final String option, final int page, boolean isfirstNet) {

        // Updates the page labels and seek bar before the request, but only for pages within the
        // known range. At first pageMaxSize is 0, so page 1 skips this; with maxpage 5, asking for
        // page 3 sets "3/5页" and pagePre to 3.
        if(page <= pageMaxSize) {
            pageBtn.setText(page + "/" + pageMaxSize + "页");
            pagetv.setText(page + "/" + pageMaxSize + "页");
            if(pageSeekbar != null) {
                pageSeekbar.setProgress(page);
            }
            pagePre = page;
        }

        //currentOption表示读取的信息类型，是全部，只看楼主或者图片
        forumBusiness.getForumDetail(tid, option, fid, page, isfirstNet, new DataResponseCallBack(){
            @Override
            public void onSuccess(JSONObject json) {
                Log.v(TAG, "json = " + json.toString());
                linearLayout.setVisibility(View.VISIBLE);
                isok = true;
                blogContentPro.setVisibility(View.INVISIBLE);
                reLoadImage.setVisibility(View.INVISIBLE);
                Log.e(TAG, "停止刷新");
                if(page == pageMaxSize) {
                }
                // The counter moves ahead before parsing, so a pull-up now asks for the following
                // page. The JSONException handler subtracts the step again if parsing fails.
                pageIndex++;
                JSONObject inf;
                try {
                    inf = json.getJSONObject("inf");
                    JSONArray array = inf.getJSONArray("postlist");
                    // The share button stays hidden until some page returns at least one post.
                    if(array.length() > 0){
                        shareBtn.setVisibility(View.VISIBLE);
                    }

                    //设置页面标题
                    if(!"pic".equals(option)){
                        /*
						 *     thread:主题帖相关信息
									authorid: 发帖者的ID
									subject: 帖子主题
									dateline: 发帖时间
									maxpage: 页面最大值
						 */
                        JSONObject thread = inf.getJSONObject("thread");
                        subject = Utilities.forumDataFilterQQCode(thread.getString("subject"));
                        authorId = thread.getString("authorid");
                        shareUrl = thread.getString("shareurl");
                        // 获取总页数
                        pageMaxSize = thread.getInt("maxpage");
                        sumPraise = thread.getString("praisecount");
                        mAuthor = thread.getString("author");
                        dateline = thread.getString("dateline");

                        // On page one the labels are set again here, because the pre-request
                        // update skipped them while pageMaxSize was still 0.
                        if(page == 1) {
                            pageBtn.setText("1/" + pageMaxSize + "页");	// 默认第一个是1
                            pagetv.setText("1/" + pageMaxSize + "页");
                        }
                    }
                    //取出每个帖子列表信息
                    JSONObject jsonPost = array.getJSONObject(0);
                    message = jsonPost.getString("message");

                    if(optionViewNotInit){
                        optionViewNotInit = false;
                        // The bottom option button stays invisible, but its click listener is
                        // attached so showBottomOption can toggle the button group and pagination
                        // bar.
                        btnBottomOption.setVisibility(android.view.View.INVISIBLE);
                        btnBottomOption.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBottomOption(v);
                            }
                        });
                        // 设置主题
                        CharSequence cs = Html.fromHtml(subject);
                        tvHeadView.setText(cs);
                        // 对页面上方显示信息进行配置
                        final String fid = inf.getJSONObject("thread").getString("fid");


                        //设置上面论坛的名称
                        String forumStr = null;
                        try {
                            // Looks up a string resource named "forum" plus the forum id. When
                            // there is no such resource the id is 0, getString throws, and the
                            // catch shows the fallback name.
                            int id = getResources().getIdentifier("forum" + fid, "string", getPackageName());
                            forumStr = getString(id);
                            tvForumName.setText(forumStr);
                        } catch (Exception e) {
                            Log.e(TAG, "no forum %s, exception = %s", fid, e.getMessage());
                            tvForumName.setText("孩教圈论坛");
                        }

                        // The forum name in the header opens that forum's list, using the fid
                        // captured from the first page's thread metadata.
                        tvForumName.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                android.content.Intent i = new android.content.Intent(ForumDetailActivity.this, SubForumActivity.class);
                                i.putExtra("fid", fid);
                                startActivity(i);
                            }
                        });

                        paginationGroupBar.setData(600, pageMaxSize);
                        // Picking a page on the bar shows the refresh spinner, makes that page the
                        // next to load, drops the adapter and stops its pool. The load then
                        // replaces the list with that single page.
                        paginationGroupBar.setItemClickListener(new PaginationGroupBar.ItemClickListener() {

                            @Override
                            public void onclick(int pageIndex) {
                                // 小组件选择页码后直接进入加载
                                setRefreshing();
                                Log.e(TAG, "pageIndex" + pageIndex);
                                ForumDetailActivity.this.pageIndex = pageIndex;
                                forumDetailListAdapter = null;
                                if (poolManager != null) {
                                    poolManager.stop();
                                }
                                initData(currentOption, pageIndex, true);
                            }
                        });
                    }

                    String views = inf.getJSONObject("thread").getString("views");
                    String reply = inf.getJSONObject("thread").getString("replies");

                    // View and reply counts are read from thread metadata on every page, not only
                    // the first, so they keep up with each fetch. nullAsNil guards against a
                    // missing value.
                    mViewTv.setText(Util.nullAsNil(views));
                    mReplyTv.setText(Util.nullAsNil(reply));
                    ListView lv = listView.getRefreshableView();
                    lv.setItemsCanFocus(false);
                    // A new adapter is built for page one or after a jump has dropped the old one.
                    // tidArr collects each distinct floor position on the page, keeping only the
                    // first of any duplicate.
                    if(page == 1 || forumDetailListAdapter == null){
                        tidArr.clear();
                        for(int i = 0 ; i < array.length() ; i ++){

                            JSONObject obj = array.getJSONObject(i);
                            // 获取楼层
                            String floor = obj.getString("position");
                            if(!tidArr.contains(floor)){	// 相同楼层,正常是不可能的
                                tidArr.add(floor);
                            }
                        }
                        // 需要吧整个json数组都传递过去
                        // 这里把缓存清空
                        poolManager = new ThreadPoolManager(0, 5);
                        memoryCache = new MemoryCache();
                        forumDetailListAdapter = new ForumDetailListAdapter(ForumDetailActivity.this, authorId,
                                array, poolManager, memoryCache);
                        JSONObject thread = inf.getJSONObject("thread");
                        LogUtil.i("js671", "" + thread.toString());
                        // The adapter is given this activity and the thread's reply count, praise
                        // and favourite state, views and praise total. It reads these fields when
                        // drawing rows.
                        forumDetailListAdapter.forumDetailActivity = ForumDetailActivity.this;

                        String replys = thread.getString("replies");
                        forumDetailListAdapter.replyNums = replys;
                        String ispraise = thread.getString("ispraise");
                        forumDetailListAdapter.ispraise = ispraise;
                        String iscollect = thread.getString("iscollect");
                        forumDetailListAdapter.isCollect = iscollect;
                        LogUtil.i("js671", "赞：" + views);
                        forumDetailListAdapter.views = views;
                        forumDetailListAdapter.mSumPraise = sumPraise;
                        listView.setAdapter(forumDetailListAdapter);
                    } else {    //若不是第一页，则还是将信息追加到前面的信息
                        // Later pages from pull-up are merged into the existing adapter's post
                        // list instead of replacing it.
                        dataAppendToAdapter(inf, true);
                    }

                    onRefreshComplete();

                    //回复成功后，滚动到列表底部
                    if(isReplyBack){
                        Log.e(TAG, "-----------  if (isReplyBack) {-----viewPosition--------" + viewPosition);
                        ListView lv1 = listView.getRefreshableView();
                        lv1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ListView lv = listView.getRefreshableView();
                                lv.smoothScrollToPosition(listView.getBottom());
                                /*下面为滚动到那个条目*/
                                lv.setSelection(listView.getBottom());

                                isReplyBack = false;
                            }
                        }, 200);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    // Undoes the step made before parsing, so the same page is requested again
                    // next time.
                    pageIndex--;
                    onRefreshComplete();
                }
            }

            // Each failure callback runs the base handling and then stops the spinner. While
            // nothing has loaded yet, it shows the reload icon.
            @Override
            public void onNetworkError(Context context) {
                // 将滚动条复原
                super.onNetworkError(context);
                onRefreshComplete();
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                super.onServerError(context, json);
                onRefreshComplete();
            }

            @Override
            public void onApiFailure(Context context) {
                super.onApiFailure(context);
                onRefreshComplete();
            }

            @Override
            public void onApiFailure(Context context, String msg) {
                super.onApiFailure(context, msg);
                onRefreshComplete();
            }


        });
    }
    private JSONArray getPicArray(JSONArray array){
        return new JSONArray();
    }

    /**
     * Top option
     */
    private void showTopOption(View view){
        Intent intent = new Intent(this,SubForumPopActivity.class);
        intent.putExtra("module_code", 23);
        startActivityForResult(intent, 23);
    }

    /**
     * Bottom option
     */
    public void showBottomOption(View view){
        // Hides or shows the button group and pagination bar together. Only the hide branch
        // changes the button image, and the flag is flipped on every call.
        if(isBtnPressed){
            Log.e(TAG, "底部菜单消失");
            ((ImageView)view).setImageResource(R.drawable.btn_forum_detail_n);
            layoutBtnGroup.setVisibility(android.view.View.INVISIBLE);
            layoutPagination.setVisibility(View.INVISIBLE);
        } else {
            layoutBtnGroup.setVisibility(android.view.View.VISIBLE);
            layoutPagination.setVisibility(View.VISIBLE);
        }
        isBtnPressed = !isBtnPressed? true:false;
    }

    // 获取第一个条目
    public int getViewP(){
        ListView lv = listView.getRefreshableView();
        return lv.getFirstVisiblePosition();
    }

    private void onBtnReply(View view){
        // Users who are not logged in get a broadcast that asks for registration. Logged-in users
        // get the reply screen under request code 27, so a successful reply reloads page one and
        // scrolls down.
        if (Utilities.getLoginStatus(this) == false) {
            sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
        } else {
            viewPosition = getViewP();
            Log.e(TAG, "viewPosition----------------------------->:" + viewPosition);
            Intent intent = new Intent(this,ForumReplyActivity.class);
            intent.putExtra("replyuid", authorId);
            intent.putExtra("tid", tid);
            intent.putExtra("subject", subject);
            intent.putExtra("module_code", 23);
            startActivityForResult(intent, 27);
        }

    }

    /**
     * 弹出发帖子页面
     * @param view
     */
    public void onBtnReplyInput(View view){
        viewPosition = getViewP();
        Log.e(TAG, "viewPosition----------------------------->:" + viewPosition);
        Intent intent = new Intent(this,ForumPostLittleActivity.class);
        intent.putExtra("replyuid", authorId);
        intent.putExtra("tid", tid);
        intent.putExtra("subject", subject);
        intent.putExtra("module_code", 23);
        startActivityForResult(intent, 27);
    }

    private void onBtnShare(View view){
        // Shares the first post of the latest loaded page, formatted by the helper, with the
        // thread subject and the server's share URL. All three stay null until the first load
        // succeeds.
        String shareMessage = Utilities.formatShareMessage(message);
        android.content.Intent intent = new android.content.Intent(this, AlertShareActivity.class);
        intent.putExtra("ShareTitle", subject);
        intent.putExtra("ShareContent", shareMessage);
        intent.putExtra("ShareUrl", shareUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    public void onBtnMore(View view){
        popMenu.showAsDropDown(view);
    }

    private void onBtnFav(View view){
        // Saves the thread as a favourite and shows whatever message the API returns. Only success
        // is overridden; failures use the base callback behaviour.
        forumBusiness.saveFavoritePost(tid, null, new DataResponseCallBack(){

            @Override
            public void onSuccess(JSONObject json) {
                Utilities.showShortToast(ForumDetailActivity.this, Utilities.getApiMsg(json));
            }
        });
    }

    private void onBtnUp(View view){
        PluginUtil.mobclickAgentEvent(this, "click_like");
        PluginUtil.mobclickAgentEvent(this, "click_like_detail");
        // Sends a like for the thread. An empty inf array counts as plain success and shows the
        // local success string. A non-empty one shows the API message instead.
        forumBusiness.doLikePost(tid, authorId, new DataResponseCallBack(){
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONArray inf = json.getJSONArray("inf");
                    if(inf.length() == 0){
                        Utilities.showShortToast(ForumDetailActivity.this, getString(R.string.operation_succeed));
                    } else {
                        Utilities.showShortToast(ForumDetailActivity.this, Utilities.getApiMsg(json));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "--------------返回onActivityResult-----------------------");
        // Hides the keyboard whenever a child screen returns, whatever the result. Only RESULT_OK
        // is handled after that.
        imm.hideSoftInputFromWindow(edit_v.getWindowToken(), 0);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    //查看方式选择返回
                    case 23:
                        setRefreshing();
                        // "all" gives the header title 全部; any other option is labelled 楼主. A
                        // reload from page one happens only when the option differs from the
                        // current one.
                        String option = data.getStringExtra("detail");
                        if (option.equals("all")) {
                            headTitle.setText("全部");
                        } else {
                            headTitle.setText("楼主");
                        }

                        if (currentOption.equals(option)) {
                            // 当前无需改变
                        } else {
                            currentOption = option;
                            Log.e(TAG, "onActivityResult currentOption:" + currentOption);
                            pageIndex = 1;
                            initData(currentOption, 1, true);
                        }
                        break;
                    //发布返回
                    case 27:
                        // Request 27 comes from the reply screens. It reloads page one and sets
                        // the flag so the success callback scrolls toward the new reply.
                        isReplyBack = true;
                        pageIndex = 1;
                        initData(currentOption,1,true);
                        break;
                }

                break;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(EditText view){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        Log.e(TAG, "回收键盘");
    }

    /**
     * Goes through the options menu so the same popup handling in onMenuOpened applies.
     */
    private void showPageView(View target) {
        openOptionsMenu();
    }

    private void setRefreshing() {
        // Starts the pull-to-refresh spinner after 200 ms, most likely so it runs after the
        // current layout pass instead of during it.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 200);
    }

    /**
     * Stops the spinner after the same 200 ms delay used by setRefreshing, so a stop cannot come
     * before a queued start. It also picks the visibility of the reload icon from isok.
     */
    private void onRefreshComplete() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 200);

        if (!isok) {
            blogContentPro.setVisibility(View.INVISIBLE);
            reLoadImage.setVisibility(View.VISIBLE);
        } else {
            blogContentPro.setVisibility(View.INVISIBLE);
            reLoadImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 进入上一页
     * @param view
     */
    private void goFirstPage(View view) {
        // Steps back one page from pagePre. On page 3 it loads page 2. On page 1, pagePre is first
        // raised to 2 so the decrement loads page 1 again instead of page 0.
        if(pagePre - 1 == 0) {
            pagePre = 2;
        }
        forumDetailListAdapter = null;
        if (poolManager != null) {
            poolManager.stop();
        }
        initData(currentOption, --pagePre, true);
        // pageIndex is set to the page just requested.
        pageIndex = pagePre;
    }

    /**
     * 进入下一页
     */
    public void goLastPage(View view) { // 跳转到下一页
        // Loads pageIndex, the page after the last one loaded, as a fresh list. After the call, a
        // counter at pageMaxSize+1 is set back to pageMaxSize; with maxpage 5 and pageIndex 6, it
        // becomes 5.
        forumDetailListAdapter = null;
        if (poolManager != null) {
            poolManager.stop();
        }
        initData(currentOption, pageIndex, true);
        if(pageIndex == pageMaxSize+1){
            pageIndex = pageMaxSize;
        }
    }

    /**
     * Appends a later page's posts to the adapter's postList and redraws. An empty page only shows
     * the "all loaded" toast. The boolean argument is not read.
     */
    private void dataAppendToAdapter(JSONObject json, boolean isINF) {
        try {
            JSONArray array = json.getJSONArray("postlist");

            /*
             * 这里数据合法性分析
             * 1. array.length = 0 -->没有更多 Utilities.showShortToast(R.string.all_load_done);
             * 2. array.length > 0 -->可以继续
             */
            boolean isnew = false;
            int length = array.length();
            if (length == 0) {
                Utilities.showShortToast(this, getString(R.string.all_load_done));
            }
            String floor = "";
            // Reads the first new floor and the last existing floor for the log. isnew becomes
            // true for any non-empty page, whether or not the floors are consecutive.
            if (length > 0) {
                floor = array.getJSONObject(0).getString("position");
                String floor2 = forumDetailListAdapter.postList.getJSONObject(forumDetailListAdapter.postList.length() - 1).getString("position");
                Log.e(TAG, "floor:" + floor + ",floor2:" + floor2 + "; length = " + forumDetailListAdapter.postList.length());
                if (Util.getInt(floor) - 1 == Util.getInt(floor2)) {
                }

                isnew = true;   // 真正数据
            }

            if (isnew) {

                if (length == 0) {
                    Utilities.showShortToast(this, getString(R.string.all_load_done));
                } else {
                    for (int i = 0; i < length; i++) {
                        JSONObject j = array.getJSONObject(i);
                        forumDetailListAdapter.postList.put(j);
                    }
                    forumDetailListAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Writes "1" under the same key that onCreate set to "0", recording in preferences that
        // this screen has been destroyed.
        SharedPreferences prefs = getSharedPreferences("cancelAll", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("线程开关", "1");
        editor.commit();

        // Stops image loading and empties the cache. Any exception here is swallowed so that
        // super.onDestroy still runs.
        try {
            if (poolManager != null) {
                poolManager.stop();
            }
            if (memoryCache != null) {
                memoryCache.clear();
            }
            System.gc();
        } catch (Exception e) {
        }
        Log.e(TAG, "———————————————————————————childedu.ForumDetailActivity—销毁activity————————————————————————————————————————");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation==
                Configuration.ORIENTATION_LANDSCAPE) {
            //如果是横屏的时候
        } else if (getResources().getConfiguration().orientation!=
                Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /*
     * 从推送进入时返回到对应的版块或主界面，
     * 需要回到论坛时清除上层页面后延时关闭自己，否则直接关闭
     * */
    private void back() {
        if(poolManager != null) {
            poolManager.stop();
        }
        Intent intent;
        Boolean isHome = getIntent().getBooleanExtra("baidupush", false);
        // When opened from a push with a forum id, the activity finishes with a slide animation
        // and opens that forum. Without an id it brings the home screen forward with module 39 and
        // does not finish itself.
        if (isHome != null && isHome == true) {
            fid = getIntent().getStringExtra("fid");
            if(fid != null){
                intent = new Intent(this ,SubForumActivity.class);
                intent.putExtra("fid", fid);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else {
                intent = new Intent(this ,HomepageActivity.class);
                intent.putExtra("module_code", 39);

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

            Log.e(TAG, "______________帖子详情返回，fid:"+fid+"_____________");
            startActivity(intent);
        }else if(getIntent().getBooleanExtra("key_thread_detail_back_to_forum", false)){
            //这里用了MyHandlerThread进行延时操作 ,而没有直接用finish
            Intent i = new Intent(this, ForumActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            MyHandlerThread.postToWorkerDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 50);
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key uses the same route logic as the on-screen back button.
        back();
    }

    @Override
    public void onClick(View v) {
        // The reply count in the header opens the reply screen. Compared with onBtnReply it also
        // passes the post date, the trimmed and formatted first-post message and the author. It
        // uses the same login check and request code 27.
        if (v.getId() == R.id.forum_detail_headerview_reply_tv) {
            if (!Utilities.getLoginStatus(mContext)) {
                mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
            } else {
                Intent intent = new Intent(mContext, ForumReplyActivity.class);
                intent.putExtra("tid", tid);
                intent.putExtra("replyuid", authorId);
                intent.putExtra("subject", subject);
                intent.putExtra("dateline", dateline);
                intent.putExtra("message", Utilities.formatMessage(message.trim()));
                intent.putExtra("author", Util.nullAsNil(mAuthor));
                intent.putExtra("module_code", 23);
                startActivityForResult(intent, 27);
            }
        }
    }
}
