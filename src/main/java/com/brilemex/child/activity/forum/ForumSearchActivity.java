/*
 * Lets the user choose one of four search targets, type a keyword (or tap a hot keyword fetched
 * from the server), and then opens the matching result screen. The tab listeners write the
 * searchType field and goSearch reads it, so that field is the only link between the tab row and
 * the header search button. The hot keywords are requested once in onCreate through ForumBusiness.
 * The loading bar stays visible until the success callback or one of the two error callbacks hides
 * it. An intent flag can lock the screen to media search before any tab is tapped.
 */
package com.brilemex.child.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.SearchGoodsActivity;
import com.brilemex.child.activity.SearchMediaActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumSearchActivity extends NewBaseActivity {
	private static final String TAG = "childedu.ForumSearchActivity";

	private EditText etInput;
	private GridView gvKeyWord;
	private ForumBusiness forumBusiness;
	private LinearLayout layoutLoading;
	private TextView mMediaTv ;
	private TextView mGoodsTv;
	private Context mContext;
	private TextView tvPost;
	private TextView tvMember;
	/**
	 * If no tab is tapped and the intent flag is absent, the value stays 0, so the search covers
	 * posts.
	 */
	private int searchType =0 ;//0 表示搜索帖子 1表示搜索用户 2表示搜索音视频 3表示搜索商品

	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_forum_search;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.search);

		setHeaderRightButton(R.string.search, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSearch(v);
			}
		});

		// Assigned before ForumBusiness is built, because the context is passed to its
		// constructor.
		mContext = this;

		forumBusiness = new ForumBusiness(mContext);
		mMediaTv = (TextView)findViewById(R.id.search_media_tv);
		mGoodsTv = (TextView)findViewById(R.id.search_goods_tv);
		tvPost = (TextView)findViewById(R.id.tv_search_post);
		tvMember= (TextView)findViewById(R.id.tv_search_member);
		etInput = (EditText) findViewById(R.id.et_search_input);
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading_progress_bar);
		gvKeyWord = (GridView) findViewById(R.id.gv_forum_search);
		//如果是搜索音视频，头部一进去就显示搜索音视频
		if (getIntent().getBooleanExtra("is_search_medaia", false)){
			searchType = 2;
			findViewById(R.id.forum_search_top_ll).setVisibility(View.GONE);
			findViewById(R.id.content).setVisibility(View.GONE);
			setHeaderTitle("搜索音视频");
		}
		// Each of the four tab listeners highlights its own tab with white text on black_gray,
		// resets the other three to black_gray on white, and then records its type code. A new tab
		// would need changes in all of these listeners.
		mMediaTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMediaTv.setTextColor(getResources().getColor(R.color.white));
				mMediaTv.setBackgroundColor(getResources().getColor(R.color.black_gray));
				mGoodsTv.setTextColor(getResources().getColor(R.color.black_gray));
				mGoodsTv.setBackgroundColor(getResources().getColor(R.color.white));
				tvPost.setTextColor(getResources().getColor(R.color.black_gray));
				tvPost.setBackgroundColor(getResources().getColor(R.color.white));
				tvMember.setTextColor(getResources().getColor(R.color.black_gray));
				tvMember.setBackgroundColor(getResources().getColor(R.color.white));
				searchType = 2;
			}
		});

		mGoodsTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mGoodsTv.setTextColor(getResources().getColor(R.color.white));
				mGoodsTv.setBackgroundColor(getResources().getColor(R.color.black_gray));
				mMediaTv.setTextColor(getResources().getColor(R.color.black_gray));
				mMediaTv.setBackgroundColor(getResources().getColor(R.color.white));
				tvPost.setTextColor(getResources().getColor(R.color.black_gray));
				tvPost.setBackgroundColor(getResources().getColor(R.color.white));
				tvMember.setTextColor(getResources().getColor(R.color.black_gray));
				tvMember.setBackgroundColor(getResources().getColor(R.color.white));
				searchType = 3;
			}
		});

		tvPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tvPost.setTextColor(getResources().getColor(R.color.white));
				tvPost.setBackgroundColor(getResources().getColor(R.color.black_gray));
				mMediaTv.setTextColor(getResources().getColor(R.color.black_gray));
				mMediaTv.setBackgroundColor(getResources().getColor(R.color.white));
				mGoodsTv.setTextColor(getResources().getColor(R.color.black_gray));
				mGoodsTv.setBackgroundColor(getResources().getColor(R.color.white));
				tvMember.setTextColor(getResources().getColor(R.color.black_gray));
				tvMember.setBackgroundColor(getResources().getColor(R.color.white));
				searchType = 0;
			}
		});

		tvMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tvMember.setTextColor(getResources().getColor(R.color.white));
				tvMember.setBackgroundColor(getResources().getColor(R.color.black_gray));
				mMediaTv.setTextColor(getResources().getColor(R.color.black_gray));
				mMediaTv.setBackgroundColor(getResources().getColor(R.color.white));
				mGoodsTv.setTextColor(getResources().getColor(R.color.black_gray));
				mGoodsTv.setBackgroundColor(getResources().getColor(R.color.white));
				tvPost.setTextColor(getResources().getColor(R.color.black_gray));
				tvPost.setBackgroundColor(getResources().getColor(R.color.white));
				searchType = 1;
			}
		});
		//显示热门话题
		initKeyWordView();

	}

	//获得关键字数据
	public ArrayList<HashMap<String, Object>> getKeyWord(JSONObject jsonObject) {
		// Turns the response's "inf" array of strings into adapter rows, each a map whose single
		// key "ItemText" matches the SimpleAdapter from-key. For example, inf ["a","b"] gives two
		// maps. If "inf" is missing or is not an array, the exception is printed and the rows
		// built so far are returned, which leaves the grid empty or short.
		ArrayList<HashMap<String, Object>> keywordList = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("inf");
			int keywordCount = jsonArray.length();
			for (int i = 0; i < keywordCount; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemText", jsonArray.getString(i));
				keywordList.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keywordList;
	}

	//初始化关键词视图
	public void initKeyWordView() {
		// Shown before the request goes out; each callback below hides it again.
		layoutLoading.setVisibility(View.VISIBLE);
		forumBusiness.getSearchKeyword(new DataResponseCallBack() {

			@Override
			public void onSuccess(JSONObject response) {
				layoutLoading.setVisibility(View.GONE);

				// Binds each row's "ItemText" value to the R.id.ItemText view inside
				// view_gridview.
				SimpleAdapter saItem = new SimpleAdapter(
						ForumSearchActivity.this, getKeyWord(response),
						R.layout.view_gridview,
						new String[] { "ItemText" },
						new int[] { R.id.ItemText });

				gvKeyWord.setAdapter(saItem);
				gvKeyWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						etInput.setText(null);
						// The cast relies on the root of view_gridview being a RelativeLayout. A
						// tap only fills the input; the user still has to press the header button
						// to search.
						RelativeLayout item = (RelativeLayout) view;
						TextView itemText = (TextView) item
								.findViewById(R.id.ItemText);
						String eventContent = itemText.getText().toString();

						etInput.setText(eventContent);
					}
				});
			}

			@Override
			public void onNetworkError(Context context) {
				// The super call comes first so the base callback's own error handling still runs
				// before the loader is hidden.
				super.onNetworkError(context);

				layoutLoading.setVisibility(View.GONE);
			}

			@Override
			public void onServerError(Context context, JSONObject response) {
				super.onServerError(context, response);
				layoutLoading.setVisibility(View.GONE);
			}

		});

	}

	//点击右上角搜索进行搜索
	public void goSearch(View v) {
		// The text is trimmed, so input made only of spaces counts as empty and shows the not_null
		// toast.
		String keyword = etInput.getText().toString().trim();
		if (keyword.length() == 0) {
			Utilities.showShortToast(mContext, getString(R.string.not_null));
		} else {
			// Other searchType values fall through with no action. Posts and members go to shared
			// list screens, which receive the keyword and a module_code (45 or 46).
			switch (searchType) {
				case 0:
					Intent intent = new Intent(this, CommonCardListActivity.class);
					intent.putExtra("keyword", keyword);
					intent.putExtra("module_code", 45);
					startActivity(intent);
				break;
				case 1:
					// A keyword made only of digits, such as "12345", is refused for member
					// search; "a123" passes.
					if(keyword.matches("[0-9]+")){
						Utilities.showShortToast(mContext, "不能用纯数字搜索会员");
					}else{
						Intent intent2 = new Intent(this, CommonListActivity.class);
						intent2.putExtra("keyword", keyword);
						intent2.putExtra("module_code", 46);
						startActivity(intent2);
					}
				break;
				case 2:
					// The media and goods screens receive only the keyword, with no module_code.
					Intent intent3 = new Intent(mContext, SearchMediaActivity.class);
					intent3.putExtra("keyword", keyword);
					startActivity(intent3);
					break;
				case 3:
					Intent intent4 = new Intent(mContext, SearchGoodsActivity.class);
					intent4.putExtra("keyword", keyword);
					startActivity(intent4);
					break;
			}
		}
	}

}
