/*
 * Screen for writing a new forum post: a subject, a message with emoji and topic tags, and up to
 * three uploaded images, then either a direct post to a known forum or a hand-off of the draft to
 * a forum picker. onCreate wires the views and, when no fid arrives in the Intent, loads the forum
 * tree into bigForumNames, subForumNames and littlePostsMap, which are later passed to the picker.
 * Images are chosen in AlbumActivity, uploaded through ForumBusiness and kept in arrayBitmap, and
 * their returned aids are rebuilt into uploadImageCode, which is appended to the message. doPost
 * validates the text, checks a topic tag against the server and routes to HuatiNewActivity,
 * ForumListActivity or a direct post. After a direct post, the share flags drive a chain of
 * third-party shares before the new thread opens, and the results of the other screens come back
 * through onActivityResult by request code.
 */
package com.brilemex.child.activity.forum;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.multilistview.MultiMyAdapter;
import com.example.multilistview.MultiMyListView;
import com.example.multilistview.MultiSubAdapter;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter.HorizontalScrollViewAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.TwoBean;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.model.UmThirdPartyCallback;
import com.brilemex.child.photo.util.Bimp;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.PhotoHorizontalScrollView;
import com.brilemex.child.view.ScrollviewEdit;
import com.brilemex.child.view.SpinnerButton;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies its layout through getContainerLayout and extends the base cancelRequests with a cancel
 * of all pending HTTP requests.
 */
public class ForumNewPostActivity extends NewBaseActivity {
	public static final String TAG = "childedu.ForumNewPostActivity";
	
	/**
	 * Share toggles are 1 (SinaShareSign), 4 (QzoneShareSign) and 2 (QweiboShareSign) when on and
	 * 0 when off, so their sum is a distinct number from 0 to 7 for each combination. ShareSign
	 * holds that sum once a post succeeds, and PostFinishShare counts it down.
	 */
	private int SinaShareSign = 0, QzoneShareSign = 0, QweiboShareSign = 0,ShareSign;
	private EditText textSubject, textMessage;
	private ThirdPartyService mThirdPartyService;
	private View addFaceToolView;
	private ThirdPartyShare thirdpartyShare;
	private ImageView imgSina, imgQzone, imgTencenweibo, imgUploadPic, imgUploadPic2,imgUploadPic3;
	private LinearLayout layoutPic;
	private Context mContext;
	private String imgPath;
	private Button btn_forumpost_navi_item;
	private ForumBusiness forumBusiness;
	// 选择发帖的论坛
	private TextView selectForumTv;
	/**
	 * fid is the target forum id, taken from the Intent or set by a forum list selection; subject
	 * holds the text passed in by sub_huati_activity.
	 */
	private String fid,subject;
	private SelectFaceHelper mFaceHelper;
	/**
	 * Maps a top-level forum name (not its fid) to an ordered map of sub-forum name to sub-forum
	 * fid; filled by selectForumListData.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> littlePostsMap;
	/**
	 * Maps top-level forum fid to name in server order, with "0" mapped to "已经选择的论坛" inserted
	 * first.
	 */
	private LinkedHashMap<String, String> bigGuideMap;
	/**
	 * Attachment markup for every uploaded image. It is rebuilt after each upload and appended to
	 * the message when posting, and stays empty until an upload succeeds.
	 */
	private String uploadImageCode=""; 
	private PhotoHorizontalScrollView mHorizontalScrollView; 
	/**
	 * Each entry holds "aid" (String) and "image" (Bitmap). The add-button placeholder with aid
	 * "0" is added first, and uploads are inserted before it, so it stays the last entry.
	 */
	private ArrayList<Map<String, Object>> arrayBitmap=null; //获取到图片数组
	private HorizontalScrollViewAdapter mAdapter;
	/**
	 * Size of arrayBitmap (placeholder included) when the strip was last clicked; passed to
	 * AlbumActivity as "count".
	 */
	private int count;
	private ImageView mImg;
	private String FirstForumFid = "0";
	private Boolean isNetWorkFirst = false;
	private boolean isHavaPic = false;
	/**
	 * 1 when the message's topic came from the topic list (request 12) or matches fromNewHuati,
	 * which lets doPost skip the 10-character minimum and the server topic check. Any text edit
	 * except a lone "#" resets it to 0.
	 */
	private int isFromHuati = 0;
	/**
	 * Last topic returned from the topic list, compared in doPost with the tag found in the
	 * message.
	 */
	private String fromNewHuati = ""; //从新建的话题跳转过来的字符串 在onActivityResult接收结果赋值
	private ScrollView parentScroll;
	private ScrollviewEdit childScroll;
	private TextView insertTopicTV;
	private boolean isVisbilityFace,isVisbilityPic;
	/**
	 * Message text captured in beforeTextChanged, so afterTextChanged can tell that "#" was typed
	 * into an empty field.
	 */
	private String preStr="";
	
	
    //多级列表
	private MultiMyListView listView;
	private MultiMyAdapter myAdapter;
	private MultiMyListView subListView;
	private MultiSubAdapter subAdapter;
	private SpinnerButton mSpinnerButton;
	
	//多级列表的显示数据
	 String[][] subForumNames   = new String[][] {
	    		{"广州","婴儿教育","照片秀秀","娱乐八卦","上海"},
	    		{"教育","备孕怀孕","婴儿教育","幼儿教育","幼升小","小学教育","小升初","初中教育",
	    			"素菜","火锅","自助餐","小吃快餐", "日本","韩国料理", "东南亚菜","西餐","面包甜点","其他"},
	    		{"生活","每日一笑", "家庭情感","照片秀秀","娱乐八卦","亲子旅游","潮流时尚","美食厨房","两性健康",
	    			 "谈天说地","站务服务"},
	    		{"爱购","图书特卖", "团购代购","潮流购物", "母婴用品"},
	    		{"同城","北京",  "上海","广州", "深圳"},
	    		{"同城","北京",  "上海","广州", "深圳"}
   };
	 //左边listView的数据	 
	 String[] bigForumNames = new String[] {"已经选择的论坛", "教育","生活","爱购", "同城", "同城"};
	 int[] categoryIcons = new int[] {
	    		R.drawable.ic_category_0, R.drawable.ic_category_60,R.drawable.ic_category_30,
	    		R.drawable.ic_category_20,R.drawable.ic_category_80,R.drawable.ic_category_50,
	    		R.drawable.ic_category_45,R.drawable.ic_category_50,R.drawable.ic_category_70,
	    		R.drawable.ic_category_65,R.drawable.ic_category_10,
		};
	
	private List<Integer> mDatas = new ArrayList<Integer>(Arrays.asList(
			R.drawable.ic_login_qzone, 
			R.drawable.ic_login_mail, 
			R.drawable.ic_login_qq,
			R.drawable.ic_login_qq_weibo_blue, 
			R.drawable.ic_login_weixin_quan));
	
	private boolean flag = false;
	
	/**
	 * Loading dialog shown while a restored Umeng authorization runs in onCreate.
	 */
	private LoadingDialog dialog;
	
	@Override
	protected int getContainerLayout() {
		// Returns the post layout when logged in. Otherwise it opens the sign-in screen, shows a
		// toast, calls finish() and returns 0.
		int isLogin = 0;
		if (Utilities.getLoginStatus(this)) {
			isLogin = R.layout.activity_forum_post_new;
		} else {
			ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
			Utilities.showLongToast(this, getString(R.string.need_login_first));
			this.finish();
		}

		return isLogin;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns early when getContainerLayout found the user logged out and finished, because
		// the post layout was not supplied and the view lookups below would fail.
		if (isFinishing()) {
			return;
		}
		mContext = ForumNewPostActivity.this;
		// 隐藏标准的头部布局
		this.setHeaderAreaGone();
		mHorizontalScrollView = (PhotoHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		arrayBitmap = new ArrayList<Map<String, Object>>();
		// Seeds the strip with the plus-sign image as the placeholder entry (aid "0"). Uploads are
		// inserted before it, and uploadImageCode skips it.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iv_forum_new_post_jiahao);
		HashMap<String , Object> bmMap = new HashMap<String,Object>();
		bmMap.put("aid", "0");
		bmMap.put("image", bmp);
		arrayBitmap.add(bmMap);
		mAdapter = new HorizontalScrollViewAdapter(this, arrayBitmap);
        mHorizontalScrollView.setCurrentImageChangeListener(new PhotoHorizontalScrollView.CurrentImageChangeListener()
        { 
                @Override 
                public void onCurrentImgChanged(int position, View viewIndicator) 
                {
                	 viewIndicator.setBackgroundColor(Color.parseColor("#E2DACD")); 
                	 Log.e(TAG, "setCurrentImageChangeListener");
                } 
        }); 
        mHorizontalScrollView.setOnItemClickListener(new PhotoHorizontalScrollView.OnItemClickListener()
        { 
                @Override 
                public void onClick(View view, int position) 
                { 
                        view.setBackgroundColor(Color.parseColor("#E2DACD")); 
                        Log.e(TAG, "setOnItemClickListener");
                        //如果超过了三张图片，那么无法继续查看
                        if(arrayBitmap.size() < 4) {
                        	count = arrayBitmap.size();
                        	// Gallery permission is a per-account preference. The first time, a
                        	// dialog asks, and only the positive answer stores true and opens the
                        	// album; later clicks open it directly.
                        	if (!Utilities.getBooleanFromAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow")) {
                    			UIUtil.showQueryDialog(mContext, R.string.gallary_permisson_tip, new ButtonListener() {
                    				@Override
                    				public void onPositive() {
                    					Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow", true);
                    					gotoPic();
                    				}
                    				
                    				@Override
                    				public void onNegative() {
                    					Utilities.showShortToast(mContext, R.string.cancel);
                    				}
                    			});
                    		} else {
                    			 gotoPic();
                    		}

                        } else {
                        	Utilities.showShortToast(ForumNewPostActivity.this, "暂时只能传三张图片哦");
                        }
                } 
        }); 
        
        mHorizontalScrollView.setAdapter(mAdapter);
		// 表情栏布局
		addFaceToolView = findViewById(R.id.send_emoji_emotion_tool);
		// ThirdPartyShare handles authorization checks and forwarded activity results for the
		// share toggles; ThirdPartyService performs the shares after a successful post.
		thirdpartyShare = new ThirdPartyShare(this);
		mThirdPartyService = new ThirdPartyService(this);
		
		imgSina = (ImageView) findViewById(R.id.img_post_share_weibo);
		imgQzone = (ImageView) findViewById(R.id.img_post_share_qzone);
		imgTencenweibo = (ImageView) findViewById(R.id.img_post_share_qq_weibo);
		layoutPic = (LinearLayout) findViewById(R.id.layout_post_pic);
		imgUploadPic = (ImageView) findViewById(R.id.img_post_pic);
		imgUploadPic2 = (ImageView) findViewById(R.id.img_post_pic2);
		imgUploadPic3 = (ImageView) findViewById(R.id.img_post_pic3);
		textSubject = (EditText) findViewById(R.id.et_post_subject);
		textMessage = (EditText) findViewById(R.id.et_post_message);
		insertTopicTV = (TextView) findViewById(R.id.insert_the_topic_tv);
		
		insertTopicTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHuati(insertTopicTV);
			}
		});
		btn_forumpost_navi_item = (Button) findViewById(R.id.btn_forumpost_navi_item);
		textMessage.setVerticalScrollBarEnabled(true);
		Intent i = getIntent();
		fid = i.getStringExtra("fid");
		selectForumTv = (TextView)findViewById(R.id.tv_post_selectforum);
		selectForumTv.setVisibility(View.INVISIBLE);
		// With no fid, the forum tree is loaded so the picker has real data. With a fid from
		// SubForumActivity the button is relabeled "发表", and that label is what makes
		// gotoSelectForum post directly instead of opening the picker.
		if(fid==null) {
			selectForumListData();
		} else {
			//判断是哪里过来的
			String from = i.getStringExtra("from");
			if (from != null && from.equals("SubForumActivity")) {
				btn_forumpost_navi_item.setText("发表");
				btn_forumpost_navi_item.setWidth(Utilities.dip2px(this, 50));
			}
		}

		textMessage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Touching the subject or the message field hides the image strip and the emoji panel and
		// clears their flags. Returning false lets the field still handle the touch for focus and
		// cursor placement.
		textSubject.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isVisbilityFace = false;
				isVisbilityPic = false;
				mHorizontalScrollView.setVisibility(View.GONE);
				addFaceToolView.setVisibility(View.GONE);
				return false;
			}
		});
		textMessage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isVisbilityFace = false;
				isVisbilityPic = false;
				mHorizontalScrollView.setVisibility(View.GONE);
				addFaceToolView.setVisibility(View.GONE);
				return false;
			}
		});
		
		// Opens the album directly, without the gallery-permission prompt used by the strip and
		// showPic.
		imgUploadPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPic();
			}
		});
		
		// Restores the camera image path kept in imgPath by setImageUri, saved under the key
		// "camera".
		if (savedInstanceState != null) {
			imgPath = savedInstanceState.getString("camera");
		}
		//判断是不是从sub_huati_activity过来的
		String from = i.getStringExtra("from");
		// A draft started from sub_huati_activity arrives with its text in "subject", which
		// prefills the message.
		if (null != from && from.equals("sub_huati_activity")) {
			subject = i.getStringExtra("subject");
			textMessage.setText(subject);
		}
		textMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				preStr = textMessage.getText().toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Opens the topic list only when the whole message has just become exactly "#"
				// from empty, as when "#" is typed into a blank field. Any other change, including
				// the setText calls in onActivityResult, resets isFromHuati to 0.
				if (textMessage.getText().toString().length()==1&&textMessage.getText().toString().equals("#") && preStr.equals("")) {
					showHuati(textMessage);
				}else{
					isFromHuati = 0;
				}
			}
		});
		findViewById(R.id.btn_subforum_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				safeBack();
			}
		});	
		
		dialog = new LoadingDialog(this);
		// Reattaches to a Umeng authorization that was in progress when the activity was
		// recreated, using the saved bundle. The loading dialog opens on start and closes on each
		// of the three outcomes.
		UMShareAPI.get(this).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
				SocializeUtils.safeShowDialog(dialog);
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int action,
					Map<String, String> data) {
				Toast.makeText(mContext, "onRestoreInstanceState Authorize succeed", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText(mContext, "onRestoreInstanceState Authorize onError", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText(mContext, "onRestoreInstanceState Authorize onCancel", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);
			}
		});
	}
	
	/**
	 * Send handler bound from the layout. It applies the subject rules and then the message rules
	 * in order, stops at the first failure with a toast, and finally routes the draft by its topic
	 * tag.
	 */
	public void doPost(View view) {
		String s1 = String.valueOf(textMessage.getText());
		try {
			String msg = s1;
			String emt_subject;
			// An empty subject field falls back to the topic subject that
			// Utilities.getHuatiSubjectInMessage extracts from the message.
			if (textSubject.getText().toString().length()==0) {
				emt_subject = Utilities.getHuatiSubjectInMessage(msg);
			}else{
				emt_subject = textSubject.getText().toString();
			}
			Log.e(TAG, "正则匹配的结果："+emt_subject);
			int titleLength = emt_subject.length();
			// Subject rules: 5 to 60 characters, at least 3 by Util.getDifferentCharCount, and at
			// least 2 Chinese characters.
			if (titleLength < 5) {
				Utilities.showShortToast(this, "标题长度不得小于5个字");
			}else{
				if (titleLength > 60) {
					Utilities.showShortToast(this, "标题长度不得大于60个字");
				} else {
					int differentCharCount = Util.getDifferentCharCount(emt_subject, 0);
					if (differentCharCount < 3) {
						Utilities.showShortToast(this, "标题有问题哟，请改改");
					}else{
						int chineseCharCount = Util.getChineseCharCount(emt_subject);
						if (chineseCharCount < 2) {
							Utilities.showShortToast(this, "标题外星文无法识别，请说中文");
						} else {
							// Message rules: at least 10 characters unless isFromHuati is 1, more
							// than 3 by getDifferentCharCount, and more than 2 Chinese characters.
							// The message checks use <= where the subject checks use <, so a
							// message with exactly 3 Chinese characters passes but one with 2
							// fails.
							if (msg.length() < 10 && isFromHuati == 0) {
								Utilities.showShortToast(this, "内容长度不得小于10个字");
							}else{
								int differentMsgCharCount = Util.getDifferentCharCount(msg, 0);
								if (differentMsgCharCount <= 3) {
									Utilities.showShortToast(this, "回复内容无意义，请改改");
								}else {
									int chineseMsgCharCount = Util.getChineseCharCount(msg);
									if (chineseMsgCharCount <= 2) {
										Utilities.showShortToast(this, "外星文无法识别，请说中文");
									}else{
										// The forum lists for the next screen travel in a TwoBean,
										// and group(0) of this match is the topic tag that is
										// compared with fromNewHuati.
										Matcher mm = Utilities.getHuatiMatcher(msg);
										// 转跳页面后返回的论坛列表
										TwoBean bean = new TwoBean();
										bean.doubleArray = subForumNames;
										//判断一下是否为双井号话题
										if (mm.find()) {
											//如果选择的话题不是转跳到editActivity的那个话题
											if (fromNewHuati.equals(mm.group(0))) {
												isFromHuati = 1;
											}else {
												isFromHuati = 0;
											}
											Log.e(TAG, "话题双井号的位置"+mm.group(0));
											if (isFromHuati == 0) {
												//判断话题是否存在
												if (forumBusiness == null) {
													forumBusiness = new ForumBusiness(this);
												}
												final String huatiSubj = mm.group(0);
												final String finalEmt_subject = emt_subject;
												// The route is chosen in the asynchronous callback.
												// Per the inline note, succeed "1" means the topic
												// does not exist, so the draft with its attachment
												// markup, the forum lists and the share sum go to
												// HuatiNewActivity under request code 0. Otherwise
												// the forum picker opens. A JSON error only prints
												// the stack trace and leaves the user on this
												// screen.
												forumBusiness.getHuatiResult(huatiSubj, true,new DataResponseCallBack(){
													@Override
													public void onSuccess(JSONObject json) {
														super.onSuccess(json);
														Log.e("childedu.DataResponseCallBack", "getHuatiResult:"+json);
														try {
															JSONObject inf = json.getJSONObject("inf");
															if (inf.getString("succeed").equals("1")) {//话题不存在
																Intent intent = new Intent(ForumNewPostActivity.this, HuatiNewActivity.class);
																intent.putExtra("是新的话题", "new_post");
																Log.e("childedu.DataResponseCallBack", "供应选择论坛后发帖使用:"+huatiSubj);
																intent.putExtra("subject", huatiSubj);
																intent.putExtra("forum_data", bigForumNames);
																intent.putExtra("forum_little_num", bean);
																intent.putExtra("forum_post_message", msg+uploadImageCode);
																intent.putExtra("forum_post_SHARE", SinaShareSign + QzoneShareSign + QweiboShareSign);
																startActivityForResult(intent, 0);//帖子转过去
																Log.e("childedu.DataResponseCallBack", "话题被动写入，检查话题不存在"+",发帖子跳到话题编辑页面");
															} else {
																gotoSelectForum(bean, finalEmt_subject, msg);
																Log.e("childedu.DataResponseCallBack", "话题被动写入，检查话题已经存在"+",发帖子跳到选择论坛");
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});	
											} else {
												gotoSelectForum(bean, emt_subject, msg);
												Log.e(TAG, "话题主动创建后，检查不是是话题,发帖子跳到选择论坛");
											}
										}else{
											gotoSelectForum(bean, emt_subject, msg);
											Log.e(TAG, "检查不是是话题，发帖子跳到选择论坛");
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
			Log.e(TAG, "发帖图文并排异常："+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Posts directly when the button reads "发表", which is set only when fid came from
	 * SubForumActivity. Otherwise it opens ForumListActivity under request code 1, and a RESULT_OK
	 * from that screen finishes this one.
	 */
	private void gotoSelectForum(TwoBean bean , String emt_subject , String msg){
		if (btn_forumpost_navi_item.getText().toString().equals("发表")) {
			// This check reads the subject field itself, so a subject that doPost derived from the
			// topic tag does not satisfy it.
			if ((textSubject.getText().toString().length() == 0)|| (textMessage.getText().toString().length() == 0)) {
				Utilities.showShortToast(this, "请填写标题和内容");
			} else {
				ForumPost post = new ForumPost();
				post.subject = textSubject.getText().toString();
				// Three spaces and the attachment markup are appended to the message, e.g. "hello"
				// becomes "hello   \n[attach]101[/attach]".
				post.message = textMessage.getText().toString()+"   "+uploadImageCode;
				post.fid = fid;
				Log.e("devlog", "sub:" + post.subject + ",msg:" + post.message);
				forumBusiness = new ForumBusiness(this);
				forumBusiness.doPost(post, new DataResponseCallBack() {
					
					@Override
					public void onSuccess(JSONObject json) {
						// The share sum is taken when the post succeeds, so toggles changed while
						// the request was in flight still count.
						ShareSign = SinaShareSign + QzoneShareSign + QweiboShareSign;
						PostFinishShare(textSubject.getText().toString(), textMessage.getText().toString(), json);//第三个参数是返回的含tid的json
					}
				});
			}
		} else {
			Intent i = new Intent(ForumNewPostActivity.this, ForumListActivity.class);
			i.putExtra("forum_data", bigForumNames);
			i.putExtra("forum_little_num",bean);
			i.putExtra("forum_post_subject", emt_subject);
			i.putExtra("forum_post_message", msg+uploadImageCode);
			i.putExtra("forum_post_SHARE", SinaShareSign + QzoneShareSign + QweiboShareSign);
			//把subject与message提交上去	
			startActivityForResult(i, 1);//帖子转过去
		}
	}
	
	private void selectForumListData() {
		if (forumBusiness == null) {
			forumBusiness = new ForumBusiness(this);
		}
		// FirstForumFid ("0") and isNetWorkFirst (false) are passed unchanged. Both outcomes
		// dismiss the loading progress ForumBusiness shows.
		forumBusiness.getForumPageData(FirstForumFid, isNetWorkFirst,
				new DataResponseCallBack() {
					@Override
					public void onApiFailure(Context context) {
						super.onApiFailure(context);
						forumBusiness.dismissLoadingProgress();
					}

					@Override
					public void onSuccess(JSONObject json) {
						Log.e("childedu.DataResponseCallBack",
								"childedu.DataResponseCallBack发帖界面获取论坛信息:json:"
										+ json);
						forumBusiness.dismissLoadingProgress();
						try {
							JSONObject inf = json.getJSONObject("inf");
							JSONArray guide = inf.getJSONArray("guide");
							JSONArray posts = inf.getJSONArray("posts");
							// 大论坛文件
							bigGuideMap = new LinkedHashMap<String, String>();
							bigGuideMap.put("0", "已经选择的论坛");
							for (int i = 0; i < guide.length(); i++) {
								JSONObject guideJson = guide.getJSONObject(i);
								String name = guideJson.getString("name");
								String fid = guideJson.getString("fid");
								bigGuideMap.put(fid, name);
							}
							Log.e("childedu.DataResponseCallBack",
									"childedu.DataResponseCallBack发帖界面获取论坛信息:Bigarray:"
											+ bigGuideMap.toString());
							// 小论坛文件
							// 要先有大论坛，然后有小论坛的id和小论坛的文件
							littlePostsMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
							LinkedHashMap<String, String> shouYeTreemap = new LinkedHashMap<String, String>();
							for (int i = 0; i < posts.length(); i++) {
								JSONObject postsJson = posts.getJSONObject(i);
								String name = postsJson.getString("name");
								String fid = postsJson.getString("fid");
								String fup = postsJson.getString("fup");
								
								// Sub-forums are grouped under their parent's name, which is
								// looked up by fup. A fup missing from guide groups the sub-forum
								// under a null key, and a repeated sub-forum name in one group
								// keeps the last fid.
								LinkedHashMap<String, String> newTreemap = littlePostsMap
										.get(bigGuideMap.get(fup));
								if (newTreemap ==null) {
									newTreemap = new LinkedHashMap<String, String>();
								}
								newTreemap.put(name, fid);
								littlePostsMap
										.put(bigGuideMap.get(fup), newTreemap);
								//创建通过“0”来获取首页帖子的树TreeMap
								shouYeTreemap.put(name, fid);
							}
							littlePostsMap.put(bigGuideMap.get("0"), shouYeTreemap);
							Log.e("childedu.DataResponseCallBack",
									"childedu.DataResponseCallBack发帖界面获取论坛信息:Littlearray:"
											+ littlePostsMap.toString());
							//显示的listArray
							Set<String> keys = bigGuideMap.keySet();
							List<String> keyStr = new ArrayList<String>();
							for (String key : keys) {
								keyStr.add(bigGuideMap.get(key));
							}
							// The values come out in bigGuideMap insertion order, so index 0 is
							// always "已经选择的论坛" and the rest follow the server's guide order.
							bigForumNames = keyStr.toArray(new String[keyStr
									.size()]);
							Log.e("childedu.DataResponseCallBack",
									"childedu.DataResponseCallBack发帖界面获取论坛信息:bigForum第一个元素:"
											+ bigForumNames[0] + ","
											+ bigForumNames.length);
							ArrayList<String[]> listForumArr = new ArrayList<String[]>();
								//新建个list
								for (int i = 0; i < bigForumNames.length; i++) {
									String key = bigForumNames[i];
									LinkedHashMap<String, String> littleF = littlePostsMap
											.get(key);
									if (littleF != null) {
										Set<String> littleFSet = littleF.keySet();
										String[] littleFStr = littleFSet
												.toArray(new String[littleFSet.size()]);
										listForumArr.add(littleFStr);
									} else {
										String[] littleFStr =  new String[0];  
										listForumArr.add(littleFStr);
									}
								}
							subForumNames = listForumArr.toArray(new String[keys.size()][listForumArr.size()]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


	private void initSelectList() {
		mSpinnerButton = (SpinnerButton) findViewById(R.id.spinner_btn); 
		mSpinnerButton.setResIdAndViewCreatedListener(R.layout.activity_multi_main, new SpinnerButton.ViewCreatedListener() {
					@Override
					public void onViewCreated(View v) {
						init(v);
						myAdapter = new MultiMyAdapter(v.getContext(), bigForumNames, categoryIcons);
						listView.setAdapter(myAdapter);
						selectDefult();
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
								final int location = position;
								myAdapter.setSelectedPosition(position);
								myAdapter.notifyDataSetInvalidated();
								subAdapter = new MultiSubAdapter(getApplicationContext(), subForumNames, position);
								subListView.setAdapter(subAdapter);
								subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int position, long arg3) {
										String bigStr = bigForumNames[location];
										LinkedHashMap<String, String> littleMap = littlePostsMap.get(bigStr);
										String selectResult = littleMap.get(subForumNames[location][position]);
										fid = selectResult;
										mSpinnerButton.setText("发表到"+subForumNames[location][position]);
										Utilities.showShortToast(ForumNewPostActivity.this,subForumNames[location][position]);
										mSpinnerButton.dismiss();
									}
								});
							}
						});
	
					}

					private void init(View v) {
						listView = (MultiMyListView)v.findViewById(R.id.listView);
						subListView = (MultiMyListView) v.findViewById(R.id.subListView);
						listView.setCacheColorHint(0);
						subListView.setCacheColorHint(0);

					}
					//默认第一项被选中
					private void selectDefult() {
						myAdapter.setSelectedPosition(0);
						myAdapter.notifyDataSetInvalidated();
						subAdapter = new MultiSubAdapter(getApplicationContext(), subForumNames, 0);
						subListView.setAdapter(subAdapter);
						subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									String bigStr = bigForumNames[0];
									LinkedHashMap<String, String> littleMap = littlePostsMap.get(bigStr);
									String selectResult = littleMap.get(subForumNames[0][position]);
									fid = selectResult;
									mSpinnerButton.setText("发表到"+subForumNames[0][position]);
									Utilities.showShortToast(ForumNewPostActivity.this,subForumNames[0][position]);
									mSpinnerButton.dismiss();
								}
							});
					}
				});
		mSpinnerButton.showSpinner();
	}
	
	private JSONArray additionJson(JSONArray guide) {
		Log.e(TAG, "发帖界面组装论坛信息："+guide);
		JSONObject json = new JSONObject();
		JSONArray newArray = new JSONArray();
		try {
			json.put("fid", 0);
			json.put("name", getString(R.string.index_forum_top_btn));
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

	/**
	 * Each case shares to the lowest flag set in ShareSign, subtracts it in the completion
	 * callback and recurses, until 0 opens the thread. Example: 7 shares to SHARE_MEDIA.SINA and
	 * becomes 6, then shares to SHARE_MEDIA.TENCENT and becomes 4, then to Qzone and becomes 0,
	 * which calls PostFinishIntent. Each next step runs only if onComplete is called, and values
	 * outside 0 to 7 do nothing.
	 */
	private void PostFinishShare(String ShareTitle, String ShareContent,final JSONObject json) {
		switch (ShareSign) {
		case 0:
			PostFinishIntent(json);
			break;
		case 1:
			  mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA,ShareTitle, ShareContent,new UmThirdPartyCallback() {
				  @Override
				  public void onComplete() {
					  ShareSign = ShareSign - 1;
					  PostFinishShare(ShareTitle, ShareContent, json);
				  }
			  });
			break;
		
		case 2:
		    mThirdPartyService.shareInPlatform(SHARE_MEDIA.TENCENT,ShareTitle, ShareContent,new UmThirdPartyCallback() {
				  @Override
				  public void onComplete() {
					  ShareSign = ShareSign - 2;
					  PostFinishShare(ShareTitle, ShareContent, json);
				  }
			  });
			break;
		case 3:
			  mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA,ShareTitle, ShareContent,new UmThirdPartyCallback() {
				  @Override
				  public void onComplete() {
					  ShareSign = ShareSign - 1;
					  PostFinishShare(ShareTitle, ShareContent, json);
				  }
			  });
			break;
		case 4:
		    mThirdPartyService.shareQZonePlatform(ShareTitle, ShareContent,new UmThirdPartyCallback() {
				  @Override
				  public void onComplete() {
					  ShareSign = ShareSign - 4;
					  PostFinishShare(ShareTitle, ShareContent, json);
				  }
			  });
			break;
		case 5:
			  mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA,ShareTitle, ShareContent,new UmThirdPartyCallback() {
				  @Override
				  public void onComplete() {
					  ShareSign = ShareSign - 1;
					  PostFinishShare(ShareTitle, ShareContent, json);
				  }
			  });
			break;
		case 6:
			  mThirdPartyService.shareInPlatform(SHARE_MEDIA.TENCENT,ShareTitle, ShareContent,new UmThirdPartyCallback() {
				  @Override
				  public void onComplete() {
					  ShareSign = ShareSign - 2;
					  PostFinishShare(ShareTitle, ShareContent, json);
				  }
			  });
			break;
		case 7:
			  mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA,ShareTitle, ShareContent,new UmThirdPartyCallback() {
				  @Override
				  public void onComplete() {
					  ShareSign = ShareSign - 1;
					  PostFinishShare(ShareTitle, ShareContent, json);
				  }
			  });
			break;
		default:
			break;
		}

	}
	
	/**
	 * Opens the new thread using the "tid" inside "inf" and the current fid, then finishes. If tid
	 * is missing, the JSONException is printed and the screen stays open.
	 */
	private void PostFinishIntent(JSONObject json) {
		Intent i = new Intent(ForumNewPostActivity.this, ForumDetailActivity.class);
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
	/**
	 * Turning a toggle on happens only in the authorization success callback, so a failed or
	 * cancelled authorization leaves the flag at 0 and the icon unchanged. Turning it off is
	 * immediate. Only this toggle calls SinaSet first.
	 */
	public void doSinaShare(View view) {
		if ( SinaShareSign == 0 ) {
			thirdpartyShare.SinaSet();
			thirdpartyShare.JudgeAuthor(thirdpartyShare.sina, new UmThirdPartyCallback() {
				@Override
				public void onSuccess() {
					SinaShareSign = 1;
					imgSina.setImageResource(R.drawable.ic_post_share_weibo2);
				}		
			});
		} else
			{ 
				SinaShareSign = 0 ; 
				 imgSina.setImageResource(R.drawable.ic_post_share_weibo);
			}
	}
	
	public void doQweiboShare(View view) {
		if (QweiboShareSign == 0) {
			thirdpartyShare.JudgeAuthor(thirdpartyShare.tencent, new UmThirdPartyCallback() {
				@Override 
				  public void onSuccess() {
					QweiboShareSign = 2;
					imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo2);
				}		
			});
		} else{
			QweiboShareSign = 0 ;
			imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo);
		}
	}

	public void doQzoneShare(View view) {
		if (QzoneShareSign == 0 ) {
			// The Qzone toggle can only be turned on when this package is installed; otherwise a
			// toast explains the requirement.
			if (thirdpartyShare.CheckPackage("com.tencent.mobileqq")) {
				thirdpartyShare.JudgeAuthor(thirdpartyShare.qzone, new UmThirdPartyCallback() {
					@Override 
					  public void onSuccess() {
						QzoneShareSign = 4;
						imgQzone.setImageResource(R.drawable.ic_post_share_qzone2);
					}		
				});			
			}
			else {
				Utilities.showLongToast(this, getString(R.string.thirdparty_check_qq));
			}
		} else {
			QzoneShareSign = 0 ;
			imgQzone.setImageResource(R.drawable.ic_post_share_qzone);
		}
	}
	
	/*
	 *图片按钮点击事件
	 */
	public void showPic(View view) {
		//判断表情框是否是打开的 
		//关闭表情框
		if (isVisbilityFace) {
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
			
			// Whether or not the emoji panel was open (it is closed first), the strip is shown
			// once arrayBitmap holds more than the placeholder. With only the placeholder, the
			// album opens after the gallery-permission check.
			if (arrayBitmap.size() > 1) {
				mHorizontalScrollView.setVisibility(View.VISIBLE);
			} else {
				if (!Utilities.getBooleanFromAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow")) {
					UIUtil.showQueryDialog(mContext, R.string.gallary_permisson_tip, new ButtonListener() {
						@Override
						public void onPositive() {
							Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow", true);
							gotoPic();
						}
						
						@Override
						public void onNegative() {
							Utilities.showShortToast(mContext, R.string.cancel);
						}
					});
				} else {
					 gotoPic();
				}
			}
		} else {
			if (arrayBitmap.size() > 1) {
				mHorizontalScrollView.setVisibility(View.VISIBLE);
			} else {
				if (!Utilities.getBooleanFromAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow")) {
					UIUtil.showQueryDialog(mContext, R.string.gallary_permisson_tip, new ButtonListener() {
						@Override
						public void onPositive() {
							Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_gallery_permission_is_allow", true);
							gotoPic();
						}
						
						@Override
						public void onNegative() {
							Utilities.showShortToast(mContext, R.string.cancel);
						}
					});
				} else {
					 gotoPic();
				}
			}
		}
	}
	
	private void gotoPic() {
			// Uses request code 3, which onActivityResult handles as the album result. count is
			// the value from the last strip click and is not refreshed here.
			Intent i = new Intent(ForumNewPostActivity.this, AlbumActivity.class);
			i.putExtra("module_code", 3);
			i.putExtra("count", count);
			startActivityForResult(i, 3);
	}
	
	/*
	 *表情按钮点击事件
	 */
	public void showPhiz(View view) {
		// The image strip is hidden first. The emoji helper is created on first use and bound to
		// addFaceToolView. Opening the panel also hides the soft keyboard, and closing it does not
		// bring the keyboard back.
		mHorizontalScrollView.setVisibility(View.GONE);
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
			hideInputManager(ForumNewPostActivity.this);
		}
	}
	
	SelectFaceHelper.OnFaceOprateListener faceOperateListener = new SelectFaceHelper.OnFaceOprateListener(){

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			// The emoji span is inserted at the cursor rather than appended; a null span is
			// ignored.
			if(spanEmojiStr != null){ //在光标处插入表情
				int index = textMessage.getSelectionStart();
				Editable editable = textMessage.getText();
				editable.insert(index,  spanEmojiStr);
			}
		}
		
		@Override
		public void onFaceDeleted() {
			int selection = textMessage.getSelectionStart();
			String text = String.valueOf(textMessage.getText());
			if(selection > 0){
				// substring(selection - 1) runs to the end of the text, so it equals "}" only when
				// the cursor is at the end right after a "}". Example: in "hi{f001}" with the
				// cursor at 8, the code deletes from the last "{" (index 2) to 8, leaving "hi". In
				// every other case, only the character before the cursor is deleted.
				String text2 = text.substring(selection - 1);
				if("}".equals(text2) && text.lastIndexOf("{") >= 0){
					int start = text.lastIndexOf("{");
					int end = selection;
					textMessage.getText().delete(start, end);
					return;
				}
				textMessage.getText().delete(selection - 1, selection);
			}
		}

	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult " + requestCode + "," + resultCode + "," + data);
		// Every result except the topic list's (12) is forwarded to ThirdPartyShare, whatever its
		// result code, so share authorizations started from the toggles can complete.
		if (requestCode != 12) {
			thirdpartyShare.SsoActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			//相册
			case 3:
				// The "avatar" extra selects the mode: 4 means a single path in the "img_path"
				// extra, and 5 means lists of paths and orientations.
				Uri originalUri = data.getData();
				Log.e(TAG, "pick photo originalUri=" + originalUri);
				int mode = data.getIntExtra("avatar", 0);
				String outputPicPath ;
				// The first image is written to upload_pic.jpg under examplekids/upload_images, in
				// app files storage when external storage is not mounted and on external storage
				// otherwise. The folder is created if needed, and each pick overwrites the file.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					 String mPath = this.getFilesDir().getAbsolutePath(); 
					 File mFileDir = new File(mPath, "/examplekids/upload_images");	 
					 if(!mFileDir.exists()){
						 mFileDir.mkdirs();		 
					 }
					 outputPicPath =mFileDir.getAbsolutePath() + "/upload_pic.jpg";
				} else {
				    String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					File mFileDir = new File(mSdcardPath, "/examplekids/upload_images");	 
					 if(!mFileDir.exists()){
						 mFileDir.mkdirs();		 
					 }
					outputPicPath =mFileDir.getAbsolutePath() + "/upload_pic.jpg";
				}
				//拍照与图片选择
				if (mode == 4) {
					Bundle bundle = data.getExtras();
					String picPath = bundle.getString("img_path");
					Log.e(TAG, "mode == CAMERA，picPath："+picPath);
					// A single path is re-encoded to outputPicPath with orientation 0 before
					// upload. A null bitmap skips the upload without a message.
					Bitmap m = Utilities.createBitmapFile(picPath, outputPicPath, 500, 500, 0);	
					Log.e(TAG, "outputPicPath ："+outputPicPath);
					if (m != null) {
						//上传图片后等待返回数据
						if (forumBusiness == null) {
							forumBusiness = new ForumBusiness(this);
						}
						final String mOutputPicPath = outputPicPath;
						// On success the loading progress is dismissed. A response without "aid"
						// is ignored. The saved file is decoded at half width and height for the
						// strip, and a file that fails to decode shows a failure toast even though
						// the server returned an aid.
						forumBusiness.uploadGalleryFile(outputPicPath, new DataResponseCallBack() {
				            @Override
				            public void onSuccess(JSONObject json) {
				                try {
					                ForumNewPostActivity.this.dismissLoadingProgress();
						            JSONObject inf = json.getJSONObject("inf");
						            
						            if(inf.has("aid")) {
						            	String aid = inf.getString("aid");
						            	Utilities.showShortToast(ForumNewPostActivity.this, getString(R.string.pic_upload_succeed));
						            	BitmapFactory.Options options = new BitmapFactory.Options();
						            	options.inSampleSize = 2;// 图片的宽高缩小为原来的二分之一  
						            	Bitmap bm = BitmapFactory.decodeFile(mOutputPicPath, options);
						            	if(bm == null ||bm.getRowBytes()==0){
						            		Utilities.showShortToast(ForumNewPostActivity.this, "上传图片失败，请稍后再试！");
						            	}else{
						            		HashMap<String , Object> bmMap = new HashMap<String,Object>();
						            		bmMap.put("aid", aid);
						            		bmMap.put("image", bm);
						            		// Inserting at size - 1 keeps the placeholder last,
						            		// e.g. [plus] becomes [img101, plus].
						            		arrayBitmap.add(arrayBitmap.size()-1, bmMap);
						            		mHorizontalScrollView.notifyDataSetChanged();
						            		uploadImageCode=""; //预先把发帖的图片代码清空
						            		// The markup is rebuilt from scratch each time,
						            		// skipping aid "0". Example: aids 101 and 102 give
						            		// "\n[attach]101[/attach]\n[attach]102[/attach]".
						            		for (int i = 0; i < arrayBitmap.size(); i++) {
						            			String imgaid = (String)arrayBitmap.get(i).get("aid");
						            			if (!imgaid.equals("0")) {
						            				uploadImageCode += "\n[attach]"+ imgaid +"[/attach]";
						            			} 
											}
						            		isVisbilityPic = true;
						            		mHorizontalScrollView.setVisibility(View.VISIBLE);//显示在这里
											addFaceToolView.setVisibility(View.GONE);
											isVisbilityFace = false;
											isHavaPic = true;
						            	}
						            }
				                } catch (JSONException e) {
				                    e.printStackTrace();
				                }
				            }
				            
				            @Override
				            public void onNetworkError(Context context) {
				            	Utilities.showShortToast(context, context.getString(R.string.error_network));
				            	Log.e("childedu.DataResponseCallBack", context.getString(R.string.error_network));
				            }
				        });
					}
				} else if(mode == 5){
					Bundle bundle = data.getExtras();
					ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
					ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");
					// Both lists must exist and be the same size. Index 0 reuses outputPicPath,
					// while indexes 1 and 2 go to upload_pic1.jpg and upload_pic2.jpg in the
					// external cache dir. Indexes above 2 are ignored, and the first bitmap that
					// fails to convert stops the loop, so the later images are not uploaded.
					if(picPaths != null && picOrientations != null && picPaths.size() == picOrientations.size()) {
						for(int i=0; i< picPaths.size(); i++) {
							int orientation = picOrientations.get(i);
							if(i==0){
								Bitmap m = Utilities.createBitmapFile(picPaths.get(i), outputPicPath, 500, 500, orientation);	
								Log.e(TAG, "outputPicPath ："+outputPicPath);
								if (m != null) {
									//上传图片后等待返回数据
									if (forumBusiness == null) {
										forumBusiness = new ForumBusiness(this);
									}
					                UploadGallery(outputPicPath, i);      
								} else {
									break;
								}
							} else if (i == 1) {
								String outputPicPath2 = getExternalCacheDir()+"/upload_pic1.jpg";
								Bitmap m = Utilities.createBitmapFile(picPaths.get(i), outputPicPath2, 500, 500, orientation);	
								Log.e(TAG, "outputPicPath ："+outputPicPath);
								if (m != null) {
									//上传图片后等待返回数据
									if (forumBusiness == null) {
										forumBusiness = new ForumBusiness(this);
									}	                
					                UploadGallery(outputPicPath2, i);             
								} else {
									break;
								}					
							} else if (i == 2) {
								String outputPicPath3 = getExternalCacheDir()+"/upload_pic2.jpg";
								Bitmap m = Utilities.createBitmapFile(picPaths.get(i),outputPicPath3, 500, 500, orientation);	
								Log.e(TAG, "outputPicPath ："+outputPicPath);
								if (m != null) {
									//上传图片后等待返回数据
									if (forumBusiness == null) {
										forumBusiness = new ForumBusiness(this);
									}
									UploadGallery(outputPicPath3, i);           
								} else {
									break;
								}	
							}
						}
					}
				}
				
				break;
				
			// ForumListActivity (request 1) reported success, so the draft was handled there and
			// this screen closes.
			case 1:
				finish();
				break;			
			// 获取话题：从话题列表返回时把话题写入内容
			case 12:
				// Topic list result (request 12).
				Intent resultIntent = data;
				String subject = resultIntent.getStringExtra("subject");
				Log.e(TAG, "话题是："+subject+"; fromNewHuati = "+fromNewHuati);
				if (subject!=null) {
					// With no earlier topic, the topic is prepended to the current text. With an
					// earlier topic, it is prepended only to an empty message, and a non-empty
					// message is replaced by the topic alone. Example: "#A#" replacing text that
					// already held "#B# hi" leaves just "#A#".
					if (TextUtils.isEmpty(fromNewHuati)) {//如果什么都没填，那么把第一个插入
						textMessage.setText(subject+textMessage.getText());
					}else{
						if (TextUtils.isEmpty(textMessage.getText().toString())) {
							textMessage.setText(subject+textMessage.getText());
						}else{ //如果填写了内容，那么替换掉
							textMessage.setText(subject);
						}
					}
					// Set after setText, because setText triggers afterTextChanged, which resets
					// isFromHuati to 0.
					isFromHuati = 1;
					textMessage.setSelection(textMessage.getText().length());
					fromNewHuati = subject;
				}
				break;
				
			case 25:
				String phiz = data.getStringExtra("phiz");
				// The pattern accepts codes f000 to f099 and f100 to f107.
				SpannableString expressionString = ExpressionUtil.getExpressionString(this, phiz,"f0[0-9]{2}|f10[0-7]");
				textMessage.append(expressionString);
				break;
			default:
				// Any other successful result, such as request 0 from HuatiNewActivity, clears
				// isHavaPic.
				isHavaPic = false;
				break;
			}
		}
	}
	
	//上传图片
	private void UploadGallery(final String outPath , final int i) {
		// Same handling as the single-image upload in case 3, but through uploadGalleryFiles with
		// the image index. Only index 0's callback dismisses the loading progress. Each image is
		// inserted before the placeholder as its response arrives, so the strip follows response
		// order.
		forumBusiness.uploadGalleryFiles(outPath, i, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
	                if (i==0) {
	                	ForumNewPostActivity.this.dismissLoadingProgress();
					}
	                JSONObject inf = json.getJSONObject("inf");
	                if(inf.has("aid")) {
	                	String aid = inf.getString("aid");
	                	Utilities.showShortToast(ForumNewPostActivity.this, getString(R.string.pic_upload_succeed));
	                	BitmapFactory.Options options = new BitmapFactory.Options();
	                	options.inSampleSize = 2;// 图片的宽高缩小为原来的二分之一  
	                	Bitmap bm = BitmapFactory.decodeFile(outPath, options);
	                	if(bm == null ||bm.getRowBytes()==0){
	                		Utilities.showShortToast(ForumNewPostActivity.this, "上传图片失败，请稍后再试！");
	                	}else{
	                		HashMap<String , Object> bmMap = new HashMap<String,Object>();
	                		bmMap.put("aid", aid);
	                		bmMap.put("image", bm);
	                		arrayBitmap.add(arrayBitmap.size()-1, bmMap);
	                		mHorizontalScrollView.notifyDataSetChanged();
	                		uploadImageCode=""; //预先把发帖的图片代码清空
	                		for (int i = 0; i < arrayBitmap.size(); i++) {
	                			String imgaid = (String)arrayBitmap.get(i).get("aid");
	                			if (!imgaid.equals("0")) {
	                				uploadImageCode += "\n[attach]"+ imgaid +"[/attach]";
	                			} 
							}
	                		isVisbilityPic = true;
	                		mHorizontalScrollView.setVisibility(View.VISIBLE);//显示在这里
							addFaceToolView.setVisibility(View.GONE);
							isVisbilityFace = false;
							isHavaPic = true;
	                	}
	                }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onNetworkError(Context context) {
            	Utilities.showShortToast(context, context.getString(R.string.error_network));
            	Log.e("childedu.DataResponseCallBack", context.getString(R.string.error_network));
            }
        });
	}
	@Override
	public void cancelRequests() {
		Log.e(TAG, "中断访问网络数据");
		// Cancels every pending request tied to the application context before the base class
		// cancels its own.
		AsyncHttpClientUsage.cancelRequests(getApplicationContext(), true);
		super.cancelRequests();
	}
	public void hideInputManager(Context ct) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null, and the exception is logged and
			// ignored, leaving the keyboard as it was.
			imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!", e);
		}
	}
	
	
	@Override
	protected void onStart() {
		Log.e("devlog", "forumpost onStart");
		super.onStart();
	}

	@Override
	protected void onPause() {
		Log.e("devlog", "forumpost onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.e("devlog", "forumpost onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.e("devlog", "forumpost onDestroy");
		super.onDestroy();
	}
	
	public void editContent(View v){
		// Bound from the layout; moves focus to the message field.
		textMessage.requestFocus();
	}

	@Override
	public void onBackPressed() {
		safeBack();
	}
	
	private void safeBack(){
		// A non-empty message asks for confirmation before leaving, and an empty one leaves at
		// once. Both exit paths clear Bimp.tempSelectBitmap before finish().
		if (!textMessage.getText().toString().equals("") ) {
			new CustomDialog.Builder(this).setTitle("确认").setMessage("是否取消发送？").setPositiveButton("是", new android.content.DialogInterface.OnClickListener(){  
                  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                	if (Bimp.tempSelectBitmap != null) {
                		Bimp.tempSelectBitmap.clear();
					}
                    dialog.dismiss();
                    finish();
                } }).setNegativeButton("否", new DialogInterface.OnClickListener(){  
                      
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.dismiss();  
                    }}).create().show();
		} else {
			if (Bimp.tempSelectBitmap != null) {
        		Bimp.tempSelectBitmap.clear();
			}
			finish();
		}
	}
	
	public Uri  setImageUri(){
		//指定照片保存路径
		imgPath = getExternalCacheDir() + "/image" + new Date().getTime()
				+ ".jpg";
		File file = new File(imgPath.trim());
		if (!file.exists()) {
			try {
				//文件未创建 
				Log.e(TAG,"创建文件："+imgPath);
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (file.exists()) {
			Log.e(TAG,"创建文件成功："+imgPath);
		}
		Uri imgUri = Uri.fromFile(file);
		Log.e("devlog", "path:"+imgPath);
		return imgUri;
	}
	
	public void showHuati(View v) {
		// Uses request code 12, the only code onActivityResult does not forward to
		// ThirdPartyShare; the chosen topic is written into the message there.
		startActivityForResult(new Intent(this, HuatiListActivity.class),12);
	}
}
