/*
 * Base class for API wrappers typed by their result entity; it keeps one FinalHttp client with a
 * 30-second (1000 * 30 ms) timeout and sends form posts, JSON posts and GET requests through it.
 * The form-post and GET paths first hand the URL and parameters to the callback's prepare, so a
 * CallBack sees each request before its response arrives.
 */
package com.brilemex.child.api;

import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.LogUtil;

import java.io.ByteArrayInputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.entity.BasicHttpEntity;
import org.json.JSONObject;

public abstract class BaseAPI<T> {

	private static final String TAG = "childedu.BaseAPI";
	protected FinalHttp httpClient = new FinalHttp();

	public BaseAPI() {
		httpClient.configTimeout(1000 * 30);
	}

	protected void post(String url, AjaxParams params, CallBack<T> callBack) {
		// A null params is swapped for an empty one so the logging, prepare and the post all get a
		// real object.
		params = (null == params) ? new AjaxParams() : params;
		LogUtil.i(TAG, url);
		LogUtil.v(TAG, params.toString());
		callBack.prepare(url, params);
		httpClient.post(url, params, callBack);

	}

	protected void postJson(String url, JSONObject jsonObject, AjaxCallBack<String> callBack) {
		LogUtil.v(TAG, url + "\n" + jsonObject.toString());
		BasicHttpEntity entity = new BasicHttpEntity();
		// The body is the JSON text in the platform default charset, since getBytes() is called
		// without a charset; this path skips prepare and takes a plain AjaxCallBack.
		entity.setContent(new ByteArrayInputStream(jsonObject.toString().getBytes()));
		httpClient.post(url, entity, "application/json", callBack);
	}

	protected void get(String url, CallBack<T> callBack) {
		Log.i(TAG, "get url[%s]", url);
		callBack.prepare(url, null);
		httpClient.get(url, callBack);
	}

}
