/*
 * Lets the user pick a target forum for a post whose subject and message arrive in the intent,
 * submits it, then may share it before opening the new thread. onCreate reads the intent and calls
 * initSelectForumData, which fetches the forum tree, labels one header per entry of forum_data and
 * fills one grid per row of the forum_little_num TwoBean. Tapping a grid item highlights it and
 * sets fid from ForumMap. doPost needs that fid, sends the post and hands the response to
 * PostFinishShare, which works through the ShareSign bits one platform at a time and ends in
 * PostFinishIntent.
 */
package com.brilemex.child.activity.forum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.adapter.SelectForumGridAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.TwoBean;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.model.MoreForum;
import com.brilemex.child.model.MoreForumChild;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.model.UmThirdPartyCallback;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择论坛
 *
 */
public class ForumListActivity extends BaseActivity {
    private static final String TAG = "childedu.ForumListActivity";

    @Override
    public void goBack(View view) {
        finish();
    }

    /**
     * Parallel to grid_Array: index i gives the header text view for group i. With eight entries
     * here, bigForum must have at most eight names or the header loop runs past this array.
     */
    private int[] tv_id = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
            R.id.tv_5, R.id.tv_5, R.id.tv_5, R.id.tv_5};

    /**
     * Index i gives the grid for group i, so littleForums must have at most eight rows.
     */
    private int[] grid_Array = {R.id.GridView1, R.id.GridView2, R.id.GridView3,
            R.id.GridView4, R.id.GridView5, R.id.GridView5, R.id.GridView5,
            R.id.GridView5};

    private ForumBusiness forumBusiness;
    private MoreForum moreForum;
    private String subject;
    private String message;
    private String[] bigForum;
    private String[][] littleForums;
    private LinearLayout layoutLoading;

    /**
     * The last highlighted item's text and background. They are shared by all grids, so only one
     * item is highlighted across every grid, and it is reset to the plain look before a new one is
     * marked.
     */
    private View oldView = null;
    private LinearLayout oldline = null;

    private int oldViewPosition = 0;
    private SimpleAdapter oldSimpleAdapter = null;
    private ViewGroup oldViewGroup = null;

    private boolean flag = false;
    /**
     * Bit mask of share targets: 1 and 2 pick the two shareInPlatform media, 4 picks the QZone
     * share, and 0 means no sharing.
     */
    private int ShareSign;
    /**
     * Maps a displayed forum name to its fid. It is filled only from the server groups, never from
     * the first grid's names.
     */
    private HashMap<String, String> ForumMap;
    /**
     * Stays null until a mapped item is tapped, and doPost refuses to send while it is null.
     */
    private String fid;
    private ThirdPartyShare thirdpartyShare;

    private ThirdPartyService mThirdPartyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_select_list);

        thirdpartyShare = new ThirdPartyShare(this);
        mThirdPartyService = new ThirdPartyService(this);
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading_progress_bar);
        layoutLoading.setVisibility(View.VISIBLE);
        Intent itent = getIntent();
        subject = itent.getStringExtra("forum_post_subject");
        message = itent.getStringExtra("forum_post_message");
        bigForum = itent.getStringArrayExtra("forum_data");
        // A missing extra gives 0, so the post goes straight to the thread screen with no sharing.
        ShareSign = itent.getIntExtra("forum_post_SHARE", 0);

        initSelectForumData();
    }

    public void doPost(View view) {
        // Subject and message must be non-empty and a forum must be chosen; otherwise only the
        // pick-a-forum toast is shown.
        if (subject.length() == 0 || message.length() == 0 || fid == null) {
            Log.e(TAG, "subject:" + subject + ",message:" + message + ",fid:" + fid);
            Toast.makeText(this, "请选择论坛", Toast.LENGTH_SHORT).show();
        } else {
            ForumPost post = new ForumPost();
            post.subject = subject;
            post.message = message;
            post.fid = fid;
            Log.e("log", "sub:" + post.subject + ",msg:" + post.message);
            forumBusiness = new ForumBusiness(this);
            forumBusiness.doPost(post, new DataResponseCallBack() {
                @Override
                public void onSuccess(JSONObject dataObject) {
                    // The result is set before any sharing starts, so the caller receives
                    // RESULT_OK with data_return true whenever this activity finishes, even after
                    // the share callbacks.
                    flag = true;
                    Intent intent = new Intent();
                    intent.putExtra("data_return", flag);
                    setResult(RESULT_OK, intent);
                    Utilities.showShortToast(ForumListActivity.this,
                            "你的帖子可能帮助许多家长\n奖励五个积分哦~");
                    PostFinishShare(subject, message, dataObject);
                }
            });
        }
    }

    private void initSelectForumData() {
        if (forumBusiness == null) {
            forumBusiness = new ForumBusiness(this);
        }
        forumBusiness.getMoreForumData(new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject dataObject) {
                // The loading bar is hidden on every outcome: here on success, and in the two
                // error overrides below.
                layoutLoading.setVisibility(View.GONE);
                try {
                    // A parse error is logged and the lists are left unfilled. Later groups read
                    // moreForum.child, so they depend on this succeeding.
                    moreForum = formatData(dataObject.getJSONArray("inf"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // One header per bigForum entry; headers beyond bigForum's length keep their
                // layout text.
                for (int i = 0; i < bigForum.length; i++) {
                    TextView tv = (TextView) findViewById(tv_id[i]);
                    tv.setText(bigForum[i]);
                }

                // get Intent for index of arrays
                TwoBean my_return = (TwoBean) getIntent().getExtras().get("forum_little_num");
                littleForums = my_return.doubleArray;

                ForumMap = new HashMap<String, String>();

                for (int i = 0; i < littleForums.length; i++) {
                    GridView gridview = (GridView) findViewById(grid_Array[i]);

                    ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
                    // The first grid shows the names passed in the intent, and they are not added
                    // to ForumMap.
                    if (i == 0) {
                        String[] littleForum = littleForums[i];

                        for (int n = 0; n < littleForum.length; n++) {
                            HashMap<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("text", littleForum[n]);
                            imagelist.add(map1);
                        }
                    } else {
                        // Grid i shows server group i - 1; for example the third grid (i = 2)
                        // shows moreForum.child.get(1). littleForums may have at most one row more
                        // than the server has groups, or get throws.
                        ArrayList<MoreForumChild> moreForumChildArr = moreForum.child
                                .get(i - 1);
                        if (moreForumChildArr != null) {
                            for (int n = 0; n < moreForumChildArr.size(); n++) {
                                HashMap<String, Object> map1 = new HashMap<String, Object>();
                                MoreForumChild moreForumChild = moreForumChildArr
                                        .get(n);
                                map1.put("text", moreForumChild.childName);
                                imagelist.add(map1);

                                // If two groups hold the same name, the later put wins and that
                                // name maps to the last fid seen.
                                ForumMap.put(moreForumChild.childName,moreForumChild.childId);
                            }
                        }
                    }

                    SimpleAdapter gridAdapter = new SimpleAdapter(
                            getApplicationContext(), imagelist,
                            R.layout.btn_grid_post_item,
                            new String[] { "text" },
                            new int[] { R.id.btn_forum });

                    SelectForumGridAdapter selectForumGridAdapter = new SelectForumGridAdapter(
                            getApplicationContext(), imagelist);

                    gridview.setAdapter(selectForumGridAdapter);

                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        @SuppressLint("ResourceAsColor")
                        public void onItemClick(AdapterView<?> parent, View v,
                                                int position, long id) {

                            TextView tv = (TextView) v
                                    .findViewById(R.id.btn_forum);
                            LinearLayout linearLayout = (LinearLayout) v
                                    .findViewById(R.id.gv_line_btn_forum_item);

                            // Clears the look of the previous pick, wherever its grid, before
                            // marking the new one.
                            if (oldView != null) {
                                ((TextView) oldView).setTextColor(getResources().getColor(
                                        R.color.black_gray));
                                oldline.setBackgroundResource(R.drawable.btn_select_forum_title);
                                oldView = null;
                            }
                            oldView = tv;
                            oldline = linearLayout;
                            tv.setTextColor(getResources().getColor(
                                    R.color.white));
                            linearLayout.setBackgroundResource(R.drawable.btn_select_forum_title_higtlight);

                            // The fid is found by the displayed text. A name with no entry in
                            // ForumMap yields null, which makes doPost show the toast again.
                            fid = ForumMap.get(tv.getText());
                            Utilities.showShortToast(ForumListActivity.this,
                                    (String) tv.getText());
                        }
                    });
                }

            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                layoutLoading.setVisibility(View.GONE);
            }

            @Override
            public void onServerError(Context context, JSONObject errObj) {
                super.onServerError(context, errObj);
                layoutLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps group names and child lists in parallel, so index k in group matches index k in child.
     * A group with no forums key gets an empty list so the indexes stay aligned.
     */
    private MoreForum formatData(JSONArray jArray) throws JSONException {
        MoreForum moreForum = new MoreForum();

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.getJSONObject(i);
            moreForum.group.add(jObj.getString("name"));
            if (jObj.has("forums")) {
                moreForum.child.add(getChild(jObj.getJSONArray("forums")));
            } else {
                moreForum.child.add(new ArrayList<MoreForumChild>());
            }
        }

        return moreForum;
    }

    /**
     * Each entry must carry name, fid, icon and hasjoin; a missing key throws, and the whole parse
     * in formatData fails with it.
     */
    private ArrayList<MoreForumChild> getChild(JSONArray jArray)
            throws JSONException {
        ArrayList<MoreForumChild> list = new ArrayList<MoreForumChild>();

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject json = jArray.getJSONObject(i);
            MoreForumChild moreForumChild = new MoreForumChild();
            moreForumChild.childName = json.getString("name");
            moreForumChild.childId = json.getString("fid");
            moreForumChild.avatarUrl = json.getString("icon");
            moreForumChild.hasJoin = json.getString("hasjoin");
            list.add(moreForumChild);
        }
        for (MoreForumChild item : list) Log.e("log", "list:" + item.childName);
        return list;
    }

    private void PostFinishShare(final String ShareTitle,
                                 final String ShareContent, final JSONObject dataObject) {
        // Worked example for 7: the first platform is shared, its callback subtracts 1 to give 6;
        // case 6 shares the second platform and subtracts 2 to give 4; case 4 shares to QZone and
        // subtracts 4 to give 0, which opens the thread. Each step runs only from onComplete, so
        // the thread screen opens only after every chosen share has called back.
        switch (ShareSign) {
            case 0:
                PostFinishIntent(dataObject);
                break;

            case 1:
            case 3:
            case 5:
            case 7:
                mThirdPartyService.shareInPlatform(
                        SHARE_MEDIA.SINA,
                        ShareTitle,
                        ShareContent,
                        new UmThirdPartyCallback() {
                            @Override
                            public void onComplete() {
                                ShareSign = ShareSign - 1;
                                PostFinishShare(ShareTitle, ShareContent,
                                        dataObject);
                            }
                        });
                break;
            case 2:
            case 6:
                mThirdPartyService.shareInPlatform(
                        SHARE_MEDIA.TENCENT,
                        ShareTitle,
                        ShareContent,
                        new UmThirdPartyCallback() {
                            @Override
                            public void onComplete() {
                                ShareSign = ShareSign - 2;
                                PostFinishShare(ShareTitle, ShareContent,
                                        dataObject);
                            }
                        });
                break;

            case 4:
                mThirdPartyService.shareQZonePlatform(ShareTitle, ShareContent,
                        new UmThirdPartyCallback() {
                            @Override
                            public void onComplete() {
                                ShareSign = ShareSign - 4;
                                PostFinishShare(ShareTitle, ShareContent,
                                        dataObject);
                            }
                        });
                break;
        }
    }

    /**
     * The thread id is read from the inf object first, and from a top-level tid if that fails. If
     * both fail, the tid extra is null, but the thread screen is still started with fid and this
     * activity finishes either way.
     */
    private void PostFinishIntent(JSONObject dataObject) {
        Intent i = new Intent(ForumListActivity.this, ForumDetailActivity.class);
        try {
            JSONObject infObject = dataObject.getJSONObject("inf");
            String tid = infObject.getString("tid");
            i.putExtra("fid", fid);
            i.putExtra("tid", tid);
            i.putExtra("baidupush",true);
            startActivity(i);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            String tid = null;
            try {
                tid = dataObject.getString("tid");
            } catch (JSONException er) {
                er.printStackTrace();
            }
            i.putExtra("fid", fid);
            i.putExtra("tid", tid);
            i.putExtra("baidupush",true);
            startActivity(i);
            finish();
        }
    }
}
