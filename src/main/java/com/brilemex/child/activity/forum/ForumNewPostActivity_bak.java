/*
 * A screen for writing a new forum post: it requires a login, takes a subject, a message with
 * emoji and up to three uploaded pictures, and sends the post either directly or through a
 * forum-selection or topic-editing screen. Uploaded pictures live in arrayBitmap, and their
 * attachment ids are turned into the uploadImageCode text that is appended to the message when it
 * is sent. Toggling a share icon sets a bit value (Sina 1, Tencent weibo 2, Qzone 4); after a
 * direct post succeeds, PostFinishShare uses the sum to run each chosen share in turn and then
 * opens the new thread. When no target forum id arrives in the Intent, the forum tree is loaded
 * from the server into bigForum and littleForums, replacing the built-in defaults. Results from
 * the picture picker (request 3), the topic list (12) and the emoji picker (25) are handled in
 * onActivityResult.
 */
package com.brilemex.child.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.multilistview.MultiMyAdapter;
import com.example.multilistview.MultiMyListView;
import com.example.multilistview.MultiSubAdapter;
import com.brilemex.child.R;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.reg.SignActivity;
import com.brilemex.child.adapter.HorizontalScrollViewAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.TwoBean;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.model.UmThirdPartyCallback;
import com.brilemex.child.view.PhotoHorizontalScrollView;
import com.brilemex.child.view.ScrollviewEdit;
import com.brilemex.child.view.SpinnerButton;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumNewPostActivity_bak extends BaseActivity {

    public static final String TAG = "ForumNewPostActivity";
    private EditText         textSubject;
    private EditText         textMessage;
    private ImageView        imgSina;
    private ImageView        imgQzone;
    private ImageView        imgTencenweibo;
    private LinearLayout     layoutPic;
    private ImageView        imgUploadPic;
    private ImageView        imgUploadPic2;
    private ImageView        imgUploadPic3;
    /**
     * Maps each top-level forum fid to its name, in server order. The entry "0" is always inserted
     * first so that index 0 of bigForum is the "all forums" group.
     */
    private LinkedHashMap<String, String> bigGuideMap;
    /**
     * Maps each top-level forum name to an ordered map of sub-forum name to sub-forum fid. It is
     * filled only by selectForumListData and is read when a sub-forum is picked in the spinner.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> littlePostsMap;

    private String  subject;
    private String  imgPath;
    private String  fid;
    private boolean isVisbilityFace;
    private boolean isVisbilityPic; // 是否添加图片
    /**
     * The three share flags hold distinct bit values (Sina 1, Tencent weibo 2, Qzone 4) or 0, so
     * their sum tells exactly which shares were chosen; for example Sina plus Qzone gives 5.
     */
    private int SinaShareSign = 0;
    private int QzoneShareSign = 0;
    private int QweiboShareSign = 0;
    /**
     * Working copy of the flag sum, set only after a direct post succeeds. PostFinishShare
     * subtracts each bit as its share completes until the value reaches 0.
     */
    private int ShareSign;
    /**
     * Attachment markup for every uploaded picture, rebuilt after each upload and appended to the
     * message text when it is posted or passed on to another screen.
     */
    private String uploadImageCode = "";
    private View addFaceToolView;
    private ThirdPartyShare thirdpartyShare;
    private Button btn_forumpost_navi_item;
    private TextView selectForumTv;
    /**
     * Parent fid used to request the forum tree; "0" asks for the top level.
     */
    private String FirstForumFid = "0";
    private Boolean isNetWorkFirst = false;
    private boolean isHavaPic = false;
    /**
     * Set to 1 when the topic in the message was chosen from the topic list in this session, so
     * doPost can skip the server topic lookup; otherwise 0.
     */
    private int isFromHuati = 0;
    private String fromNewHuati = "";//来自哪个话题
    /**
     * Message text captured just before each edit, so the watcher can tell whether the box was
     * empty before a "#" was typed.
     */
    private String preStr = "";
    private ForumBusiness forumBusiness;
    //列表显示发表到的论坛
    private SpinnerButton mSpinnerButton;
    private MultiMyAdapter myAdapter;
    private MultiSubAdapter subAdapter;
    private MultiMyListView listView;
    private MultiMyListView subListView;

    private PhotoHorizontalScrollView mHorizontalScrollView;
    private HorizontalScrollViewAdapter mAdapter;
    /**
     * Picture strip data: each map holds an "aid" string and an "image" bitmap. The last entry is
     * always the plus-sign placeholder with aid "0", which new pictures are inserted in front of.
     */
    private ArrayList<Map<String, Object>> arrayBitmap = null;

    private ScrollView parentScroll;
    private ScrollviewEdit childScroll;
    private ImageView mImg;
    // 论坛的父子分类
    String[][] littleForums = {
            { "广州", "婴儿教育", "照片秀秀","娱乐八卦","上海" },
            {"教育","备孕怀孕","婴儿教育","幼儿教育","幼升小","小学教育","小升初","初中教育","素菜","火锅","自助餐","小吃快餐","日本","韩国料理","东南亚菜","西餐","面包甜点","其他"},
            {"生活","每日一笑","家庭情感","照片秀秀","娱乐八卦","亲子旅游","潮流时尚","美食厨房","两性健康","谈天说地","站务服务"},
            { "爱购", "图书特卖", "团购代购","潮流购物","母婴用品"},
            { "同城",  "北京", "上海", "广州", "深圳" },
            { "同城",  "北京", "上海", "广州", "深圳" }};
    /**
     * Top-level names, index-aligned with the rows of littleForums: row i lists the sub-forums
     * shown when bigForum[i] is selected. Both arrays start as built-in defaults and are replaced
     * once the forum tree has loaded.
     */
    String[] bigForum =
            { "已经选择的论坛", "教育", "生活", "爱购", "同城","同城" };
    /**
     * Category icons passed with bigForum to the top-level list adapter.
     */
    int[] images = new int[]{
            R.drawable.ic_category_0, R.drawable.ic_category_60, R.drawable.ic_category_30,
            R.drawable.ic_category_20, R.drawable.ic_category_80, R.drawable.ic_category_50,
            R.drawable.ic_category_45, R.drawable.ic_category_50,R.drawable.ic_category_70,
            R.drawable.ic_category_65, R.drawable.ic_category_10
    };
    //第三方按钮源
    private List<Integer> mDatas = new ArrayList<Integer>(Arrays.asList(//
            R.drawable.ic_login_qzone,
            R.drawable.ic_login_mail, R.drawable.ic_login_qq,
            R.drawable.ic_login_qq_weibo_blue, R.drawable.ic_login_weixin_quan));


    private SelectFaceHelper mFaceHelper;// 表情选择器

    /**
     * Builds the posting screen: it redirects to sign-in when no user is logged in, sets up the
     * picture strip and the text fields, reads the fid and "from" extras that control how posting
     * works, and installs the listeners that collapse panels and open the topic list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this, "打开页面" + getLocalClassName()); // 统计打开的页面
        // Without a login the sign-in screen is started and this activity is finished.
        if (!Utilities.getLoginStatus(this)) {
            startActivity(new Intent(this, SignActivity.class));
            Utilities.showLongToast(this,getString(R.string.need_login_first));
            finish();
        }

        setContentView(R.layout.activity_forum_post_new);

        mHorizontalScrollView = (PhotoHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
        // The strip starts with one placeholder entry (aid "0", plus-sign image), which the user
        // taps to add pictures.
        arrayBitmap = new ArrayList<Map<String,Object>>();
        Bitmap bmp =BitmapFactory.decodeResource(getResources(),R.drawable.iv_forum_new_post_jiahao);
        HashMap<String, Object> bmMap = new HashMap<String, Object>();
        bmMap.put("aid","0");
        bmMap.put("image",bmp);
        arrayBitmap.add(bmMap);
        mAdapter = new HorizontalScrollViewAdapter(ForumNewPostActivity_bak.this,arrayBitmap);
        // 添加滚动回调
        mHorizontalScrollView.setCurrentImageChangeListener(new PhotoHorizontalScrollView.CurrentImageChangeListener() {
            @Override
            public void onCurrentImgChanged(int position, View viewIndicator) {
                viewIndicator.setBackgroundColor(Color.parseColor("#E2DACD"));
                Log.e(TAG,"setCurrentImageChangeListener");
            }
        });
        mHorizontalScrollView.setOnItemClickListener(new PhotoHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                view.setBackgroundColor(Color.parseColor("#E2DACD"));
                Log.e(TAG,"setOnItemClickListener");
                // The placeholder counts toward the size, so a size below 4 means fewer than three
                // real pictures; a fourth picture is refused with a toast.
                if (arrayBitmap.size()<4) {
                    gotoPic();
                }else {
                    Utilities.showShortToast(ForumNewPostActivity_bak.this,"暂时只能传三张图片哦");
                }
            }
        });
        mHorizontalScrollView.setAdapter(mAdapter);

        addFaceToolView = findViewById(R.id.send_emoji_emotion_tool);
        // 创建ThirdpartyShare
        thirdpartyShare = new ThirdPartyShare(this);
        imgSina = (ImageView) findViewById(R.id.img_post_share_weibo);
        imgQzone = (ImageView) findViewById(R.id.img_post_share_qzone);
        imgTencenweibo = (ImageView) findViewById(R.id.img_post_share_qq_weibo);
        layoutPic = (LinearLayout) findViewById(R.id.layout_post_pic);
        imgUploadPic = (ImageView) findViewById(R.id.img_post_pic);
        imgUploadPic2 = (ImageView) findViewById(R.id.img_post_pic2);
        imgUploadPic3 = (ImageView) findViewById(R.id.img_post_pic3);
        textSubject = (EditText) findViewById(R.id.et_post_subject);
        textMessage = (EditText) findViewById(R.id.et_post_message);

        btn_forumpost_navi_item= (Button) findViewById(R.id.btn_forumpost_navi_item);
        // 创建滚动的文本框
        textMessage.setVerticalScrollBarEnabled(true);
        textMessage.setMovementMethod(new ScrollingMovementMethod());

        Intent i = getIntent();
        // A non-null fid means the target forum is already known; when it is null, the forum tree
        // is fetched so the user can choose one later.
        fid = i.getStringExtra("fid");
        // 显示默认要发表到的论坛
        selectForumTv = (TextView) findViewById(R.id.tv_post_selectforum);
        selectForumTv.setVisibility(View.INVISIBLE);
        if (fid == null){//未指定论坛时加载论坛列表
            selectForumListData();
        }else {

            String from = i.getStringExtra("from");
            // Coming from SubForumActivity turns the navigation button into a "发表" button, which
            // gotoSelectForum uses as the signal to post straight to fid.
            if (from != null && from.equals("SubForumActivity")) {
                btn_forumpost_navi_item.setText("发表");
                btn_forumpost_navi_item.setWidth(Utilities.dip2px(this, 50));
            }
         }

        // 滚动的文本框 设置该屌用后才能正常滚动，否则在外层滚动到头就没有继续滚动了
        textMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // 触屏点击主题,则收起情感、图案
        textSubject.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View arg0, MotionEvent arg1) {
                isVisbilityFace = false;
                isVisbilityPic = false;
                mHorizontalScrollView.setVisibility(View.GONE);
                addFaceToolView.setVisibility(View.GONE);
                return false;
            }
        });
        // 触屏点击内容,则收起情感、图案
        textMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View arg0, MotionEvent arg1) {
                isVisbilityFace = false;
                isVisbilityPic = false;
                mHorizontalScrollView.setVisibility(View.GONE);
                addFaceToolView.setVisibility(View.GONE);
                return false;
            }
        });

        // 点击图片时添加图片
        imgUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPic();
            }
        });


        // Restores the camera image path saved before the activity was recreated.
        if (savedInstanceState != null) {
            imgPath = savedInstanceState.getString("camera");
        }

        // When the screen is opened from a topic page, the message box is prefilled with the
        // supplied subject.
        String from = i.getStringExtra("from");
        if (from != null) {
            if (from.equals("SubHuatiActivity")) {
                subject = i.getStringExtra("subject");
                textMessage.setText(subject);
            }
        }
        textMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the text before the change; afterTextChanged compares against it.
                preStr = textMessage.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The topic list opens only when the whole message becomes exactly "#" and was
                // empty before. Typing "#" after other text, or the box holding "#" with any other
                // content, does not open it.
                if (textMessage.getText().toString().length() == 1) {
                    if (textMessage.getText().toString().equals("#") && preStr.equals("")) {
                        showHuati(textMessage);
                    }

                }
            }
        });

    }

    /**
     * Send handler. It validates the message, works out a subject, then decides between three
     * paths: when the message has no topic mark, or its topic was just picked from the list, the
     * post goes to gotoSelectForum; otherwise the server is asked about the topic first.
     */
    public void doPost(View view) {
        String s1 = String.valueOf(textMessage.getText());
        try { 	// 这里容易出现 ClassCastException
            final String msg = s1;
            String emt_subject = "";
            // With an empty subject field, the subject is taken from the topic mark in the
            // message, as extracted by Utilities.getHuatiSubjectInMessage.
            if (textSubject.getText().toString().length() == 0) {
                emt_subject = Utilities.getHuatiSubjectInMessage(msg);

            } else {

                emt_subject = textSubject.getText().toString();
            }
            Log.e(TAG, "正则匹配的结果：" + emt_subject);
            final String subject = emt_subject;

            // An empty message stops here with a toast; nothing is sent.
            if (msg.length() == 0) {
                Toast.makeText(this, "请填写你想发表的内容", Toast.LENGTH_SHORT).show();
            } else {

                // The bean carries littleForums as it is at this moment, so it holds the server
                // data only if the forum tree has already loaded.
                final Matcher mm = Utilities.getHuatiMatcher(msg);

                final TwoBean bean = new TwoBean();
                bean.doubleArray = littleForums;

                if (mm.find()) {//判断是否有话题标记，是否是话题发言

                    // Only the first topic match is compared with the topic last picked from the
                    // list. A mismatch resets isFromHuati to 0, so a topic typed by hand is always
                    // checked with the server.
                    if (fromNewHuati.equals(mm.group(0))) {//如果是新建话题
                        isFromHuati = 1;
                    } else {
                        isFromHuati = 0;

                    }

                    Log.e(TAG, "话题双井号的位置" + mm.group(0));
                    if (isFromHuati == 0) {//不是新建的话题，先查询话题

                        if (forumBusiness == null) {
                            forumBusiness = new ForumBusiness(this);
                        }

                        final String huatiSubj = mm.group(0);
                        // The lookup is asynchronous; the branch below runs in its callback, after
                        // doPost has already returned.
                        forumBusiness.getHuatiResult(huatiSubj, true, new DataResponseCallBack() {

                            @Override
                            public void onSuccess(JSONObject json) {

                                super.onSuccess(json);
                                Log.e("DataResponseCallBack", "getHuatiResult:" + json);

                                try {
                                    JSONObject jsonObject = json.getJSONObject("inf");
                                    String s = jsonObject.getString("succeed");
                                    // When the response's inf.succeed is "1", the topic editing
                                    // screen is opened with the forum data, the message with
                                    // attachment markup and the share sum. Any other value goes to
                                    // gotoSelectForum. A response without inf or succeed only
                                    // prints the JSONException.
                                    if (s.equals("1")) {
                                        Intent intent = new Intent(ForumNewPostActivity_bak.this, HuatiNewActivity.class);//
                                        intent.putExtra("是新的话题", "来自DataResponseCallBack");
                                        Log.e("DataResponseCallBack", "供应选择论坛后发帖使用:" + huatiSubj);
                                        intent.putExtra("subject", huatiSubj);
                                        intent.putExtra("forum_data", bigForum);
                                        intent.putExtra("forum_little_num", bean);
                                        intent.putExtra("forum_post_message", msg + "\n" + uploadImageCode);
                                        intent.putExtra("forum_post_SHARE", SinaShareSign + QzoneShareSign + QweiboShareSign);
                                        startActivityForResult(intent, 0);
                                        Log.e("DataResponseCallBack", "话题被动写入，检查话题不存在,发帖子跳到话题编辑页面");
                                    } else {
                                        gotoSelectForum(bean, subject, msg);
                                        Log.e("DataResponseCallBack", "话题被动写入，检查话题已经存在,发帖子跳到选择论坛");

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } else {//话题主动创建后，检查不是是话题,发帖子跳到选择论坛

                        // The topic came from the topic list in this session, so no server lookup
                        // is needed.
                        gotoSelectForum(bean, subject, msg);
                        Log.e(TAG, "话题主动创建后，检查不是是话题,发帖子跳到选择论坛");

                    }

                } else {//检查不是是话题，发帖子跳到选择论坛

                    gotoSelectForum(bean, subject, msg);
                    Log.e(TAG, "检查不是是话题，发帖子跳到选择论坛");

                }

            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.e(TAG, "发帖图文并排异常：" + e.getLocalizedMessage());
        }


    }

    //跳转到选择论坛，按钮发表直接发帖
    private void gotoSelectForum(TwoBean bean, String subject, String msg) {
        // Posts directly when the navigation button reads "发表" (set in onCreate for
        // SubForumActivity callers); otherwise forwards everything to ForumListActivity so the
        // user can choose a forum. In the direct path the subject argument is not used; both text
        // fields must be non-empty.
        if (btn_forumpost_navi_item.getText().toString().equals("发表")) {

            if (textSubject.getText().toString().length() == 0 || textMessage.getText().toString().length() == 0) {
                Toast.makeText(ForumNewPostActivity_bak.this, "请填写标题和内容", Toast.LENGTH_SHORT).show();
            } else {
                ForumPost post = new ForumPost();
                post.subject = textSubject.getText().toString();
                // Three spaces separate the typed text from the attachment markup.
                post.message = textMessage.getText().toString() + "   " + uploadImageCode;
                post.fid = fid;
                Log.e("log", "sub:" + post.subject + ",msg:" + post.message);


                forumBusiness = new ForumBusiness(ForumNewPostActivity_bak.this);
                forumBusiness.doPost(post, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The share sum is captured only once the post has succeeded, and then
                        // drives the share chain and the final jump to the thread.
                        ShareSign = SinaShareSign + QzoneShareSign + QweiboShareSign;
                        PostFinishShare(textSubject.getText().toString(), textMessage.getText().toString(), json);

                    }
                });
            }

        }else {

            // The forum list receives the top-level names, the sub-forum rows inside the bean, the
            // subject, the message with its attachment markup, and the share sum.
            Intent i = new Intent(ForumNewPostActivity_bak.this, ForumListActivity.class);
            i.putExtra("forum_data", bigForum);
            i.putExtra("forum_little_num", bean);
            i.putExtra("forum_post_subject", subject);
            i.putExtra("forum_post_message", msg + "\n" + uploadImageCode);
            i.putExtra("forum_post_SHARE", SinaShareSign + QzoneShareSign + QweiboShareSign);
            startActivity(i);
        }
    }

    /**
     * Fetches the forum tree under FirstForumFid and turns it into the parallel arrays bigForum
     * and littleForums plus the lookup maps used by the spinner. Example: guide [{fid "1", name
     * "教育"}] and posts [{name "幼儿教育", fid "5", fup "1"}] give bigForum ["已经选择的论坛", "教育"] and
     * littleForums [["幼儿教育"], ["幼儿教育"]].
     */
    private void selectForumListData() {
        if (forumBusiness == null) {
            forumBusiness = new ForumBusiness(ForumNewPostActivity_bak.this);
        }
        // The loading dialog is dismissed in both the success and the API-failure callbacks; a
        // JSON error after it is dismissed leaves the default arrays in place.
        forumBusiness.getForumPageData(FirstForumFid, isNetWorkFirst, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("DataResponseCallBack", "DataResponseCallBack发帖界面获取论坛信息:json:" + json);
                forumBusiness.dismissLoadingProgress();
                try {
                    JSONObject inf = json.getJSONObject("inf");
                    JSONArray guide = inf.getJSONArray("guide");//guide里面存放一级论坛
                    JSONArray posts = inf.getJSONArray("posts");

                    //bigGuideMap 以fid为key保存一级论坛名
                    bigGuideMap = new LinkedHashMap<String, String>();
                    bigGuideMap.put("0", "已经选择的论坛");//第一级加入一个栏目名称“已经选择的论坛”

                    for (int i = 0; i < guide.length(); i++) {
                        JSONObject guideJson = guide.getJSONObject(i);
                        String name = guideJson.getString("name");
                        String fid = guideJson.getString("fid");
                        bigGuideMap.put(fid, name);

                    }
                    Log.e("DataResponseCallBack", "DataResponseCallBack发帖界面获取论坛信息:Bigarray:" + bigGuideMap.toString());

                    //littlePostsMap 以一级论坛名为key保存二级论坛
                    littlePostsMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
                    LinkedHashMap<String, String> shouYeTreemap = new LinkedHashMap<String, String>();
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject postsJson = posts.getJSONObject(i);
                        String name = postsJson.getString("name");
                        String fid = postsJson.getString("fid");
                        String fup = postsJson.getString("fup");

                        // Sub-forums are grouped by their parent's name. A sub-forum whose fup
                        // matches no guide fid is grouped under a null key, so it only appears in
                        // the first group, which collects every sub-forum.
                        LinkedHashMap<String, String> newTreemap = littlePostsMap.get(bigGuideMap.get(fup));
                        if (newTreemap == null) {
                            newTreemap = new LinkedHashMap<String, String>();

                        }
                        newTreemap.put(name, fid);
                        littlePostsMap.put(bigGuideMap.get(fup), newTreemap);
                        shouYeTreemap.put(name, fid);
                    }

                    //"已经选择的论坛"下放入全部二级论坛
                    littlePostsMap.put(bigGuideMap.get("0"), shouYeTreemap);
                    Log.e("DataResponseCallBack", "DataResponseCallBack发帖界面获取论坛信息:Littlearray:" + littlePostsMap.toString());

                    //bigForum 是取出一级论坛名称输出的格式为String[]类型，作为数据包给adapter
                    //收集一级论坛的名称
                    Set<String> keys = bigGuideMap.keySet();
                    // bigForum takes the names in the map's insertion order, so index 0 is always
                    // the "0" entry and the rest follow the server's guide order.
                    ArrayList<String> keyStr = new ArrayList<String>();
                    for (String key : keys) {
                        keyStr.add(bigGuideMap.get(key));
                    }
                    bigForum = new String[keyStr.size()];
                    bigForum = keyStr.toArray(bigForum);

                    Log.e("DataResponseCallBack", "DataResponseCallBack发帖界面获取论坛信息:bigForum第一个元素:" + bigForum[0] + "," + bigForum.length);

                    //用已有数据推出littleForums
                    ArrayList<String[]> listForumArr = new ArrayList<String[]>();
                    // A top-level forum with no sub-forums gets an empty row, which keeps
                    // littleForums index-aligned with bigForum.
                    for (int i = 0; i < bigForum.length; i++) {
                        String key = bigForum[i];
                        LinkedHashMap<String, String> littleF = littlePostsMap.get(key);
                        if (littleF != null) {
                            Set<String> littleFSet = littleF.keySet();
                            String[] littleFStr = littleFSet.toArray(new String[littleFSet.size()]);
                            listForumArr.add(littleFStr);
                        } else {
                            String[] littleFStr = {};
                            listForumArr.add(littleFStr);
                        }
                    }

                    // Both dimensions passed here equal the number of top-level entries, so the
                    // list fills the new array directly.
                    littleForums = listForumArr.toArray(new String[keys.size()][listForumArr.size()]);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(Context context) {
                super.onApiFailure(context);
                forumBusiness.dismissLoadingProgress();
            }
        });
    }

    /**
     * Shows a two-column forum picker in the spinner button: the left list holds bigForum, the
     * right list holds the matching row of littleForums, and picking a sub-forum sets fid and the
     * button label. It relies on littlePostsMap, which only selectForumListData fills.
     */
    private void initSelectList() {
        mSpinnerButton = (SpinnerButton) findViewById(R.id.spinner_btn);
        mSpinnerButton.setResIdAndViewCreatedListener(R.layout.activity_multi_main, new SpinnerButton.ViewCreatedListener() {
            @Override
            public void onViewCreated(View v) {
                init(v);
                // The left list's adapter is built from bigForum and images as they are when the
                // spinner view is created.
                myAdapter = new MultiMyAdapter(v.getContext(), bigForum, images);

                listView.setAdapter(myAdapter);
                // Default select
                selectDefult();
                // Listen listView select
                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position,
                                            long id) {
                        final int location = position;
                        // Selecting a top-level row rebuilds the right-hand adapter for that row
                        // index; location keeps the index for the inner listener.
                        myAdapter.setSelectedPosition(position);
                        myAdapter.notifyDataSetInvalidated();
                        // 二级论坛数据与适配器绑定
                        subAdapter = new MultiSubAdapter(getApplicationContext(), littleForums, position);
                        subListView.setAdapter(subAdapter);
                        // 二级数据添加监听
                        subListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                                                    long id) {

                                // The chosen sub-forum's fid is found by its name: first the group
                                // map by top-level name, then the fid by sub-forum name.
                                String bigStr = bigForum[location];
                                LinkedHashMap<String, String> littleMap = littlePostsMap.get(bigStr);
                                String selectResult = littleMap.get(littleForums[location][position]);
                                fid = selectResult;
                                mSpinnerButton.setText("发表到" + littleForums[location][position]);

                                Toast.makeText(getApplicationContext(), littleForums[location][position],
                                        Toast.LENGTH_SHORT).show();
                                mSpinnerButton.dismiss();
                            }
                        }); //Listen subList
                    }
                });//Listen listView

            }

            private void init(View v) {
                listView = (MultiMyListView) v.findViewById(R.id.listView);
                subListView = (MultiMyListView) v.findViewById(R.id.subListView);
                listView.setCacheColorHint(0);
                subListView.setCacheColorHint(0);
            }

            // Opens the picker with row 0, the all-forums group, already selected and its
            // sub-forums listed.
            private void selectDefult() {
                myAdapter.setSelectedPosition(0);
                myAdapter.notifyDataSetInvalidated();
                // 二级论坛数据与适配器绑定
                subAdapter = new MultiSubAdapter(getApplicationContext(), littleForums, 0);
                subListView.setAdapter(subAdapter);
                // 二级数据添加监听
                subListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                                            long id) {

                        // Same lookup as for a user selection, fixed to group 0.
                        String bigStr = bigForum[0];
                        LinkedHashMap<String, String> littleMap = littlePostsMap.get(bigStr);
                        String selectResult = littleMap.get(littleForums[0][position]);
                        fid = selectResult;
                        mSpinnerButton.setText("发表到" + littleForums[0][position]);
                        Toast.makeText(getApplicationContext(), littleForums[0][position], Toast.LENGTH_SHORT).show();
                        mSpinnerButton.dismiss();

                    }
                });

            }
        });
        mSpinnerButton.showSpinner();

    }

    /**
     * Returns a new array that starts with an entry {fid 0, name from index_forum_top_btn}
     * followed by every object in guide, in order. If a JSONException occurs, the entries copied
     * so far are returned.
     */
    private JSONArray additionJson(JSONArray guide) {
        //重新组装论坛信息
        Log.e(TAG, "发帖界面组装论坛信息：" + guide);
        JSONObject json = new JSONObject();
        JSONArray newJsonArray = new JSONArray();
        try {
            json.put("fid", 0);
            json.put("name", getString(R.string.index_forum_top_btn));
            newJsonArray.put(json);
            int length = guide.length();
            for (int i = 0; i < length; i++) {
                newJsonArray.put(guide.getJSONObject(i));
            }

            return newJsonArray;

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return newJsonArray;
    }

    /**
     * Runs the chosen shares one at a time, recursing from each share's completion callback, and
     * then opens the new thread. Each share is dispatched by the lowest remaining bit: Sina (1),
     * then Tencent weibo (2), then Qzone (4).
     */
    @SuppressWarnings("incomplete-switch")
    private void PostFinishShare(final String ShareTitle, final String ShareContent, final JSONObject json) {

        // Example: ShareSign 7 shares to Sina and becomes 6, then Tencent and becomes 4, then
        // Qzone and becomes 0, which opens the thread. Sums from 0 to 7 are the only values the
        // flags can produce, and all of them are handled.
        switch (ShareSign) {
            case 0:
                // 没有选择任何分享。跳转到相关内页
                PostFinishIntent(json);
                break;
            case 1:
            case 3:
            case 5:
            case 7:
                // Share Sina
                thirdpartyShare.SinaContentShare(ShareTitle, ShareContent, new UmThirdPartyCallback() {

                    public void onComplete() {
                        // Clearing this share's bit before recursing moves the chain on to the
                        // next share, or to the thread when none are left.
                        ShareSign -= 1;
                        PostFinishShare(ShareTitle, ShareContent, json);

                    }

                });
                break;
            case 2:
            case 6:
                // Share Tencent
                thirdpartyShare.TencentContentShare(ShareTitle, ShareContent, new UmThirdPartyCallback() {

                    public void onComplete() {

                        ShareSign -= 2;
                        PostFinishShare(ShareTitle, ShareContent, json);
                    }

                });
                break;
            case 4:


                // Share Qzone
                thirdpartyShare.QzoneContentShare(ShareTitle, ShareContent, new UmThirdPartyCallback() {

                    public void onComplete() {

                        ShareSign -= 4;
                        PostFinishShare(ShareTitle, ShareContent, json);
                    }

                });
                break;
        }
    }

    /**
     * Opens the detail view for the new thread using fid and the tid returned in inf, then closes
     * this screen. If tid is missing, the exception is printed and the user stays on this screen.
     */
    private void PostFinishIntent(JSONObject json) {

        Intent i = new Intent(this, ForumDetailActivity.class);

        JSONObject inf;
        String tid;
        try {
            inf = json.getJSONObject("inf");
            tid = inf.getString("tid");
            i.putExtra("fid", fid);
            i.putExtra("tid", tid);
            startActivity(i);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


    /**
     * Toggles the Sina share. Turning it on first requests authorization, and the flag and the
     * highlighted icon change only when the authorization check calls back with success. Turning
     * it off is immediate.
     */
    public void doSinaShare(View view) {

        if (SinaShareSign == 0) {
            // 进行第三方授权
            thirdpartyShare.SinaSet();
            // 判断是否授权
            thirdpartyShare.JudgeAuthor(thirdpartyShare.sina, new UmThirdPartyCallback() {
                @Override
                public void onSuccess() {
                    // Bit value 1 in the share sum.
                    SinaShareSign = 1; // 根据Sina是否授权来判断
                    imgSina.setImageResource(R.drawable.ic_post_share_weibo2);
                }

            });

        } else {
            SinaShareSign = 0; // 根据Sina是否授权来判断
            imgSina.setImageResource(R.drawable.ic_post_share_weibo);
        }

    }

    /**
     * Toggles the Tencent weibo share, using the same authorization flow as Sina; bit value 2.
     */
    public void doQweiboShare(View view) {
        if (QweiboShareSign == 0) {
            // 进行第三方授权
            thirdpartyShare.TencentSet();
            // 判断是否授权
            thirdpartyShare.JudgeAuthor(thirdpartyShare.tencent, new UmThirdPartyCallback() {
                @Override
                public void onSuccess() {
                    QweiboShareSign = 2; // 根据Tencent是否授权来判断
                    imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo2);
                }

            });
        } else {
            QweiboShareSign = 0; // 根据Tencent是否授权来判断
            imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo);
        }

    }

    /**
     * Toggles the Qzone share; bit value 4. Turning it on requires the QQ app package to be
     * installed, otherwise a toast is shown and the flag stays 0.
     */
    public void doQzoneShare(View view) {

        // 检查是否安装了QQ
        if (QzoneShareSign == 0) {
            if (thirdpartyShare.CheckPackage("com.tencent.mobileqq")) {
                // 进行第三方授权
                thirdpartyShare.QzoneSet();
                // 判断是否授权
                thirdpartyShare.JudgeAuthor(thirdpartyShare.qzone, new UmThirdPartyCallback() {
                    @Override
                    public void onSuccess() {
                        QzoneShareSign = 4; // 根据Qzone是否授权来判断
                        imgQzone.setImageResource(R.drawable.ic_post_share_qzone2);
                    }

                });
            } else {
                Utilities.showLongToast(ForumNewPostActivity_bak.this, getString(R.string.thirdparty_check_qq));
            }
        } else {
            QzoneShareSign = 0;
            imgQzone.setImageResource(R.drawable.ic_post_share_qzone);
        }

    }

    /**
     * Closes the emoji panel if it is open, then shows the picture strip when at least one picture
     * is uploaded (size above the single placeholder), or opens the picker when none are.
     */
    public void showPic(View view) {
        if (isVisbilityFace) {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
            if (arrayBitmap.size()>1) {
                mHorizontalScrollView.setVisibility(View.VISIBLE);
            }else {
                gotoPic();
           }
        }else {

            if (arrayBitmap.size()>1) {
                mHorizontalScrollView.setVisibility(View.VISIBLE);
            }else {
                gotoPic();
            }
        }

    }

    /**
     * Opens the camera/gallery chooser; the chosen image comes back to onActivityResult under
     * request code 3.
     */
    private void gotoPic() {
        Intent i = new Intent(this, AlertButtonActivity.class);
        i.putExtra("module_code", 3);
        ForumNewPostActivity_bak.this.startActivityForResult(i, 3);
    }

    /**
     * Toggles the emoji panel and always hides the picture strip. The face helper is created on
     * first use, and the soft keyboard is hidden whenever the panel is shown.
     */
    public void showPhiz(View view) {
        mHorizontalScrollView.setVisibility(View.GONE);
        if (mFaceHelper == null) {
            mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
            mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
        }
        if (isVisbilityFace) {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
        } else {

            isVisbilityFace = true;
            addFaceToolView.setVisibility(View.VISIBLE);
            hideInputManager(this);// 隐藏软键盘

        }

    }

    /**
     * Inserts the selected emoji at the cursor, and deletes the emoji or character before the
     * cursor when the panel's delete key is pressed.
     */
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (spanEmojiStr != null) {

                // The span is inserted at the start of the selection, so any selected text is kept
                // and the emoji goes in front of it.
                int index = textMessage.getSelectionStart();
                Editable editable = textMessage.getText();
                editable.insert(index, spanEmojiStr);
            }
        }

        public void onFaceDeleted() {
            int selection = textMessage.getSelectionStart();
            String text = textMessage.getText().toString();
            if (selection > 0) {
                // 光标前的一个字符
                String text2 = text.substring(selection - 1, selection);
                // An emoji is written as "{...}". If the cursor follows "}", the whole token back
                // to the previous "{" is removed in one delete; with no "{" before it, only the "}"
                // is. At position 0, or with no cursor (-1), nothing is deleted.
                if ("}".equals(text2) && text.lastIndexOf("{", selection - 1) >= 0) {
                    int start = text.lastIndexOf("{", selection - 1);
                    int end = selection;
                    textMessage.getText().delete(start, end);
                    return;
                }
                textMessage.getText().delete(selection - 1, selection);
            }
        }
    };

    /**
     * Handles results from the picture picker (3), the topic list (12) and the emoji picker (25).
     * Every request other than 12 is also handed to the share helper first, so its single sign-on
     * results arrive. The switch runs only when the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, requestCode + "," + resultCode + "," + data);
        // 设置直接在第三方分享的返回
        if (requestCode != 12) {
            thirdpartyShare.SsoActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The picker reports the source in the "avatar" extra (4 for camera, 5 for
                // gallery). Both sources supply the file path in "img_path"; any other mode leaves
                // picPath null.
                case 3: {
                    getContentResolver();
                    Uri originalUri = data.getData(); // 获得图片的uri
                    Log.e(TAG, "________照片的原始资源地址:" + originalUri);

                    int mode = data.getIntExtra("avatar", 0);

                    String picPath = null;
                    // Every picture is scaled into this one cache file before upload, so each
                    // upload overwrites the previous one.
                    final String outputPicPath = getExternalCacheDir() + "/upload_pic.jpg";

                    // --------------------有针对性的转换
                    if (mode == 4) {// 拍照

                        picPath = data.getExtras().getString("img_path");
                        Log.e("log", "mode == CAMERA，picPath：" + picPath);

                    } else if (mode == 5) {// 从相册
                        Log.e("log", "mode == GALLERY");

                        picPath = data.getExtras().getString("img_path");
                        Log.e("log", "mode == CAMERA，picPath：" + picPath);
                    }

                    // The picture is resized to fit 500 by 500 and written to outputPicPath. Only
                    // a non-null result is uploaded, so a failed conversion makes no request.
                    Bitmap bitmap = Utilities.createBitmapFile(picPath, outputPicPath, 500, 500);
                    if (bitmap != null) {
                        if (forumBusiness == null) {
                            forumBusiness = new ForumBusiness(ForumNewPostActivity_bak.this);
                        }
                        forumBusiness.uploadGalleryFile(outputPicPath, new DataResponseCallBack() {

                            @Override
                            public void onSuccess(JSONObject json) {
                                try {
                                    ForumNewPostActivity_bak.this.dismissLoadingProgress();
                                    JSONObject inf = json.getJSONObject("inf");
                                    if (inf.has("aid")) {
                                        String aid = inf.getString("aid");
                                        Utilities.showShortToast(ForumNewPostActivity_bak.this,getString(R.string.pic_upload_succeed));

                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // The thumbnail is decoded from the scaled file at half
                                        // width and half height.
                                        options.inSampleSize = 2;
                                        Bitmap bm = BitmapFactory.decodeFile(outputPicPath, options);
                                        if(bm!= null && bm.getRowBytes()!=0){
                                            HashMap<String, Object> bmMap = new HashMap<String, Object>();
                                            bmMap.put("aid",aid);
                                            bmMap.put("image",bm);
                                            // Inserting at size-1 keeps the placeholder last.
                                            // Example: [placeholder] becomes [pic, placeholder].
                                            arrayBitmap.add((arrayBitmap.size()-1),bmMap);
                                            mHorizontalScrollView.notifyDataSetChanged();
                                            uploadImageCode = "";
                                            // The markup is rebuilt from the whole strip, skipping
                                            // the placeholder's aid "0". With aids "11" and "12"
                                            // the loop gives
                                            // "\n\n[attach]11[/attach]\n\n[attach]12[/attach]",
                                            // and the line after it adds a leading "\n".
                                            for (int i=0; i<arrayBitmap.size(); i++){
                                                String imgaid = (String) arrayBitmap.get(i).get("aid");
                                                if (!imgaid.equals("0")) {
                                                    uploadImageCode += "\n\n" + "[attach]" + imgaid + "[/attach]";
                                                }
                                            }
                                            uploadImageCode="\n"+uploadImageCode;
                                            // 显示 图片区域
                                            isVisbilityPic = true;
                                            mHorizontalScrollView.setVisibility(View.VISIBLE);//展开显示图片区

                                            addFaceToolView.setVisibility(View.GONE);
                                            isVisbilityFace = false;
                                            isHavaPic = true;
                                        }else {
                                            Utilities.showShortToast(ForumNewPostActivity_bak.this, "上传图片失败，请稍后再试！");
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onNetworkError(Context context) {
                                Utilities.showShortToast(context, context.getString(R.string.error_network));
                                Log.e("DataResponseCallBack", context.getString(R.string.error_network));
                            }

                        });
                    }
                    break;
                }

                // A topic picked from the list is put in front of the existing message and the
                // cursor moves to the end. fromNewHuati and isFromHuati let doPost skip the server
                // check for this topic.
                case 12: {

                    Log.e(TAG, "话题是：" + data);
                    Intent intent = data;
                    String subject = intent.getStringExtra("subject");
                    if (subject != null) {
                        isFromHuati = 1;
                        textMessage.setText(subject + textMessage.getText());
                        textMessage.setSelection(textMessage.getText().length());
                        fromNewHuati = subject;
                    }

                    break;
                }
                case 25: {

                    String phiz = data.getStringExtra("phiz");
                    // Only emoji codes matching f000 to f099 or f100 to f107 are turned into
                    // images, and the result is appended at the end of the message.
                    SpannableString spannableString = ExpressionUtil.getExpressionString(ForumNewPostActivity_bak.this,phiz, "f0[0-9]{2}|f10[0-7]");
                    textMessage.append(spannableString);
                    break;
                }
                // Any other successful request clears the picture flag.
                default:
                    isHavaPic = false;
            }
        }
    }

    /**
     * Cancels every pending HTTP request tied to the application context before running the base
     * cancellation.
     */
    @Override
    public void cancelRequests() {
        Log.e(TAG, "中断访问网络数据");
        AsyncHttpClientUsage.cancelRequests(getApplicationContext(), true);
        super.cancelRequests();
    }

    /**
     * The dialog can be dismissed by a touch outside it, and dismissing it cancels all pending
     * requests through cancelRequests.
     */
    @Override
    public void showCancelableLoadingProgress() {
        Log.e(TAG, "创建可取消的加载状态栏");
        loadingProgress =
                ProgressDialog
                        .show(ForumNewPostActivity_bak.this, null, getApplicationContext().getString(R.string.loading));
        loadingProgress.setCanceledOnTouchOutside(true);
        loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequests();
            }
        });
        super.showCancelableLoadingProgress();
    }

    /**
     * This dialog has no cancel listener, so nothing is aborted while it is showing.
     */
    @Override
    public void showLoadingProgress() {
        Log.e(TAG, "创建不可取消的加载状态栏");
        loadingProgress =
                ProgressDialog
                        .show(ForumNewPostActivity_bak.this, null, getApplicationContext().getString(R.string.loading));
        super.showLoadingProgress();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls do no harm.
     */
    @Override
    public void dismissLoadingProgress() {
        if (loadingProgress != null && loadingProgress.isShowing()) {
            loadingProgress.dismiss();
        }
        super.dismissLoadingProgress();
    }

    /**
     * Hides the soft keyboard for the focused view. Any exception, such as the one raised when no
     * view has focus, is logged and ignored.
     */
    public void hideInputManager(Context context) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(((Activity) context)
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e(TAG, "hideInputManager Catch error,skip it!", e);
        }
    }

    /**
     * These lifecycle overrides only log and then call the base class.
     */
    @Override
    protected void onStart() {
        Log.e("log", "forumpost onStart");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.e("log", "forumpost onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e("log", "forumpost onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.e("log", "forumpost onDestroy");
        super.onDestroy();

    }

    /**
     * Moves focus to the message box when the content area is tapped.
     */
    public void editContent(View v) {
        textMessage.requestFocus();
    }

    @Override
    public void goBack(View view) {
        safeBack();

    }

    @Override
    public void onBackPressed() {
        safeBack();
    }

    /**
     * With a non-empty message, the user must confirm before the screen closes; "否" dismisses the
     * dialog and keeps the draft. Only the message is checked, so a screen with just a subject or
     * pictures closes at once.
     */
    private void safeBack() {

        if (!textMessage.getText().toString().equals("")) {
            // 恢复初始状态弹出提示
            new AlertDialog.Builder(this).setTitle("确认").setMessage("是否取消发送？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("否",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
        } else {
            finish();

        }

    }

    /**
     * Creates an empty, timestamp-named file in the external cache, keeps its path in imgPath
     * (which onCreate can restore from the "camera" key) and returns its file Uri.
     */
    public Uri setImageUri() {
        imgPath = getExternalCacheDir() + "/image" + new Date().getTime() + ".jpg";
        // 创建该文件的引用
        File file = new File(imgPath.trim());
        // 在文件不存在的情况创建该文件
        while (!file.exists()) {
            try {
                Log.e("ForumNewPostActivity", "创建文件：" + imgPath);
                // 创建该文件
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (file.exists()) {
            Log.e("ForumNewPostActivity", "创建文件成功：" + imgPath);
        }

        // 获取文件的Uri
        Uri imgUri = Uri.fromFile(file);
        Log.e("log", "path:" + imgPath);
        return imgUri;
    }

    /**
     * Opens the topic list; the chosen topic comes back under request code 12 and is put in front
     * of the message.
     */
    public void showHuati(View v) {
        Intent intent = new Intent(ForumNewPostActivity_bak.this, HuatiListActivity.class);
        startActivityForResult(intent, 12);
    }
}
