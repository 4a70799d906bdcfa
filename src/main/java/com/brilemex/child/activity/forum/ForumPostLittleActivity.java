/*
 * Hosts a short reply form for a forum thread. onCreate reads the forum id, thread id, subject and
 * reply target from the launching intent. doPost sends the typed text plus any uploaded image tag
 * through ForumBusiness.doReply. On success, PostFinishShare walks the selected share targets and
 * then opens ForumDetailActivity. The three share toggles each hold a distinct bit value (1, 2,
 * 4), so their sum in ShareSign records which targets remain. Image and emoticon picking go
 * through AlertButtonActivity, and the results come back to onActivityResult under request codes 3
 * and 25.
 */
package com.brilemex.child.activity.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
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
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumPostLittleActivity extends BaseActivity {
	public static final String TAG = "ForumPostLittleActivity";
	/**
	 * Sum of the three per-target share flags, taken when a reply succeeds; PostFinishShare
	 * subtracts each target's value as its share completes, until 0 remains.
	 */
	private int ShareSign;
	private String textSubject;
	private EditText textMessage;
	private String fid;
	private String tid;
	private String replyUid;
	private ForumBusiness forumBusiness;

	private ImageView imgSina;
	/**
	 * Either 0 or 1; doSinaShare sets it to 1 only inside the authorization success callback.
	 */
	private int SinaShareSign = 0;

	private ImageView imgQzone;
	/**
	 * Either 0 or 4, the QZone bit of ShareSign.
	 */
	private int QzoneShareSign = 0;

	private ImageView imgTencenweibo;
	/**
	 * Either 0 or 2, the Tencent bit of ShareSign.
	 */
	private int QweiboShareSign = 0;

	private ThirdPartyShare thirdpartyShare;
	private ThirdPartyService mThirdPartyService;
	private TextView newImgUploadPic;
	/**
	 * Attachment tag set after a successful image upload; for example, aid 123 gives
	 * "[attach]123[/attach] ". It stays empty when no image was uploaded, so doPost adds nothing
	 * to the body.
	 */
	private String uploadImageCode = "";
	private LinearLayout line_addFaceBtn;
	private boolean isVisbilityFace;
	private View addFaceToolView;
	private LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login, the sign-in screen is opened, a toast explains why, and this activity
		// is finished.
		if(!Utilities.getLoginStatus(this)){
			ApplicationHolder.getInstance().getIApp().goToSignActivity(this,new Intent());			
			Utilities.showLongToast(this,getString(R.string.need_login_first));
			finish();
		}
		setContentView(R.layout.activity_forum_post_little);
		thirdpartyShare = new ThirdPartyShare(this);
		mThirdPartyService = new ThirdPartyService(this);
		imgSina = (ImageView) findViewById(R.id.img_post_little_share_weibo);
		imgQzone = (ImageView) findViewById(R.id.img_post_little_share_qzone);
		imgTencenweibo = (ImageView) findViewById(R.id.img_post_little_share_qq_weibo);
		newImgUploadPic = (TextView) findViewById(R.id.tv_forum_post_little_pic);
		textMessage = (EditText) findViewById(R.id.et_post_little_message);
		// fid is used only when opening ForumDetailActivity; tid and replyUid go to doReply, and
		// textSubject must be non-empty for doPost to send anything.
		Intent i = getIntent();fid = i.getStringExtra("fid");
		tid = i.getStringExtra("tid");
		textSubject = i.getStringExtra("subject");
		replyUid = i.getStringExtra("replyuid");
		addFaceToolView = findViewById(R.id.add_emotion_tool);
		line_addFaceBtn = (LinearLayout) findViewById(R.id.line_emotion_btn);
		
		textMessage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from intercepting touches so the text field can scroll its
				// own content; returning false leaves the event to the field itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		dialog = new LoadingDialog(this);
		// Hands the saved state to the share SDK so that an authorization pending across
		// recreation reports to this listener; the loading dialog shows from start until any
		// outcome.
		UMShareAPI.get(this).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				SocializeUtils.safeShowDialog(dialog);
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				Toast.makeText(ForumPostLittleActivity.this, "onRestoreInstanceState Authorize succeed", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);
			}
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText(ForumPostLittleActivity.this, "onRestoreInstanceState Authorize onError", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);
			}
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText(ForumPostLittleActivity.this, "onRestoreInstanceState Authorize onCancel", Toast.LENGTH_SHORT).show();
				SocializeUtils.safeCloseDialog(dialog);

			}
		});
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside its rectangle, whose top
	 * is raised by 80 pixels. For example, a field at window y=300 with height 100 treats y
	 * between 220 and 320 as inside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {  
	    if (v != null && (v instanceof EditText)) {
	        int[] leftTop = { 0, 0 };  
	        //获取输入框当前的location位置  
	        v.getLocationInWindow(leftTop);  
	        int left = leftTop[0];  
	        int top = leftTop[1]-80;  
	        int bottom = top + v.getHeight();  
	        int right = left + v.getWidth();  
	        if (event.getX() > left && event.getX() < right  
	                && event.getY() > top && event.getY() < bottom) {  
	            // 点击的是输入框区域，保留点击EditText的事件  
	            return false;  
	        } else {  
	            return true;  
	        }  
	    }  
	    return false;  
	}  
	  
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	    // On each press, a tap outside the focused field hides the keyboard and finishes the
	    // activity; the press is still dispatched normally afterwards.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
	        View v = getCurrentFocus();  
	        if (isShouldHideInput(v, ev)) {  
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	            finish();
	        }  
	        return super.dispatchTouchEvent(ev);   
	    }  
	    // 必不可少，否则所有的组件都不会有TouchEvent了  
	    if (getWindow().superDispatchTouchEvent(ev)) {  
	        return true;  
	    }  
	    return onTouchEvent(ev);  
	}  
	/**
	 * Runs from a view click and requires both a subject and typed text; the body passed to
	 * doReply puts the image tag before the typed text.
	 */
	public void doPost(View view) {
		if (textSubject.length() != 0 && textMessage.getText().toString().length()!= 0 ) {
			ForumPost post = new ForumPost();
			post.subject=textSubject;
			post.message =  textMessage.getText().toString() +"   "+uploadImageCode;
			Log.e("log", "sub:"+post.subject+",msg:"+post.message);
			forumBusiness = new ForumBusiness(this);
			forumBusiness.doReply(uploadImageCode+textMessage.getText().toString(),tid, replyUid, new DataResponseCallBack() {
	
				@Override
				public void onSuccess(final JSONObject json) {
					Utilities.showShortToast(ForumPostLittleActivity.this,Utilities.getApiMsg(json));
					// The sum is taken after the user's toggles are final; for example, Sina plus
					// QZone gives 1 + 4 = 5.
					ShareSign = SinaShareSign + QzoneShareSign + QweiboShareSign;
					setResult(Activity.RESULT_OK, new Intent());
					PostFinishShare(textSubject,textMessage.getText().toString(),json);
					InputMethodManager imm = (InputMethodManager) ForumPostLittleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textMessage.getWindowToken(), 0); //强制隐藏键盘
					finish();
				}
	
				@Override
				public void onApiFailure(Context context) {
					Utilities.showShortToast(context,"抱歉，受对方的隐私设置影响，您目前没有权限进行本操作");
				}
	
			});		
		} else {
			Toast.makeText(ForumPostLittleActivity.this, "请填写标题和内容", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Shares to one target per call and recurses from that share's callback. Odd values send to
	 * Sina and subtract 1, then 2 or 6 sends to Tencent and subtracts 2, then 4 sends to QZone and
	 * subtracts 4. At 0 the thread opens, so 7 runs 7, 6, 4, 0.
	 */
	private void PostFinishShare(final String ShareTitle,final String ShareContent,final JSONObject json) {
		switch (ShareSign) {
		case 0:
			PostFinishIntent(json);break;
		case 1:
		case 3:
		case 5:
		case 7:
			mThirdPartyService.shareInPlatform(
					SHARE_MEDIA.SINA,
					ShareTitle,
					ShareContent,
					new UmThirdPartyCallback() {
						@Override
						public void onComplete() {
							ShareSign--;
							PostFinishShare(ShareTitle,ShareContent,json);
						}
					});
			break;
		case 2:
		case 6:
			mThirdPartyService.shareInPlatform(
					SHARE_MEDIA.TENCENT,
					ShareTitle,
					ShareContent,
					new UmThirdPartyCallback() {
						@Override
						public void onComplete() {
							ShareSign=ShareSign-2;
							PostFinishShare(ShareTitle,ShareContent,json);
						}
					});
			break;
		case 4:
			mThirdPartyService.shareQZonePlatform(ShareTitle,
					ShareContent,
					new UmThirdPartyCallback() {
						@Override
						public void onComplete() {
							ShareSign=ShareSign-4;
							PostFinishShare(ShareTitle,ShareContent,json);
						}
					});
		break;
	}
	}
	/**
	 * Opens the thread details using the tid from the response's inf object and the forum id from
	 * the launching intent; if that tid is absent, the JSONException is only printed and nothing
	 * opens.
	 */
	private void PostFinishIntent(JSONObject json) {
		Intent i = new Intent(ForumPostLittleActivity.this, ForumDetailActivity.class);
		String tid;
		try {
			tid = json.getJSONObject("inf").getString("tid");
			i.putExtra("fid", fid);
			i.putExtra("tid", tid);
			ForumPostLittleActivity.this.startActivity(i);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Toggles Sina sharing. Turning it on configures the client and asks for authorization, and
	 * the flag and highlighted icon change only on success; turning it off resets both at once.
	 */
	public void doSinaShare(View view) {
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
	/**
	 * Same toggle pattern as doSinaShare for the Tencent target, with bit value 2.
	 */
	public void doQweiboShare(View view) {
		if (QweiboShareSign == 0) {
			thirdpartyShare.JudgeAuthor(thirdpartyShare.tencent,
					new UmThirdPartyCallback() {
						@Override
						public void onSuccess() {
							QweiboShareSign = 2;
							imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo2);
						}
					});
		} else {
			QweiboShareSign = 0;
			imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo);
		}
	}
	public void doQzoneShare(View view) {
		if (QzoneShareSign == 0) {
			// QZone is offered only when CheckPackage accepts the named package; otherwise a toast
			// is shown and the flag stays 0.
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
				Utilities.showLongToast(this,getString(R.string.thirdparty_check_qq));
			}
		} else {
			QzoneShareSign = 0;
			imgQzone.setImageResource(R.drawable.ic_post_share_qzone);

		}
	}
	/**
	 * Request code 3 routes the picker result to the image branch of onActivityResult; module_code
	 * carries the same value.
	 */
	public void showPic(View view) {
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 3);
		startActivityForResult(i, 3);
	}
	/**
	 * Shows the emoticon tool area and asks AlertButtonActivity for an emoticon under request code
	 * 25.
	 */
	public void showPhiz(View view){
		addFaceToolView.setVisibility(View.VISIBLE);
		Intent i = new Intent(this, AlertButtonActivity.class);
		i.putExtra("module_code", 25);
		startActivityForResult(i, 25);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the share helper first, so authorization returns are handled
		// whatever the request code.
		thirdpartyShare.SsoActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3:
				// mode tells which source the picker used; any value other than 4 or 5 leaves
				// picPath null.
				int mode = data.getIntExtra("avatar", 0);
				String outputPicPath;
				String picPath = null;
				// The working copy is placed in 61learn/upload_images/upload_pic.jpg, under
				// app-internal storage when external storage is not mounted and under external
				// storage otherwise.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String mPath = getFilesDir().getAbsolutePath();
					File mFileDir = new File(mPath, "/61learn/upload_images");
					if (!mFileDir.exists()) {
						mFileDir.mkdirs();
					}
					outputPicPath = mFileDir.getAbsolutePath()
							+ "/upload_pic.jpg";

				} else {
					String mSdcardPath = Environment
							.getExternalStorageDirectory().getAbsolutePath();

					File mFileDir = new File(mSdcardPath,
							"/61learn/upload_images");
					if (!mFileDir.exists()) {
						mFileDir.mkdirs();
					}
					outputPicPath = mFileDir.getAbsolutePath()
							+ "/upload_pic.jpg";
				}

				// 4: camera, 5: gallery
				if (mode == 4) {
					Log.e("log", "mode == CAMERA");
					picPath = data.getExtras().getString("img_path");

				} else if (mode == 5) {
					Log.e("log", "mode == GALLERY");
					// The gallery returns a list, and only its first path is used.
					picPath = data.getStringArrayListExtra("img_path").get(0);
				}
				
				// Builds the bitmap and output file from the picked path with the 500 by 500
				// arguments; a null result shows a toast and skips the upload.
				Bitmap m = Utilities.createBitmapFile(picPath, outputPicPath, 500, 500);
				
				if(m == null) {
					Utilities.showShortToast(this, "没有选择到图片");
					break;
				}
				// forumBusiness may already exist from an earlier doPost; otherwise it is created
				// here.
				if(forumBusiness == null) {
	    			forumBusiness = new ForumBusiness(this);
				}
				// Copied into a final local so the anonymous callback can read it.
				final String mOutputPicPath = outputPicPath;
				forumBusiness.uploadGalleryFile(outputPicPath, new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject json) {

						JSONObject inf;
						try {
							inf = json.getJSONObject("inf");
							// Only a response whose inf carries an aid sets the tag and the
							// preview; without one, uploadImageCode keeps its earlier value.
							if(inf.has("aid")) {
								
								String aid = inf.getString("aid");

								Utilities.showShortToast(ForumPostLittleActivity.this, ForumPostLittleActivity.this.getString(R.string.pic_upload_succeed));
								
								uploadImageCode = "[attach]" + aid + "[/attach] ";
		
						    	BitmapFactory.Options options = new BitmapFactory.Options();
						    	// inSampleSize 2 decodes the saved file at half width and half
						    	// height for the thumbnail beside the picture button.
						    	options.inSampleSize = 2;
						    	Bitmap bm = BitmapFactory.decodeFile(mOutputPicPath, options);

						    	if(bm == null || bm.getRowBytes()==0) {
						    		Utilities.showShortToast(ForumPostLittleActivity.this, "上传图片失败，请稍后再试！");
						    	}
						    	
								Drawable drawable= new BitmapDrawable(bm);
								// Bounds must be set because setCompoundDrawables, unlike its
								// WithIntrinsicBounds variant, draws using the drawable's own
								// bounds.
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								newImgUploadPic.setCompoundDrawables(drawable, null, null, null);
	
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
				break;
			case 25:
				String phiz = data.getStringExtra("phiz");
				// The pattern matches emoticon codes f000 to f099 and f100 to f107; the spannable
				// built by getExpressionString is appended at the end of the message text.
				SpannableString spannableString = ExpressionUtil.getExpressionString(this, phiz,"f0[0-9]{2}|f10[0-7]");
				textMessage.append(spannableString);
				break;
			default:
				break;
			}
		}
	}


	/**
	 * The lifecycle overrides below only log and then defer to the base class.
	 */
	@Override
	protected void onStart() {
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

}
