/*
 * Shows a forum menu with four rows, each of which records a usage report and then opens a list
 * screen. Three rows open DoubleTabListActivity with a header title, two tab titles with their
 * module codes, and the current uid read from account preferences. The gallery row opens
 * CommonListActivity with module code 5. reportOperate first adds or updates an entry in the app's
 * report map and then sends the report right away.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

//我的论坛
public class MyBBSActivity extends NewBaseActivity implements View.OnClickListener {
	
	private static final String TAG = "childedu.MyBBSActivity";
	
	/**
	 * The activity itself, used to build the intents and, in one branch, to start them.
	 */
	private Context 		mContext 			= this;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_my_bbs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		addListener();
		
	}
	
	/**
	 * 初始化view 
	 */
	private void initView() {
		setHeaderTitle("我的论坛");

	}
	
	/**
	 * 添加监听 
	 */
	private void addListener() { 
		// Every row uses this activity as its listener, and onClick tells them apart by view id.
		findViewById(R.id.publish_rl).setOnClickListener(this);
		findViewById(R.id.fans_rl).setOnClickListener(this);
		findViewById(R.id.colletions_rl).setOnClickListener(this);
		findViewById(R.id.layout_mine_gallery).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 发表和回复
		if (v.getId() == R.id.publish_rl) {
			// Every branch reports before navigating; the first argument is always 10006 and the
			// second differs per row, with both time and type passed as 0.
			reportOperate(10006, 15, 0, 0);
			Intent intent = new Intent(mContext, DoubleTabListActivity.class);
			intent.putExtra("intent_key_head_title", "发表和回复");
			intent.putExtra("intent_key_title1", "发表");
			// The tab order follows the extras: tab 1 gets title1 and module_code1, and tab 2 gets
			// title2 and module_code2.
			intent.putExtra("intent_key_module_code1", 18);
			intent.putExtra("intent_key_title2", "回复");
			intent.putExtra("intent_key_module_code2", 19);
			// The uid is read fresh on every click from the account preferences key
			// "preferences_current_uid", so a change of account is picked up.
			String uid = Utilities.getStringFromAccountSharedPreferences(mContext, "preferences_current_uid");
			intent.putExtra("uid", uid);
			startActivity(intent);
		
		// 粉丝和关注
		} else if (v.getId() == R.id.fans_rl) {
			reportOperate(10006, 16, 0, 0);
			Intent intent = new Intent(mContext, DoubleTabListActivity.class);
			intent.putExtra("intent_key_head_title", "粉丝和关注");
			intent.putExtra("intent_key_title1", "粉丝");
			intent.putExtra("intent_key_module_code1", 21);
			intent.putExtra("intent_key_title2", "关注");
			intent.putExtra("intent_key_module_code2", 20);
			String uid = Utilities.getStringFromAccountSharedPreferences(mContext, "preferences_current_uid");
			intent.putExtra("uid", uid);
			startActivity(intent);

		//收藏和点赞 
		} else if (v.getId() == R.id.colletions_rl) {			
			reportOperate(10006, 3, 0, 0);
			Intent intent = new Intent(mContext, DoubleTabListActivity.class);
			intent.putExtra("intent_key_head_title", "收藏和点赞");
			intent.putExtra("intent_key_title1", "收藏");
			intent.putExtra("intent_key_module_code1", 48);
			intent.putExtra("intent_key_title2", "点赞");
			intent.putExtra("intent_key_module_code2", 47);
			String uid = Utilities.getStringFromAccountSharedPreferences(mContext, "preferences_current_uid");
			intent.putExtra("uid", uid);
			// mContext is this activity, so this behaves the same as the plain startActivity calls
			// in the other branches.
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.layout_mine_gallery) {
			//相册
			reportOperate(10006, 21, 0, 0);
			Intent intent = new Intent(mContext, CommonListActivity.class);
			intent.putExtra("module_code", 5);
			startActivity(intent);
		}
	}

	// 统计操作
	private void reportOperate(int functionType, int op, int timeCost, int type) {
		// The op and type are recorded in the map first, and only then is reportToServer called
		// with timeCost, so the report sent includes this operation.
		ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType,op,type);
		ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
	}
	
}
