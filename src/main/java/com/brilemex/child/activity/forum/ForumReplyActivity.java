/*
 * Lets a logged-in user write a forum reply, either to the thread starter or quoting a floor, with
 * optional emoji, up to three attached pictures and follow-up sharing to Sina Weibo, Tencent Weibo
 * or Qzone. onCreate reads the module code and quote data from the intent and configures the form.
 * Pictures go through a chooser activity, are uploaded at once, and their attachment ids are kept
 * in arrayBitmap and turned into tags in uploadImageCode. doReply checks the text, sends it
 * through ForumBusiness, and on success PostFinishShare runs the chosen shares one after another
 * before the activity finishes with RESULT_OK.
 */
package com.brilemex.child.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.HorizontalScrollViewAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.model.UmThirdPartyCallback;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.PhotoHorizontalScrollView;
import com.brilemex.child.view.emoji.SelectFaceHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumReplyActivity extends NewBaseActivity{
	private final static String TAG = "childedu." + ForumReplyActivity.class.getSimpleName();
	/**
	 * Thread id from the "tid" extra; every reply request is sent against it.
	 */
	private String tid;
	private EditText textSubject;
	private EditText textMessage;
	
	//Emoji
	private View addFaceToolView;
	private SelectFaceHelper mFaceHelper;

	
	private ForumBusiness forumBusiness;
	
	/**
	 * Module code from the "module_code" extra; it selects both the form layout in onCreate and
	 * the request doReply sends (49, 23 or 56).
	 */
	private int modle;
	private String quoteMessage;
	private String mDate;//回复楼层的时间
	private String quoteName;//回复楼层的用户
	/**
	 * Only the floor-reply mode 56 sets this to true.
	 */
	private boolean isQuote = false;
	private String replyUid;
	/**
	 * Attachment tags for the uploaded pictures, rebuilt after each upload and appended to the
	 * reply text in modes 23 and 56; stays empty if nothing was uploaded.
	 */
	private String uploadImageCode="";
	private ImageView imgUploadPic;
	private LinearLayout layoutPicTitle;
	private ThirdPartyService mThirdPartyService;
	private ThirdPartyShare thirdpartyShare;
	private ImageView imgSina;
	private ImageView imgTencenweibo;
	private ImageView imgQzone;
	private LinearLayout layoutSubject;
	
	private LoadingDialog dialog;
    private PhotoHorizontalScrollView  mHorizontalScrollView;
    private HorizontalScrollViewAdapter mAdapter;
    private ImageView		     		mImg;
    private List<Integer> 	mDatas = new ArrayList<Integer>(Arrays.asList(
            R.drawable.ic_login_qzone, R.drawable.ic_login_mail,
            R.drawable.ic_login_qq,R.drawable.ic_login_qq_weibo_blue, R.drawable.ic_login_weixin_quan));
    
    /**
     * Strip contents as maps with an "aid" String and an "image" Bitmap; the "+" placeholder with
     * aid "0" always stays last, so the size is uploaded pictures plus one.
     */
    private ArrayList<Map<String,Object>> arrayBitmap=null;
    private boolean isVisbilityPic;
    /**
     * True while the emoji panel is shown; showPhiz toggles it and touching either text field
     * clears it.
     */
    private boolean isVisbilityFace;
    
    /**
     * Each share flag is 0 when off or its own bit when on (Sina 1, Qzone 4, Tencent Weibo 2), so
     * their sum in ShareSign says which platforms are still to be shared.
     */
    private int SinaShareSign=0;
    private int QzoneShareSign=0;
    private int QweiboShareSign=0;
    private int ShareSign=0;    //待分享平台标识之和
	private boolean isHavaPic = false;
	
	// 来自新话题
	private String fromNewHuati = "";
	private int isFromHuati = 0; // 0:表示不是来自话题，1：表示来自话题
	
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_forum_reply;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login it opens the sign-in screen, shows a toast and finishes this activity.
		if (!Utilities.getLoginStatus(this)) {
			ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
			Utilities.showLongToast(this, getString(R.string.need_login_first));
			finish();
		}
		setHeaderTitle(R.string.reply);
		
		// The right header button submits the reply.
		setHeaderRightButton(R.string.report, 0, new View.OnClickListener() {
			public void onClick(View v) {
				doReply(v);
			}
		});

		// Back in the header goes through the same unsaved-text check as the system back key.
		setHeaderLeftButton(0, R.drawable.ic_array_back, new View.OnClickListener() {
			public void onClick(View v) {
				safeBack();
			}
		});
		// Must run before the touch listeners below, which hide mHorizontalScrollView.
		picScrollViewHor();
		
		addFaceToolView = findViewById(R.id.send_emoji_emotion_tool);
		
		LinearLayout layoutPic = (LinearLayout) findViewById(R.id.layout_reply_pic);
		LinearLayout layoutPhiz = (LinearLayout) findViewById(R.id.layout_reply_phiz);
		
		layoutSubject = (LinearLayout) findViewById(R.id.layout_subject);
		textSubject = (EditText) findViewById(R.id.et_reply_subject);
		textMessage = (EditText) findViewById(R.id.et_reply_message);
		
		TextView tvQuoteTitle = (TextView) findViewById(R.id.tv_reply_quote_title);
		TextView tvQuote = (TextView) findViewById(R.id.tv_reply_quote);
		imgUploadPic = (ImageView) findViewById(R.id.img_reply_upload_pic);
		layoutPicTitle = (LinearLayout) findViewById(R.id.layout_reply_pic_title);
		
		thirdpartyShare = new ThirdPartyShare(this);
		mThirdPartyService = new ThirdPartyService(this);
		
		imgSina = (ImageView) findViewById(R.id.img_reply_share_weibo);
		imgQzone = (ImageView) findViewById(R.id.img_reply_share_qzone);
		imgTencenweibo = (ImageView) findViewById(R.id.img_reply_share_qq_weibo);
		
		layoutPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPic(v);
			}
		});

		layoutPhiz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPhiz(v);
			}
		});
		
		imgSina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSinaShare(v);
			}
		});
		
		imgQzone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doQzoneShare(v);
			}
		});
		
		findViewById(R.id.img_reply_share_qq_weibo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doQweiboShare(v);
			}
		});
		
		textMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;  
			}
		});
		textMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// If the text starts with '#', every '#' becomes the full-width '＃' and the cursor
				// moves to the end. The setText call fires this watcher again, but the first
				// character is then '＃', so it does not loop.
				if(textMessage.getText().length()>0&&textMessage.getText().toString().substring(0, 1).equals("#")){
					textMessage.setText(textMessage.getText().toString().replace("#", "＃"));
					textMessage.setSelection(textMessage.getText().length());
					
				}
			}
		});
		
		Intent i = getIntent();
		if (i != null) {
			String subject = i.getStringExtra("subject");
			this.tid = i.getStringExtra("tid");
			//当module_code为23时，表示是在主页一級楼层回复
			//当module_code为56时，表示是在二级楼层中回复
			this.modle = i.getIntExtra("module_code", 0);
			this.replyUid = i.getStringExtra("replyuid");
			// Mode 49, which doReply sends through doHotReply, hides the emoji and picture
			// entries, so no attachments can be added there.
			if(modle == 49){
				layoutPhiz.setVisibility(View.GONE);
				layoutPic.setVisibility(View.GONE);

			}
			else if(modle == 56){
				isQuote = true;
				textMessage.setHint("回复本楼层");
				layoutSubject.setVisibility(View.GONE);
				tvQuoteTitle.setVisibility(View.VISIBLE);
				tvQuote.setVisibility(View.VISIBLE);
				
				this.quoteMessage = i.getStringExtra("message");
				this.mDate = i.getStringExtra("dateline");
				this.quoteName = i.getStringExtra("author");
				
				String quoteSubject =  i.getStringExtra("subject");
				
				Log.e(TAG, "quoteMessage:"+quoteMessage);
				tvQuote.setText(Utilities.formatMessageQuoteNum(quoteMessage));
				textSubject.setText(quoteSubject);
			}else if(modle == 23){
				isQuote = false;
				textMessage.setHint("回复楼主");
				Log.e(TAG, "回复楼主："+"quoteMessage:"+quoteMessage);
			}
			// The subject field is filled from the "subject" extra in every mode.
			textSubject.setText(subject);
		}
		
		// Touching either text field closes the emoji panel and the picture strip, so the keyboard
		// gets the space.
		textSubject.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isVisbilityFace =false;
				addFaceToolView.setVisibility(View.GONE);
				mHorizontalScrollView.setVisibility(View.GONE);
				return false;  
			}
		});
		
		textMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isVisbilityFace =false;
				addFaceToolView.setVisibility(View.GONE);
				mHorizontalScrollView.setVisibility(View.GONE);
				return false;  
			}
		});
		
		dialog = new LoadingDialog(this);
		// Delivers an authorization result held in savedInstanceState; the loading dialog opens on
		// start and closes on complete, error and cancel alike.
		UMShareAPI.get(this).fetchAuthResultWithBundle(this,savedInstanceState,new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				SocializeUtils.safeShowDialog(dialog);
			}
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				Toast.makeText(ForumReplyActivity.this,"onRestoreInstanceState Authorize succeed", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);
			}
			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				Toast.makeText(ForumReplyActivity.this,"onRestoreInstanceState Authorize onError", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);
			}
			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
				Toast.makeText(ForumReplyActivity.this,"onRestoreInstanceState Authorize onCancel", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);
			}
		});
	}
	
	/**
	 * Builds the picture strip with only the "+" placeholder (aid "0"); uploaded pictures are
	 * later inserted in front of it.
	 */
	private void picScrollViewHor(){
		mHorizontalScrollView = (PhotoHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		arrayBitmap=new ArrayList<Map<String,Object>>();
		//初始化第一张图片
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iv_forum_new_post_jiahao);
		HashMap<String, Object> bmMap = new HashMap<String, Object>();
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
				//图片点击事件
				view.setBackgroundColor(Color.parseColor("#E2DACD"));
				Log.e(TAG, "setOnItemClickListener");
				// The placeholder counts toward the size, so size < 4 allows at most three
				// uploaded pictures before this toast refuses more.
				if(arrayBitmap.size()<4)
				{
					gotoPic();
				}
				else {
					Utilities.showShortToast(ForumReplyActivity.this, "暂时只能传三张图片哦");
				}
			}

		});
		
		mHorizontalScrollView.setAdapter(mAdapter);
	}
	
	/**
	 * Checks run in order and the first failure shows its toast and stops: fewer than 5
	 * characters, a result below 3 from Util.getDifferentCharCount, or below 2 from
	 * Util.getChineseCharCount. Other module codes match no case in the switch, so nothing is
	 * sent.
	 */
	private void doReply(View view) {
		String message = textMessage.getText().toString();
		if(message.length()<5){
			Toast.makeText(this, "回复长度不得小于5个字", Toast.LENGTH_SHORT).show();
		}else if(Util.getDifferentCharCount(message,0)<3){
			Toast.makeText(this, "回复内容无意义，请改改", Toast.LENGTH_SHORT).show();
		} else if(Util.getChineseCharCount(message)<2){
			Toast.makeText(this, "外星文无法识别，请说中文", Toast.LENGTH_SHORT).show();
		}
		
		else{
			PluginUtil.mobclickAgentEvent(this,"click_replay");
			ForumPost post = new ForumPost();
			post.subject = "";
			post.message = message;
			Log.e("log", "sub:"+post.subject+",msg:"+post.message);
			forumBusiness = new ForumBusiness(this);
			switch(modle)
			{
				case 49:
					//热帖回复
					forumBusiness.doHotReply(message,tid, new DataResponseCallBack() {
						@Override
						public void onSuccess(JSONObject json) {
							// The flags are summed only when the server answers, so share toggles
							// changed while the request was pending still count.
							ShareSign = SinaShareSign + QzoneShareSign +QweiboShareSign;
							// Shares use the current subject and message fields, not the sent text
							// with quote or attachment tags.
							PostFinishShare(textSubject.getText().toString(),textMessage.getText().toString());
						}
					});
					break;
				case 23://回复楼主
					Log.e("log", "回复楼主,msg:"+post.message);
					// Example: text "hello world" with pictures 12 and 34 sends "hello
					// world\n\n\n\n[attach]12[/attach]\n\n[attach]34[/attach]".
					message = message+"\n"+uploadImageCode;
					forumBusiness.doReply(message,tid,replyUid, new DataResponseCallBack() {
						@Override
						public void onSuccess(JSONObject json) {
							Utilities.showShortToast(ForumReplyActivity.this, Utilities.getApiMsg(json));
							ShareSign = SinaShareSign + QzoneShareSign +QweiboShareSign;
							PostFinishShare(textSubject.getText().toString(),textMessage.getText().toString());
						}

						@Override
						public void onApiFailure(Context context) {
							Utilities.showShortToast(context, "抱歉，受对方的隐私设置影响，您目前没有权限进行本操作");
						}
					});
					break;
				case 56://本楼层回复
					Log.e(TAG, "帖子回复");
					Log.e("log", "回复本楼层,msg:"+post.message);
					if(isQuote)
					{
					}
					//帖子回复
					if(quoteMessage.length()>30)
					{
						quoteMessage=quoteMessage.substring(0,30)+"...";
					}
					Log.e(TAG, "帖子回复长度不超过30");
					
					String dataTime = "";
					// If the dateline cannot be formatted the quote is built with an empty time.
					try {
						dataTime = Utilities.formatTimeStamp(mDate);
					} catch (Exception e5) {
						e5.printStackTrace();
					}
					// The quote block carries author, time and quoted text in small grey markup,
					// followed by the new text and the attachment tags.
					String quote = " [quote][size=2][color=#999999] "+ quoteName +" "+dataTime +"  [/color][/size]"+ Utilities.formatMessageQuoteNum(quoteMessage) +"[/quote]"+message+uploadImageCode;
					forumBusiness.doReply(quote, tid,replyUid, new DataResponseCallBack() {
						@Override
						public void onSuccess(JSONObject json) {
							ShareSign = SinaShareSign + QzoneShareSign +QweiboShareSign;
							PostFinishShare(textSubject.getText().toString(),textMessage.getText().toString());
						}

						@Override
						public void onApiFailure(Context context) {
							Utilities.showShortToast(context, "抱歉，受对方的隐私设置影响，您目前没有权限进行本操作");
						}
					});
					break;
			}
		}
	}
	
	/**
	 * Shares one platform per call and calls itself again from the share callback with that bit
	 * removed. Example: ShareSign 7 shares Sina (7→6), then Tencent Weibo (6→4), then Qzone (4→0),
	 * and 0 sets RESULT_OK and finishes.
	 */
	private void PostFinishShare(String ShareTitle,String ShareContent){
		switch(ShareSign){
		case 0:
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		case 1:
		// Every odd sum has the Sina bit, so Sina is always shared first.
		case 3:
		case 5:
		case 7:
			mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA,ShareTitle,ShareContent,new UmThirdPartyCallback() {
				@Override
				public void onComplete() {
					ShareSign -= 1;
					PostFinishShare(ShareTitle,ShareContent);
				}
			});
			break;
		// 2 or 6 means Sina is done and Tencent Weibo is next; Qzone comes last.
		case 2:
		case 6:
			mThirdPartyService.shareInPlatform(SHARE_MEDIA.TENCENT,ShareTitle,ShareContent,new UmThirdPartyCallback() {
				@Override
				public void onComplete() {
					ShareSign -= 2;
					PostFinishShare(ShareTitle,ShareContent);
				}
			});
			break;
		case 4:
			mThirdPartyService.shareQZonePlatform(ShareTitle,ShareContent,new UmThirdPartyCallback() {
				@Override
				public void onComplete() {
					ShareSign -= 4;
					PostFinishShare(ShareTitle,ShareContent);
				}
			});
			break;
		}
	}
	
	/**
	 * A tap while off asks for authorization and turns the flag on with the highlighted icon only
	 * in onSuccess; a tap while on clears it without any request.
	 */
	private void doSinaShare(View view){
		if(SinaShareSign==0){
			thirdpartyShare.SinaSet();
			thirdpartyShare.JudgeAuthor(thirdpartyShare.sina, new UmThirdPartyCallback() {
				@Override
				public void onSuccess() {
					SinaShareSign = 1;
					imgSina.setImageResource(R.drawable.ic_post_share_weibo2);
				}
			});
		}else{
			SinaShareSign = 0;
			imgSina.setImageResource(R.drawable.ic_post_share_weibo);
		}
	}
	
	private void doQweiboShare(View view){
		if(QweiboShareSign==0){
			thirdpartyShare.JudgeAuthor(thirdpartyShare.tencent, new UmThirdPartyCallback() {
				@Override
				public void onSuccess() {
					QweiboShareSign = 2;
					imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo2);
				}
			});
		}else{
			QweiboShareSign = 0;
			imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo);
		}
	}
	
	private void doQzoneShare(View view){
		if(QzoneShareSign==0){
			// Qzone sharing is only offered when the QQ client package is installed; otherwise a
			// toast asks to install it.
			if(thirdpartyShare.CheckPackage("com.tencent.mobileqq") == true)
			{
				thirdpartyShare.JudgeAuthor(SHARE_MEDIA.QZONE, new UmThirdPartyCallback() {
					@Override
					public void onSuccess() {
						QzoneShareSign = 4;
						imgQzone.setImageResource(R.drawable.ic_post_share_qzone2);
					}
				});
			}else{
				Utilities.showLongToast(this, "请先安装QQ客户端");
			}
		}else{
			QzoneShareSign = 0;
			imgQzone.setImageResource(R.drawable.ic_post_share_qzone);
		}
	}
	
	/**
	 * With a picture already uploaded the strip is shown; with only the placeholder the chooser
	 * opens directly. The emoji panel is closed first if it was open.
	 */
	private void showPic(View view) {
		if (isVisbilityFace) {
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
			if(arrayBitmap.size()>1)
				mHorizontalScrollView.setVisibility(View.VISIBLE);
			else{
				gotoPic();
			}
		} else {
			if(arrayBitmap.size()>1)
				mHorizontalScrollView.setVisibility(View.VISIBLE);
			else{
				gotoPic();
			}
		}

	}
	
	/**
	 * The face helper is created once on first use and reused; showing the panel hides the picture
	 * strip and the soft keyboard.
	 */
	private void showPhiz(View view) {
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
			hideInputManager(this);
		}
	}
	
	/**
	 * Open the picture source chooser; the chosen picture comes back in onActivityResult with request code 3
	 */
	private void gotoPic()
	{
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 3);
		startActivityForResult(i, 3);
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideInputManager(Context ct) {
		// If nothing has focus, getCurrentFocus returns null and the exception is logged and
		// skipped.
		try {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(),
		                            InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!",e);
		}
	}
	
	/**
	 * Routes the emoji panel's picks and deletes to the message field at its cursor.
	 */
	private SelectFaceHelper.OnFaceOprateListener faceOperateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				int index = textMessage.getSelectionStart();

				Editable editable = textMessage.getText();
				// Inserts at the cursor instead of appending, so text after the cursor is kept.
				editable.insert(index, spanEmojiStr);
			}
		}
		@Override
		public void onFaceDeleted() {
			
			int selection = textMessage.getSelectionStart();
			String text = textMessage.getText().toString();
			if (selection > 0) {
				// substring keeps everything from the previous character to the end, so this
				// equals "}" only when the cursor is at the end. Example: "hi{f001}" with cursor 8
				// deletes from the last "{" at 2 to 8, leaving "hi"; any other case deletes one
				// character.
				String text2 = text.substring(selection - 1);
				if ("}".equals(text2) && text.lastIndexOf("{") >= 0) {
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
		Log.e(TAG, ""+requestCode+","+resultCode+","+data);
		// Request 12 is the topic result handled below; every other result is first passed to the
		// share SSO handler.
		if(requestCode!=12){
			thirdpartyShare.SsoActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 3:
					String picPath = null;
					// The chooser returns its source in the "avatar" extra.
					int mode=data.getIntExtra("avatar", 0);
					String outputPicPath;
					// The processed picture goes to a fixed upload_pic.jpg under
					// 61learn/upload_images, in app-private storage when external storage is not
					// mounted and on external storage otherwise; each pick reuses the same file
					// name.
					if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
					{
						String mPath = getFilesDir().getAbsolutePath();
						// 应用专用目录
						File mFileDir = new File(mPath, "/61learn/upload_images");
						if (!mFileDir.exists()) {
							mFileDir.mkdirs();
						}
						outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic.jpg";
					
					}else {
						String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						File mFileDir = new File(mSdcardPath, "/61learn/upload_images");
						if (!mFileDir.exists()) {
							mFileDir.mkdirs();
						}
						outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic.jpg";
					}
		
					// 4 is the camera and 5 the gallery; "img_path" holds the camera's path, the
					// gallery's list of paths. Any other mode leaves picPath null.
					if (mode == 4) {
						Bundle bundle = data.getExtras();
						picPath = bundle.getString("img_path");
						Log.e("log", "mode == CAMERA，picPath："+picPath);
		
					} else if (mode == 5)
					{
						Log.e("log", "mode == GALLERY");
						// From the gallery only the first path of the returned list is used.
						picPath = data.getStringArrayListExtra("img_path").get(0);
						Log.e("log", "mode == CAMERA，picPath："+picPath);
					}
					
					// The upload starts only when this returns a bitmap, and it sends the file at
					// outputPicPath, not picPath.
					Bitmap m = Utilities.createBitmapFile(picPath,outputPicPath ,500,500);
					
					if(m!=null){
						if(forumBusiness==null){
							forumBusiness = new ForumBusiness(this);
						}
						//UploadGalleryFile
						final String mOutputPicPath = outputPicPath;
						forumBusiness.uploadGalleryFile(outputPicPath, new DataResponseCallBack() {
							@Override
							public void onSuccess(JSONObject json) {
								try {
									dismissLoadingProgress();
									// The server's attachment id is read from "inf"."aid"; without
									// it the picture is neither added nor tagged.
									JSONObject inf = json.getJSONObject("inf");

									if(inf.has("aid")){
										String aid = inf.getString("aid");
										Utilities.showShortToast(ForumReplyActivity.this, getString(R.string.pic_upload_succeed));
										
										BitmapFactory.Options options = new BitmapFactory.Options();
										// Reads the saved file at half width and height, a quarter
										// of the pixels, for the strip thumbnail.
										options.inSampleSize = 2;
										Bitmap bm = BitmapFactory.decodeFile(mOutputPicPath, options);
										if (bm==null||bm.getRowBytes()==0) {
								            Utilities.showShortToast(ForumReplyActivity.this, "上传图片失败，请稍后再试！");
								        }else{
											HashMap<String, Object> bmMap = new HashMap<String, Object>();
											bmMap.put("aid", aid);
											bmMap.put("image", bm);
											// Inserting at size-1 keeps the "+" placeholder last.
											arrayBitmap.add(arrayBitmap.size()-1, bmMap);
											mHorizontalScrollView.notifyDataSetChanged();
											
											uploadImageCode = "";
											// Skips the placeholder's aid "0", so only real
											// uploads become [attach] tags.
											for (int i = 0; i < arrayBitmap.size(); i++) {
												String imgaid = (String) arrayBitmap.get(i).get("aid");
												if (!imgaid.equals("0")) {
													uploadImageCode += "\n\n[attach]" + imgaid + "[/attach]";
												}
											}
											uploadImageCode = "\n" + uploadImageCode;
											isVisbilityPic = true;
											mHorizontalScrollView.setVisibility(View.VISIBLE);
											addFaceToolView.setVisibility(View.GONE);
											isVisbilityFace =false;
											isHavaPic = true;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
		
							@Override
							public void onNetworkError(Context context) {
								Utilities.showShortToast(context, context
										.getString(R.string.error_network));
								Log.e("childedu.DataResponseCallBack", context
										.getString(R.string.error_network));
							}
						});
					}
					
		
					break;
				case 25:
					String phiz = data.getStringExtra("phiz");
						// The pattern matches codes f000 to f099 and f100 to f107.
						SpannableString spannableString = ExpressionUtil.getExpressionString(this, phiz, "f0[0-9]{2}|f10[0-7]");
						textMessage.append(spannableString);
					break;
				case 12://话题返回
					Log.e(TAG, "话题是："+data);
					Intent intent=data;
					// A chosen topic is put in front of the message text and remembered in
					// fromNewHuati.
					String subject=intent.getStringExtra("subject");
					if(subject!=null){
						isFromHuati=1;
						textMessage.setText(subject+textMessage.getText());
						fromNewHuati = subject;
					}
					
					break;
				default:
					isHavaPic = false;
					break;
			}
		}
	}
	

	@Override
	protected void onPause() {
		Log.e("log", "forumpost onPause");
		// Hides the keyboard when leaving, so it does not stay up over the next screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textMessage.getWindowToken(), 0);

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
	public void onBackPressed() {
		safeBack();
	}
	
	/**
	 * With text in the message a confirmation dialog asks before leaving, and "否" just closes it;
	 * with an empty message the activity finishes without asking, even if only the subject has
	 * text.
	 */
	private void safeBack(){
		
		if(textMessage.getText().toString().equals("") && textSubject.getText().toString().equals("")){
			finish();
		}
		
		if (!textMessage.getText().toString().equals("")) {
			new AlertDialog.Builder(this).setTitle("确认").setMessage("是否取消发送？")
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
