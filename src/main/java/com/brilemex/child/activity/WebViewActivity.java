package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

/**
 * A web page under the title bar: the "title" extra is the title, the "url" extra the page. Links
 * open in the same view; the spinner shows until a page has loaded.
 */
public class WebViewActivity extends BaseActivity {
	private static final String TAG = "childedu.WebViewActivity";

	private WebView webview;
	private FrameLayout webviewFl;
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		Log.i(TAG, "onCreate title=%s url=%s", title, Util.nullAsNil(url).replaceAll("&password=[^&]*", "&password=***"));

		((TextView) findViewById(R.id.header_common_title)).setText(Util.nullAsNil(title));
		progressBar = findViewById(R.id.progressBar);
		webviewFl = (FrameLayout) findViewById(R.id.webview_fl);
		webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(Util.nullAsNil(url));
	}

	@Override
	protected void onDestroy() {
		// The view leaves its parent before destroy, which WebView requires.
		webviewFl.removeView(webview);
		webview.destroy();
		super.onDestroy();
	}
}
