/*
 * Lets the user pick or create a topic and return its subject to the calling screen. The default
 * topic list comes from ACache or, on a miss, from a server request whose response is cached for
 * three hours. Typing replaces that list with server search results, and clearing the field
 * reloads the default list. Tapping a row returns its subject at once. The "next" button instead
 * wraps the typed text in # and asks the server whether the topic exists. A new topic goes through
 * HuatiNewActivity, whose result onActivityResult passes back to the caller; an existing one opens
 * ForumNewPostActivity.
 */
package com.brilemex.child.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter.HuatiAdapter;
import com.brilemex.child.business.BaseBusiness;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.ACache;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;

import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuatiListActivity extends NewBaseActivity {
	private static final String TAG = "childedu.HuatiListActivity";
	private ListView list_huati_huatiname;
	private EditText et_huati_content;
	private ForumBusiness forumBusiness;
	private HuatiAdapter huatiAdapter;
	private ACache mCache;
	private final String JSON_CACHE_KEY = "huati_list_json";
	/**
	 * 60*60*3 = 10800, which is three hours in seconds, passed as the ACache save time.
	 */
	private final int JSON_CACHE_EXPIRE = 60 * 60 * 3; //3小时

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_huati_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置页面标题
		setHeaderTitle(R.string.topic);
		// 设置页面头部按钮文字
		setHeaderRightButton(R.string.next_step, 0, new View.OnClickListener() {
			public void onClick(View v) {
				gotoNext(v);
			}
		});
		// The cache must exist before initModel, which reads it.
		mCache = ACache.get(this);

		// Views are bound before initModel because the cached list may be shown immediately.
		findViewById();
		initModel();
		initController();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initModel() {
		forumBusiness = new ForumBusiness(this);

		//获取初始的列表话题数据
		nothingInputTextview();

	}

	//当没有输入内容时候列表显示
	private void nothingInputTextview() {
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = mCache.getAsJSONObject(JSON_CACHE_KEY);
				if (json != null) {
					Log.i(TAG, "huati list match cache");
					updateHuatiList(json);
				} else {
					// The request URL is the BBS host prefix followed by a fixed encoded query
					// string that does not depend on any input.
					String mPostUrl = ConstantCode.BBS_API_HOST_PREFIX + "/mobile.php?" +
									"r=eyJjaGFubmVsIjoiQXBwbGUgQXBwIFN0b3JlIiwicCI6eyJzb3J0IjoiYWxsIiwiZmlkIjoiMTIy" +
									"IiwidWlkIjoiNyIsInRpZCI6Ijc2ODgiLCJwYWdlIjoiMSIs" +
									"InRva2VuIjoiNWUxZmI3OGY4OTFjMzY4MjYwMWFhNDhhNWE1NzJjNGQifSwic3ZjIjoiMDAwNzMi" +
									"LCJ2ZXJzaW9uIjoiMS4zLjQiLCJkZXZpY2V0eXBlIjoi" +
									"aVBob25lIGlQaG9uZSBPUyA3LjEuMiJ9";
					new BaseBusiness(HuatiListActivity.this).postDataToApi(
							mPostUrl, null,
							new DataResponseCallBack() {

						@Override
						public void onSuccess(JSONObject response) {
							Log.i(TAG, "onSuccess huati list json: " + response);
							super.onSuccess(response);

							// Only a non-null response is cached and shown. It is cached first, so
							// clearing the input or reopening the screen within three hours skips
							// the network.
							if (response != null) {
								mCache.put(JSON_CACHE_KEY, response, JSON_CACHE_EXPIRE);
								updateHuatiList(response);
							}
						}
					});
				}
			}
		});
	}

	//更新话题列表数据
	private void updateHuatiList(JSONObject response) {
		try {
			// Expects inf.threads to be an array. If it is missing, the exception is printed and
			// the list keeps its previous adapter.
			JSONArray jsonArray = response.getJSONObject("inf").getJSONArray(
					"threads");
			huatiAdapter = new HuatiAdapter(this, jsonArray);
			list_huati_huatiname.setAdapter(huatiAdapter);
			list_huati_huatiname
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							try {
								// The position indexes the same jsonArray the adapter was built
								// from. The subject is passed through
								// Utilities.forumDataFilterQQCode before it is returned under
								// "subject" with RESULT_OK, and then the screen finishes.
								String sub = Utilities.forumDataFilterQQCode(
								jsonArray.getJSONObject(position).getString("subject"));
								Intent intent=new Intent();
								intent.putExtra("subject", sub);
								setResult(RESULT_OK, intent);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findViewById() {
		list_huati_huatiname = (ListView) findViewById(R.id.list_huati_huatiname);
		et_huati_content = (EditText) findViewById(R.id.et_huati_content);
	}

	private void initController() {
		// Only afterTextChanged does anything; the other two callbacks are empty.
		et_huati_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				//当输入数据时，根据输入数据返回搜索结果
				if(et_huati_content.getText().length() !=0 ){
					// Every non-empty edit sends a request, and each response replaces the adapter
					// and the click listener.
					forumBusiness.huatiListByKeyword(et_huati_content.getText().toString(), new DataResponseCallBack() {
							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								try {
									final JSONArray jsonArray = response.getJSONObject("inf").getJSONArray(
											"threads");
									huatiAdapter = new HuatiAdapter(HuatiListActivity.this, jsonArray);
									// The adapter's keyword is set to the field's text at the
									// moment the response arrives.
									huatiAdapter.keyword = et_huati_content.getText().toString();
									list_huati_huatiname.setAdapter(huatiAdapter);
									list_huati_huatiname
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												public void onItemClick(AdapterView<?> parent, View view,
																		int position, long id) {
													try {
														String sub = Utilities.forumDataFilterQQCode(
																jsonArray.getJSONObject(position).getString("subject"));
														Log.i(TAG, "on huati click, %s", sub);
														Intent intent=new Intent();
														intent.putExtra("subject", sub);
														setResult(RESULT_OK, intent);
														finish();
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}
											});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					});
				}else{
					//当输入数据清空时显示初始显示
					nothingInputTextview();
				}
			}
		});
	}

	/** 点击下一步按钮 */
	private void gotoNext(View v) {
		// The method adds its own # on both sides, so typed text that already contains # is
		// refused. For example, "abc" becomes "#abc#".
		if(et_huati_content.getText().toString().contains("#")){
			Utilities.showShortToast(this, "话题里面有多余的符号：#");
		}else{
			ForumBusiness fb = new ForumBusiness(this);
			//当用户有输入内容的时候
			final String subject = "#" + et_huati_content.getText() + "#";
			//加上返回正则表达式能否匹配成功的判断,不能超出12个字符
			Matcher matcher=Utilities.getHuatiMatcher(subject);
			if(matcher.find()){
				// 查询该话题
				fb.getHuatiResult(subject, true, new DataResponseCallBack() {

					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						Log.e(TAG, "getHuatiResult:" + response);
						try {
							// A "succeed" value of "1" is taken to mean the topic does not exist
							// yet, so HuatiNewActivity is opened for a result with request code 0.
							// Any other value opens ForumNewPostActivity with CLEAR_TOP and closes
							// this screen.
							if (response.getJSONObject("inf").getString("succeed")
									.equals("1")) {
								// 当该话题不存在时
								Intent i = new Intent(HuatiListActivity.this,
										HuatiNewActivity.class);
								Log.i(TAG, "创建新话题 %s", subject);
								i.putExtra("subject", subject);
								i.putExtra("是新的话题", "huati_list");
								startActivityForResult(i, 0);
							} else {
								// 当该话题已经存在时
								Intent i = new Intent(HuatiListActivity.this,
										ForumNewPostActivity.class);
								Log.i(TAG, "该话题已经存在 %s", subject);
								i.putExtra("subject", subject);
								i.putExtra("from", "sub_huati_activity");
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				//正则表达式匹配不成功，提示话题过长
				Utilities.showShortToast(this, "话题不能超出12个字符");
			}
		}

	}

	/**
	 * Handles the result from HuatiNewActivity. On RESULT_OK with a non-null subject, the same
	 * intent is returned to this screen's caller and the screen finishes. Any other result leaves
	 * the screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.e(TAG, "onActivityResult:" + requestCode + "," + resultCode + "," + data); 
    	
        switch (resultCode) {    
         case RESULT_OK:    
          Intent intent = data;
          String subject=intent.getStringExtra("subject");  
           Log.e(TAG, "话题是什么："+subject);
           if(subject!=null){
  				intent.putExtra("subject", subject);
  				setResult(RESULT_OK, intent);
  				finish(); 
           }

        }    
    }    
}
