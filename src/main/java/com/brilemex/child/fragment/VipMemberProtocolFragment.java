/*
 * Shows the VIP protocol page from a fixed URL in a WebView under a banner sized to the screen
 * width. `init` finds the views, sizes the banner and starts the page load. `setBanner` fills the
 * banner through ImageLoader once `init` has run, and `onDestroy` destroys the WebView.
 */
package com.brilemex.child.fragment;

import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VipMemberProtocolFragment extends BaseFragment{

	private static final String TAG = "childedu.VipMemberProtocolFragment";
	private WebView mWebview;
	private ImageView mBanner;
    private String mUrl = ConstantCode.VIP_SHOP_PREFIX_WEB + "/mobile/vip_protocol.php";
	@Override
	public void init() {
		initView();
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_vip_member_protocol;
	}

	private void initView() {
		mBanner = (ImageView) b.findViewById(R.id.vip_member_protocol_banner_iv);
		mWebview = (WebView) b.findViewById(R.id.vip_member_protocol_fragment_webview);
		
		// Same ratio as the other VIP fragments: a 1080-pixel-wide display gives a banner
		// (int)(1080 × 0.44375) = 479 pixels tall.
		final double heightFactor = 0.44375;
		
		WindowManager wm = b.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();			
		mBanner.getLayoutParams().width = width;	
		mBanner.getLayoutParams().height = (int) (width * heightFactor);
		// Loading starts as soon as the views are found, independent of any banner image.
		mWebview.loadUrl(mUrl);
	}
	
	public void setBanner(String banner_url){
		ImageLoader.getInstance().displayImage(banner_url, mBanner, Utilities.getOptions());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebview.destroy();
	}
	
}
