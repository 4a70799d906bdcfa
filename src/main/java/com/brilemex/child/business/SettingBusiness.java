/*
 * Sends feedback and reads or updates privacy settings, each as a base parameter object plus its
 * own keys passed to getJsonDataFromApiServer. Reading and updating share code "00056"; the update
 * adds op "update" with three integer switches.
 */
package com.brilemex.child.business;

import android.content.Context;

import com.brilemex.child.helper.DataResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBusiness extends BaseBusiness {

	public SettingBusiness(Context context) {
		super(context);
	}

	public void sendFeedBack(String type, String content, String score,
			DataResponseCallBack callBack) {
		// type, content and score are all sent as given, with no validation.
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("type", type);
			j_params.put("content", content);
			j_params.put("score", score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00043",
				callBack);
	}
	
	//隐私设置读取
	public void getPrivacySetting(DataResponseCallBack callBack){
		// Sends only the base parameters; without an op key this code reads the current settings.
		JSONObject j_params = getBaseJsonObject();
		getJsonDataFromApiServer(j_params, "00056",
				callBack);
	}
	
	
	//隐私设置修改
	public void setPrivacySetting(int showtheme, int showreply, int showfind, DataResponseCallBack callBack){
		// Shows the loading progress, then sends op "update" with the three values to the same
		// code used for reading.
		this.showLoadingProgress();
		
		JSONObject j_params = getBaseJsonObject();		
		try {
			j_params.put("op", "update");
			j_params.put("showtheme", showtheme);
			j_params.put("showreply", showreply);
			j_params.put("showfind", showfind);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00056",
				callBack);
	}
	
}
