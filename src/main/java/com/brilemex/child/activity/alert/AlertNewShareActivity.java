/*
 * Shows a grid of share targets and sends the chosen item's title, text, link and image through
 * ShareHelper. onCreate builds the grid from two parallel arrays and reads four optional intent
 * extras, replacing each missing one with a default string or URL. The grid listener then creates
 * a fresh ShareHelper and picks its platform method by the tapped position. onActivityResult
 * passes results on to the helper from the latest tap, and the cancel button finishes with a slide
 * transition.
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
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.util.ShareHelper;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertNewShareActivity extends BaseActivity {

	private GridView gridView;
	/**
	 * shareNames and shareIcons are parallel: index i gives the label and icon for grid cell i,
	 * and the switch in onItemClick assumes the same order. The loop is bounded by
	 * shareNames.length, so a shorter shareIcons would throw ArrayIndexOutOfBoundsException.
	 */
	private String[] shareNames = {"微信", "微信朋友圈", "新浪微博", "腾讯微博", "QQ空间", "QQ"};
	private int[] shareIcons = {
						R.drawable.ic_login_weixin,
						R.drawable.ic_login_weixin_quan,
						R.drawable.ic_login_weibo,
						R.drawable.ic_login_qq_weibo_blue,
						R.drawable.ic_login_qzone,
						R.drawable.ic_login_qq};
	/**
	 * Replaced on every grid tap and kept in a field so onActivityResult can forward results to
	 * the helper that started the share.
	 */
	private ShareHelper shareHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_share);
		
		//获取GridView
		gridView = (GridView) findViewById(R.id.gv_alert_share);
		//初始化数据
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		
		for(int i = 0; i < shareNames.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			// These keys must match the from-array given to SimpleAdapter, which binds them by
			// position to ItemImage and ItemText.
			map.put("image", shareIcons[i]);
			map.put("name", shareNames[i]);
			arrayList.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, arrayList, R.layout.view_gridview_sharebox,
		  new String[] {"image", "name"}, new int[] {R.id.ItemImage, R.id.ItemText});
		//设置适配器
		gridView.setAdapter(adapter);
		
		Intent i = getIntent();
		String ContentTmp = i.getStringExtra("ShareContent");
		String TitleTmp	  = i.getStringExtra("ShareTitle");
		String UrlTmp	  = i.getStringExtra("ShareUrl");
		String ImgTmp	  = i.getStringExtra("ShareImg");
		Log.e("AlertShareActivity",ContentTmp+"|"+TitleTmp+"|"+UrlTmp+"|"+ImgTmp);
		// Only a null extra, meaning one absent from the intent, is replaced by its default; an
		// empty string is kept as given.
		if(ContentTmp == null){
			ContentTmp = getString(R.string.social_share_default_message1);
		}
		if(TitleTmp == null){
			TitleTmp = getString(R.string.social_share_default_title);
		}
		if(UrlTmp == null){
			UrlTmp = ThirdPartyHelper.getShareDownloadUrl(this);
		}
		if(ImgTmp == null){
			ImgTmp = ThirdPartyHelper.getShareDefaultImgUrl(this);
		}
		
		
		// Final copies are needed because the anonymous click listener captures them.
		final String ShareContent = ContentTmp;
		final String ShareTitle = TitleTmp;
		final String ShareUrl = UrlTmp;
		final String ShareImg = ImgTmp;
		
		Log.e("AlertShareActivity",ShareContent+"|"+ShareTitle+"|"+ShareUrl+"|"+ShareImg);
		
		//添加事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				shareHelper = new ShareHelper(AlertNewShareActivity.this);
				
				// Positions follow the array order, so 0 is the first entry and 5 the last; any
				// other position matches no case, but a helper is still created.
				switch(position)
				{	
					case 0:
						shareHelper.shareToWeixin(ShareTitle, ShareContent, ShareUrl, ShareImg);
						break;
					case 1:	
						shareHelper.shareToWeixinMoments(ShareTitle, ShareContent, ShareUrl, ShareImg);
						break;
					case 2:	
						shareHelper.shareToSinaWeibo(ShareTitle, ShareContent, ShareUrl, ShareImg);
						break;
					case 3:	
						shareHelper.shareToTencentWeibo(ShareTitle, ShareContent, ShareUrl, ShareImg);
						break;
					case 4:	
						shareHelper.shareToQzone(ShareTitle, ShareContent, ShareUrl, ShareImg);
						break;
					case 5:	
						shareHelper.shareToQQ(ShareTitle, ShareContent, ShareUrl, ShareImg);
						break;
				}
			}
		});
		
		findViewById(R.id.btn_alert_share_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeWithAnimation(v);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays null until the user taps a grid item, so results arriving before that go only to
		// the superclass.
		if (shareHelper != null) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void closeWithAnimation(View view){
		finish();
		// Called after finish() so that the given slide animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}
}
