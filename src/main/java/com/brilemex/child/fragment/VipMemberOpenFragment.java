/*
 * Shows a VIP purchase page in a WebView under a banner sized to the screen width. `init` finds
 * and sizes the views, so it has to run before `setPayUrl` or `setBanner`, which both use them.
 * `setPayUrl` builds a signed URL from the stored member info, loads it, and installs a client
 * that hands VIP shop `.php` pages to a separate web view. `onDestroy` destroys the WebView and
 * detaches it from its RelativeLayout parent.
 */
package com.brilemex.child.fragment;

import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MD5;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class VipMemberOpenFragment extends BaseFragment{

	private static final String TAG = "childedu.VipMemberOpenFragment";
	private WebView mWebview;
	private ImageView mBanner;
	/**
	 * Static, so the last URL built is shared by all instances; the page-start callback reloads
	 * this value, not the one captured when it was installed.
	 */
	private static String mPayUrl = "";
	@Override
	public void init() {
		initView();
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_vip_member_open;
	}

	private void initView() {
		mBanner = (ImageView) b.findViewById(R.id.vip_member_open_banner);
		mWebview = (WebView) b.findViewById(R.id.vip_member_open_fragment_webview);
		
		// The banner keeps a fixed width-to-height ratio; a 720-pixel-wide display gives a height
		// of (int)(720 × 0.44375) = 319 pixels.
		final double heightFactor = 0.44375;
		
		WindowManager wm = b.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();			
		mBanner.getLayoutParams().width = width;	
		mBanner.getLayoutParams().height = (int) (width * heightFactor);
	}
	
	public void setPayUrl(String payUrl){
		
		RegInfo member_info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		
		// Milliseconds since the epoch as a decimal string; the same string is hashed into the
		// token and sent as `time`, so both carry one value.
		final String time = String.format("%s", new Date().getTime());
		
		// Parameters are appended with `&`, so `payUrl` must already contain a query string for
		// the result to parse.
		mPayUrl = payUrl+"&uid="+member_info.uid+"&token="+encryptionToken(member_info.uid,member_info.token, time)+"&time="+time+"&ver=" + Util.getClientVersion();
		
		if(!Utilities.getLoginStatus(b))
			mPayUrl+="&is_guest=1";
		
		mWebview.loadUrl(mPayUrl);
		mWebview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				Log.i(TAG, "onPageStarted open the [%s]",url);
				
				// VIP shop pages open in a separate web view; this one goes back to the pay page
				if(url.startsWith(ConstantCode.VIP_SHOP_PREFIX_HTTP + "/mobile/vip") && url.endsWith("php")){
					
					UIUtil.openWebView(b, "", url, true);
					view.loadUrl(mPayUrl);
					
				}
			}
		});
	}
	
	/**
	 * MD5 of the three strings joined with no separator; for example uid "12", token "ab" and time
	 * "1000" hash the bytes of "12ab1000".
	 */
	private String encryptionToken(String userId, String token, String time){
		return MD5.getMessageDigest(String.format("%s%s%s", userId,token,time).getBytes());
	}

	public void setBanner(String banner_url){
		ImageLoader.getInstance().displayImage(banner_url, mBanner, Utilities.getOptions());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
		final RelativeLayout parent = (RelativeLayout)mWebview.getParent();
		mWebview.destroy();
		parent.removeView(mWebview);
	}
	
}
