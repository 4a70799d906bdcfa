/*
 * Shows a pull-to-refresh forum list with a category button bar and an auto-scrolling ad header,
 * plus a once-a-day score dialog and helpers that download an image and save it as a file.
 * onCreateView wires the buttons, requests the emotion list and calls initForumData, whose first
 * successful response sizes the button bar, attaches the ad header and starts the ad request.
 * Every successful response shows the footer and parses the posts off the main thread into a new
 * adapter. Shared state is currentFid (set by the button bar), isFirstInit and lastRefreshTime
 * (the pull-down throttle). onResume, onStop and onHiddenChanged start and stop ad auto-change
 * once the ad header exists.
 */
package com.brilemex.child.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.R;
import com.brilemex.child.activity.forum.ForumExpandListActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.activity.reg.SignActivity;
import com.brilemex.child.adapter.home.HomeListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ForumList;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;
import com.brilemex.child.view.builder.ForumScrollAdBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-->教育圈
 */
public class ForumFragment_bak extends Fragment {

    public static final String TAG = "ForumFragment";
    
    private LinearLayout layout;
    private LinearLayout footerLayout;
    private Context context;
    private PullToRefreshListView listView;
    private HeadBtnGroupBar headBtnGroupBar;
    private ForumBusiness forumBusiness;
    protected ImageView tvAddForum;
    protected ImageView tvSearchForum;
    private ForumScrollAdBuilder forumScrollAdBuilder;
    private PageAutoChangeListener pageAutoChangeListener;

    /**
     * Cleared on the first successful page load and never set back, so the header view and bar
     * layout are added only once.
     */
    private boolean isFirstInit = true;
    /**
     * Category id sent with every page request; "0" matches the fid of the button that
     * additionJson prepends, so startup and that button ask for the same category.
     */
    private String currentFid = "0";
    /**
     * Stamped when the view is created, so a pull within two seconds of opening is ignored.
     */
    private long lastRefreshTime = 0L; // 上次下拉刷新的时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "forum fragment create");
        Log.e(TAG, "forumFragment  layout == null");
        forumBusiness = new ForumBusiness(getActivity());
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_forum, null);
        headBtnGroupBar = (HeadBtnGroupBar) layout.findViewById(R.id.layout_home_forum_headbar_group);
        listView = (PullToRefreshListView) layout.findViewById(R.id.list_forum_list);
        tvAddForum = (ImageView) layout.findViewById(R.id.tv_home_forum_plus);
        tvSearchForum = (ImageView) layout.findViewById(R.id.tv_home_forum_search);
        /** 底部加载更多～～～*/
        this.footerLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_fragment_forum_list_footer, null);
        TextView tvFooter = (TextView) footerLayout.findViewById(R.id.tv_fragment_forum_list_footer);
        tvFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in trigger the named broadcast; logged-in users go on
                // to goAddForum.
                if (!Utilities.getLoginStatus(getActivity())) {
                    getActivity().sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                } else {
                    if (!Utilities.getLoginStatus(getActivity())) {
                        startActivity(new Intent(getActivity(), SignActivity.class));
                        Utilities.showLongToast(getActivity(), getString(R.string.need_login_first));
                    } else {
                        goAddForum();
                    }
                }
            }
        });

        // Same login gate as the footer text.
        tvAddForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utilities.getLoginStatus(getActivity())) {
                    getActivity().sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                } else {
                    if (!Utilities.getLoginStatus(getActivity())) {
                        startActivity(new Intent(getActivity(), SignActivity.class));
                        Utilities.showLongToast(getActivity(), getString(R.string.need_login_first));
                    } else {
                        goAddForum();
                    }
                }
            }
        });

        tvSearchForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearchForum();
            }
        });

        lastRefreshTime = System.currentTimeMillis();

        // The 200 ms delay lets the list be laid out first; if the library calls the pull-down
        // listener here, the two-second check below only closes the indicator, because
        // lastRefreshTime was just set.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(false);
            }
        }, 200);

        // The first load passes false, so it does not ask for network first; it runs before the
        // refresh listener is attached.
        initForumData(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "触发下拉");
                long currentRefreshTime = System.currentTimeMillis();
                // Throttle: with the last accepted pull at 10000 ms, a pull at 11500 gives 1500,
                // which is not over 2000, so only the indicator closes; a pull at 12500 loads
                // network-first and becomes the new mark.
                if (currentRefreshTime - lastRefreshTime > 2000) {
                    Log.e(TAG, "大于两秒，加载网络版本");
                    initForumData(true);
                    lastRefreshTime = currentRefreshTime;
                } else {
                    Log.e(TAG, "不足两秒，取消加载框");
                    // Without this the indicator would keep spinning, since no load was started.
                    onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            }
        });

        Log.e(TAG, "setRefreshing");

        forumBusiness.getEmotion(new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                try {
                    JSONArray emotionArr = json.getJSONArray("inf");
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < emotionArr.length(); i++) {
                        JSONObject emotionObj = (JSONObject) emotionArr.get(i);
                        // These fields are overwritten on each pass, so after the loop they hold
                        // the last entry; connectNet and saveFileRunnable read them.
                        filePath = emotionObj.getString("url");
                        mFileName = emotionObj.getString("id") + ".gif";
                        // Key derivation: for a url ending ".../e/12.gif", the last '/' gives
                        // index, and copyValueOf takes the characters after it, "12.gif"; with no
                        // '/', index is -1 and the whole string is kept.
                        int index = filePath.lastIndexOf("/");
                        char[] ch = filePath.toCharArray();
                        String lastString = String.copyValueOf(ch, index + 1, ch.length - index - 1);
                        map.put(lastString, emotionObj.getString("code"));
                    }
                    Log.e("DataResponseCallBack", "表情下载完了");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return layout;
    }

    private void goAddForum() {
        Intent i = new Intent(getActivity(), ForumExpandListActivity.class);
        // Request code 75 is matched in onActivityResult to reload after a post is added.
        i.putExtra("module_code", "00007");
        startActivityForResult(i, 75);
    }

    private void goSearchForum() {
        Intent i = new Intent(getActivity(), ForumSearchActivity.class);
        startActivity(i);
    }

    /**
     * isNetWorkFirst is true only for an accepted pull-down and after returning from the add
     * screen.
     */
    private void initForumData(boolean isNetWorkFirst) {
        forumBusiness.getForumPageData(currentFid, isNetWorkFirst, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                // Closed first, so the indicator stops even when parsing below throws.
                onRefreshComplete();
                Log.e("DataResponseCallBack", "DataResponseCallBack:json:" + json);
                try {
                    JSONObject inf = json.getJSONObject("inf");
                    JSONArray guide = inf.getJSONArray("guide");
                    // The returned array is not kept; if "posts" is absent, getJSONArray throws
                    // JSONException and the catch skips the list update.
                    inf.getJSONArray("posts");

                    if (isFirstInit) {
                        isFirstInit = false;

                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        // Converts 45 dp to pixels with rounding: at density 2.0, 45 * 2.0 + 0.5 =
                        // 90.5 becomes 90, so on a 1080 px screen the bar is 990 px wide.
                        int addimgWidth = (int) (45 * dm.density + 0.5f); // 去掉右侧加发帖布局45
                        headBtnGroupBar.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - addimgWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
                        headBtnGroupBar.setData(screenWidth - addimgWidth, additionJson(guide)); // 默认全部分类也放到group里面

                        initHeadBtnListener();

                        forumScrollAdBuilder = new ForumScrollAdBuilder(getActivity());
                        initViewpagerWithDotBuilder();
                        // The builder is also the auto-change listener; the field stays null until
                        // the first success, which is why the lifecycle methods check for null.
                        pageAutoChangeListener = forumScrollAdBuilder;
                        listView.getRefreshableView().addHeaderView(forumScrollAdBuilder.getView());

                    }

                    // The footer is added on the first success and later only made visible again.
                    if (listView.getRefreshableView().getFooterViewsCount() == 0) {
                        listView.getRefreshableView().addFooterView(footerLayout);
                    } else {
                        footerLayout.setVisibility(View.VISIBLE);
                    }
                    Log.e("DataResponseCallBack", "----------listView.getRefreshableView().getFooterViewsCount()----------" + listView.getRefreshableView().getFooterViewsCount());

                    /********** 耗时操作放到异步里面吧 **********/
                    new AsyncTask<JSONObject, Void, ForumList>() {
						@Override
						protected ForumList doInBackground(JSONObject... params) {
							// fastjson parses the "inf" object's JSON text into ForumList on a
							// background thread.
							return JSON.parseObject(params[0]
									.toString(), ForumList.class);
						}

						@Override
						protected void onPostExecute(ForumList result) {
							super.onPostExecute(result);
							// Each successful load installs a new adapter instead of updating the
							// old one.
							listView.setAdapter(new HomeListAdapter(getActivity(), result));
						}
					}.execute(inf);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                onRefreshComplete(); // 如果错误，取消刷新
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                super.onServerError(context, json);
                onRefreshComplete(); // 如果错误，取消刷新
            }

        });
    }

    private void initViewpagerWithDotBuilder() {
        // Ad errors are ignored, so the header keeps whatever the builder showed before loadData.
        forumBusiness.getForumAd(new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject inf = json.getJSONObject("inf");
                    JSONArray ads = inf.getJSONArray("ads");
                    forumScrollAdBuilder.loadData(ads);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(Context context) {
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
            }
        });
    }

    private void initHeadBtnListener() {

        headBtnGroupBar.setItemClickListener(new HeadBtnGroupBar.ItemClickListener() {
            @Override
            public void onclick(String fid) {
                // The selected category is stored before loading, so later pulls and reloads use
                // it.
                ForumFragment_bak.this.currentFid = fid;
                // If the library calls the pull-down listener here, the two-second check decides
                // whether a second, network-first load follows the cache-first load below.
                listView.postDelayed(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing();
                    }
                }, 200);
                
                initForumData(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "添加论坛，fragment刷新onActivityResult resultCode=" + resultCode);
        // Both the request code from goAddForum and RESULT_OK are needed, so a cancelled add
        // screen does not reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 75) {
            initForumData(true); // 强制走网络刷新数据
        }
    }

    /**
     * Returns a new array with an "all" entry (fid 0) first, followed by the guide entries in
     * order; a guide of 3 gives 4 entries. On JSONException, the part built so far is returned.
     */
    private JSONArray additionJson(JSONArray guide) {
        Log.e(TAG, "构建顶部按钮：" + guide);
        JSONObject json = new JSONObject();
        JSONArray newArray = new JSONArray();
        try {
            json.put("fid", 0);
            json.put("name", getActivity().getString(R.string.index_forum_top_btn));
            newArray.put(json);
            int length = guide.length();
            for (int i = 0; i < length; i++) {
                newArray.put(guide.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newArray;

    }

    private void onRefreshComplete() {
        // The 200 ms delay matches the other posted refresh calls.
        listView.postDelayed(new java.lang.Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 200);
    }

    @Override
    public void onResume() {
        // Runs on every resume; showDialog itself decides whether the dialog appears.
        showDialog();
        // 动态切换
        if (pageAutoChangeListener != null) {
            pageAutoChangeListener.startChange();
        }
        Log.e(TAG, "forum fragment onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.e(TAG, "forum fragment onStop");
        if (pageAutoChangeListener != null) {
            pageAutoChangeListener.stopChange();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "forum fragment onDestroy");
        super.onDestroy();
    }

    /**
     * A fragment hidden or shown by a transaction gets no onResume or onStop, so ad auto-change is
     * toggled here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, "onHiddenChanged:" + hidden);
        if (hidden) {
            Log.e(TAG, " listener.stopChange()");
            if (pageAutoChangeListener != null) {
                pageAutoChangeListener.stopChange();
            }
        } else {
            Log.e(TAG, " listener.startChange()");
            if (pageAutoChangeListener != null) {
                pageAutoChangeListener.startChange();
            }
        }
        super.onHiddenChanged(hidden);
    }

    // ------------------------------------------------------------------表情代码-----------------------------------------------------------------------------
    private String mFileName; // 表情唯一标识
    /**
     * Remote url of the last emotion entry, read by connectNet.
     */
    private String filePath; // 绝对路径
    /**
     * Set by connectNet when decoding succeeds, then saved by saveFileRunnable.
     */
    private Bitmap mBitmap; // 表情图片
    /**
     * Outcome text that messageHandler logs.
     */
    private String mSaveMessage; // 保存结果
    private boolean isFirstLoading = true;
    /** 表情保存路径 */
    private final static String emotionPath = "/kidEduCircle";

    /**
     * 使用Environment获得SD卡根目录
     * */
    private final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "";
    /**
     * Fallback base directory, used when external storage is not mounted.
     */
    private final String B_PATH = Environment.getDataDirectory() + "";

    /**
     * 保存表情图片
     * */
    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            // saveFile runs on whichever thread runs this Runnable; only an IOException sets the
            // failure message.
            try {
                // 保存文件
                saveFile(mBitmap, mFileName);
                mSaveMessage = "图片保存成功！";
            } catch (IOException e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            }
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment; it only logs
     * the save message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, mSaveMessage);
        }
    };

	/**
	 * Downloads filePath and decodes it; message 0 is sent whether or not a bitmap was made, but
	 * any exception skips the message.
	 */
	private Runnable connectNet = new Runnable() {

		public void run() {
			try {
				byte[] data = getImage(filePath);
				if (data != null) {
					mBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
				}

				connectHanlder.sendEmptyMessage(0);
				Log.d(TAG, "set image ...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler connectHanlder = new Handler() {

		public void handleMessage(Message msg) {
			Log.d(TAG, "display image");
		}

	};

    /**
     * 通过网络连接获取数据
     * 
     * @param path
     *            地址路径
     * @return byte[] 字节数值
     */
    public byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only a 5-second connect timeout is set; reading has no timeout.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // The stream is opened before the status check; for an error status HttpURLConnection
        // throws IOException here, so the caller gets an exception rather than null.
        InputStream inStream = conn.getInputStream();
        if (conn.getResponseCode() == 200) {
            return readStream(inStream);
        }
        return null;
    }

    public InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // Here the status is checked first; the caller gets the open stream and must close it.
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }

    /**
     * 读取输入流数据
     * 
     * @param inStream
     * @return byte[]的数据，即图片的数据
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Copies in 1 KB chunks until read returns -1, then closes both streams, so the given
        // stream cannot be reused.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * 保存文件
     * 
     * @param bm
     * @param fileName
     * @throws IOException
     */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// Uses external storage when it is mounted, otherwise the data directory, each with the
		// same subfolder.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		String path;
		// 如果存在内存存储卡
		if (sdCardExist) {
			path = ALBUM_PATH + emotionPath;
		} else {
			path = B_PATH + emotionPath;
		}
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			// mkdir creates only the last directory level, so the base must already exist.
			dirFile.mkdir();
		}

		// 打开文件添加后缀名就知道是什么图片了
		File myCaptureFile = new File(path + "/" + fileName);
		// An existing file is kept as is, so each name is written only once; PNG is lossless, so
		// the quality value 80 has no effect.
		if(!myCaptureFile.exists()){
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
		}
	}
	
	private void showDialog() {
		isFirstLoading = false;
		int drawableInt = R.drawable.iv_score_bg;
		// 定义时间日期类
		Time t = new Time("GMT+8");
		t.setToNow();
		int year = t.year; // 获取年月日时间
		int month = t.month;
		int day = t.monthDay;
		int minute = t.minute;
		int hour = t.hour;
		int second = t.second;

		/** 保存当天登录时间 */
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("日期",
				Activity.MODE_PRIVATE);
		SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences(
				"推送时是否是当天第一次登录", Activity.MODE_PRIVATE);
		boolean isPush = sharedPreferences2.getBoolean("推送时是当天第一次登录处理",
				false);

		// A set push flag is consumed (reset to false) and skips the dialog for this resume.
		if (isPush) {
			SharedPreferences.Editor editor = sharedPreferences2.edit();
			editor.putBoolean("推送时是当天第一次登录处理", false);
			editor.commit();
		} else {
			// The key is uid, "_", then year, month and day joined as text with no separators;
			// Time's month is zero-based. Getting the default back means nothing is stored for
			// today, so this is the first check of the day.
			if (sharedPreferences.getString(Utilities
					.getMemberInfoFromSharedPreferences(getActivity()).uid
					+ "_" + year + month + day, "没有当天登录积分").equals(
					"没有当天登录积分")) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// 保存哪个月那天登录过了
				editor.putString(Utilities
						.getMemberInfoFromSharedPreferences(getActivity()).uid
						+ "_" + year + month + day, "当天登录积分判断");
				editor.commit();
				final ScoreDialogFragment mDialog = ScoreDialogFragment
						.newInstance(drawableInt);
				mDialog.show(getFragmentManager(), "dialog");

				// 设置4秒显示后消失
				Handler mHandler = new Handler();
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {
						if (mDialog.isAdded()) {
							mDialog.dismissAllowingStateLoss();
						}
					}
				};
				// Dismisses after 4000 ms, and only while the dialog is still added;
				// dismissAllowingStateLoss also works after the state has been saved.
				mHandler.postDelayed(mRunnable, 4000);
			}
		}
	}
}
