/*
 * Builds member-centric requests (profiles, posted lists, private messages, notifications,
 * follows, favourites, block list) and sends each with a fixed request code through the inherited
 * helpers. Most methods start from getBaseJsonObject(). getMemberPostedList and getFollowList
 * instead build a fresh object, taking uid from the argument and the token from member info stored
 * in shared preferences. Several codes are reused for different operations, and an "op" or flag
 * key tells them apart. Responses arrive only through the callback.
 */
package com.brilemex.child.business;

import android.content.Context;

import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MineBusiness extends BaseBusiness {

	/**
	 * Own copy of the constructor's context, used to read stored member info. Declaring it here
	 * hides any inherited field of the same name inside this class.
	 */
	private Context mContext = null;

	public MineBusiness(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The request call sits inside the try, so a JSONException from put skips the request
	 * entirely. In most other methods the request is still sent after the catch.
	 */
	public void getMineProfile(boolean isNetWorkFirst,
			DataResponseCallBack callBack) {
		try {
			JSONObject j_params = getBaseJsonObject();
			j_params.put("get_mine", 1);
			getJsonDataWithCache(j_params, "00010",
					isNetWorkFirst, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same code as getMineProfile; get_mine is added only when isGetMine is true, so a
	 * false flag sends just uid and quid.
	 */
	public void getMemberProfile(String uid, String quid,
			boolean isNetWorkFirst, boolean isGetMine,
			DataResponseCallBack callBack) {
		try {
			JSONObject j_params = getBaseJsonObject();
			j_params.put("uid", uid);
			j_params.put("quid", quid);
			if (isGetMine) {
				j_params.put("get_mine", 1);
			}
			getJsonDataWithCache(j_params, "00010",
					isNetWorkFirst, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getMemberPostedList(String fuid, String mode_type, int page,
			boolean isNetWorkFirst, DataResponseCallBack callBack) {
		// Starts from an empty object rather than the base one. The posted list is keyed by the
		// viewed member's fuid, and only the token comes from the stored member info.
		JSONObject j_params = new JSONObject();
		try {
			j_params.put("uid", fuid);
			j_params.put("token", Utilities.getMemberInfoFromSharedPreferences(mContext).token);
			j_params.put("type", mode_type);
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataWithCache(j_params, "00031",
				isNetWorkFirst, callBack);

	}

	public void sendPrivateMessage(String quid, String message,
			DataResponseCallBack callBack) {
		// Uses the cancelable form of the progress indicator, unlike the plain showLoadingProgress
		// used by other senders.
		this.showCancelableLoadingProgress();

		JSONObject j_params = getBaseJsonObject();

		try {
			j_params.put("touid", quid);
			j_params.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getJsonDataFromApiServer(j_params, "00014",
				callBack);
	}

	/**
	 * Shares code "00013" with delPmsInfo, which adds op "del"; without an op key the request is a
	 * paged list.
	 */
	public void getPmList(int page, boolean isNetWorkFirst,
			DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00013",
				callBack);
	}

	/**
	 * Sends ids as one string under "nids". Code "00012" is also used by getNotifyList with op
	 * "update".
	 */
	public void delNotifysInfo(String ids, DataResponseCallBack callback) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("nids", ids);
			j_params.put("op", "del");
		} catch (Exception e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00012",
				callback);
	}

	public void delPmsInfo(String ids, DataResponseCallBack callback) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("pmids", ids);
			j_params.put("op", "del");
		} catch (Exception e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00013",
				callback);
	}

	/**
	 * Conversation with one user, paged and sent through the cache helper.
	 */
	public void getPmDetail(String touid, int page, boolean isNetWorkFirst,
			DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
			j_params.put("touid", touid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataWithCache(j_params, "00061",
				isNetWorkFirst, callBack);
	}

	public void getFeed(int page, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00117", callBack);
	}

	public void getTeacherInfo(int page, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00118",
				callBack);
	}

	public void getFollowList(String quid, String do_type, int page,
			String fid, DataResponseCallBack callBack) {
		JSONObject j_params = new JSONObject();
		// Member info is read before the try, so it is fetched even if a put later fails. The
		// request carries quid as uid and fid as fuid.
		RegInfo mReg = Utilities.getMemberInfoFromSharedPreferences(mContext);
		try {
			j_params.put("uid", quid);
			j_params.put("token", mReg.token);
			j_params.put("do", do_type);
			j_params.put("page", page);
			j_params.put("fuid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00027",
				callBack);
	}

	/**
	 * The type argument is sent unchanged as "action".
	 */
	public void doBlackList(String buid, String type,
			DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("buid", buid);
			j_params.put("action", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00017",
				callBack);
	}

	public void getFavList(int page, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00033", callBack);
	}

	public void getLikeList(int page, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00067",
				callBack);
	}

	/**
	 * Sends only the base parameters, as do getFriendFeed, getMineGallery, checkDayLoginPush and
	 * test.
	 */
	public void getMineAlert(DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		getJsonDataFromApiServer(j_params, "00045",
				callBack);
	}

	public void getFriendFeed(DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		getJsonDataFromApiServer(j_params, "00064",
				callBack);
	}

	public void getNotifyList(int page, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
			// op "update" with a page. getDeleNotifyList sends the same request with an extra id.
			j_params.put("op", "update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, "00012",
				callBack);
	}

	public void getDeleNotifyList(int page, String id,
			DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
			j_params.put("op", "update");
			j_params.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params,
				"00012", callBack);
	}

	public void getMineGallery(boolean isNetWorkFirst,
			DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		getJsonDataWithCache(j_params, "00062",
				isNetWorkFirst, callBack);
	}

	public void checkDayLoginPush(DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		getJsonDataFromApiServer(j_params, "00141",
				callBack);
	}

	public void test(DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		getJsonDataFromApiServer(j_params, "00006",
				callBack);
	}

	/**
	 * Unlike the other methods, the caller supplies the request code and sends page as a string.
	 * keyword and area are added only when non-null and non-empty. For example, keyword "" with
	 * area "x" sends page and area only.
	 */
	public void getTeacherParentInfo(String page, String code, String keyword,
			String area, DataResponseCallBack callBack) {
		JSONObject j_params = getBaseJsonObject();
		try {
			j_params.put("page", page);
			if (keyword != null && !keyword.equals(""))
				j_params.put("keyword", keyword);
			if (area != null && !area.equals(""))
				j_params.put("area", area);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(j_params, code, callBack);
	}
}
