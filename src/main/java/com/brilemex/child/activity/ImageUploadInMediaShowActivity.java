/*
 * Collects a title, optional text fields, one upload category and one image, then posts them as a
 * media-show entry. onCreate reads the type id and category list from the intent, builds a
 * single-choice set of checkboxes for the categories that allow upload, and wires click and touch
 * handlers. Tapping the image opens a picker activity. onActivityResult passes each returned path
 * to handleAddOneImage, which writes a scaled copy to a fixed file and stores that path in
 * mImagePath. The header upload button checks title, category and image in that order, then calls
 * API.uploadMediaShow; its success callback deletes the scaled copy and finishes with RESULT_OK.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ImageUploadInMediaShowActivity extends NewBaseActivity implements View.OnClickListener{
	private static final String TAG = "childedu.ImageUploadInMediaShowActivity";

	private Context mContext;
	private TextView mTitleTv;
	private EditText mTitleEt;
	private EditText mTutorEt;
	private EditText mChildNameEt;
	private EditText mSchoolNameEt; 
	private TextView mDescTv;
	private EditText mDescEt;

	private View.OnClickListener mOnClickListener;
	/**
	 * Index into mTargetTabList of the checked category; -1 means none is chosen yet, and the
	 * upload button rejects that.
	 */
	private int mCurrentIndex = -1;
	private ImageView mImageIv;
	/**
	 * Path of the copy written by handleAddOneImage, not of the picked original; after delete it
	 * is empty and upload is refused.
	 */
	private String mImagePath;
	private GridLayout mGL;

	private ArrayList<ResultShowTab.TabMediaShow> mTabList;
	/**
	 * The subset of mTabList that allows upload; checkbox tags and grid child positions both index
	 * into this list.
	 */
	private List<ResultShowTab.TabMediaShow> mTargetTabList = new ArrayList<ResultShowTab.TabMediaShow>();
	/**
	 * Code of the chosen category, passed to the upload call; it only has a value once
	 * mCurrentIndex is no longer -1.
	 */
	private int mSelectedTypeId;
	/**
	 * Defaults to 3 when the intent has no key_typeid; the values 3 and 4 change the header title,
	 * the tutor row and the upload type string.
	 */
	private int mTypeId;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_image_upload_in_media_show;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while this screen is open; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;

		setHeaderRightButton(R.string.upload, 0, this);
		getIntentValues();
		initView();
		addListener();
	}

	/**
	 * @Title: getIntentValues
	 * @Description: 获取传递过来的参数
	 */
	private void getIntentValues() {
		mTypeId = getIntent().getIntExtra("key_typeid", 3);
		// Null when the extra is absent; then no category checkboxes are built and upload never
		// gets past the category check.
		mTabList = (ArrayList<ResultShowTab.TabMediaShow>) getIntent().getSerializableExtra("item_list");
	}

	/**
	 * @Title: initView
	 * @Description: 初始化view
	 */
	private void initView() {
		// Any type id other than 3 or 4 sets no header title here.
		if(mTypeId == 3){
			setHeaderTitle(R.string.upload_photo_1);
		}else if(mTypeId == 4){
			setHeaderTitle("上传照片");
		}

		mTitleTv = (TextView) findViewById(R.id.image_upload_title_tv);
		mTitleEt = (EditText) findViewById(R.id.image_upload_title_et);
		mTutorEt = (EditText) findViewById(R.id.image_upload_tutor_et);
		mChildNameEt = (EditText) findViewById(R.id.image_upload_child_name_et);
		mSchoolNameEt = (EditText) findViewById(R.id.image_upload_school_name_et);
		mDescTv = (TextView) findViewById(R.id.image_upload_desc_tv);
		mDescEt = (EditText) findViewById(R.id.image_upload_desc_et);
		mGL = (GridLayout) findViewById(R.id.image_upload_gl);
		mImageIv = (ImageView) findViewById(R.id.image_upload_image_iv);

		// Only type 3 shows the tutor row, but the tutor field's text is sent with every upload.
		if (mTypeId == 3) {
			//需要填写辅导老师
			findViewById(R.id.image_upload_tutor_ll).setVisibility(View.VISIBLE);
		} else if (mTypeId == 4) {

		}
		// Only non-null items whose isAllowUpload is true go into mTargetTabList, so every entry
		// there is non-null.
		if (mTabList != null) {
			//将允许上传的分类提取到列表上
			for (int i = 0; i < mTabList.size(); i++) {
				ResultShowTab.TabMediaShow item = mTabList.get(i);
				if (item != null && item.isAllowUpload()) {
					mTargetTabList.add(item);
				}
			}

			// Makes the checkboxes act like radio buttons. Clicking a new box unchecks the first
			// child of every other grid row and records the index. The final setChecked(true)
			// keeps a box checked even when clicking an already checked box toggled it off.
			mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					int position = (Integer) checkBox.getTag();
					if (position >= 0 && position < mTargetTabList.size()) {
						if (mCurrentIndex != position) {
							for (int i = 0; i < mTargetTabList.size(); i++) {
								if (i != position) {
									// Assumes grid child i holds the row for target item i, with
									// its CheckBox as the row's first child.
									CheckBox mCheckBox = (CheckBox) ((ViewGroup)mGL.getChildAt(i)).getChildAt(0);
									mCheckBox.setChecked(false);
								}
							}
							mCurrentIndex = position;
						}

						checkBox.setChecked(true);
						mSelectedTypeId = mTargetTabList.get(position).getCode();
					}
				}
			};
			
			//为每个可上传的分类添加一个单选的复选框
			if (mTargetTabList != null) {
				for (int i = 0; i < mTargetTabList.size(); i++) {
					ResultShowTab.TabMediaShow item = mTargetTabList.get(i);
					if (item != null) {
						// Inflated with the grid as parent but not attached, so the grid's layout
						// params apply; the row is added explicitly below.
						View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_checkbox, mGL, false);
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_class_checkbox); 
						view.setBackgroundColor(mContext.getResources().getColor(R.color.white));

						checkBox.setText(Util.nullAsNil(item.getName()));
						// The tag is the item's position in mTargetTabList, which the shared
						// listener reads back.
						checkBox.setTag(i);
						checkBox.setOnClickListener(mOnClickListener);
						mGL.addView(view);
					}
				}
			}
		}
	}

	/**
	 * @Title: addListener
	 * @Description: 添加监听器
	 */
	private void addListener() {
		mImageIv.setOnClickListener(this);
		findViewById(R.id.image_upload_reupload_tv).setOnClickListener(this);
		findViewById(R.id.image_upload_delete_tv).setOnClickListener(this);
		// Touching the form area or the header hides the soft keyboard; returning false lets the
		// touch go on to other handlers.
		findViewById(R.id.image_upload_total_ll).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mChildNameEt.getWindowToken(),0);
				return false;
			}
		});
		findViewById(R.id.header_common).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mChildNameEt.getWindowToken(),0);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_common_right_btn) {
			//点击上传
			if(Util.isNullOrNil(mTitleEt.getText().toString().trim())){
				Utilities.showShortToast(mContext, R.string.please_input_title);
			}else if(mCurrentIndex == -1){
				Utilities.showShortToast(mContext, "请选择上传的类别");
			}else if(Util.isNullOrNil(mImagePath)){
				Utilities.showShortToast(mContext, R.string.please_choose_image);
			}else{
				//调用上传接口
				String upType = "article";
				if(mTypeId == 4){
					upType = "baby";
				}
				// prepare shows a cancelable progress dialog and end dismisses it. On success the
				// scaled copy is deleted and RESULT_OK goes back to the caller. On failure only
				// the error message is shown and the form stays, so the user can try again.
				API.uploadMediaShow(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext),
						mSelectedTypeId, upType, mTitleEt.getText().toString().trim(),
						mDescEt.getText().toString().trim(), mChildNameEt.getText().toString().trim(), mSchoolNameEt.getText().toString().trim(),
						mTutorEt.getText().toString().trim(), "", mImagePath,"",
						0, 0, "", 0, 
						new CallBack<ResultBase>() {
							@Override
							public void prepare(String interfaceName, AjaxParams params) {
								showCancelableLoadingProgress();
							}
							@Override
							public void success(ResultBase result) {
								Log.v(TAG, "uploadMediaShow success");
								Utilities.showShortToast(mContext, "上传成功");
								deleteTempFile();
								ImageUploadInMediaShowActivity.this.setResult(RESULT_OK);
								finish();
							}
							@Override
							public void failure(int errorCode, AppException e) {
								Log.v(TAG, "uploadMediaShow failure");
								Utilities.showShortToast(mContext, e.getErrorMessage());
							}
							@Override
							public void end() {
								dismissLoadingProgress();
							}
						});
			}
		}else if(v.getId() == R.id.image_upload_image_iv || v.getId() == R.id.image_upload_reupload_tv){
			// Opens the picker with request code 3, which onActivityResult matches, and allows at
			// most one image.
			Intent intent = new Intent(mContext, AlertButtonActivity.class);
			intent.putExtra("module_code", 3);
			intent.putExtra("count", 0);
			intent.putExtra("max_count", 1);
			startActivityForResult(intent, 3);  
		}else if(v.getId() == R.id.image_upload_delete_tv){
			// Clears only the preview and the path; the file on disk stays until the next write or
			// a successful upload.
			mImagePath = "";
			mImageIv.setImageResource(R.drawable.ic_image_add);
		}
	}
	
	/**
	 * @Title: deleteTempFile
	 * @Description: 删除临时文件
	 */
	private void deleteTempFile(){
		// Removes the copy at mImagePath after a successful upload; an empty path or a missing
		// file is skipped.
		if(!Util.isNullOrNil(mImagePath)){
			File file = new File(mImagePath);
			if(file.exists()){
				file.delete();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Mode 4 carries one path and one orientation in the extras. Mode 5 carries parallel lists
		// of paths and orientations, which are ignored when either is null or their sizes differ.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {
				data.getData();
				int mode = data.getIntExtra("avatar", 0);
				Log.v(TAG, "onActivityResult pick photo mode = " + mode); 
				if (mode == 4) {
					Bundle bundle = data.getExtras();
					String picPath = bundle.getString("img_path");
					int orientation = bundle.getInt("orientation");

					handleAddOneImage(picPath, orientation);
				} else if (mode == 5) {
					ArrayList<String> picPaths = data.getStringArrayListExtra("img_path");
					ArrayList<Integer> picOrientations = data.getIntegerArrayListExtra("item_list");

					if (picPaths != null && picOrientations != null  
							&& picPaths.size() == picOrientations.size()) {
						// Every image is written to the same output file, so after the loop the
						// preview and mImagePath show the last image that succeeded.
						for (int i = 0; i < picPaths.size(); i ++) {
							handleAddOneImage(picPaths.get(i), picOrientations.get(i));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes a copy of picPath, made by Utilities.createBitmapFile at 680 by 720 with the given
	 * orientation, to upload_pic0.jpg under 61learn/upload_images. The folder is in app-internal
	 * storage when external storage is not mounted and on external storage otherwise.
	 */
	private void handleAddOneImage(String picPath, int orientation) {
		File mFileDir;
		String outputPicPath;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 内部存储器部分
			String mPath = this.getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}

			outputPicPath = mFileDir.getAbsolutePath()
					+ "/upload_pic0.jpg";
		} else {
			// sd卡部分
			String mSdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mFileDir = new File(mSdcardPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}

			outputPicPath = mFileDir.getAbsolutePath()
					+ "/upload_pic0.jpg";
		}

		int width = 680;
		int height = 720;
		Bitmap bm = Utilities.createBitmapFile(picPath, outputPicPath,
				width, height, orientation); // 创建文件
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());
		Log.e(TAG, "outputPicPath ：" + outputPicPath);
		// A null bitmap, or one with zero row bytes, counts as a failure, and the preview and
		// mImagePath keep their previous values.
		if (bm != null && bm.getRowBytes() != 0) {// 成功生成图片
			mImageIv.setImageBitmap(bm);
			mImagePath = outputPicPath;
		}
	}
	
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
