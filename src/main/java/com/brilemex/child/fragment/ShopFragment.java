/*
 * Shows a shop web page inside a WebView with a progress bar. init finds both views in rootView,
 * turns on JavaScript and zoom, installs clients that keep link clicks inside the same WebView and
 * drive the bar from load progress, then builds the start URL, adding the stored username and
 * password when the user is logged in, and loads it.
 */
package com.brilemex.child.fragment;

import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "childedu.ShopFragment";

	private WebView webview;
	private ProgressBar pb;

	@Override
	public void init() {
		Log.i(TAG, "onCreate");
		// Both views are looked up in rootView, so it must already hold the layout from
		// getLayoutID when init runs.
		pb = (ProgressBar) rootView.findViewById(R.id.pb);
		webview = (WebView) rootView.findViewById(R.id.webview);
		pb.setVisibility(View.VISIBLE);
		pb.setMax(100);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading[%s]", url);
				// Loads the clicked link in this same WebView; returning true stops the system
				// from handling the URL itself.
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		String url = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/appapi.php?act=app_link&height=45";
		if (Utilities.getLoginStatus(getActivity())) {
			// Credentials come from the stored account JSON and are URL-encoded; if parsing fails,
			// the URL is loaded without them.
			try {
				JSONObject jsonObject = new JSONObject(
						Utilities.getAccountFromSharedPreferences(getActivity()));
				String username = jsonObject.getString("username");
				String password = jsonObject.getString("password");
				url += "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Only the logged copy has its password value replaced with ***; the loaded url keeps it.
		Log.w(TAG, "url[%s]", url.replaceAll("&password=[^&]*", "&password=***"));
		webview.loadUrl(url);
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the bar at 100 and shows it again when a later load reports lower progress.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			} else {
				if (pb.getVisibility() == View.GONE)
					pb.setVisibility(View.VISIBLE);
			}
			pb.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_webview;
	}

	@Override
	public void onClick(View v) {

	}

}
