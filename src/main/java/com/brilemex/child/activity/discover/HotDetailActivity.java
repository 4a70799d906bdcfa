/*
 * Shows one recommended article: onCreate reads the article id from the launching intent, builds a
 * header view and attaches it to the reply list, then initContent fetches the detail. On success,
 * the detail fills the header, renders the HTML body in a WebView after prefixing image sources
 * that are not absolute URLs, and adds related-article rows that open another instance of this
 * activity. Only after all of that does initReplyData fetch and show the replies. The action
 * buttons use the same tid, and returning OK from the reply screen reloads the replies.
 */
package com.brilemex.child.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.activity.forum.ForumReplyActivity;
import com.brilemex.child.activity.forum.SubForumPopActivity;
import com.brilemex.child.adapter.DisHotReplyListAdapter;
import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门推荐详情Activity
 */
public class HotDetailActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String TAG = "childedu.HotDetailActivity";
    
    /**
     * tid comes from the intent and keys every request here; title stays null until the detail
     * response arrives, so anything reading it earlier gets null.
     */
    private String tid, fid, title, authorId;

    /**
     * Both share fields are set only by a successful detail response and are null before it.
     */
    private String shareUrl;
    private String shareSummary;
    private LinearLayout layoutLoading;
    private LinearLayout layoutBtnGroup;
    private LinearLayout layoutHeadView;
    private LinearLayout layoutRelatedGroup;
    private TextView tvHeadTitle;
    private TextView tvHeadReadNum;
    private TextView tvHeadFavNum;
    private TextView tvHeadSource;
    private TextView tvHeadReplyNum;
    private TextView tvHeadView;
    private WebView wvContent;
    private ImageView btnBottomOption;
    private ListView listReply;
    private DiscoverBusiness discoverBusiness;
    private ForumBusiness forumBusiness;
    /**
     * True while the bottom action group is visible; showBottomOption flips it after each handled
     * tap.
     */
    private boolean isBtnPressed = false;
    private int headFavNum;
    private Button btn_post_share;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_hot_detail);

        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        fid = intent.getStringExtra("fid");

        layoutLoading = (LinearLayout) findViewById(R.id.layout_hot_detail_loading);

        listReply = (ListView) findViewById(R.id.list_hot_detail);
        layoutBtnGroup = (LinearLayout) findViewById(R.id.layout_hot_detail_btn_group);
        btnBottomOption = (ImageView) findViewById(R.id.img_hot_detail_btn_main);

        layoutHeadView = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.item_list_dis_hot_detail_head_webview, null);

        tvHeadTitle = (TextView) layoutHeadView.findViewById(R.id.tv_hot_detail_subject);
        wvContent = (WebView) layoutHeadView.findViewById(R.id.wv_forum_detail_head_content);
        tvHeadReadNum = (TextView) layoutHeadView.findViewById(R.id.tv_hot_detail_read_num);
        tvHeadFavNum = (TextView) layoutHeadView.findViewById(R.id.tv_hot_detail_fav_num);
        tvHeadSource = (TextView) layoutHeadView.findViewById(R.id.tv_hot_detail_source);
        tvHeadReplyNum = (TextView) layoutHeadView.findViewById(R.id.tv_hot_detail_reply_num);
        layoutRelatedGroup = (LinearLayout) layoutHeadView
                .findViewById(R.id.layout_hot_detail_related_group);

        // The header is added before any adapter exists, which older platform versions require;
        // the adapter is only set later in initReplyData.
        listReply.addHeaderView(layoutHeadView);

        discoverBusiness = new DiscoverBusiness(this);
        forumBusiness = new ForumBusiness(this);

        // The loading view stays visible until one of the detail callbacks hides it, whether the
        // request succeeds or fails.
        layoutLoading.setVisibility(View.VISIBLE);
        listReply.setItemsCanFocus(false);

        btn_post_share = (Button) findViewById(R.id.btn_post_share);
        btn_post_share.setOnClickListener(this);

        initContent();
    }


    /**
     * Requests the article detail and fills the header from its "inf" object; the reply list is
     * requested only from inside the success path.
     */
    private void initContent() {
        discoverBusiness.getHotDetail(tid, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                layoutLoading.setVisibility(View.GONE);
                // Each getString and getInt throws if its key is missing, so a missing field
                // aborts the rest of this block: later fields stay empty and replies are never
                // loaded.
                try {
                    JSONObject inf = json.getJSONObject("inf");
                    title = inf.getString("title");
                    
                    Log.e("childedu.DataResponseCallBack", "webview title:" + title);

                    // The option button appears only once the detail has loaded, so the action
                    // group cannot be opened earlier.
                    btnBottomOption.setVisibility(View.VISIBLE);
                    btnBottomOption.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            showBottomOption(v);
                        }
                    });

                    tvHeadTitle.setText(title);
                    
                    shareUrl = inf.getString("shareurl");
                    shareSummary = inf.getString("summary");

                    String html = inf.getString("contents");
                    // Group 1 captures the quoted src value. For example, <img src="a/b.png">
                    // gives group 1 "a/b.png", which is not a URL, so the tag is rebuilt as <img
                    // src=" + IMAGE_PREFIX + a/b.png">.
                    Pattern img_pat = Pattern
                            .compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
                    Matcher img_mat = img_pat.matcher(html);
                    StringBuffer img_buf = new StringBuffer();
                    while (img_mat.find()) {
                        String img_tag = img_mat.group(0);
                        // The rebuilt tag uses the match offsets to keep the original text around
                        // the src value, so other attributes and the quotes are preserved.
                        if (!isUrl(img_mat.group(1))) {
                            img_tag = html.substring(img_mat.start(0), img_mat.start(1))
                                    + ConstantCode.IMAGE_PREFIX + img_mat.group(1)
                                    + html.substring(img_mat.end(1), img_mat.end(0));
                        }
                        // quoteReplacement is needed because a "$" or "\" inside the tag would
                        // otherwise be read as a group reference or an escape.
                        img_mat.appendReplacement(img_buf, Matcher.quoteReplacement(img_tag));
                    }
                    // Without appendTail, the HTML after the last image tag would be dropped.
                    img_mat.appendTail(img_buf);
                    html = img_buf.toString();

                    final WebSettings settings = wvContent.getSettings();
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    
                    // When the page reports 100 percent progress, network image loading is turned
                    // on for the WebView.
                    wvContent.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            if (newProgress == 100) {
                                settings.setBlockNetworkImage(false);
                            }
                        }
                    });

                    // The asset base URL lets the relative js/... script paths resolve to files
                    // under assets/www, and the inline style is prepended ahead of the article
                    // body.
                    wvContent.loadDataWithBaseURL(
                            "file:///android_asset/www/",
                            "<script src='js/jquery.js'></script><script src='js/rangy-core.js'></script><script src='js/rangy-serializer.js'></script><script src='js/android.selection.js'></script><style>*{color:#666;font-size:16px;font-style:normal;}</style>"
                                    + html, "text/html", "utf-8",
                            null);
                    tvHeadReadNum.setText(inf.getString("viewnum"));
                    headFavNum = inf.getInt("praise");
                    tvHeadFavNum.setText(headFavNum + "");
                    String from = inf.getString("from");
                    String date = inf.getString("dateline");
                    tvHeadSource.setText(from + " " + date);

                    // Related rows are built before the replies are requested, so a malformed
                    // related array also stops the replies from loading.
                    initLayoutRelatedGroup(inf.getJSONArray("related"));

                    initReplyData(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                layoutLoading.setVisibility(View.GONE);
            }

            @Override
            public void onServerError(Context context, JSONObject result) {
                super.onServerError(context, result);
                layoutLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each entry's "aid" becomes the tid of a new HotDetailActivity. No fid is passed, so that
     * instance reads null for fid. An empty array adds no rows.
     */
    private void initLayoutRelatedGroup(JSONArray array) throws JSONException {
        int length = array.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                JSONObject json = array.getJSONObject(i);
                final String toTid = json.getString("aid");
                RelativeLayout layoutRelate = (RelativeLayout) LayoutInflater.from(this).inflate(
                        R.layout.item_dis_hot_related, null);

                TextView tvTitle = (TextView) layoutRelate
                        .findViewById(R.id.tv_hot_detail_related_title);
                tvTitle.setText(json.getString("title"));

                layoutRelatedGroup.addView(layoutRelate);

                layoutRelate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(HotDetailActivity.this, HotDetailActivity.class);
                        i.putExtra("tid", toTid);

                        startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Opens the sub-forum popup with request code 23, which onActivityResult ignores through its
     * default branch.
     */
    public void showTopOption(View view) {
        Intent intent = new Intent(this, SubForumPopActivity.class);
        intent.putExtra("module_code", 23);
        startActivityForResult(intent, 23);
    }
    
    /**
     * Toggles the bottom action group and swaps the button image between its pressed and normal
     * drawables.
     */
    public void showBottomOption(View view) {
        if (isBtnPressed) {
            ((ImageView)view).setImageResource(R.drawable.btn_forum_detail_n);
            layoutBtnGroup.setVisibility(View.INVISIBLE);
        } else {
            // When the user is not logged in, the method broadcasts and returns before the flag
            // flips, so the group stays hidden and the next tap checks the login again.
            if (!Utilities.getLoginStatus(this))
            {
                sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                return;
            }
            if (Utilities.getLoginStatus(this)) {
                ((ImageView)view).setImageResource(R.drawable.btn_forum_detail_p);
                layoutBtnGroup.setVisibility(View.VISIBLE);
            } else {
                Utilities.showShortToast(this, getString(R.string.need_login_first));
            }

        }

        // This is reached only when the group was actually shown or hidden.
        isBtnPressed = !isBtnPressed;
    }

    /**
     * Opens the reply editor for this article; request code 27 is the only one onActivityResult
     * handles.
     */
    public void onBtnReply(View view) {
        // 回复
        Intent i = new Intent(this, ForumReplyActivity.class);
        i.putExtra("tid", tid);
        i.putExtra("subject", title);

        i.putExtra("module_code", 49);

        startActivityForResult(i, 27);
    }

    /**
     * The title comes from the header text; the summary and URL are null if the detail never
     * loaded.
     */
    public void onBtnShare(View view) {
        Intent i = new Intent(this, AlertShareActivity.class);
        i.putExtra("ShareTitle", tvHeadTitle.getText().toString());
        i.putExtra("ShareContent", shareSummary);
        i.putExtra("ShareUrl", shareUrl);
        startActivity(i);
    }

    /**
     * Saves the article as a favorite of type "article" and toasts the API message whatever the
     * outcome.
     */
    public void onBtnFav(View view) {
        forumBusiness.saveFavoritePost(tid, "article", new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                Utilities.showShortToast(HotDetailActivity.this, Utilities.getApiMsg(json));
            }
        });
    }

    /**
     * Records a "click_like" event, then sends the like request. A "res.code" of "1" counts as
     * success; any other code shows the API message. The displayed praise count is not changed
     * either way.
     */
    public void onBtnUp(View view) {
        PluginUtil.mobclickAgentEvent(this, "click_like");
        discoverBusiness.doHotLikePost(tid, new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {

                try {
                    String code = json.getJSONObject("res").getString("code");
                    if ("1".equals(code)) {
                        Utilities.showShortToast(HotDetailActivity.this, HotDetailActivity.this.getString(R.string.operation_succeed));
                    } else {
                        Utilities.showShortToast(HotDetailActivity.this, Utilities.getApiMsg(json));
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Only an OK result from the reply screen (request 27) reloads the replies; the loading view
     * shown here is hidden again in initReplyData's success callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 27:
                layoutLoading.setVisibility(View.VISIBLE);
                initReplyData(true);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Fetches replies starting at 0 and replaces the whole adapter, so the reply count shown is
     * the length of this one response, not a server total.
     */
    private void initReplyData(final boolean isReplyResult) {
        discoverBusiness.getHotDetailReply(tid, 0, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    layoutLoading.setVisibility(View.GONE);

                    JSONArray inf = json.getJSONArray("inf");
                    tvHeadReplyNum.setText("" + inf.length());

                    listReply
                            .setAdapter(new DisHotReplyListAdapter(HotDetailActivity.this, inf));
                    if (isReplyResult) {
                        // Position 0 is the header view, so selecting 1 scrolls to the first reply
                        // after posting one.
                        listReply.setSelection(1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

	/**
	 * URL-encodes the text as UTF-8 and returns null if that encoding is unsupported.
	 */
	private String formatHtml(String text) {
		String html = null;
		try {
			html = URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return html;
	}

	private boolean isUrl(String urlString) {
		Pattern patt = Pattern
				.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
		Matcher matcher = patt.matcher(urlString);
		
		return matcher.matches();
	}

	@Override
	public void onClick(View v) {
		// Only the share button is routed through this listener.
		if (v.getId() == R.id.btn_post_share) {
			onBtnShare(v);
		}
	}
}
