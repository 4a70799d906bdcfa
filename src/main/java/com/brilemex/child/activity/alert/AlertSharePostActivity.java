/*
 * Shows a fixed six-target share sheet and shares the Intent's title, content, link and image
 * through ThirdPartyService. Unlike the other share sheet, a fallback is used only when an extra
 * is null, the text is not stripped of HTML, and the list is not filtered by user. Every activity
 * result goes to ThirdPartyShare and then closes the screen.
 */
package com.brilemex.child.activity.alert;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertSharePostActivity extends BaseActivity {
	private static final String TAG = "AlertShareActivity"; 
	private GridView mShareBoxGv;
	private ThirdPartyService mThirdPartyService;// 二次分享封装
	private ThirdPartyShare mThirdpartyShare;//一次分享
	/**
	 * Same parallel-array layout as the other sheet, with a sixth entry that maps to
	 * SHARE_MEDIA.TENCENT.
	 */
	private String[] mNames = { "微信", "微信朋友圈", "新浪微博", "QQ", "QQ空间", "腾讯微博" };
	private int[] mImages = { R.drawable.ic_login_weixin,
			R.drawable.ic_login_weixin_quan, R.drawable.ic_login_weibo,
			R.drawable.ic_login_qq, R.drawable.ic_login_qzone, R.drawable.ic_login_qq_weibo_blue };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_share);
		// 绑定Layout里面的GridView
		mShareBoxGv = (GridView) findViewById(R.id.gv_alert_share);
		
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		// No entry is filtered, so a grid position always equals its array index in the switch
		// below.
		for (int i = 0; i < mNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", mImages[i]);// 添加图像资源的ID
			map.put("name", mNames[i]);// 按序号做ItemText
			arrayList.add(map);
		}
		
		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter saImageItems = new SimpleAdapter(this, arrayList,
				R.layout.view_gridview_sharebox,// gv_alert_share所需要的Layout XML实现
				new String[] { "image", "name" },
				// 动态数组与ImageItem对应的子项
				new int[] { R.id.ItemImage, R.id.ItemText });
		// 添加并且显示
		mShareBoxGv.setAdapter(saImageItems);
		mThirdPartyService = new ThirdPartyService(this);
		mThirdpartyShare = new ThirdPartyShare(this);// 一次分享
		
		// 加载与显示
		Intent i = getIntent();
		String ContentTmp = i.getStringExtra("ShareContent");// 分享文字内容
		String TitleTmp = i.getStringExtra("ShareTitle");// 小标题
		String UrlTmp = i.getStringExtra("ShareUrl");// 分享链接
		String ImgTmp = i.getStringExtra("ShareImg");// 图片链接

		Log.e(TAG,ContentTmp+"|"+TitleTmp+"|"+UrlTmp+"|"+ImgTmp);
		
		// Only null triggers a fallback. An empty string extra is passed through to the share as
		// is.
		if (ContentTmp == null ) {// 分享内容
			ContentTmp = getString(R.string.social_share_default_message1);
		}
		if (TitleTmp == null) {// 标题
			TitleTmp = getString(R.string.social_share_default_title); 
		}
		if (UrlTmp == null) {// 链接
			UrlTmp = ThirdPartyHelper.getShareDownloadUrl(this);
		}
		if (ImgTmp == null) {// 封面图片地址
			ImgTmp = ThirdPartyHelper.getShareDefaultImgUrl(this);
		}
		
		// These final copies are what the click listener captures, so the values are fixed once
		// onCreate has run.
		final String ShareContent = ContentTmp;
		final String ShareTitle = TitleTmp;
		final String ShareUrl = UrlTmp;
		final String ShareImg = ImgTmp;
		
		Log.e(TAG,ShareContent+"|"+ShareTitle+"|"+ShareUrl+"|"+ShareImg);
		
		mShareBoxGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Each case sends the full title, content, link and image. No case checks
						// the media type.
						switch (position) {
						case 0:// 微信
							// 分享到平台
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN, ShareTitle,
									ShareContent, ShareUrl, ShareImg);
							break;
						case 1:// 微信朋友圈
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, ShareTitle,
									ShareContent, ShareUrl, ShareImg);
							break;
						case 2:// 新浪微博
							// 分享到平台
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, ShareTitle,
									ShareContent, ShareUrl, ShareImg);
							break;
						case 3:// QQ
							// 分享到平台
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.QQ, ShareTitle,
									ShareContent, ShareUrl, ShareImg);
							break;
						case 4:// QQ空间
							// 分享到平台
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.QZONE, ShareTitle,
									ShareContent, ShareUrl, ShareImg);
							break;
						case 5:// 腾讯微博
							// 分享到平台
							mThirdPartyService.shareInPlatform(SHARE_MEDIA.TENCENT, ShareTitle,
									ShareContent, ShareUrl, ShareImg);
							break;
						}
					}
				});
		// 取消按钮
		findViewById(R.id.btn_alert_share_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doCancel(v);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is passed on, including one with null data. The sheet then closes with the
		// slide animation whatever the result was.
		mThirdpartyShare.SsoActivityResult(requestCode, resultCode, data);// 内部分享
		finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}

	/**
	 * @Description 取消按钮
	 * @param view
	 */
	private void doCancel(View view) {
		// finish comes first so the slide-out transition set next applies to closing this sheet.
		finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}
}
