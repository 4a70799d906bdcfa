/*
 * Lets the user give a forum topic a logo picture and a text introduction, then submits both to
 * the server. onCreate reads the launch extras into fields, binds the views and wires the picture
 * tap, in that order. Tapping the picture opens a picker for request code 3, and onActivityResult
 * scales the chosen file, uploads it and keeps the returned aid. doPost needs that aid and at
 * least 10 characters of text. It then either edits the existing topic or sets up a new one, and
 * what happens next depends on the "from" extra read at startup.
 */
package com.brilemex.child.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.TwoBean;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HuatiNewActivity extends BaseActivity{
	private static final String TAG = "childedu.HuatiNewActivity";
	private ImageView iv_huati_new_upload;
	private EditText et_huati_new_input;
	private TextView tv_huati_new_subject;
	
	private String subject,about,do_subject,huatiSubj;
	private String hid=null;
	private boolean isPost = false;
	private String aid = "";
	private RelativeLayout re_huati_img_fore;
	private Intent new_intent;
	private String from = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huati_new);
		initModel();
		// initModel must run first, because findViewById writes the already-read subject into the
		// title view.
		findViewById();
		initController();
	}
	
	private void initController() {
		iv_huati_new_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "上传话题图片");
				isPost = true;
				gotoPic();
			}
		});
		
	}
	
	

	private void findViewById() {
		tv_huati_new_subject = (TextView) findViewById(R.id.tv_huati_new_subject);
		
		iv_huati_new_upload = (ImageView) findViewById(R.id.iv_huati_new_upload);
		et_huati_new_input = (EditText) findViewById(R.id.et_huati_new_input);
		re_huati_img_fore = (RelativeLayout) findViewById(R.id.re_huati_img_fore);
		tv_huati_new_subject.setText(subject);
		
	}

	private void initModel() {
		Intent intent = this.getIntent();
		subject = intent.getStringExtra("subject");
		//判断是不是第一次编辑话题
		from = intent.getStringExtra("是新的话题");
		// A missing extra becomes "" so the later from.equals checks cannot throw on null.
		if(Util.isNullOrNil(from))
			from = "";
		
		// hid is only filled in this case, and only the edit branch of doPost sends it.
		if(from.equals("huati_activity"))
			hid = intent.getStringExtra("hid");
		
		// For "new_post", the forward intent to ForumListActivity is built now from the post's
		// extras. The topic name is pulled out of the post message, and doPost starts this intent
		// only after the topic is saved.
		if(from.equals("new_post")){
			Utilities.showShortToast(this, "你的内容中插入了未存在的话题，请编辑话题资料");
			new_intent=new Intent(HuatiNewActivity.this,ForumListActivity.class);
			do_subject = Utilities.getHuatiSubjectInMessage(intent.getStringExtra("forum_post_message"));
			new_intent.putExtra("forum_data", intent.getStringArrayExtra("forum_data"));
			Bundle b = intent.getExtras();
			TwoBean bean= (TwoBean)b.get("forum_little_num");
			new_intent.putExtra("forum_little_num", bean);
			new_intent.putExtra("forum_post_subject", do_subject);
			new_intent.putExtra("forum_post_message", intent.getStringExtra("forum_post_message"));
			new_intent.putExtra("forum_post_SHARE", intent.getIntExtra("forum_post_SHARE",0));
			
		}
	}

	public void doPost(View v){
		// aid stays "" until an upload succeeds and its preview decodes. A 9-character
		// introduction, or text with no uploaded picture, shows the hint toast and sends nothing.
		if(et_huati_new_input.getText().length()>=10 && !aid.equals("")){
			about = et_huati_new_input.getText().toString();
			if(from.equals("huati_activity")){
				//修改话题后的提交
				ForumBusiness business = new ForumBusiness(this);
				business.resetHuatiPicAndAbout(hid,subject,aid, about, new DataResponseCallBack(){
					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						Log.e("childedu.DataResponseCallBack", "修改话题：json:" + json.toString());
						Utilities.showShortToast(HuatiNewActivity.this, "修改成功");
						// RESULT_OK brings the caller's request 78 back, which reloads the modified topic.
						setResult(RESULT_OK);						
						finish();
					}
				});
			}else{
				//编辑话题的界面
				ForumBusiness business = new ForumBusiness(this);
				business.setHuatiPicAndAbout(subject, aid , about, new DataResponseCallBack(){
					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						Log.e("childedu.DataResponseCallBack", "编辑话题的界面：json:" + json.toString());
						// In the new_post case this activity starts the list screen and stays
						// open. Other callers get the subject back and the activity closes.
						if(from.equals("new_post"))
							startActivity(new_intent);
						else{
							//其他页面，返回话题名并finish
							Intent intent_result = new Intent();
							intent_result.putExtra("subject", subject);
							setResult(RESULT_OK, intent_result);
							finish();
						}					
					}
				});
			}
		}else{
			Utilities.showShortToast(this, "请完善话题简介和相关logo,简介不少于十字节");
		}
		
	}
	private void gotoPic() {
		Intent photoPickerIntent = new Intent(HuatiNewActivity.this, AlertButtonActivity.class);
		photoPickerIntent.putExtra("module_code", 3);
		// The request code 3 here must match case 3 in onActivityResult. module_code 3 is passed
		// to the picker.
		startActivityForResult(photoPickerIntent, 3);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK is ignored, including for unknown request codes.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case 3:	
				int mode = data.getIntExtra("avatar", 0);
				String mOutputPicPath = null,mExternPath;
				String picPath = null;
				// When external storage is not mounted, the same subfolder is made under internal
				// app files. Both branches write to one fixed file name, so each pick overwrites
				// the last one.
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					mExternPath = this.getFilesDir().getAbsolutePath();
					File mFileDir = new File(mExternPath ,"/61learn/upload_images");
					if(!mFileDir.exists())
					{
						mFileDir.mkdirs();
					}
					mOutputPicPath = mFileDir.getAbsolutePath()+"/upload_pic.jpg";
				}
				else
				{
					mExternPath = Environment.getExternalStorageDirectory().getAbsolutePath();
					File mFileDir = new File(mExternPath ,"/61learn/upload_images");
					if(!mFileDir.exists())
					{
						mFileDir.mkdirs();
					}
					mOutputPicPath = mFileDir.getAbsolutePath()+"/upload_pic.jpg";
				}
				
				// 4: camera, 5: gallery
				if(mode == 4){
					picPath = data.getExtras().getString("img_path");
					Log.e("log", "mode == CAMERA，picPath：" + picPath);
				}
				else if(mode == 5){
					Log.e("log", "mode == GALLERY");
					picPath = data.getStringArrayListExtra("img_path").get(0);
					Log.e("log", "mode == CAMERA，picPath：" + picPath);
				}
				// The picked image is rewritten to mOutputPicPath with 500 and 500 as the size
				// limits. A null return means nothing usable was produced and nothing is uploaded.
				Bitmap pic = Utilities.createBitmapFile(picPath, mOutputPicPath, 500, 500);
				if(pic != null)
				{
					
					// The anonymous callback can only capture a final local. mOutputPicPath is
					// assigned in two branches, so a final copy is made here.
					final String mOutputPicPath2 = mOutputPicPath;
					ForumBusiness business = new ForumBusiness(this);
					business.uploadGalleryFile(mOutputPicPath, new DataResponseCallBack(){

						@Override
						public void onSuccess(JSONObject json) {
							try {
								dismissLoadingProgress();
								JSONObject inf = json.getJSONObject("inf");
								// If the response has no "aid", the callback does nothing visible
								// and aid keeps its earlier value.
								if(inf.has("aid")){
									final String current_aid = inf.getString("aid");
								
									Utilities.showShortToast(HuatiNewActivity.this, 
											getString(R.string.pic_upload_succeed));
									//防止图片文件的大小超出虚拟机的堆大小
									BitmapFactory.Options opts = new BitmapFactory.Options();
									// A sample size of 2 halves each side when decoding. For
									// example, a 500x500 file becomes a 250x250 preview with a
									// quarter of the pixels.
									opts.inSampleSize = 2;  //设置缩放比例
									
									Bitmap bp = BitmapFactory.decodeFile(mOutputPicPath2,opts);	
									// aid is committed only after the uploaded file decodes into a
									// preview. If decoding fails, the server-side upload is not
									// used by doPost.
									if(bp != null && bp.getRowBytes() != 0){
										//如果存在图片
										iv_huati_new_upload.setImageBitmap(bp);
										iv_huati_new_upload.setBackgroundDrawable(null);
										//图片覆盖字体隐藏
										re_huati_img_fore.setVisibility(View.INVISIBLE);
										
										aid = current_aid;
										isPost = true;
									}else{
										Utilities.showShortToast(HuatiNewActivity.this, "上传图片失败，请稍后再试！");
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
				else
				{
					Utilities.showShortToast(this, "没有选择到图片");
				}
				break;
				
			case 25:	
				// The expression string built from phiz is not assigned to anything here.
				String phiz = data.getStringExtra("phiz");
				//附加表情
				ExpressionUtil.getExpressionString(this, phiz, "f0[0-9]{2}|f10[0-7]");
				break;
			default:
				// Only unknown request codes reset isPost.
				isPost = false;
				break;
			}
		}
		
		
	}
	
	
	
	
}
