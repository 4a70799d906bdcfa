/*
 * Builds the forum and topic requests for the app's service. Most public methods start from
 * getBaseJsonObject, add their own fields, and pass the object with a code string to a
 * BaseBusiness sender: getJsonDataFromApiServer or getJsonDataWithCache. Results come back through
 * the DataResponseCallBack the caller passed in. Several methods share a code and differ only in
 * fields such as op set to "del", or rtype. Uploads take other routes: loopj RequestParams posted
 * with postDataToApi, or a hand-built multipart POST over HttpURLConnection. Three topic-list
 * methods share lastRefreshTime, and within one minute of the last recorded request they answer
 * from a copy in shared preferences when one is stored.
 */
package com.brilemex.child.business;

import android.content.Context;
import android.os.StrictMode;
import android.widget.Toast;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.loopj.android.http.RequestParams;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumBusiness extends BaseBusiness {

	/**
	 * Log tag for the upload and topic methods; getSubForumData writes the same text inline
	 * instead.
	 */
	private static final String TAG = "childedu.ForumBusiness";

	/**
	 * Timestamp in milliseconds, shared by getHuatiByHid, guanzhuHuatiListByHid and
	 * huatiListByKeyword. A request sent by any one of them resets the window for all three. It
	 * starts at 0, so the first such call on an instance always sends a request.
	 */
	private long lastRefreshTime=0L;

	/**
	 * 构造函数
	 */
	public ForumBusiness(Context c) {
		super(c);

		// mContext is read later, for the toasts in the multipart upload and for the
		// shared-preference lookups in the topic methods.
		mContext = c;
	}

	/**
	 * 获取论坛详情数据
	 */
	public void getForumPageData(String fid, boolean isNetFirst, DataResponseCallBack dataCallBack) {
		try {
			// The try also wraps the send, so if a put threw, no request would go out; most other
			// methods catch only around their puts and send anyway.
			JSONObject jsonObject = getBaseJsonObject();
			jsonObject.put("fid", fid);
			// isNetFirst passes through unchanged; testPullToRefresh builds the identical request
			// under the same code.
			getJsonDataWithCache(jsonObject, "00008", isNetFirst, dataCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取版块成员列表数据
	 */
	public void getForumMemberList(String fid, int page, DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();
		try {
			jsonObject.put("fid", fid);
			// page goes in as an int, so it serializes unquoted; getNewPost and the topic methods
			// put page as a String instead.
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getJsonDataFromApiServer(jsonObject, "00020", dataCallBack);
	}
	
	/**
	 * 获取更多论坛数据
	 */
	public void getMoreForumData(DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();
		// Uses a different code from getMoreForumDataWithCache, which sends the bare base object
		// under the code also used for sub-forum pages.
		getJsonDataFromApiServer(jsonObject, "00006", dataCallBack);
	}
	/**
	 * 获取更多论坛数据（有cache）
	 */
	public void getMoreForumDataWithCache(boolean isNetFirst,DataResponseCallBack callback) {
		JSONObject jsonObject = getBaseJsonObject();
		getJsonDataWithCache(jsonObject, "00018", isNetFirst, callback);
	}
	
	/**
	 * 添加更多版块
	 */
	public void addMoreForum(JSONArray fids, DataResponseCallBack dataCallBack) {
		// The loading progress starts before the request is built, as in the other write actions
		// here.
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			// fids is stored as a nested JSON array, not as a joined string.
			jsonObject.put("fids", fids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00007", dataCallBack);
	}
	
	/**
	 * 获取子版块数据
	 */
	public void getSubForumData(ApiSubForum apiSubForum, boolean isNetFirst,DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			// The fields are read directly from apiSubForum, so a null argument throws a
			// NullPointerException that the JSONException catch does not handle.
			jsonObject.put("fid", apiSubForum.fid);
			jsonObject.put("filter", apiSubForum.filter);
			jsonObject.put("page", apiSubForum.page);

            Log.i("childedu.ForumBusiness", "getSubForumData fid = %s, page = %s, filter = %s",
                    apiSubForum.fid, apiSubForum.page, apiSubForum.filter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This shares its code with getMoreForumDataWithCache and getSubForumDataWithPic; the
		// three requests differ only in the fields they add.
		getJsonDataWithCache(jsonObject, "00018", isNetFirst, dataCallBack);
	}

    public void getSubForumDataWithPic(String fid, String filter, int page, boolean isNetFirst,
                                       DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();

        try {
            jsonObject.put("fid", fid);
            jsonObject.put("filter", filter);
            jsonObject.put("page", page);
            // big_img_list set to 1 is the only field that separates this request from
            // getSubForumData with the same fid, filter and page.
            jsonObject.put("big_img_list", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getJsonDataWithCache(jsonObject, "00018", isNetFirst, dataCallBack);
    }
	
	/**
	 * 发表帖子
	 */
	public void doPost(ForumPost forumPost, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("fid", forumPost.fid);
			jsonObject.put("subject", forumPost.subject);
			jsonObject.put("message", forumPost.message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00037", dataCallBack);
	}
	
	/**
	 * 回复帖子
	 */
	public void doReply(String message, String tid, String replyUid, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("tid", tid);
			jsonObject.put("message", message);
			// If replyUid is null, org.json put removes the key, so the request then carries no
			// replyuid field.
			jsonObject.put("replyuid", replyUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00036", dataCallBack);
	}
	
	/**
	 * 回复图帖
	 */
	public void doHotReply(String message, String aid, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("aid", aid);
			jsonObject.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00059", dataCallBack);
	}
	
    /**
     * 获取帖子详细内容
     * @param tid
     * @param sort
     * @param fid
     * @param page
     * @param isfirstNet
     * @param dataCallback
     */
	public void getForumDetail(String tid, String sort, String fid, int page, boolean isfirstNet,DataResponseCallBack dataCallback) {
		JSONObject jsonObject = getBaseJsonObject();

		try {
			jsonObject.put("tid", tid);
			jsonObject.put("sort", sort);
			jsonObject.put("fid", fid);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// tid, sort, fid and page all go into the request, so each combination is a separate
		// request to the cached sender.
		getJsonDataWithCache(jsonObject, "00135", isfirstNet,dataCallback);
	}
	
	/**
	 * 关注成员
	 */
	public void memberFollow(String fUid, String type, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			// The caller's type is sent as op, so one code serves whichever follow action the
			// caller names.
			jsonObject.put("op", type);
			jsonObject.put("fuid", fUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00028", dataCallBack);
	}
	
	/**
	 * 加入板块
	 */
	public void joinForum(String fid, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("fid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00019", dataCallBack);
	}
	
	/**
	 * 脱离板块
	 */
	public void leaveForum(String fid, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("fid", fid);
			// op "del" is the only thing that separates this request from joinForum, which uses
			// the same code.
			jsonObject.put("op", "del");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00019", dataCallBack);
	}
	
	/**
	 * 搜索
	 */
	public void searchPost(String keyword, int page, DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("keyword", keyword);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00047", dataCallBack);
	}
	
	/**
	 * 搜索成员
	 */
	public void searchMember(String keyword, int page, DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			// The search text goes in as nickname, unlike searchPost, which sends it as keyword.
			jsonObject.put("nickname", keyword);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00024", dataCallBack);
	}
	
    /**
     * 获取论坛图库
     * @param fid
     * @param isNetFirst
     * @param dataCallBack
     */
	public void getForumPic(String fid, boolean isNetFirst, DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();

		try {
			jsonObject.put("fid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getJsonDataWithCache(jsonObject, "00029", isNetFirst, dataCallBack);
	}
	
	/**
	 * 获取搜索关键字
	 */
	public void getSearchKeyword(DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();
		getJsonDataFromApiServer(jsonObject, "00058", dataCallBack);
	}
	
	/**
	 * 收藏帖子
	 */
	public void saveFavoritePost(String id, String type, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("id", id);
			jsonObject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00039", dataCallBack);
	}
	
	/**
	 * 删除收藏帖子
	 */
	public void delFavoritePost(String favId, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("favid", favId);
			// This uses the same code as saveFavoritePost, but removal is keyed by favid with op
			// "del" rather than by id and type.
			jsonObject.put("op", "del");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00039", dataCallBack);
	}
	
	/**
	 * 喜欢一个帖子
	 */
	public void doLikePost(String tid, String toUid, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("tid", tid);
			jsonObject.put("touid", toUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Code 00038 is shared by both doLikePost overloads and delLikePost; they differ only in
		// the fields they add.
		getJsonDataFromApiServer(jsonObject, "00038", dataCallBack);
	}

	/**
	 * 喜欢一个帖子
	 */
	public void doLikePost(String tid, DataResponseCallBack dataCallBack ,String op) {
		showLoadingProgress();
        // Member info is read from shared preferences through the application-wide context, not
        // mContext. A null regInfo would throw a NullPointerException inside the try, which
        // catches only JSONException.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		JSONObject jsonObject = getBaseJsonObject();

		try {
			jsonObject.put("tid", tid);
            jsonObject.put("type", "thread");
            // put replaces any uid or token that the base object may already hold with the stored
            // values.
            jsonObject.put("uid", regInfo.uid);
            jsonObject.put("token", regInfo.token);
			jsonObject.put("op", op);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00038", dataCallBack);
	}
	
	/**
	 * 取消喜欢一个帖子
	 */
	public void delLikePost(String tid, String touid, String type, DataResponseCallBack dataCallBack) {
		// Unlike the overload that takes op, this one takes touid and type from the caller and
		// fixes op to "del".
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("tid", tid);
			jsonObject.put("touid", touid);
			jsonObject.put("type", type);
			jsonObject.put("op", "del");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00038", dataCallBack);
	}
	
	/**
	 * 达人列表
	 */
	public void getExpertList(int page, DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();
		
		try {
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00021", dataCallBack);
	}	

	/**
	 * 论坛广告
	 */
	public void getForumAd(DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();

		try {
			// ver carries the client version from Util.getClientVersion; the overload below sends
			// the same request plus type, under the same code.
			jsonObject.put("ver", Util.getClientVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00009", dataCallBack);
	}

    /**
     * 论坛广告
     */
    public void getForumAd(DataResponseCallBack dataCallBack, int type) {
		JSONObject jsonObject = getBaseJsonObject();

		try {
			jsonObject.put("ver", Util.getClientVersion());
			jsonObject.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getJsonDataFromApiServer(jsonObject, "00009", dataCallBack);
	}

	/**
	 * 测试取消http请求
	 */
	public void testCancelRequest() {
		// Starts the loading progress and sends nothing.
		showLoadingProgress();
	}
	
	/**
	 * 测试服务端稳定性
	 * @param dataCallBack
	 */
	public void testServerWork(DataResponseCallBack dataCallBack) {
		// Calls getDataFromApi with a fixed address and no base request object.
		getDataFromApi("http://asdfasdlfasfdoaidfadosf.com", dataCallBack);
	}
	
	/**
	 * 测试获取表情
	 */
	public void testGetPhiz(DataResponseCallBack dataCallBack) {
		JSONObject jsonObject = getBaseJsonObject();
		
		// Uses the same code as getEmotion, but goes through the sender without the cache flag.
		getJsonDataFromApiServer(jsonObject, "00040", dataCallBack);
	}
	
	
	/**
	 * 测试下拉刷新
	 */
	public void testPullToRefresh(String fid, boolean isNetFirst, DataResponseCallBack dataCallBack) {
		try {
			JSONObject jsonObject = getBaseJsonObject();
			jsonObject.put("fid", fid);
			getJsonDataWithCache(jsonObject, "00008", isNetFirst, dataCallBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 图片操作
     * @param aid
     * @param op
     * @param dataCallback
     */
    public void forumPicOperation(String aid, String op ,DataResponseCallBack dataCallback) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();

		try {
			jsonObject.put("aid", aid);
			jsonObject.put("op", op);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00060", dataCallback);
	}

	/**
	 * 上传图片到相册
	 * @param filePath
	 * @param dataCallback
	 */
	public void uploadGalleryFile(String filePath,DataResponseCallBack dataCallback){
		showLoadingProgress();
		// new File only wraps the path. A missing file shows up when RequestParams.put throws
		// FileNotFoundException, and the post then still goes out without Filedata.
		File fileUpload = new File(filePath);
		RequestParams params = new RequestParams();
		JSONObject jsonObject = getBaseJsonObject();

		try {
			params.put("Filedata", fileUpload);
			Log.e("log", "upload-file:" + fileUpload);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// This value is only logged. It is built before operation is added, so the logged text
		// lacks that field.
		String urlParams = Utilities.getUrlParams(jsonObject, "10000");
        Log.e(TAG, "上传图片的参数：" + urlParams);

		try {
			jsonObject.put("operation", "upload");
			// get64Byte encodes the request, now carrying operation "upload", under code 10000. If
			// the put threw, the earlier getUrlParams string would be sent instead.
			urlParams = Utilities.get64Byte(jsonObject, "10000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The encoded request travels as the form field r, next to the file part.
		params.put("r", urlParams);

		// Posted to mobile.php under BBS_API_HOST_PREFIX rather than through the JSON senders.
		postDataToApi(ConstantCode.BBS_API_HOST_PREFIX + "/mobile.php", params, dataCallback);
	}



	/**
	 * 上传图片到相册（多张上传）
	 * @param filePath
	 * @param dataCallback
	 */
	public void uploadGalleryFiles(String filePath, int id, DataResponseCallBack dataCallback){
		// Progress is shown only when id is 0, so a caller that uploads files one per call with
		// ids counting from 0 starts it once.
		if(id == 0) {
			showLoadingProgress();
		}
		// Apart from the id check, the rest matches uploadGalleryFile step for step.
		JSONObject jsonObject = getBaseJsonObject();

		RequestParams params = new RequestParams();
		File fileUpload = new File(filePath);
		try {
			params.put("Filedata", fileUpload);
			Log.e("log", "upload-file:" + fileUpload);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String urlParams = Utilities.getUrlParams(jsonObject, "10000");
		Log.e(TAG, "上传图片的参数：" + urlParams);

		try {
			jsonObject.put("operation", "upload");
			urlParams = Utilities.get64Byte(jsonObject, "10000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("r", urlParams);

		postDataToApi(ConstantCode.BBS_API_HOST_PREFIX + "/mobile.php", params, dataCallback);
	}

	/**
	 * 多张上传
	 * @param filePaths 图片地址
	 * @param dataCallback
	 */
	public void uploadGalleryFiles(ArrayList<String> filePaths, DataResponseCallBack dataCallback) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();

		RequestParams params = new RequestParams();

		// Each pass puts Filedata and r under the same keys in the one RequestParams, and a single
		// post follows the loop. With an empty list the loop is skipped and the post carries no
		// entries.
		for(String s : filePaths) {
			File fileUpload = new File(s);
			try {
				params.put("Filedata", fileUpload);
				Log.e("log", "upload-file:" + fileUpload);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			String urlParams = Utilities.getUrlParams(jsonObject, "10000");
			Log.e(TAG, "上传图片的参数：" + urlParams);

			try {
				// After the first pass, operation is already present, so later passes put the same
				// value again and compute the same r.
				jsonObject.put("operation", "upload");
				urlParams = Utilities.get64Byte(jsonObject, "10000");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("r", urlParams);
		}
		postDataToApi(ConstantCode.BBS_API_HOST_PREFIX + "/mobile.php", params, dataCallback);
	}


	/**
	 * Sends the form field r and the file as a multipart POST over HttpURLConnection on the
	 * calling thread, which blocks until the whole reply is read; the reply is then parsed and
	 * reported through callBack.
	 */
	public  void uploadGalleryFiles(String urlServer,String param, String uploadFile,DataResponseCallBack callBack)	{

		// LinkedHashMap keeps insertion order, so parts are written in the order they were added;
		// only r is added here.
		Map<String, String> formData = new LinkedHashMap<String, String>();
		formData.put("r",param);

		String end = "\r\n";
		String twoHyphens = "--";
		// The boundary separates the parts, and the same string with a trailing "--" closes the
		// body.
		String boundary = "AaB03x";

		try	{
			URL url = new URL(urlServer);
			HttpURLConnection con =  (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			con.setRequestProperty("Content-Disposition", "form-data; name=7");

			// Replaces the calling thread's StrictMode policy with one that detects disk and
			// network access and only logs it. The policy stays in force on that thread after this
			// method returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().
					penaltyLog().build();
			StrictMode.setThreadPolicy(policy);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			Set<String> keys = formData.keySet();
			// stringBuffer mirrors the header text written to ds and is used only for the log
			// line; the file bytes are never added to it.
			StringBuffer stringBuffer = new StringBuffer();
			for(String name : keys)
			{
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
				ds.writeBytes(formData.get(name) + end);

				stringBuffer.append(twoHyphens + boundary + end);
				stringBuffer.append( "Content-Disposition: form-data; name=\""+
						name + "\"\r\n\r\n");
				stringBuffer.append(formData.get(name)+ end);
			}

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"Filedata\";filename=\"Filedata.png\"" + end);
			ds.writeBytes("Content-Type: image/png");
			ds.writeBytes(end);

			stringBuffer.append(twoHyphens + boundary + end);
			stringBuffer.append("Content-Disposition: form-data; name=\"Filedata\";filename=\"Filedata.png\"" + end);
			stringBuffer.append("Content-Type: image/png");
			stringBuffer.append(end);
			Log.e(TAG,"上传图片参数：\n" + stringBuffer);
			// formField file
			FileInputStream fStream = new FileInputStream(uploadFile);
			// The file is copied in 8192-byte chunks. read returns -1 at end of file, and each
			// pass writes only the bytes actually read.
			int buffersize = 8192;
			byte[] buffer = new byte[buffersize];
			int length = -1;
			while((length = fStream.read(buffer)) != -1)
			{
				ds.write(buffer, 0, length);
			}

			ds.writeBytes(end);
			// A closing boundary with "--" both before and after it marks the end of the multipart
			// body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			fStream.close();
			ds.close();

			// getInputStream completes the exchange and waits for the reply; an error status
			// surfaces here as an IOException and goes to the catch block.
			InputStream is =  con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while( ( ch = is.read() ) != -1 )
			{
				b.append( ( char )ch );
			}
			Log.e(TAG,"显示网页响应内容" + b.toString().trim());
			// The reply must be a JSON object containing a res object with a msg string. Anything
			// else throws and lands in the catch block instead of reaching onSuccess.
			JSONObject jsonObject = new JSONObject(b.toString().trim());
			JSONObject jsonObject1 = jsonObject.getJSONObject("res");
			String message = jsonObject1.getString("msg");
			Utilities.showShortToast(mContext, message);
			// onSuccess receives the whole reply object, not just res.
			callBack.onSuccess(jsonObject);

		}
		catch(Exception ex)
		{
			// Any exception ends here, whether from the connection, the file or parsing: a toast
			// shows the exception text, and the failure is reported through onApiFailure with
			// mContext.
			Toast.makeText(mContext, "Post失败:" + ex, Toast.LENGTH_SHORT).show();
			callBack.onApiFailure(mContext);
			ex.printStackTrace();
			Log.e(TAG, "上传图片错误：" + ex.getLocalizedMessage());
			callBack.onApiFailure(mContext);
		}
	}
    /**
     * 举报用户
     * @param rUid
     * @param message
     * @param informType the ticked report type
     * @param dataCallBack
     */
    public void reportUser(String rUid, String message, int informType, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();

		try {
			// rtype "user" separates this from reportPost, which shares the code and sends fid and
			// tid in place of ruid.
			jsonObject.put("rtype", "user");
			jsonObject.put("ruid", rUid);
			jsonObject.put("message", message);
			jsonObject.put("inform_type", informType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00016", dataCallBack);
	}
    /**
     * 举报帖子
     * @param fid
     * @param tid
     * @param message
     * @param informType the ticked report type
     * @param dataCallBack
     */
    public void reportPost(String fid, String tid, String message, int informType, DataResponseCallBack dataCallBack) {
		showLoadingProgress();
		JSONObject jsonObject = getBaseJsonObject();

		try {
			jsonObject.put("rtype", "post");
			jsonObject.put("fid", fid);
			jsonObject.put("tid", tid);
			jsonObject.put("message", message);
			jsonObject.put("inform_type", informType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getJsonDataFromApiServer(jsonObject, "00016", dataCallBack);
	}

    /**
     * 推荐论坛列表
     * @param dataCallBack
     */

    public void getRecommendForum(DataResponseCallBack dataCallBack) {
        showLoadingProgress();
        JSONObject jsonObject = getBaseJsonObject();

        try {
            // Sends type "recommend" under code 00008, which getForumPageData also uses with fid
            // instead.
            jsonObject.put("type", "recommend");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("icyao",jsonObject.toString());
        getJsonDataFromApiServer(jsonObject, "00008", dataCallBack);
    }
    /**
     * 下载表情
     * @param dataCallBack
     */

    public void getEmotion(DataResponseCallBack dataCallBack) {
        showLoadingProgress();
        JSONObject jsonObject = getBaseJsonObject();
        Log.e("icyao","下载表情");
        Log.e("icyao",jsonObject.toString());
        Log.e("icyao","下载表情结束");
        // isNetFirst is fixed to false here, whatever the caller wants.
        this.getJsonDataWithCache(jsonObject,"00040",false,dataCallBack);

    }
    /**
     * 获取最新帖子列表
     */
    public void getNewPost(String type, String page, boolean isNetFirst,DataResponseCallBack dataCallBack){

        JSONObject jsonObject = getBaseJsonObject();

        try {
            // page is put as a String, so it serializes quoted, unlike the int page of the forum
            // list methods.
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.getJsonDataWithCache(jsonObject,"00071",isNetFirst,dataCallBack);

    };

    /**
     * 获取最热或最新帖子列表
     */
    public void getNewOrHotPost(String type, String page, boolean isNetFirst,DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();

        try {
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller's type string becomes the request code, so it selects which list is asked
        // for; page is the only field added.
        this.getJsonDataWithCache(jsonObject,type,isNetFirst,dataCallBack);
    }
    /**
     * 获取话题回复结果
     */
    public void getHuatiResult( String subject, boolean isNetFirst,
                                      DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();

        try {
            jsonObject.put("subject", subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.getJsonDataWithCache(jsonObject,"00180",isNetFirst,dataCallBack);
    }
    /**
     * 发送话题回复数据
     */
    public void setHuatiPicAndAbout(String subject, String aid, String about,
                                    DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();
        try {
            jsonObject.put("subject", subject);
            jsonObject.put("aid", aid);
            jsonObject.put("about", about);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always sent with isNetFirst true. resetHuatiPicAndAbout uses the same code and differs
        // only by adding hid.
        this.getJsonDataWithCache(jsonObject,"00178",true,dataCallBack);
    }

    /**
     * 修改话题回复数据
     */
    public void resetHuatiPicAndAbout(String hid, String subject, String aid, String about,
                                      DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();
        try {
            jsonObject.put("subject", subject);
            jsonObject.put("aid", aid);
            jsonObject.put("about", about);
            jsonObject.put("hid", hid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.getJsonDataWithCache(jsonObject,"00178",true,dataCallBack);

    }
    /**
     * 获取话题话题内容
     */
    public void getHuatiByHid(String hid,String page,String orderby,
                                      DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();
        try {
            jsonObject.put("hid", hid);
            jsonObject.put("page", page);
            // Only a non-null orderby is added, so calls with and without ordering produce
            // different request text, and therefore different stored-copy keys.
            if(orderby!=null){
                jsonObject.put("orderby",orderby);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        long currentRefreshTime = System.currentTimeMillis();
        Log.e(TAG,"缓存机制，lastRefreshTime："+lastRefreshTime);
        Log.e(TAG,"缓存机制，currentRefreshTime："+currentRefreshTime);
        // The threshold is 1*60*1000 = 60000 ms. If less than that has passed since
        // lastRefreshTime, the copy stored under "00109" plus the serialized request is
        // delivered, if one exists. Otherwise the time is recorded and the request goes out through
        // getJsonDataWithCache with isNetFirst true, as it also does when nothing is stored. For
        // example, with calls at T, T+30000 and T+90000, the first goes out, the second reads the
        // stored copy and the third goes out again.
        if(currentRefreshTime-lastRefreshTime<1*60*1000){
            Log.e(TAG,"没有出1分钟，使用缓存");
            String jsonData = Utilities.getStringFromSharedPreferences(mContext, "00109" + jsonObject.toString());
            if(jsonData != null) {
                try {
                    // If the stored text is not valid JSON, the exception is printed and
                    // dataCallBack receives no call.
                    dataCallBack.onSuccess(new JSONObject(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Log.e(TAG,"没有款存，请求新数据");
                this.getJsonDataWithCache(jsonObject, "00109", true, dataCallBack);
            }
        }else {
            Log.e(TAG,"超出1分钟，请求新数据");
            lastRefreshTime=currentRefreshTime;
            this.getJsonDataWithCache(jsonObject, "00109", true, dataCallBack);
        }


    }
    /**
     * 关注或取消关注话题
     */
    public void guanzhuHuatiByHid(String hid,String action,
                                      DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();
        try {
            jsonObject.put("hid", hid);
            jsonObject.put("action", action);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A follow or unfollow always goes to the server and leaves the shared timestamp alone.
        this.getJsonDataWithCache(jsonObject, "00075", true, dataCallBack);

    }
    /**
     * 获取关注话题列表
     */
    public void guanzhuHuatiListByHid(String hid, String page,
                                  DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();
        try {
            jsonObject.put("hid", hid);
            jsonObject.put("page", page);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        long currentRefreshTime = System.currentTimeMillis();
        // This uses the same one-minute window as getHuatiByHid, through the shared
        // lastRefreshTime, under code 00111. For example, if getHuatiByHid runs at T, a call here
        // at T+20000 finds 20000 < 60000 and answers from a stored 00111 copy, even though this
        // method sent nothing in that window.
        if(currentRefreshTime-lastRefreshTime<1*60*1000) {
            Log.e(TAG,"没有出1分钟，使用缓存");
            // The key is the code followed by the serialized request, so a different hid or page
            // looks up a different entry.
            String jsonData = Utilities.getStringFromSharedPreferences(mContext, "00111" + jsonObject.toString());
            if(jsonData != null) {
                try {
                    dataCallBack.onSuccess(new JSONObject(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Log.e(TAG,"没有款存，请求新数据");
                this.getJsonDataWithCache(jsonObject, "00111", true, dataCallBack);
            }
        }else {
            Log.e(TAG,"超出1分钟，请求新数据");
            // Recording the time here also resets the window for getHuatiByHid and
            // huatiListByKeyword.
            lastRefreshTime = currentRefreshTime;
            this.getJsonDataWithCache(jsonObject, "00111", true, dataCallBack);
        }
    }
    /**
     * 用关键字搜索话题
     */
    public void huatiListByKeyword(String keyword,
                                      DataResponseCallBack dataCallBack) {
        JSONObject jsonObject = getBaseJsonObject();
        try {
            jsonObject.put("keyword", keyword);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        long currentRefreshTime = System.currentTimeMillis();
        // This is the same window check under code 00113. The request holds only the base fields
        // and keyword, so there is one stored copy per keyword.
        if(currentRefreshTime-lastRefreshTime<1*60*1000) {
            Log.e(TAG,"没有出1分钟，使用缓存");
            String jsonData = Utilities.getStringFromSharedPreferences(mContext, "00113" + jsonObject.toString());
            if(jsonData != null) {
                try {
                    dataCallBack.onSuccess(new JSONObject(jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Log.e(TAG,"没有款存，请求新数据");
                // A miss inside the window sends a request without recording the time, so the
                // window still runs from the last recorded request.
                this.getJsonDataWithCache(jsonObject, "00113", true, dataCallBack);
            }
        }else {
            Log.e(TAG,"超出1分钟，请求新数据");
            lastRefreshTime = currentRefreshTime;
            this.getJsonDataWithCache(jsonObject, "00113", true, dataCallBack);
        }
    }

}
