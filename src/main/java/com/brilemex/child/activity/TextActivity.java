/*
 * Shows a title and a bundled HTML page, chosen by the "module_code" extra, in a WebView set to
 * single-column layout.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilemex.child.lib.R;

public class TextActivity extends BaseActivity {

	public static final String TAG = "childedu.TextActivity";
	private WebView mContentWv;
	private TextView mTitleTv;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		setContentView(R.layout.activity_text);	
		
		mContentWv = (WebView) findViewById(R.id.wv_activity_text_content);		
		mTitleTv = (TextView) findViewById(R.id.tv_activity_text_title);
		WebSettings ws = mContentWv.getSettings();  
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		

		// Returning true consumes the long press, so the WebView's own long-press handling does
		// not run.
		mContentWv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		initView(getIntent());
		
	}
	
	private void initView(Intent intent) {
		// Missing extra gives 0, which falls to default and leaves the title and page empty.
		int model = intent.getIntExtra("module_code", 0);
		switch (model) {
		case 57: // 用户协议
			mTitleTv.setText("用户协议");
			mContentWv.loadUrl("file:///android_asset/www/agreement.html");
			break;
		case 59: // 使用指南
			mTitleTv.setText("使用指南");
			mContentWv.loadUrl("file:///android_asset/www/user_guide.html");
			break;
		case 60: // 管理规定
			mTitleTv.setText("管理规定");
			mContentWv.loadUrl("file:///android_asset/www/agreement.html");
			break;
		case 58: // 关注官方微信
			mTitleTv.setText("关注官方微信");
			mContentWv.loadUrl("file:///android_asset/www/follow_weixin.html");
			break;
		default:
			break;
		}
		
	}

	/**
	 * Has the signature of a View click handler; it hands the address to the system with
	 * ACTION_VIEW so another app opens it.
	 */
	public void goFollowWeibo(View v) {
		// 指定Action
		Uri uri = Uri.parse("http://weibo.com/u/1000000000");
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(intent);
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

	
}
