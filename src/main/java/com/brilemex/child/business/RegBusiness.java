/*
 * Builds account requests (registration, login, third-party login, password reset, profile edits,
 * avatar upload) and sends them through the inherited helpers. Calls made before a session exists
 * (doReg, doLogin, the third-party calls, doForgotPwd) build their parameters from an empty
 * object. The others start from getBaseJsonObject(). Most profile changes share code "00004" and
 * differ only in the fields they send. Avatar uploads move the base fields into the URL and post
 * the file as multipart data through postDataToApi.
 */
package com.brilemex.child.business;

import android.content.Context;

import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ApiThirdParty;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegBusiness extends BaseBusiness {
	/**
	 * Tag for the log calls in this class.
	 */
	private static final String TAG = "childedu.RegBusiness";

	public RegBusiness(Context context) {
		super(context);
		// Assigns the inherited mContext field; no field of that name is declared here.
		mContext = context;
	}

	public void doReg(String username, String password, String nickname,
			DataResponseCallBack callback) {
		// Logs the account being registered; JSONException details are logged separately below.
		Log.i(TAG, "doReg %s", username);
		JSONObject j_params = new JSONObject();
		try {
			j_params.put("account", username);
			j_params.put("password", password);
			j_params.put("nickname", nickname);
			// Only doReg adds the client version to a request built from an empty object.
			j_params.put("ver", Util.getClientVersion());

		} catch (JSONException e) {
			Log.i(TAG, "doReg JSONException %s", e.getMessage());
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00002", callback);
	}

	public void doLogin(String account, String password,
			DataResponseCallBack callback) {
		JSONObject j_params = new JSONObject();
		try {
			j_params.put("account", account);
			j_params.put("password", password);
		} catch (JSONException e) {
			Log.i(TAG, "doLogin JSONException %s", e.getMessage());
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00001", callback);
	}

	/**
	 * Same code as checkThirdParty, but this call also shows the loading progress and adds account
	 * and email from the third-party record.
	 */
	public void doLoginThirdParty(ApiThirdParty aThirdParty,
			DataResponseCallBack callBack) {
		this.showLoadingProgress();
		JSONObject j_params = new JSONObject();
		try {
			j_params.put("typename", aThirdParty.typeName);
			j_params.put("openid", aThirdParty.openid);
			j_params.put("access_token", aThirdParty.accessToken);
			j_params.put("app_key", aThirdParty.appKey);
			j_params.put("account", aThirdParty.userName);
			j_params.put("email", aThirdParty.email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00003",
				callBack);
	}

	public void checkThirdParty(ApiThirdParty aThirdParty,
			DataResponseCallBack callBack) {
		JSONObject j_params = new JSONObject();
		try {
			j_params.put("typename", aThirdParty.typeName);
			j_params.put("openid", aThirdParty.openid);
			j_params.put("access_token", aThirdParty.accessToken);
			j_params.put("app_key", aThirdParty.appKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00003",
				callBack);
	}

	/**
	 * Code "00004" accepts partial updates. Each change method sends only its own fields on top of
	 * the base object.
	 */
	public void changeGender(int gender, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00004", callBack);
	}

	/**
	 * Needs an array of at least three ints in year, month, day order. A shorter array throws
	 * ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
	 */
	public void changeBirthDate(int[] data, DataResponseCallBack callBack) {
		this.showLoadingProgress();
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("birthyear", data[0]);
			j_params.put("birthmonth", data[1]);
			j_params.put("birthday", data[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00004", callBack);
	}

	/**
	 * Expects province at index 0 and city at index 1.
	 */
	public void changeProvinceCity(String[] data, DataResponseCallBack callBack) {
		this.showLoadingProgress();
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("resideprovince", data[0]);
			j_params.put("residecity", data[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00004", callBack);
	}

	public void changePregnantPeriod(String date, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();

		try {
			// Always sends pregnancystatus "2" with the given period; addChild sends "1" with the
			// child array instead.
			j_params.put("pregnancystatus", "2");
			j_params.put("pregnancyperiod", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00004", callBack);
	}

	public void changeMajor(String major, String roletype,
			DataResponseCallBack callBack) {
		this.showLoadingProgress();
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("major", major);
			j_params.put("roletype", roletype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00004", callBack);
	}

	public void doForgotPwd(String account, DataResponseCallBack callBack) {
        this.showLoadingProgress();
        JSONObject j_params = new JSONObject();
        try{
            j_params.put("account", account);
        }catch (JSONException e){
            e.printStackTrace();
        }
        getJsonDataFromApiServer(j_params, "00046", callBack);
    }

	public void changeBio(String bio, DataResponseCallBack callBack) {
		this.showLoadingProgress();
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("bio", bio);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00004", callBack);
	}

	/**
	 * Both new-password copies are sent unchanged, with no local comparison. op "password" marks
	 * this as a password change on code "00004".
	 */
	public void changePwd(String old, String new_1, String new_2,
			DataResponseCallBack callBack) {
		this.showLoadingProgress();
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("op", "password");
			j_params.put("oldpassword", old);
			j_params.put("newpassword", new_1);
			j_params.put("newpassword2", new_2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00004", callBack);
	}

	public void checkNickname(String nickname, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("nickname", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00104", callBack);
	}

	public void addChild(JSONArray array, DataResponseCallBack callBack) {
		this.showLoadingProgress();
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("pregnancystatus", "1");
			j_params.put("child", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00004", callBack);
	}

	public void uploadCameraAvatar(String filename, DataResponseCallBack callBack) {
		// If the file does not exist, put throws FileNotFoundException, which is only printed. The
		// request is still posted without a file part.
		File file = new File(filename);
		RequestParams params = new RequestParams();
		JSONObject j_params = getBaseJsonObject();
		try {
			params.put("File", file);
			Log.e("log","uploadCameraAvatar-file:"+file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The base fields and request code go into the URL query, appended to BASE_URL; the body
		// carries only the file under "File".
		String url_params = Utilities.getUrlParams(j_params,"00004");
		postDataToApi(ConstantCode.BASE_URL + url_params, params, callBack);
	}
	
	/**
	 * Same as uploadCameraAvatar except for the log text.
	 */
	public void uploadGalleryAvatar(String filename, DataResponseCallBack callBack) {
		File file = new File(filename);
		RequestParams params = new RequestParams();
		JSONObject j_params = getBaseJsonObject();
		try {
			params.put("File", file);
			Log.e("log","uploadGalleryAvatar-file:"+file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String url_params = Utilities.getUrlParams(j_params,"00004");
		postDataToApi(ConstantCode.BASE_URL + url_params, params, callBack);
	}

	public void editInfo(JSONObject params, String nickname, DataResponseCallBack callBack) {

		JSONObject j_params  = getBaseJsonObject();
		try {
			// Writes into the caller's params object, so the caller sees uid, token and the
			// nickname added. get throws when a key is absent from the base object, and any puts
			// after that point are skipped.
			params.put("uid", j_params.get("uid"));
			params.put("token", j_params.get("token"));
			// An empty or null nickname leaves any existing nickname in params untouched.
			if(!Util.isNullOrNil(nickname)){
				params.put("nickname", nickname);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(params, "00004", callBack);
	}

	/**
	 * Like the three-argument editInfo but also copies "ver" from the base object; a missing key
	 * ends the copying early.
	 */
	public void editInfo(JSONObject params, DataResponseCallBack callBack) {
		JSONObject j_params  = getBaseJsonObject();
		try {
			params.put("uid", j_params.get("uid"));
			params.put("token", j_params.get("token"));
			params.put("ver", j_params.get("ver"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(params, "00004", callBack);
	}
}
