/*
 * Builds request parameters for hot topics, digests, photos and nearby posts, then hands them to
 * the inherited request helpers. Each method starts from getBaseJsonObject(), adds its own keys
 * such as page, tid or coordinates, and sends the object with a fixed request code. Some go
 * through getJsonDataWithCache, which also takes a network-first flag; the rest go to
 * getJsonDataFromApiServer. Results reach the caller only through the DataResponseCallBack, and no
 * method returns data or keeps state between calls.
 */
package com.brilemex.child.business;

import android.content.Context;

import com.brilemex.child.helper.DataResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverBusiness extends BaseBusiness {

	public DiscoverBusiness(Context context) {
		super(context);
	}

	/**
	 * Paged list sent through the cache helper; isNetworkFirst is passed on unchanged and not used
	 * here.
	 */
	public void getHotList(int page, boolean isNetworkFirst,
			DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getJsonDataWithCache(j_params, "00041", isNetworkFirst,
				callBack);
	}
	
	/**
	 * Shares code "00068" with getDigestPane. This one sends page 1 as a number, while the digest
	 * variant adds type "digest" and sends the page as the string "1", which serializes
	 * differently in JSON.
	 */
	public void getHotPane(DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getJsonDataFromApiServer(j_params, "00068", callBack);
    }
	
	/**
	 * The aid argument goes out under the key "tid", while getHotDetailReply sends the same kind
	 * of value under "aid".
	 */
	public void getHotDetail(String aid, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("tid", aid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		getJsonDataFromApiServer(j_params, "00042", callBack);
	}
	
	public void getHotDetailReply(String aid, int page, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("aid", aid);
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		getJsonDataFromApiServer(j_params, "00065", callBack);
	}
	
	/**
	 * Cached variant of code "00063"; getHomeDisPhoto uses the same code for page 1 only, without
	 * the cache helper.
	 */
	public void getDisPhoto(int page, boolean isNetWorkFirst, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataWithCache(j_params, "00063", isNetWorkFirst, callBack);
	}

	public void getHomeDisPhoto(DataResponseCallBack callBack) {
	    JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00063", callBack);
	}
	
	/**
	 * Shows the loading progress before building the request. The like always carries type
	 * "article" and touid "1", and the id is sent under "tid".
	 */
	public void doHotLikePost(String aid, DataResponseCallBack callBack) {
		this.showLoadingProgress();
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("tid", aid);
			j_params.put("type", "article");
			j_params.put("touid", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00038", callBack);
	}

    /* 热点精华 */
    public void getDigestPane(DataResponseCallBack callBack){
        // Same code as getHotPane, told apart by the extra type "digest".
        JSONObject j_params = getBaseJsonObject();
        try {
            j_params.put("type", "digest");
            j_params.put("page", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getJsonDataFromApiServer(j_params, "00068", callBack);
    }

    public void getDigestList(int page, boolean isNetWorkFirst, DataResponseCallBack callBack){
        JSONObject j_params = getBaseJsonObject();
        try {
            j_params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getJsonDataWithCache(j_params, "00066", isNetWorkFirst, callBack);
    }

    /* 热点附近 */
    public void getNearList(int page, String longitude, String latitude, DataResponseCallBack callBack){
        // Longitude and latitude are passed through as strings with no parsing or range check, and
        // the request skips the cache helper.
        JSONObject j_params = getBaseJsonObject();
        try {
            j_params.put("longitude", longitude);
            j_params.put("latitude", latitude);
            j_params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getJsonDataFromApiServer(j_params, "00023", callBack);
    }
}
