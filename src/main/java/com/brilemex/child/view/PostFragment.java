/*
 * Collects a subject and message for a new forum post, optionally adds one uploaded picture and
 * emoticon codes, sends the post through ForumBusiness, then runs the chosen third-party shares
 * one after another before opening the new thread. The toggle handlers set SinaShareSign,
 * QweiboShareSign and QzoneShareSign to 1, 2 or 4 once authorization succeeds, and doPost adds
 * them into ShareSign, which PostFinishShare uses up one flag at a time. The picture and emoticon
 * pickers are started with request codes 3 and 25 and handled in onActivityResult, where a
 * successful upload stores an attach tag that doPost appends to the message. The fid extra from
 * the hosting activity's intent is sent with the post and passed on to the detail screen.
 */
package com.brilemex.child.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ForumPost;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.model.UmThirdPartyCallback;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PostFragment extends Fragment{
	private ForumBusiness forumBusiness;

	private EditText textSubject;
	private EditText textMessage;
	private ImageView imgUploadPic;
	private LinearLayout layoutPic;
	private RelativeLayout layout_2; 
	private ImageView imgSina;
	private ImageView imgQzone;
	private ImageView imgTencenweibo;

	private String fid;
	/**
	 * Attach tag for the last picture uploaded successfully, appended to the message in doPost; it
	 * stays empty until an upload returns an aid, and each later upload replaces it instead of
	 * adding another.
	 */
	private String uploadImageCode = "";

	private ThirdPartyService mThirdPartyService;
	private ThirdPartyShare thirdpartyShare;

	/**
	 * Each flag is either 0 or its own bit value (1, 2 or 4), so their sum shows exactly which
	 * platforms are selected.
	 */
	private int SinaShareSign=0,QzoneShareSign=0,QweiboShareSign=0;
	/**
	 * Bit set of the shares still to run; doPost fills it and each share completion subtracts its
	 * bit, e.g. 1+4=5 means SINA and then QZone remain.
	 */
	private int ShareSign;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {      
		layout_2=(RelativeLayout) inflater.inflate(R.layout.activity_forum_post, null);
		thirdpartyShare=new ThirdPartyShare(getActivity());
		mThirdPartyService= new ThirdPartyService(getActivity());

		imgSina=(ImageView)layout_2.findViewById(R.id.img_post_share_weibo);
		imgQzone=(ImageView)layout_2.findViewById(R.id.img_post_share_qzone);
		imgTencenweibo=(ImageView)layout_2.findViewById(R.id.img_post_share_qq_weibo);

		layoutPic = (LinearLayout)layout_2.findViewById(R.id.layout_post_pic);
		imgUploadPic = (ImageView)layout_2.findViewById(R.id.img_post_pic);

		textSubject = (EditText)layout_2.findViewById(R.id.et_post_subject);
		textMessage = (EditText)layout_2.findViewById(R.id.et_post_message);
		
		// Read once here; it is sent with the post and forwarded to ForumDetailActivity.
		fid = getActivity().getIntent().getStringExtra("fid");

		textMessage.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting the gesture, so a drag inside a long message
				// scrolls the text and not the surrounding layout; returning false still lets the
				// EditText handle the touch itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			} 
		});
        return layout_2;
	}

	public void doPost(View view) {
		// Subject and message must both be non-empty; otherwise a toast is shown and nothing is
		// sent.
		if(textSubject.getText().toString().length()!=0&&textMessage.getText().toString().length()!=0){
			ForumPost mForumPost = new ForumPost();
			mForumPost.subject = textSubject.getText().toString();
			// The attach tag goes only into the posted message; the share content read on success
			// is the bare message text.
			mForumPost.message = textMessage.getText().toString()+uploadImageCode;
			mForumPost.fid = fid;
			Log.e("log", "sub:"+mForumPost.subject+",msg:"+mForumPost.message);
			forumBusiness = new ForumBusiness(getActivity());
			forumBusiness.doPost(mForumPost, new DataResponseCallBack(){
				@Override
				public void onSuccess(final JSONObject json) {
					// Summed only when the post succeeds, so icons toggled while the request is in
					// flight still change which shares run.
					ShareSign=SinaShareSign+QzoneShareSign+QweiboShareSign;
					final String ShareTitle=textSubject.getText().toString();
					final String ShareContent=textMessage.getText().toString();
					PostFinishShare(ShareTitle,ShareContent,json);
				}
			});
		}
		else{
			Toast.makeText(getActivity(), "请填写标题和内容", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void PostFinishShare(final String ShareTitle,final String ShareContent,final JSONObject json){
		// Handles the lowest set bit first: odd values share to SINA, 2 and 6 to TENCENT, 4 to
		// QZone, and each onComplete removes that bit and calls this method again. Example: 7
		// shares to SINA, becomes 6 and shares to TENCENT, becomes 4 and shares to QZone, then 0
		// opens the thread. Because the flags only take the values 1, 2 and 4, ShareSign stays
		// within 0 to 7 and every value has a case.
		switch(ShareSign){
		case 0:
			PostFinishIntent(json);
			break;
		case 1: //SinaShare
		case 3: 
		case 5:
		case 7:
			mThirdPartyService.shareInPlatform(SHARE_MEDIA.SINA, ShareTitle, ShareContent, new UmThirdPartyCallback() { 
				
				@Override
				public void onComplete() {
					// Recursing only from onComplete keeps the shares sequential, and the thread
					// opens only after the last one finishes.
					ShareSign=ShareSign-1;
					PostFinishShare(ShareTitle,ShareContent,json);
				}
			});
			break;
		case 2:	 //QweiboShare
		case 6:
			mThirdPartyService.shareInPlatform(SHARE_MEDIA.TENCENT, ShareTitle, ShareContent, new UmThirdPartyCallback() {
				
				@Override
				public void onComplete() {
					ShareSign=ShareSign-2;
					PostFinishShare(ShareTitle,ShareContent,json);
				}
			});
			break;
		case 4:  //QzoneShare
			mThirdPartyService.shareQZonePlatform(ShareTitle, ShareContent,new UmThirdPartyCallback() {
				
				@Override
				public void onComplete() {
					ShareSign=ShareSign-4;
					PostFinishShare(ShareTitle,ShareContent,json);
				}
			});
			break;
		}
	}
	
	private void PostFinishIntent(JSONObject json){
		Intent i = new Intent(getActivity(), ForumDetailActivity.class);
		String tid;
		try {
			// Expects the server reply to carry inf.tid; if it is missing, the exception is only
			// printed, so no navigation happens and this screen stays open.
			tid = json.getJSONObject("inf").getString("tid");
			i.putExtra("fid", fid);
			i.putExtra("tid", tid);
			startActivity(i);
			// Finishing the host removes the post form from the back stack, so pressing Back in
			// the thread does not return to it.
			getActivity().finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void doSinaShare(View view){

		// A platform is marked selected only inside the authorization success callback; tapping
		// again while it is selected clears the flag and restores the normal icon without any
		// authorization.
		if(SinaShareSign==0){
			thirdpartyShare.SinaSet();
			thirdpartyShare.JudgeAuthor(thirdpartyShare.sina, new UmThirdPartyCallback() {

				@Override
				public void onSuccess() {

					SinaShareSign=1;
					imgSina.setImageResource(R.drawable.ic_post_share_weibo2);
				}
			});
		}
		else{
			SinaShareSign=0;
			imgSina.setImageResource(R.drawable.ic_post_share_weibo);

		}
	}

	public void doQweiboShare(View view){

		if(QweiboShareSign==0){
			thirdpartyShare.JudgeAuthor(thirdpartyShare.tencent, new UmThirdPartyCallback() {

				@Override
				public void onSuccess() {

					QweiboShareSign=2;
					imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo2);				
				}
			});
		}
		else{
			QweiboShareSign=0;
			imgTencenweibo.setImageResource(R.drawable.ic_post_share_qq_weibo);
		}
	}

	public void doQzoneShare(View view){

		if(QzoneShareSign==0){
			// QZone can be selected only when the com.tencent.mobileqq package is installed;
			// otherwise a toast is shown and the flag stays 0.
			if(thirdpartyShare.CheckPackage("com.tencent.mobileqq")){
				thirdpartyShare.JudgeAuthor(thirdpartyShare.qzone, new UmThirdPartyCallback() {
					@Override
					public void onSuccess() {
						QzoneShareSign=4;
						imgQzone.setImageResource(R.drawable.ic_post_share_qzone2);						
					}
				});
			}
			else{
				Utilities.showLongToast(getActivity(), getString(R.string.thirdparty_check_qq));
			}
		}
		else{
			QzoneShareSign=0;
			imgQzone.setImageResource(R.drawable.ic_post_share_qzone);
		}
	}

	public void showPic(View view){
		Intent i = new Intent(getActivity(), AlertButtonActivity.class);
		// module_code matches the request code, so onActivityResult can tell the picture result
		// (3) from the emoticon result (25).
		i.putExtra("module_code", 3);
        startActivityForResult(i, 3);
	}

	public void showPhiz(View view){
		Intent i = new Intent(getActivity(), AlertButtonActivity.class);
		i.putExtra("module_code", 25);
        startActivityForResult(i, 25);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded for single sign-on handling before resultCode is checked, so
		// authorization results started by thirdpartyShare are processed as well.
		thirdpartyShare.SsoActivityResult(requestCode, resultCode, data);
		Activity rootActivity = getActivity();
		if(resultCode == rootActivity.RESULT_OK){
			String picPath = null;
			String outputPicPath;
			switch(requestCode){
				case 3:
					int mode = data.getIntExtra("avatar", 0);
					// 没有外部存储时使用应用内部目录
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						String mPath = this.getActivity().getFilesDir().getAbsolutePath();
						File mFileDir = new File(mPath, "/61learn/upload_images");
						if(!mFileDir.exists()){
							mFileDir.mkdirs();
						}
						// Both branches write to the same fixed file name, so each new picture
						// overwrites the previous one on disk.
						outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic.jpg";
					}else{
						String mSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						File mFileDir = new File(mSdcardPath, "/61learn/upload_images");
						if(!mFileDir.exists()){
							mFileDir.mkdirs();
						}
						outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic.jpg";
					}
					// Mode 4 returns one path in the extras and mode 5 a list, of which only the
					// first entry is used; any other mode leaves picPath null.
					if(mode == 4){
						Log.e("log", "mode == CAMERA");
						picPath = data.getExtras().getString("img_path");
					}else if(mode == 5){
						Log.e("log", "mode == GALLERY");
						picPath = data.getStringArrayListExtra("img_path").get(0);
					}
					final Bitmap m = Utilities.createBitmapFile(picPath, outputPicPath, 500,500);
					// A null bitmap means nothing usable was produced, so the flow stops with a
					// toast before any upload.
					if(m == null){
						Utilities.showShortToast(getActivity(), "没有选择到图片");
						break;
					}
					// doPost may not have run yet, so the business object is created here when
					// needed.
					if(forumBusiness == null){
						forumBusiness = new ForumBusiness(getActivity());
					}

					final String mOutputPicPath = outputPicPath;
					forumBusiness.uploadGalleryFile(outputPicPath, new DataResponseCallBack(){
						@Override
						public void onSuccess(final JSONObject json) {
							try {
								JSONObject inf = json.getJSONObject("inf");
								// Without an aid the upload counts as not done: no toast, no
								// attach tag and no preview.
								if(inf.has("aid")){
									String aid = inf.getString("aid");
									Utilities.showShortToast(getActivity(), getString(R.string.pic_upload_succeed));
									uploadImageCode = "[attach]"+aid+"[/attach] ";
									layoutPic.setVisibility(View.VISIBLE);
									BitmapFactory.Options options = new BitmapFactory.Options();
									// inSampleSize 2 decodes at half width and half height, e.g. a
									// 500 by 400 file gives a 250 by 200 preview with a quarter of
									// the pixels.
									options.inSampleSize = 2;
									Bitmap bm = BitmapFactory.decodeFile(mOutputPicPath, options);
									imgUploadPic.setImageBitmap(bm);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case 25:
					String phiz = data.getStringExtra("phiz");
					// The pattern given to ExpressionUtil matches the codes f000 to f099 and f100
					// to f107; the returned SpannableString is appended at the end of the message,
					// not at the cursor.
					SpannableString spannableString = ExpressionUtil.
                            getExpressionString(getActivity(), phiz, "f0[0-9]{2}|f10[0-7]"); textMessage.append(spannableString);
					break;
			}
		}
	}
	@Override
	public void onPause() {
		Log.e("log", "forumpost onPause");
		super.onPause();
	}
	@Override
	public void onResume() {
		Log.e("log", "forumpost onResume");
		super.onResume();
	}
	@Override
	public void onDestroy() {
		Log.e("log", "forumpost onDestroy");
		super.onDestroy();
	}
}
