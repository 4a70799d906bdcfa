/*
 * Shows a privacy screen with four checkboxes: a gesture lock kept only in local account
 * preferences, and three visibility options stored on the server. onCreate fetches the server
 * options once through SettingBusiness, and initCheckStatus turns the reply into the three mIsNot
 * flags and their checkbox images. A click on a visibility row sends all three values with only
 * the clicked one flipped, then redraws from the server's reply. The gesture box is turned off
 * directly on click but turned on only when CreateGesturePwdActivity returns result 1 for request
 * 37.
 */
package com.brilemex.child.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.business.SettingBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.plugin.lockpattern.CreateGesturePwdActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingActivity extends NewBaseActivity{

	private String TAG = "childedu.PrivacySettingActivity";
	private SettingBusiness mSettingBusiness;
	private LinearLayout mLoadingLL;
	private ImageView mGestureIv, mShowThemeIv, mShowReplyIv, mShowFindIv;
	/**
	 * Each flag is true when the server value is "0", which is also when its box is drawn checked;
	 * the show methods build the values they send from these flags.
	 */
	private boolean mIsNotShowTheme = false;
	private boolean mIsNotShowReply = false;
	private boolean mIsNotShowFind = false;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_setting_privacy;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("隐私和安全");		//设置标题
		
		mSettingBusiness = new SettingBusiness(this);
	
		mLoadingLL = (LinearLayout)findViewById(R.id.layout_loading_progress_bar);
	
		mGestureIv = (ImageView)findViewById(R.id.img_setting_privacy_gesture);
		mShowThemeIv = (ImageView)findViewById(R.id.img_setting_privacy_showtheme);
		mShowReplyIv = (ImageView)findViewById(R.id.img_setting_privacy_showreply);
		mShowFindIv = (ImageView)findViewById(R.id.img_setting_privacy_showfind);
		
		// Only the checked state sets an image here; otherwise the image from the layout stays.
		boolean isChecked = getPrivacySettingStatus("preferences_privacy_gesture");
		if(isChecked){
			mGestureIv.setImageResource(android.R.drawable.checkbox_on_background);
		}
	
		initOtherPrivacySetting();
		
		findViewById(R.id.privacy_setting_show_theme_rl).setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	showTheme(v);
            }  
        });
        
        findViewById(R.id.privacy_setting_show_reply_rl).setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	showReply(v);
            }  
        });
        
        findViewById(R.id.privacy_setting_show_find_rl).setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	showFind(v);
            }  
        });
        
        findViewById(R.id.privacy_setting_switch_gesture_rl).setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	switchGesture(v);
            }  
        });
		
	}
	
	private void initOtherPrivacySetting(){
		// The loading view is hidden on success, on a network error and on a server error; in the
		// error cases the base callback's handling runs first.
		mLoadingLL.setVisibility(View.VISIBLE);
        mSettingBusiness.getPrivacySetting(new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				mLoadingLL.setVisibility(View.GONE);
				initCheckStatus(json);
				
			}
			
			@Override
			public void onNetworkError(Context context) {
				super.onNetworkError(context);
				mLoadingLL.setVisibility(View.GONE);
			}
			
			@Override
			public void onServerError(Context context, JSONObject json) {
				super.onServerError(context, json);
				mLoadingLL.setVisibility(View.GONE);
			}
		});
		
	}
	
	private void initCheckStatus(JSONObject json){
		String showfind = null;
		String showtheme = null;
		String showreply = null;
		try {
			// If "inf" or a key is missing, that value and the ones read after it stay null. Since
			// null never equals "0", those boxes show unchecked and their flags become false.
			JSONObject jsonObject = json.getJSONObject("inf");
			showfind = jsonObject.getString("showfind");
			showtheme = jsonObject.getString("showtheme");
			showreply = jsonObject.getString("showreply");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if("0".equals(showtheme)){
			mIsNotShowTheme = true;
			mShowThemeIv.setImageResource(android.R.drawable.checkbox_on_background);
		}else{
			mIsNotShowTheme = false;
			mShowThemeIv.setImageResource(android.R.drawable.checkbox_off_background);
		}
		
		if("0".equals(showreply)){
			mIsNotShowReply = true;
			mShowReplyIv.setImageResource(android.R.drawable.checkbox_on_background);
		}else{
			mIsNotShowReply = false;
			mShowReplyIv.setImageResource(android.R.drawable.checkbox_off_background);
		}
		
		if("0".equals(showfind)){
			mIsNotShowFind = true;
			mShowFindIv.setImageResource(android.R.drawable.checkbox_on_background);
		}else{
			mIsNotShowFind = false;
			mShowFindIv.setImageResource(android.R.drawable.checkbox_off_background);
		}
	}
	
	/**
	 * 切换设置手势密码锁屏
	 * @param view
	 */
	private void switchGesture(View view){
		// The state is read from preferences on every click rather than from the image, so it is
		// still right after returning from the gesture-creation screen.
		boolean isChecked = getPrivacySettingStatus("preferences_privacy_gesture");
	
		//当前已经选中，点击后取消选中。否则，点击后走新建手势密码流程
		if (isChecked) {
			mGestureIv.setImageResource(android.R.drawable.checkbox_off_background);
			setPrivacySettingStatus("preferences_privacy_gesture", false);
		} else {
			// The box is not checked here; it changes only in onActivityResult, once the creation
			// screen reports a save.
			Intent intent = new Intent(PrivacySettingActivity.this, CreateGesturePwdActivity.class);
			intent.putExtra("module_code", 37);
			startActivityForResult(intent, 37);
		}
	}
	
	private void showTheme(View view){
        // In what is sent, 0 means hidden and 1 means shown, matching initCheckStatus. Example:
        // theme hidden (flag true) with reply and find shown sends theme=1, reply=1, find=1, which
        // shows the theme again and keeps the other two.
        int theme = mIsNotShowTheme ? 1 : 0;
        int reply = mIsNotShowReply ? 0 : 1;
        int find = mIsNotShowFind ? 0 : 1;
        // Only onSuccess is overridden, so the flags and images change only once the server's
        // reply arrives.
        mSettingBusiness.setPrivacySetting(theme, reply, find, new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				Utilities.showShortToast(PrivacySettingActivity.this, getString(R.string.change_success));
				initCheckStatus(json);
			}
		});
	}
	
	private void showReply(View view){
        // Same scheme as showTheme, but reply is flipped and theme and find keep their current
        // values.
        int theme = mIsNotShowTheme ? 0 : 1;
        int reply = mIsNotShowReply ? 1 : 0;
        int find = mIsNotShowFind ? 0 : 1;
        mSettingBusiness.setPrivacySetting(theme, reply, find, new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				Utilities.showShortToast(PrivacySettingActivity.this, getString(R.string.change_success));
				initCheckStatus(json);
			}
		});
	}
	
	private void showFind(View view){
        // Same scheme again, with only find flipped.
        int theme = mIsNotShowTheme ? 0 : 1;
        int reply = mIsNotShowReply ? 0 : 1;
        int find = mIsNotShowFind ? 1 : 0;
        mSettingBusiness.setPrivacySetting(theme, reply, find, new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				Utilities.showShortToast(PrivacySettingActivity.this, getString(R.string.change_success));
				initCheckStatus(json);
			}
		});
	}
		
	/**
	 * 从手势密码设置页面，跳转回本界面。有两种结果：保存设置或者，直接返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		//手势密码：结果码1表示已保存设置
		if (resultCode == 1 && requestCode == 37) {
			// Any other result, such as backing out of the creation screen, leaves both the box
			// and the preference unchanged.
			mGestureIv.setImageResource(android.R.drawable.checkbox_on_background);
			setPrivacySettingStatus("preferences_privacy_gesture",true);
		}
		
	}
	
	/**
	 * 获取相应字段是否设置的值
	 * @param key
	 * @return boolean(true or false)
	 */
	private boolean getPrivacySettingStatus(String key) {
		return Utilities.getBooleanFromAccountSharedPreferences(PrivacySettingActivity.this, key);
	}
	
	/**
	 * 存储相应字段设置的值
	 * @param key
	 * @param status
	 */
	private void setPrivacySettingStatus(String key, boolean status) {
		Utilities.saveBooleanToAccountSharedPreferences(PrivacySettingActivity.this, key, status);
	}
	
}
