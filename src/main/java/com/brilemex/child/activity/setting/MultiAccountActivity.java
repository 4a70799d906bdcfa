/*
 * Lists the saved accounts, stored in the account preferences as a JSON array, and lets the user
 * switch to one, delete one or add a new one. getContainerLayout runs before onCreate and loads
 * mAccountArray and mCurrentUid; if either is missing or the list is empty, it sends the user to
 * sign-in and finishes, and onCreate stops on the same test. onCreate builds mAccountArr, the
 * subset shown in the list, and deleteAccountArray keeps both arrays in step. A long press stores
 * the row position for delAccount and opens the delete popup.
 */
package com.brilemex.child.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter.MultiAccountListAdapter;
import com.brilemex.child.helper.UploadingVideoManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiAccountActivity extends NewBaseActivity implements View.OnClickListener{

	private static final String TAG = "childedu.MultiAccountActivity";
	
	private JSONArray mAccountArray;		//所有账号存放在sharedPreference里的数组
	private JSONArray mAccountArr;			//列表中显示的帐号数组，排除了非当前用户的临时帐号
	/**
	 * Set by the long-press handler before the popup appears, and read later by getDeleteUid, so
	 * the delete action depends on that order.
	 */
	private int mDeleteItemNum;				//被删除帐号在listview中的位置
	private String mCurrentUid;
	private ListView mListView;
	private Context mContext;
	private PopupWindow mPopupWindow;
	

	@Override
	protected int getContainerLayout() {
		// The 0 returned after finish() goes with the early return in onCreate, which repeats this
		// test so that no view lookups run on a finishing activity.
		mAccountArray = getAccountArray();								//onCreate()之前执行
		mCurrentUid = Utilities.getStringFromAccountSharedPreferences(this, "preferences_current_uid");		//取出当前登录用户uid
		if(mAccountArray == null || mAccountArray.length() == 0 || mCurrentUid == null){		//若一个帐号都没有存在，界面跳转到登录界面
			ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
			Utilities.showShortToast(this, getString(R.string.need_login_first));
			finish();
			return 0;
		}
		
		return R.layout.activity_multiaccount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mAccountArray == null || mAccountArray.length() == 0 || mCurrentUid == null){		//getContainerLayout()已跳转到登录界面
			return;
		}
		mContext = this;
		setHeaderTitle("帐号管理");		//设置标题
	
		Log.e("log", "oncreate accountArray lengh:" + mAccountArray.length());
		Log.e("log", "accountArray-->" + mAccountArray.toString());
		
		mListView = (ListView) findViewById(R.id.list_multiaccount);
		
		//List增加尾视图：添加新帐号
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_multiaccount_headerview, null);	
		View addAccountRow = headerView.findViewById(R.id.multiaccount_add_account_rl);
		addAccountRow.setOnClickListener(this);
		// The add-account row is a footer, not a header, so list positions 0 to n-1 still equal
		// indices in mAccountArr, which both item listeners rely on.
		mListView.addFooterView(headerView);
		
		//在mAccountArr中排除掉只存在于手机本地的临时帐号（当前帐号除外），以免被误删
		mAccountArr = new JSONArray();	
		// Example: stored accounts [current C, temporary T, regular R] give the shown list [C, R];
		// a temporary account is kept only when it is the current one. An entry missing uid,
		// avatar, email or username throws JSONException and is left out of the list.
		for(int i = 0; i < mAccountArray.length(); i++ ) { 
			try {
				JSONObject jobj = mAccountArray.getJSONObject(i);
				
				//得到登录帐号相关信息
				String arrayUid = jobj.getString("uid");
				Log.e("log", "adapter --------->currentUid:"+mCurrentUid+",arrayUid:"+arrayUid);
				String avatar = jobj.getString("avatar");
				String email = jobj.getString("email");
				String nickname = jobj.getString("username");
				Log.e(TAG, "临时用户:"+nickname);
				
				//当前帐号或非临时帐号加入mAccountArr
				if(mCurrentUid.equals(arrayUid) || !Utilities.isLinShiUserName(nickname)) { 
					mAccountArr.put(jobj);
					Log.e(TAG, "+临时用户:"+nickname);
				} else {
					Log.e(TAG, "去掉临时用户:"+nickname);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "去掉临时用户出错");
			}
		} 
		
		mListView.setAdapter(new MultiAccountListAdapter(MultiAccountActivity.this, mAccountArr));
		
		/**
		 * 切换帐号：点击之后切换为另一个选中的帐户
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position is used directly as the index into mAccountArr; an out-of-range
					// index throws and the catch below ends the click quietly.
					JSONObject jObj = mAccountArr.getJSONObject(position);
					if (jObj != null) {
						String uid = jObj.getString("uid");
						if (Util.isNullOrNil(uid))
							return;
						
						//切换之前的账户和之后账户相同，直接返回
						if (mCurrentUid.equals(uid)) {
							Utilities.showShortToast(mContext, "该账号已登录");
						} else {
							//保存切换之后的帐号信息，并切换到登录界面
							Utilities.saveAccountInfo(mContext, jObj);
							Utilities.saveStringToAccountSharedPreferences(mContext, "preferences_current_uid", uid);
							
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("is_switch_login", true);
							ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, intent);
							finish();
							
							UploadingVideoManager.getInstance().clear();	//帐号切换之后，删除上个帐号下未上传成功的视频
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
			
		});
		
		/**
		 * 长按显示删除窗口
		 */
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("log", "list position:"+position);

				// The pressed row's position on screen gives the y used to place the popup near
				// that row.
				int[] temp = new int[2];
				view.getLocationOnScreen(temp);
				showPopupWindow(view, temp[1]);
				mDeleteItemNum = position;
				return true;
			}
		});

	}

	/**根据位置保存当前登录帐号的uid
	 * 
	 * @param ItemNum 
	 */
	private void setCurrentUid(int ItemNum) {
		try {
			JSONObject jobj = mAccountArr.getJSONObject(ItemNum);
			String uid = jobj.getString("uid");	
			Utilities.saveStringToAccountSharedPreferences(MultiAccountActivity.this, "preferences_current_uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new PopupWindow is built on every long press and replaces the one in mPopupWindow. With a
	 * background set, outside-touchable and focusable, a touch outside the popup closes it.
	 */
	private void showPopupWindow(View view, int y){
        // 一个自定义的布局，作为显示的内容
		mPopupWindow = new PopupWindow(this);
		
		// 设置背景不一致的话，将无法出现pop
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		
		LinearLayout llPop = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.activity_long_click, null);
		LinearLayout llDel = (LinearLayout) llPop.findViewById(R.id.layout_long_click_pop_del);
		llDel.setVisibility(View.VISIBLE);
		llDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delAccount();
			}
		});

		mPopupWindow.setContentView(llPop);
		
		// The position is measured from the top of the list's window, and y-50 places the popup 50
		// pixels above the pressed row's top edge.
		mPopupWindow.showAtLocation(mListView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10, y-50);
		
	}
	

	
	/**
	 * 如果删除的帐号为当前登录帐号，跳转到登录界面，否则只从Preferences中删除账户信息
	 */
	private void delAccount(){
		String currentUid = Utilities.getStringFromAccountSharedPreferences(MultiAccountActivity.this, "preferences_current_uid");	//之前的用户uid
		String deleteUid = getDeleteUid(mDeleteItemNum);
		if(deleteUid == null){
			mPopupWindow.dismiss();
			return;
		}
		deleteAccountArray(deleteUid);
		if(currentUid.equals(deleteUid)){
			Log.e("log", "删除了当前使用的用户currentUid"+currentUid+",deleteUid:"+deleteUid);
			Utilities.saveStringToAccountSharedPreferences(MultiAccountActivity.this, "preferences_current_uid", null);	//若删除的账户为当前用户，则该字段清空
			ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
			finish();
		}else{
			Log.e("log", "删除了其他用户currentUid"+currentUid+",deleteUid:"+deleteUid);
			if(null == mAccountArr){
				ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
				finish();
			}else{
				mListView.setAdapter(new MultiAccountListAdapter(MultiAccountActivity.this, mAccountArr));
			}
		}
		
	}
	
	/**
	 * 在Preferences中删除数组中对应的那个用户信息
	 * @param deleteUid
	 */
	private void deleteAccountArray(String deleteUid) {
		JSONArray array = mAccountArray;
		JSONArray creatArray = null;
		JSONArray shownArray = new JSONArray();
		try {
			for(int i = 0; i < mAccountArr.length(); i++ ) {
				JSONObject jobj = mAccountArr.getJSONObject(i);
				if(!deleteUid.equals(jobj.getString("uid"))) {
					shownArray.put(jobj);
				}
			}
			for(int i = 0; i < array.length(); i++ ) { 
				JSONObject jobj = array.getJSONObject(i);
				String uid = jobj.getString("uid");
				if(!deleteUid.equals(uid)) {
					if (creatArray == null) {
						creatArray = new JSONArray();
					}
					creatArray.put(jobj);
				} 
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		mAccountArr = shownArray;
		mAccountArray = creatArray == null ? new JSONArray() : creatArray;
		if(creatArray == null){
			Utilities.saveStringToAccountSharedPreferences(MultiAccountActivity.this, "preferences_account_list", null);		//删除该账号之后，sharedpreferences里account_list字段清空
		}else{
			Utilities.saveStringToAccountSharedPreferences(MultiAccountActivity.this, "preferences_account_list", creatArray.toString());		//删除该账号之后，sharedpreferences里account_list字段更新
		}
		
	}

	/**
	 * 删除帐号对应的uid
	 * @param position
	 * @return
	 */
	private String getDeleteUid(int position){
		String deleteUid = null;
		try {
			JSONObject jobj = mAccountArr.getJSONObject(mDeleteItemNum);
			deleteUid = jobj.getString("uid");	//被删除帐号的uid		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deleteUid;
	}
	
	/**
	 * 多帐号管理：用json数据构建帐号列表
	 * onCreate()之前调用，获取用json保存的多用户帐号
	 * @return JsonArray
	 */
	private JSONArray getAccountArray() {

		JSONArray accountArray = null;
		try {
			// 多用户帐号以JsonArray保存在SharedPreferences中
			String strAccount = Utilities.getStringFromAccountSharedPreferences(this, "preferences_account_list");
			if (strAccount != null)
				accountArray = new JSONArray(strAccount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return accountArray;
	}
	
	/**清除popupwindow
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The popup exists only after a long press, so the reference may still be null here;
		// closing it keeps no popup window open on the destroyed activity.
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();	
		}
	}

	@Override
	public void onClick(View v) {
		// 点击添加帐号
		if (v.getId() == R.id.multiaccount_add_account_rl) {
			// Unlike switching accounts, no flags are set and this screen is not finished, so it
			// stays on the back stack.
			Intent intent = new Intent();
			intent.putExtra("module_code", 74);
			ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, intent);
			UploadingVideoManager.getInstance().clear();	//帐号切换之后，删除上个帐号下未上传成功的视频
		}
	
	}

}
