/*
 * Shows a share sheet and sends the chosen share to a target through ThirdPartyService. onCreate
 * reads the title, content, link and image from the Intent extras and fills empty ones with
 * fallbacks that depend on the media type. It strips HTML from the text, then builds a grid of
 * targets. The teacher-recommend entry appears only for a kindergarten user whose type is not 1.
 * The click handler checks the same condition, so each grid position maps to the right target.
 * UMShareAPI gets this activity's result, saved-state and destroy callbacks. When the sheet was
 * opened in landscape, sharing also closes the stored full-screen player.
 */
package com.brilemex.child.activity.alert;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.FullScreenMediaPlayerActivity;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.umeng.social.tool.UMImageMark;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertShareActivity extends BaseActivity {
	private static final String TAG = "childedu.AlertShareActivity"; 
	private Context mContext;
	private GridView mShareBoxGv;
	private ThirdPartyService mThirdPartyService;// 二次分享封装
	private ThirdPartyShare mThirdpartyShare;//一次分享
	private int mOrientation; // 是否全屏方向
	private LoadingDialog dialog;// 加载...
	/**
	 * Only value 3 changes the click handler: the share then sends just mShareImg instead of the
	 * title, content, link and image.
	 */
	private int mMediaType;// 媒体类型,0普通类型（纯文字分享），1音频，2视频，3图片，
	private String mShareContent,mShareTitle,mShareUrl,mShareImg;// 分享内容，标题，连接，图片
	/**
	 * mNames and mImages are parallel arrays: index i of one goes with index i of the other. Their
	 * order sets the grid positions the click handler switches on.
	 */
	private String[] mNames = { "老师推荐", "微信", "微信朋友圈", "新浪微博", "QQ", "QQ空间" };
	private int[] mImages = { 
			R.drawable.teacher_introduce,
			R.drawable.ic_login_weixin,
			R.drawable.ic_login_weixin_quan, 
			R.drawable.ic_login_weibo,
			R.drawable.ic_login_qq, 
			R.drawable.ic_login_qzone };
	private int mUserType ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginUtil.mobclickAgentEvent(this, "click_share");
		mContext = this;
		// 全屏方向
		mOrientation = getIntent().getIntExtra("share_media_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 全屏方向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			allowRotation = true;
		}
		setContentView(R.layout.activity_alert_share);
		mThirdpartyShare = new ThirdPartyShare(mContext);
		mThirdPartyService = new ThirdPartyService(mContext);
		mUserType = Utilities.getUtypeInSchool(AlertShareActivity.this);
		
		// 绑定Layout里面的GridView
		mShareBoxGv = (GridView) findViewById(R.id.gv_alert_share);

		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mNames.length; i++) {
			// Every entry is kept for a kindergarten user whose type is not 1. Otherwise only
			// "老师推荐" is dropped. Example: a user of type 1 gets 5 cells, so WEIXIN sits at
			// position 0 instead of 1.
			if ((Util.isKindergarten(mContext) && mUserType != 1) || (!mNames[i].equals("老师推荐"))) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("image", mImages[i]);// 添加图像资源的ID
				map.put("name", mNames[i]);// 按序号做ItemText
				arrayList.add(map);
			}
		}
		

		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter saImageItems = new SimpleAdapter(this, arrayList,
				R.layout.view_gridview_sharebox,// gv_alert_share所需要的Layout XML实现
				new String[] { "image", "name" },
				// 动态数组与ImageItem对应的子项
				new int[] { R.id.ItemImage, R.id.ItemText });

		// 添加并且显示
		mShareBoxGv.setAdapter(saImageItems);
		
		// 加载与显示
		Intent i = getIntent();
		String ContentTmp = i.getStringExtra("ShareContent");// 分享文字内容
		String TitleTmp = i.getStringExtra("ShareTitle");// 小标题
		String UrlTmp = i.getStringExtra("ShareUrl");// 分享链接
		String ImgTmp = i.getStringExtra("ShareImg");// 图片链接
		mMediaType = i.getIntExtra("media_type", 0);// 媒体类型,0普通类型（纯文字分享），1音频，2视频，3图片，

		// For media shares, a missing title or content is copied from the other one. If both are
		// missing, one generic sentence is built for both. Example: media_type 2 with neither
		// extra gives "分享了一个视频，快看看吧" as both title and content. Types other than 1 to 3 keep the
		// "音频" default.
		if(mMediaType!=0){// 音频，视频，图片分享

			if(!Util.isNullOrNil(ContentTmp) && Util.isNullOrNil(TitleTmp)){// 内容不为空
				TitleTmp = ContentTmp;
			}else if(Util.isNullOrNil(ContentTmp) && !Util.isNullOrNil(TitleTmp)){// 标题不为空
				ContentTmp = TitleTmp;
			}else if(Util.isNullOrNil(ContentTmp) && Util.isNullOrNil(TitleTmp)){// 内容标题均为空
				
				String typeStr = "音频";// 媒体类型中文描述
				if(mMediaType==1){
					typeStr = "音频";
				}else if(mMediaType==2){
					typeStr = "视频";
				}else if(mMediaType==3){
					typeStr = "图片";
				}
				TitleTmp = "分享了一个"+typeStr+"，快看看吧";
				ContentTmp = TitleTmp;
			}

		}else{//普通分享
			Log.e(TAG, "umeng share = ContentTmp=%s, TitleTmp=%s, UrlTmp=%s, ImgTmp=%s",ContentTmp, TitleTmp, UrlTmp, ImgTmp);

			// Plain shares fall back to string resources instead of copying between the title and
			// the content.
			if (Util.isNullOrNil(ContentTmp)) {// 分享内容
				ContentTmp = getString(R.string.social_share_default_message1);
			}
			if (Util.isNullOrNil(TitleTmp)) {// 标题
				TitleTmp = getString(R.string.social_share_default_title);
			}
		}
		
		// The link and image fallbacks apply to every media type, so mShareUrl and mShareImg are
		// never empty when they reach the service.
		if (Util.isNullOrNil(UrlTmp)) {// 链接
			UrlTmp = ThirdPartyHelper.getShareDownloadUrl(this);
		}
		if (Util.isNullOrNil(ImgTmp)) {// 封面图片地址
			ImgTmp = ThirdPartyHelper.getShareDefaultImgUrl(this);
		}

		// 将HTML转换为纯文本
		mShareContent = Html.fromHtml(ContentTmp).toString();
		// Markup-only text can become empty after Html.fromHtml. The check below then reuses the
		// plain title as the content.
		mShareTitle = Html.fromHtml(TitleTmp).toString();
		
		if(Util.isNullOrNil(mShareContent)){
			mShareContent = mShareTitle;
		}

		mShareUrl = UrlTmp;
		mShareImg = ImgTmp;
		Log.e(TAG,mShareContent+"|"+mShareTitle+"|"+mShareUrl+"|"+mShareImg);
		mShareBoxGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// This condition must stay the same as the one that built the grid. If
						// only one of them changes, every tap dispatches to the neighbouring
						// target.
						if (Util.isKindergarten(mContext) && mUserType != 1) {
							switch(position){
							case 0:// 老师推荐
								// Teacher recommend does not call finishFullScreenActivity, so the
								// player stays open for this choice.
								mThirdPartyService.teacherRecommend(mShareTitle,
										mShareContent, mShareUrl, mShareImg);
								break;
							case 1:// 微信
								// 分享到平台
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								finishFullScreenActivity();
								
								break;
							case 2:// 微信朋友圈
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								finishFullScreenActivity();
								
								break;
							case 3:// 新浪微博
								// 分享到平台
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.SINA, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								finishFullScreenActivity();
								
								break;
							case 4:// QQ
								// 分享到平台
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QQ, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.QQ, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								finishFullScreenActivity();
								
								break;
							case 5:// QQ空间
								// 分享到平台
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QZONE, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.QZONE, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								finishFullScreenActivity();
								
								break;
							}
						}else{
							// Positions here are shifted down by one because the teacher-recommend
							// cell is absent, so 0 is WEIXIN.
							switch (position) {
							case 0:// 微信
								// 分享到平台
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								
								break;
							case 1:// 微信朋友圈
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								
								break;
							case 2:// 新浪微博
								// 分享到平台
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.SINA, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								
								break;
							case 3:// QQ
								// 分享到平台
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QQ, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.QQ, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								
								break;
							case 4:// QQ空间
								// 分享到平台
								if (mMediaType == 3) {
									mThirdPartyService.shareImageInPlatform(SHARE_MEDIA.QZONE, mShareImg);
								}else{
									mThirdPartyService.shareInPlatform(SHARE_MEDIA.QZONE, mShareTitle,
											mShareContent, mShareUrl, mShareImg);
								}
								
								break;
							}
							
							// 关闭全屏播放Activity
							finishFullScreenActivity();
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
		dialog = new LoadingDialog(this);
	}

	private void initMedia() {

		UMImageMark umImageMark = new UMImageMark();
		umImageMark.setGravity(85);
		umImageMark.setMarkBitmap(BitmapFactory.decodeResource(getResources(),  
				R.drawable.umsocial_defaultwatermark));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen returns to the front, the service's share loading dialog is
		// dismissed.
		if (mThirdPartyService != null) {
			mThirdPartyService.dismissShareLoadingDlg();
		}
	} 
	/**
	 * 关闭全屏播放Activity
	 */
	private void finishFullScreenActivity(){
		// The player is finished only when this sheet was opened in landscape and the static
		// instance is set. The reference is cleared so a second share does not call finish on it
		// again.
		if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& FullScreenMediaPlayerActivity.mInstance != null) {// 全屏方向
			FullScreenMediaPlayerActivity.mInstance.finish();
			FullScreenMediaPlayerActivity.mInstance = null;// 释放资源
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**使用SSO授权必须添加如下代码 */
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		
		if (data != null) {
			mThirdpartyShare.SsoActivityResult(requestCode, resultCode, data);// 内部分享
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			Log.v(TAG, "mThirdPartyShare");
		}
	}

	/**
	 * @Description 取消按钮
	 * @param view
	 */
	private void doCancel(View view) {
		finish();
		// The transition is set right after finish so the sheet closes with the slide animation.
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		/**使用SSO授权必须添加如下代码 */
		UMShareAPI.get(this).onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {

		/** attention to this below ,must add this**/
		UMShareAPI.get(this).release();

		super.onDestroy();
	}


}
