/*
 * Screen for writing and publishing a forum thread. The user enters a title and body, may insert
 * emoji and upload one picture, may pick a target board, and may turn on sharing to Sina Weibo,
 * Tencent Weibo and Qzone. When the intent carries no fid, board data is fetched, turned into
 * parallel name arrays and shown in a two-level spinner whose selection sets fid. An uploaded
 * picture becomes an attach code that doPost appends to the body. After a successful post, the
 * three share flags are summed into one bitmask that PostFinishShare works through one platform at
 * a time before opening the new thread's detail screen.
 */
package com.brilemex.child.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.multilistview.MultiMyAdapter;
import com.example.multilistview.MultiMyListView;
import com.example.multilistview.MultiSubAdapter;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.model.UmThirdPartyCallback;
import com.brilemex.child.view.SpinnerButton;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumPostActivity extends BaseActivity {
	public static final String TAG = "ForumPostActivity";
	private ImageView imgSina, imgQzone, imgTencenweibo;
	/**
	 * Each share flag is either 0 or its own bit value (Sina 1, Qzone 4, Tencent 2), so adding
	 * them in doPost gives a bitmask from 0 to 7 with no overlap.
	 */
	private int SinaShareSign = 0;
	private int QzoneShareSign = 0;
	private int QweiboShareSign = 0;

	private String subject;
	private EditText textSubject;// 帖子标题
	private EditText textMessage;// 帖子内容
	private ForumBusiness forumBusiness;// 论坛服务
	private String fid;// 版块id

	private View addFaceToolView;// 表情框
	private boolean isVisbilityFace;
	private boolean isVisbilityPic;
	private ImageView imgUploadPic;
	private LinearLayout layoutPic;
	/**
	 * Holds the attach markup for the last uploaded picture. It stays empty until an upload
	 * returns an aid, and doPost appends it to the body text.
	 */
	private String uploadImageCode = "";

	private SelectFaceHelper mFaceHelper;
	private ThirdPartyService mThirdPartyService;

	/**
	 * The sum of the three share flags, taken when posting succeeds. PostFinishShare subtracts
	 * each platform's bit once that share completes.
	 */
	private int ShareSign;
	private ThirdPartyShare thirdpartyShare;

	/**
	 * Passed as the board id to getForumPageData when loading the board list for the picker.
	 */
	private String FirstForumFid="0";//第一个版块的fid
	/**
	 * Passed to getForumPageData as its network-first argument for the board list request.
	 */
	private Boolean isNetWorkFirst=true;//强制取得网络数据
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A user who is not logged in is sent to the sign-in screen with a toast, and this
		// activity is asked to finish.
		if (!Utilities.getLoginStatus(this)) {
			ApplicationHolder.getInstance().getIApp()
					.goToSignActivity(this, new Intent());
			Utilities.showLongToast(this, getString(R.string.need_login_first));
			finish();
		}
		setContentView(R.layout.activity_forum_post);

		// 初始化表情框
		addFaceToolView = findViewById(R.id.send_emoji_emotion_tool);

		// 分享
		thirdpartyShare = new ThirdPartyShare(this);
		mThirdPartyService = new ThirdPartyService(this);

		imgSina = (ImageView) findViewById(R.id.img_post_share_weibo);
		imgQzone = (ImageView) findViewById(R.id.img_post_share_qzone);
		imgTencenweibo = (ImageView) findViewById(R.id.img_post_share_qq_weibo);

		layoutPic = (LinearLayout) findViewById(R.id.layout_post_pic);
		imgUploadPic = (ImageView) findViewById(R.id.img_post_pic);
		textSubject = (EditText) findViewById(R.id.et_post_subject);
		textMessage = (EditText) findViewById(R.id.et_post_message);

		// 接收参数，版块id（获取不到即显示“选择论坛 ”）
		fid = getIntent().getStringExtra("fid");

		selectForumTv = (TextView) findViewById(R.id.tv_post_selectforum);

		// The board picker label stays hidden when the caller already chose a board. It is shown,
		// and board data is loaded, only when the intent has no fid.
		selectForumTv.setVisibility(View.INVISIBLE);
		
		if (fid == null) {
			selectForumTv.setVisibility(View.VISIBLE);
			selectForumListData();
		}

		// Asking the parent not to intercept touches lets the body field scroll inside an
		// enclosing scroll view. Returning false leaves normal EditText handling in place.
		textMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 解决ScrollView中嵌套EditText导致EditText无法滑动
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Touching the title field closes the emoji panel and the picture panel so they do not
		// cover the keyboard.
		textSubject.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isVisbilityFace = false;
				layoutPic.setVisibility(View.GONE);
				addFaceToolView.setVisibility(View.GONE);
				return false;
			}
		});

		// This second registration replaces the listener set just above. It therefore repeats the
		// parent-intercept request and also closes both panels and clears their visibility flags.
		textMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isVisbilityFace = false;
				isVisbilityPic = false;
				v.getParent().requestDisallowInterceptTouchEvent(true);
				layoutPic.setVisibility(View.GONE);
				addFaceToolView.setVisibility(View.GONE);
				return false;
			}
		});

		imgUploadPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPic();
			}
		});

		// 初始化ThirdParty所用的dialog
		dialog = new LoadingDialog(this);

		// Passes the saved state to the Umeng share API so that an authorization still running
		// when the activity was recreated can report back. The loading dialog opens on start and
		// closes on success, error or cancel.
		UMShareAPI.get(this).fetchAuthResultWithBundle(this,
				savedInstanceState, new UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						SocializeUtils.safeShowDialog(dialog);
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						Toast.makeText(ForumPostActivity.this,
								"onRestoreInstanceState Authorize succeed",
								Toast.LENGTH_SHORT).show();
						SocializeUtils.safeCloseDialog(dialog);
					}

					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
						Toast.makeText(ForumPostActivity.this,
								"onRestoreInstanceState Authorize onError",
								Toast.LENGTH_SHORT).show();
						SocializeUtils.safeCloseDialog(dialog);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						Toast.makeText(ForumPostActivity.this,
								"onRestoreInstanceState Authorize onCancel",
								Toast.LENGTH_SHORT).show();
						SocializeUtils.safeCloseDialog(dialog);
					}
				});
	}

	// 发帖 点击事件
	public void doPost(View view) {
		// An empty title or an empty body stops the post with a toast, so a thread is never sent
		// with either field blank.
		if (textSubject.getText().toString().length() == 0
				|| textMessage.getText().toString().length() == 0) {
			Toast.makeText(ForumPostActivity.this, "请填写标题和内容",
					Toast.LENGTH_SHORT).show();
			return;
		}
		final ForumPost post = new ForumPost();
		post.subject = textSubject.getText().toString();
		// Three spaces separate the typed body from any attach markup. When no picture was
		// uploaded, the body ends with just those spaces.
		post.message = textMessage.getText().toString() + "   "
				+ uploadImageCode;
		post.fid = fid;
		Log.e("log", "sub:" + post.subject + ",msg:" + post.message);
		// 调用业务入口
		forumBusiness = new ForumBusiness(this);
		// 发表成功
		forumBusiness.doPost(post, new DataResponseCallBack() {

			@Override
			public void onSuccess(JSONObject json) {
				// The share bitmask is taken only after the server accepts the post. Toggling a
				// share button later has no effect on the current sequence. Example: Sina and
				// Qzone on gives 1 + 0 + 4 = 5.
				ShareSign = SinaShareSign + QzoneShareSign + QweiboShareSign;
				PostFinishShare(textSubject.getText().toString(), textMessage
						.getText().toString(), json);
			}
		});

	}

	/*
	 * ************************************选择论坛
	 * 弹出框******************************
	 */
	private TextView selectForumTv;
	private SpinnerButton mSpinnerButton;
	private MultiMyAdapter myAdapter;
	private MultiMyListView listView; // 第一个listView
	private MultiMyListView subListView; // 二级listView

	/**
	 * Maps each top-level board fid to its name in server order. Key "0" is always first and holds
	 * the "already selected" entry.
	 */
	private LinkedHashMap<String, String> bigGuideMap;// 发帖弹出框使用到的论坛数据：大级论坛集合
	/**
	 * Maps each top-level board name, not its fid, to a map from sub-board name to sub-board fid.
	 * Lookups from the picker therefore go by display name.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> littlePostsMap;// 发帖弹出框使用到的论坛数据：小级论坛集合



	private LoadingDialog dialog;// 权限dialog
							
	/**
	 * Fetches the board tree, rebuilds bigForumNames and subForumNames as parallel arrays, then
	 * opens the picker. Index i of bigForumNames names the group whose sub-board names are in row
	 * i of subForumNames.
	 */
	private void selectForumListData() {
		if (forumBusiness == null)
			forumBusiness = new ForumBusiness(this);

		forumBusiness.getForumPageData(FirstForumFid, isNetWorkFirst,
				new DataResponseCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						Log.e("childedu.DataResponseCallBack",
								"childedu.DataResponseCallBack发帖界面获取论坛信息:json:"
										+ json);
						try {
							// inf多层K-Map
							JSONObject inf = json.getJSONObject("inf");
							JSONArray guide = inf.getJSONArray("guide");
							JSONArray posts = inf.getJSONArray("posts");

							// 取得版块名称和fid
							String name = "", fid = "", fup = "";// 版块名称//版块fid//小版块fup为所属大版块的fid
							// 大级论坛数据
							bigGuideMap = new LinkedHashMap<String, String>();
							// The first entry uses key "0", so guide data is expected not to
							// contain a board with fid "0"; such a board would overwrite this
							// label.
							bigGuideMap.put("0", "已经选择的论坛");// 把已经选择的论坛信息加到大论坛集合数据中的第一个
							for (int i = 0; i < guide.length(); i++) {
								JSONObject guideJson = guide.getJSONObject(i);
								name = guideJson.getString("name");
								fid = guideJson.getString("fid");
								bigGuideMap.put(fid, name);
							}
							Log.e("childedu.DataResponseCallBack",
									"childedu.DataResponseCallBack发帖界面获取论坛信息:Bigarray:"
											+ bigGuideMap.toString());

							// 小级论坛数据
							littlePostsMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
							// Collects every sub-board regardless of its parent so the first
							// picker group lists all boards at once.
							LinkedHashMap<String, String> shouYeTreemap = new LinkedHashMap<String, String>();
							for (int j = 0; j < posts.length(); j++) {
								JSONObject postsJson = posts.getJSONObject(j);
								name = postsJson.getString("name");
								fid = postsJson.getString("fid");
								fup = postsJson.getString("fup");// 大版块fid

								// 把子版块放到所属大版块中去
								LinkedHashMap<String, String> newTreemap = littlePostsMap
										.get(bigGuideMap.get(fup));
								// Sub-boards are grouped under their parent's name. A fup that
								// matches no guide fid makes bigGuideMap return null, so that
								// sub-board is filed under a null key and only shows up in the
								// first group.
								if (newTreemap == null) {
									newTreemap = new LinkedHashMap<String, String>();
								}
								// Keyed by name, so two sub-boards with the same name in one group
								// keep only the later fid.
								newTreemap.put(name, fid);
								littlePostsMap.put(bigGuideMap.get(fup),
										newTreemap);

								// 把子版块放到已经选择的论坛中去
								shouYeTreemap.put(name, fid);
							}
							// Stored under the same label that was put under key "0", so the first
							// picker row resolves to the map of all sub-boards.
							littlePostsMap.put(bigGuideMap.get("0"),
									shouYeTreemap);// 把已经选择的论坛信息弄到小级论坛集合数据中
							Log.e("childedu.DataResponseCallBack",
									"childedu.DataResponseCallBack发帖界面获取论坛信息:Littlearray:"
											+ littlePostsMap.toString());

							// 大级论坛数组数据
							Set<String> keys = bigGuideMap.keySet();
							ArrayList<String> keyStr = new ArrayList<String>();
							for (String key : keys) {
								keyStr.add(bigGuideMap.get(key));
							}
							// 将ArrayList转换为数组
							bigForumNames = keyStr
									.toArray(new String[keyStr.size()]);
							Log.e("childedu.DataResponseCallBack",
									"childedu.DataResponseCallBack发帖界面获取论坛信息:bigForum第一个元素:"
											+ bigForumNames[0] + ","
											+ bigForumNames.length);
							// 小级论坛数组数据
							ArrayList<String[]> listForumArr = new ArrayList<String[]>();
							String key;// 大版块名称
							for (int bigFids = 0; bigFids < bigForumNames.length; bigFids++) {
								key = bigForumNames[bigFids];
								LinkedHashMap<String, String> littleF = littlePostsMap
										.get(key);// 大版块下的小论坛LinkedHashMap类型
								// A group with no sub-boards gets an empty row. This keeps
								// subForumNames the same length as bigForumNames, so indexing by
								// the same location never goes out of step.
								if (littleF != null) {
									Set<String> littleFSet = littleF.keySet();
									// 将Set转换为数组
									String[] littleFStr = littleFSet
											.toArray(new String[littleFSet
													.size()]);

									listForumArr.add(littleFStr);
								} else {
									String[] littleFStr = new String[0];
									listForumArr.add(littleFStr);
								}
							}
							// 将ArrayList转换为二维数组
							subForumNames = listForumArr
									.toArray(new String[keys.size()][listForumArr
											.size()]);

							// 初始化
							initSelectList();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	// 论坛选择弹出框的数据
	String[][] subForumNames = {
			{ "广州", "婴儿教育", "照片秀秀", "娱乐八卦", "上海" },
			{ "教育", "备孕怀孕", "婴儿教育", "幼儿教育", "幼升小", "小学教育", "小升初", "初中教育",
					"素菜", "火锅", "自助餐", "小吃快餐", "日本", "韩国料理", "东南亚菜", "西餐", "面包甜点",
					"其他" },
			{ "生活", "每日一笑", "家庭情感", "照片秀秀", "娱乐八卦", "亲子旅游", "潮流时尚", "美食厨房",
					"两性健康", "谈天说地", "站务服务" },
			{ "爱购", "图书特卖", "团购代购", "潮流购物", "母婴用品" },
			{ "同城", "北京", "上海", "广州", "深圳" }, { "同城", "北京", "上海", "广州", "深圳" } };
	String[] bigForumNames = { "已经选择的论坛", "教育", "生活", "爱购", "同城", "同城" };
	/**
	 * Icons are handed to the first-level adapter alongside bigForumNames. How the two are paired
	 * is up to MultiMyAdapter.
	 */
	int[] categoryIconResIds = { R.drawable.ic_category_0,
			R.drawable.ic_category_60, R.drawable.ic_category_30,
			R.drawable.ic_category_20, R.drawable.ic_category_80,
			R.drawable.ic_category_50, R.drawable.ic_category_45,
			R.drawable.ic_category_50, R.drawable.ic_category_70,
			R.drawable.ic_category_65, R.drawable.ic_category_10, };

	private MultiSubAdapter subAdapter; // 二级listview的Adapter

	/**
	 * Configures the spinner with a two-list layout and opens it. Picking a group fills the second
	 * list, and picking a sub-board sets fid and relabels the button. It needs bigForumNames,
	 * subForumNames and littlePostsMap to be already built, which is why selectForumListData calls
	 * it at its end.
	 */
	private void initSelectList() {
		mSpinnerButton = (SpinnerButton) this.findViewById(R.id.spinner_btn);
		// 设置响应的布局文件,和对应的布局初始化器
		mSpinnerButton.setResIdAndViewCreatedListener(
				R.layout.activity_multi_main,
				new SpinnerButton.ViewCreatedListener() {
					@Override
					public void onViewCreated(final View v) {
						init(v);
						myAdapter = new MultiMyAdapter(v.getContext(),
								bigForumNames, categoryIconResIds);
						listView.setAdapter(myAdapter);
						selectDefult();
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int location, long id) {
								// 更新第一个ListView的背景
								myAdapter.setSelectedPosition(location);
								// Invalidating the adapter redraws every row so that only the new
								// selection shows as highlighted.
								myAdapter.notifyDataSetInvalidated();

								// 初始化第二个listView
								subAdapter = new MultiSubAdapter(
										getApplicationContext(), subForumNames,
										location);

								subListView.setAdapter(subAdapter);

								// 监听第二个ListView的点击
								subListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// 根据完整大版块名称，查询小版块Map
												String bigStr = bigForumNames[location];
												LinkedHashMap<String, String> littleMap = littlePostsMap
														.get(bigStr);
												// 根据选择的小版块的名称，查询版块id
												String selectResult = littleMap
														.get(subForumNames[location][position]);
												fid = selectResult;
												mSpinnerButton.setText("发表到"+subForumNames[location][position]);

												Toast.makeText(
														ForumPostActivity.this,
														subForumNames[location][position],
														Toast.LENGTH_SHORT)
														.show();
												mSpinnerButton.dismiss();
											}
										});

							}
						});

					}

					private void init(View v) {
						// 初始化二个listView
						listView = (MultiMyListView) v
								.findViewById(R.id.listView);
						subListView = (MultiMyListView) v
								.findViewById(R.id.subListView);

						// 设置默认listView的背景色
						listView.setCacheColorHint(0);
						subListView.setCacheColorHint(0);
					}

					// Opens the picker with the first group already selected, so the second list
					// shows every sub-board at once. location is fixed at 0 for the click handler
					// below.
					private void selectDefult() {
						final int location = 0;// 默认选中第一个

						// 更新第一个ListView的背景
						myAdapter.setSelectedPosition(location);
						myAdapter.notifyDataSetInvalidated();

						// 初始化第二个listView
						subAdapter = new MultiSubAdapter(getApplicationContext(),
								subForumNames, location);
						subListView.setAdapter(subAdapter);
						// 监听第二个ListView的点击
						subListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// 根据完整大版块名称，查询小版块Map
										String bigStr = bigForumNames[location];
										LinkedHashMap<String, String> littleMap = littlePostsMap
												.get(bigStr);
										// 根据选择的小版块的名称，查询版块id
										String selectResult = littleMap.get(subForumNames[location][position]);
										fid = selectResult;
										mSpinnerButton
												.setText("发表到"+subForumNames[location][position]);

										Toast.makeText(ForumPostActivity.this,
												subForumNames[location][position],
												Toast.LENGTH_SHORT).show();
										mSpinnerButton.dismiss();
									}
								});
					}
				});
		
		mSpinnerButton.showSpinner();
	}

	// 在论坛列表前加上首页项
	private JSONArray additionJson(JSONArray guides) {
		Log.e(TAG, "发帖界面组装论坛信息：" + guides);
		JSONObject fakejson = new JSONObject();
		JSONArray ret = new JSONArray();
		try {
			fakejson.put("fid", 0);
			fakejson.put("name", getString(R.string.index_forum_top_btn));
			ret.put(fakejson);

			for (int i = 0, len = guides.length(); i < len; i++) {
				ret.put(guides.getJSONObject(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	// 分享、跳转
	private void PostFinishShare(final String ShareTitle,
			final String ShareContent, final JSONObject json) {
		// Shares one platform per call, then calls itself again from that share's completion
		// callback. Sina goes first whenever bit 1 is set, Tencent next when bit 2 is set, and
		// Qzone last. Example: 7 shares to Sina and becomes 6, shares to Tencent and becomes 4,
		// shares to Qzone and becomes 0, then opens the detail screen. A callback that never
		// completes halts the chain before that step.
		switch (ShareSign) {
		case 0:
			PostFinishIntent(json);
			break;
		case 1:
		case 3:
		case 5:
		case 7:
			mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, ShareTitle,
					ShareContent, new UmThirdPartyCallback() {
						@Override
						public void onComplete() {
							ShareSign -= 1;
							PostFinishShare(ShareTitle, ShareContent, json);
						}
					});
			break;
		case 2:
		case 6:
			mThirdPartyService.shareInPlatform(SHARE_MEDIA.TENCENT, ShareTitle,
					ShareContent, new UmThirdPartyCallback() {
						@Override
						public void onComplete() {
							ShareSign -= 2;
							PostFinishShare(ShareTitle, ShareContent, json);
						}
					});
			break;
		case 4:
			mThirdPartyService.shareQZonePlatform(ShareTitle, ShareContent,
					new UmThirdPartyCallback() {
						@Override
						public void onComplete() {
							ShareSign -= 4;
							PostFinishShare(ShareTitle, ShareContent, json);
						}
					});
			break;
		}
	}

	// 跳转至 帖子详情
	private void PostFinishIntent(JSONObject json) {
		// Opens the new thread using the tid from the post response and the current fid, then
		// closes this screen. If tid is missing, the exception is printed and the user stays here.
		Intent i = new Intent(this, ForumDetailActivity.class);
		try {
			String tid = json.getJSONObject("inf").getString("tid");
			i.putExtra("fid", fid);
			i.putExtra("tid", tid);
			startActivity(i);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// sina 分享 点击事件
	public void doSinaShare(View view) {
		// Turning a share on is not immediate: the flag is set and the icon changes only when
		// authorization reports success. Turning it off resets the flag to 0 straight away.
		if (SinaShareSign == 0) {
			thirdpartyShare.SinaSet();
			thirdpartyShare.JudgeAuthor(thirdpartyShare.sina,
					new UmThirdPartyCallback() {
						@Override
						public void onSuccess() {
							SinaShareSign = 1;
							imgSina.setImageResource(R.drawable.ic_post_share_weibo2);
						}
					});
		} else {
			SinaShareSign = 0;
			imgSina.setImageResource(R.drawable.ic_post_share_weibo);
		}
	}

	// qq微博 分享 点击事件
	public void doQweiboShare(View view) {
		if (QweiboShareSign == 0) {
			thirdpartyShare.JudgeAuthor(thirdpartyShare.tencent,
					new UmThirdPartyCallback() {
						@Override
						public void onSuccess() {
							QweiboShareSign = 2;
							imgTencenweibo
									.setImageResource(R.drawable.ic_post_share_qq_weibo2);
						}
					});
		} else {
			QweiboShareSign = 0;
			imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo);
		}
	}

	// Qzone 分享 点击事件
	public void doQzoneShare(View view) {
		if (QzoneShareSign == 0) {
			// Qzone sharing is offered only when the QQ app package is installed. Otherwise a
			// toast explains that QQ is needed and the flag stays 0.
			if (thirdpartyShare.CheckPackage("com.tencent.mobileqq")) {
				thirdpartyShare.JudgeAuthor(thirdpartyShare.qzone,
						new UmThirdPartyCallback() {
							@Override
							public void onSuccess() {
								QzoneShareSign = 4;
								imgQzone.setImageResource(R.drawable.ic_post_share_qzone2);
							}
						});
			} else {
				Utilities.showLongToast(this,
						getString(R.string.thirdparty_check_qq));
			}
		} else {
			QzoneShareSign = 0;
			imgQzone.setImageResource(R.drawable.ic_post_share_qzone);
		}
	}

	/**
	 * Set once a picture has uploaded successfully. It lets showPic reveal the existing preview
	 * instead of opening the picker again.
	 */
	private boolean isHavaPic = false;

	public void showPic(View view) {
		if (isHavaPic) {
			layoutPic.setVisibility(View.VISIBLE);
		} else {
			gotoPic();
		}
	}

	/**
	 * Opens the image source chooser with module_code 3. Request code 3 sends its result to the
	 * upload branch of onActivityResult.
	 */
	private void gotoPic() {
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 3);
		startActivityForResult(i, 3);
	}

	/**
	 * The emoji helper is created lazily on first use. Each call toggles the emoji panel and
	 * always hides the picture panel. The keyboard is hidden only when the emoji panel opens.
	 */
	public void showPhiz(View view) {
		layoutPic.setVisibility(View.GONE);

		if (mFaceHelper == null) {
			mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
			mFaceHelper.setFaceOpreateListener(faceOperateListener);
		}
		if (isVisbilityFace) {
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
		} else {
			isVisbilityFace = true;
			addFaceToolView.setVisibility(View.VISIBLE);
			hideInputManager(this);
		}
	}

	SelectFaceHelper.OnFaceOprateListener faceOperateListener = new SelectFaceHelper.OnFaceOprateListener() {

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {// 表情
				// The emoji span is inserted at the cursor instead of appended, so it lands
				// wherever the user is editing.
				int index = textMessage.getSelectionStart();
				Editable editable = textMessage.getText();
				editable.insert(index, spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			int selection = textMessage.getSelectionStart();
			String text = textMessage.getText().toString();
			if (selection > 0) {
				// substring takes everything from one character before the cursor to the end, so
				// it equals "}" only when the cursor sits at the end of text ending in "}".
				// Example: "hi{f001}" with the cursor at 8 gives "}", the last "{" is at 2, and
				// deleting 2 to 8 removes the whole token to leave "hi".
				String text2 = text.substring(selection - 1);
				if ("}".equals(text2) && text.lastIndexOf("{") >= 0) {
					int start = text.lastIndexOf("{");
					int end = selection;
					textMessage.getText().delete(start, end);
				} else {
					// In every other case, a single character before the cursor is removed. With
					// the cursor at 0, nothing happens.
					textMessage.getText().delete(selection - 1, selection);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 第三方授权回调
		thirdpartyShare.SsoActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 25:
				String phiz = data.getStringExtra("phiz");
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(this, phiz,
								"f0[0-9]{2}|f10[0-7]");
				textMessage.append(spannableString);
				break;
			case 3:
				int mode = data.getIntExtra("avatar", 0);
				String outputPicPath;// 输出文件目录
				String mPath, mSdcardPath;
				File mFileDir;
				// The state string is compared with "mounted", the value of
				// Environment.MEDIA_MOUNTED. When external storage is not mounted, the picture is
				// written under the app's private files directory instead. Both branches reuse the
				// same file name, so each upload overwrites the last.
				if (!Environment.getExternalStorageState().equals("mounted")) {
					mPath = getFilesDir().getAbsolutePath();
					mFileDir = new File(mPath, "/61learn/upload_images");
					if (!mFileDir.exists())
						mFileDir.mkdirs();
					outputPicPath = mFileDir.getAbsolutePath()
							+ "/upload_pic.jpg";
				} else {
					mSdcardPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					mFileDir = new File(mSdcardPath, "/61learn/upload_images");
					if (!mFileDir.exists())
						mFileDir.mkdirs();
					outputPicPath = mFileDir.getAbsolutePath()
							+ "/upload_pic.jpg";
				}

				String filePath = null;
				// Mode 4 carries a single camera path. Mode 5 carries a gallery list, of which
				// only the first entry is used. Any other mode leaves filePath null.
				switch (mode) {
				// 通过摄影
				case 4:
					Log.e("log", "mode == CAMERA");
					filePath = data.getExtras().getString("img_path");
					break;
				// 通过从相册选择图片
				case 5:
					Log.e("log", "mode == GALLERY");
					filePath = data.getStringArrayListExtra("img_path").get(0);
					break;
				}

				// Writes a copy of the source image to outputPicPath, with 500 by 500 passed as
				// the size bounds. The copy at outputPicPath is what gets uploaded and later
				// previewed. A null bitmap ends handling with a toast and no upload.
				Bitmap bitmap = Utilities.createBitmapFile(filePath,
						outputPicPath, 500, 500);
				if (bitmap == null) {
					Utilities.showShortToast(this, "没有选择到图片");
					return;
				}
				if (forumBusiness == null)
					forumBusiness = new ForumBusiness(this);
				final String mOutputPicPath = outputPicPath;
				forumBusiness.uploadGalleryFile(outputPicPath,
						new DataResponseCallBack() {

							@Override
							public void onSuccess(JSONObject json) {
								try {
									JSONObject inf = json.getJSONObject("inf");
									if (inf.has("aid")) {
										String aid = inf.getString("aid");
										Utilities
												.showShortToast(
														ForumPostActivity.this,
														getString(R.string.pic_upload_succeed));
										// Replaces any previous attach code, so only the most
										// recent upload is carried into the post body.
										uploadImageCode = "[attach]" + aid
												+ "[/attach] ";
										
										layoutPic.setVisibility(View.VISIBLE);
										
										
										BitmapFactory.Options options = new BitmapFactory.Options();
								        // A sample size of 2 decodes the preview at half the width
								        // and height, a quarter of the pixels. Example: a 500 by
								        // 500 file decodes to 250 by 250.
								        options.inSampleSize = 2;
								        
										Bitmap bm = BitmapFactory
												.decodeFile(mOutputPicPath,options);

										// A failed preview decode only shows a toast. The attach
										// code is already set and the panel stays visible with
										// whatever bitmap was decoded.
										if (null == bm
												|| bm.getRowBytes() == 0) {
											Utilities
													.showShortToast(
															ForumPostActivity.this,
															"上传图片失败，请稍后再试！");
											Log.e("childedu.DataResponseCallBack",
													"上传图片失败，请稍后再试！");
										}

										imgUploadPic.setImageBitmap(bm);// 设置选择图片为选择框
										isVisbilityPic = true;

										// 布局
										layoutPic.setVisibility(View.VISIBLE);
										addFaceToolView
												.setVisibility(View.GONE);

										isVisbilityFace = false;
										// 为下次选图片做准备
										isHavaPic = true;
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onNetworkError(Context context) {
								Utilities.showShortToast(context,
										context.getString(R.string.error_network));
								Log.e("childedu.DataResponseCallBack",
										context.getString(R.string.error_network));
							}
						});
				break;
			default:
				// Any other successful request code clears the picture flag, so the next showPic
				// opens the picker again.
				isHavaPic = false;
				break;
			}
		}
	}

	// 隐藏输入法
	public void hideInputManager(Context ct) {
		// If no view has focus, getCurrentFocus returns null and the resulting exception is caught
		// and logged, so opening the emoji panel never crashes here.
		try {
			InputMethodManager imm = (InputMethodManager) ForumPostActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!", e);
		}

	}

	@Override
	protected void onStart() {
		// The lifecycle overrides only log the event and delegate to the superclass.
		Log.e("log", "forumpost onStart");
		super.onStart();
	}

	@Override
	protected void onPause() {
		Log.e("log", "forumpost onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.e("log", "forumpost onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.e("log", "forumpost onDestroy");
		super.onDestroy();
	}

	@Override
	public void goBack(View view) {
		safeBack();
	}

	@Override
	public void onBackPressed() {
		safeBack();
	}

	/**
	 * Both the toolbar back button and the hardware back key come here. A non-empty body triggers
	 * a confirmation dialog in which "是" finishes the screen and "否" does nothing. An empty body
	 * closes the screen straight away, even if the title has text.
	 */
	private void safeBack() {
		if (textMessage.getText().toString().equals("")
				&& textSubject.getText().toString().equals("")) {
			finish();
		}
		if (!textMessage.getText().toString().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认").setMessage("是否取消发送？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {

			finish();
		}
	}

}
