/*
 * Shows a grid of recommended forums and lets the user subscribe to the ones picked before
 * leaving. onCreate turns on the privacy settings and then fetches the recommendations. The grid
 * adapter is built only inside that fetch's success callback, so adapter stays null until data
 * arrives. doComplete (header button and back key) and RecommendSubmit both read the adapter's
 * selected forum ids, send them with addMoreForum and then leave. doComplete restarts the homepage
 * as a fresh task, while RecommendSubmit opens the forum list.
 */
package com.brilemex.child.activity.reg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.forum.ForumExpandListActivity;
import com.brilemex.child.adapter.RecommendForumAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.SettingBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends NewBaseActivity {

	private static final String TAG = "childedu.RecommendActivity";
	private GridView gvRecommendBox;
	/**
	 * Set from inf.posts in the fetch callback; if parsing throws, it keeps its old value (null at
	 * first) and the adapter is still built with it.
	 */
	private JSONArray forumArray;
	/**
	 * Null until the recommendation request succeeds; doComplete and onBackPressed use this to
	 * tell whether the page has loaded.
	 */
	private RecommendForumAdapter adapter;
	private ForumBusiness forumBusiness;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_recommend_page;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeaderTitle(R.string.recommend_forum);
		setHeaderRightButton(R.string.finish, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doComplete(v);
			}
		});
		
		forumBusiness = new ForumBusiness(this);
		SettingBusiness sb = new SettingBusiness(this);
		// Sends 1 for all three privacy options; the empty onSuccess means nothing here waits on
		// or reads the result.
		sb.setPrivacySetting(1, 1, 1, new DataResponseCallBack() {
			
			@Override
			public void onSuccess(JSONObject json) {
				
			}
		});
		
		forumBusiness.getRecommendForum(new DataResponseCallBack() {
			
			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				try {
					JSONObject inf = json.getJSONObject("inf");
					forumArray = inf.getJSONArray("posts");
					Log.e("childedu.DataResponseCallBack", "json:" + json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The grid is looked up and bound only once the response has been handled, so its
				// adapter always exists from this point on.
				gvRecommendBox = (GridView) findViewById(R.id.gv_recommend_page);
				adapter = new RecommendForumAdapter(RecommendActivity.this, forumArray);
				gvRecommendBox.setAdapter(adapter);
			}
		});
		
	}
	
	/**
	 * Public with a View argument, so it can be bound as a click handler from the layout. With no
	 * adapter yet or nothing selected, the array is empty and the page just closes without a
	 * request.
	 */
	public void RecommendSubmit(View v) {
		ArrayList<String> array = new ArrayList<String>();
		if (adapter != null) {
			array = adapter.getSelectedFid();
		}
		JSONArray jsonArray = new JSONArray(array);
		
		Log.e(TAG, "array:" + jsonArray.toString());
		
		if (jsonArray.length() > 0) {
			forumBusiness.addMoreForum(jsonArray, new DataResponseCallBack() {
				
				@Override
				public void onSuccess(JSONObject json) {
					Utilities.showShortToast(RecommendActivity.this, getString(R.string.operation_succeed));
					
					startActivity(new Intent(RecommendActivity.this, ForumExpandListActivity.class));
					finish();
				}
				
				// Each failure override closes the loading dialog before the base callback's own
				// handling, so the spinner does not stay up after an error.
				@Override
				public void onNetworkError(Context context) {
					dismissLoadingProgress();
					super.onNetworkError(context);
				}
				
				@Override
				public void onServerError(Context context, JSONObject json) {
					dismissLoadingProgress();
					super.onServerError(context, json);
				}
				
				@Override
				public void onApiFailure(Context context) {
					dismissLoadingProgress();
					super.onApiFailure(context);
				}
				
				@Override
				public void onApiFailure(Context context, String apiMessage) {
					dismissLoadingProgress();
					super.onApiFailure(context, apiMessage);
				}
			});
		} else {
			finish();
		}
	}
	/**
	 * Does nothing before the grid has loaded, so the header button has no effect until then. With
	 * no selection it goes home at once; otherwise it goes home only after addMoreForum succeeds.
	 */
	private void doComplete(View v){
		if (adapter != null) {
				ArrayList<String> array = adapter.getSelectedFid();
				JSONArray jsonArray = new JSONArray(array);
				if (jsonArray.length() > 0) {
					forumBusiness.addMoreForum(jsonArray, new DataResponseCallBack() {
						
						@Override
						public void onSuccess(JSONObject json) {
							Utilities.showShortToast(RecommendActivity.this, getString(R.string.operation_succeed));
							setFinish();
						}
					});
				}else{
					setFinish();
				}
		}
	}
	
	public void setFinish(){
		Intent i = new Intent(RecommendActivity.this, HomepageActivity.class);
		// NEW_TASK together with CLEAR_TASK discards the existing back stack, so the homepage
		// becomes the task root and back cannot return to this screen.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Log.e(TAG, "添加论坛, finish刷新");
		setResult(RESULT_OK, i);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Closes any open loading dialog before the window is torn down.
		dismissLoadingProgress();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Once the grid is loaded, super is not called, so back saves the selection instead of just closing.
		if (adapter == null) {
			super.onBackPressed();
			return;
		}
		doComplete(null);
	}
	
}
