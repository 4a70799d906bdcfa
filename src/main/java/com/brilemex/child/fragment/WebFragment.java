/*
 * Hosts a WebView that loads the URL given to `setUrl`, with a progress bar tracking each load.
 * `setUrl` must be called before `init`, because `init` loads `webUrl` when it finishes
 * configuring the view. Every link is loaded inside the same WebView. The user agent gets an app
 * version suffix only when `context` is set. `onDestroy` disables JavaScript and then detaches and
 * destroys the view.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

public class WebFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "childedu.WebFragment";

	private String webUrl;
	private ProgressBar pb;
	private FrameLayout webviewFl;

	private WebView webview;
	private Context context;


	public void setUrl(String url) {
		this.webUrl = url;
	}

	public String getUrl() {
		return this.webUrl;
	}

	@Override
	public void init() {
		Log.i(TAG, "onCreate webUrl=%s", webUrl);
		pb = (ProgressBar) c.findViewById(R.id.pb);
		webviewFl = (FrameLayout) c.findViewById(R.id.webview_fl);
		webview = (WebView) c.findViewById(R.id.webview);

		// Both of these views are hidden; `pb` is the only progress indicator shown.
		c.findViewById(R.id.progressBar).setVisibility(View.GONE);
		c.findViewById(R.id.header).setVisibility(View.GONE);

		pb.setVisibility(View.VISIBLE);
		pb.setMax(100);

		webview.getSettings().setDomStorageEnabled(true);
		// The app cache limit is 16 × 1024 × 1024 = 16,777,216 bytes, stored under the
		// application's cache directory.
		webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
		webview.getSettings().setAppCachePath(
				b.getApplicationContext().getCacheDir().getAbsolutePath());
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);

		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading[%s]", url);
				// The URL is reloaded in this same view and `true` is returned, so navigation
				// never leaves the fragment for another app.
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// A failed package lookup is caught and logged, and the page still loads with the default
		// user agent.
		try {
			if (context != null) {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				String vName = pi.versionName;
				String uaStr = Util.nullAsNil(webview.getSettings()
						.getUserAgentString());
				webview.getSettings().setUserAgentString(
						uaStr + " AndroidChildedu/" + vName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "exception in p1 , %s", e.getMessage());
		}

		Log.i(TAG, "WebFragment webUrl=%s", webUrl);
			
		webview.loadUrl(Util.nullAsNil(webUrl));
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_webview;
	}

	@Override
	public void onClick(View arg0) {
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides. Any lower value shows a hidden bar again, so a later load
			// after a finished one still shows progress.
			if (newProgress == 100)
				pb.setVisibility(View.GONE);
			else {
				if (pb.getVisibility() == View.GONE)
					pb.setVisibility(View.VISIBLE);
			}
			pb.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onDestroy() {
		// JavaScript is switched off first. The view is then detached from its FrameLayout and
		// emptied before `destroy` is called on it.
		webview.getSettings().setJavaScriptEnabled(false);
		super.onDestroy();
		webviewFl.removeView(webview);
		webview.removeAllViews();
		webview.destroy();
	}
}
