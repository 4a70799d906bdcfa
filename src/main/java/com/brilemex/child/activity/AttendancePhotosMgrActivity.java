/*
 * Activity for viewing and replacing one child photo and six pickup-person photos, saved through
 * the API. Photos load from the server at start and on pull-down refresh. Tapping any photo opens
 * AlertButtonActivity for a result, and the picked picture is compressed into a local temp file.
 * That file's path is kept in one of two change maps until Save is pressed. Save uploads the child
 * photo first, then the parent photos, then calls syncDataToLovi; the shared maps and flags carry
 * the pending state between these steps.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAttendancePhotos;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class AttendancePhotosMgrActivity extends NewBaseActivity
		implements View.OnClickListener {

	private static final String TAG = "childedu.AttendancePhotosMgrActivity";

	private Context mContext;

	private PullToRefreshListView mListView;
	private HomepageNewFragment.AppDataAdapter mAdapter;

	private GridLayout mGridLayout;
	private ImageView mChildIv;

	private View.OnClickListener mImageClickListener;
	/**
	 * Set when an image is added at any position other than 0. It is cleared only by initData
	 * after a successful parent upload, and it decides whether Save and the child-upload success
	 * path go on to upload parent photos.
	 */
	private boolean mParentChangeFlag = false;
	/**
	 * Holds only key 0; an empty string means no pending child photo, otherwise the path of the
	 * compressed temp file.
	 */
	private Map<Integer, String> mChangeChildUrlMap;
	/**
	 * Keys 1 to 6, one per grid slot; an empty string means that slot is unchanged. All six values
	 * are sent to uploadAttendancePhotos together.
	 */
	private Map<Integer, String> mChangeParentUrlMap;

	/**
	 * Counts sync failures in a row; it is reset only on a successful sync.
	 */
	private int mSyncCount = 0;
	/**
	 * True when the server already has a child photo, which lets Save go ahead without a new child
	 * photo.
	 */
	private boolean mHasChildImage = false;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_attendance_photos_mgr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setHeaderTitle(R.string.attendance_photos_mgr);
		setHeaderRightButton(R.string.save, 0, this);

		initView();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.attendance_photos_mgr_listview);
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

		mAdapter = new HomepageNewFragment.AppDataAdapter(mContext, true, false);
		mListView.setAdapter(mAdapter);

		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_attendance_photos_mgr_headerview, null);

		mGridLayout = (GridLayout) headerView
				.findViewById(R.id.attendance_photos_mgr_gl);
		mChildIv = (ImageView) headerView
				.findViewById(R.id.attendance_photos_mgr_child_iv);

		mListView.getRefreshableView().addHeaderView(headerView);

		mChangeChildUrlMap = new HashMap<Integer, String>();
		// Seeded with an empty entry so key 0 exists and reads as no pending change.
		mChangeChildUrlMap.put(0, "");
		mChangeParentUrlMap = new HashMap<Integer, String>();
		initData();

		// Each image's tag is its position: 0 for the child, 1 to 6 for grid slots. The position
		// travels in the intent and is read back from the result in onActivityResult.
		mImageClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = ((Integer) v.getTag()).intValue();

				Intent intent = new Intent(mContext, AlertButtonActivity.class);
				intent.putExtra("module_code", 3);
				intent.putExtra("count", 0);
				intent.putExtra("max_count", 1);
				intent.putExtra("position", position);
				startActivityForResult(intent, 3);
			}
		};

		mChildIv.setTag(Integer.valueOf(0));
		mChildIv.setOnClickListener(mImageClickListener);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		});
	}

	private void initData() {
		mChangeParentUrlMap.put(1, "");
		mChangeParentUrlMap.put(2, "");
		mChangeParentUrlMap.put(3, "");
		mChangeParentUrlMap.put(4, "");
		mChangeParentUrlMap.put(5, "");
		mChangeParentUrlMap.put(6, "");
		mParentChangeFlag = false;
	}

	/**
	 * prepare shows a cancelable progress dialog, and end hides it and stops the pull-to-refresh
	 * indicator whether the call succeeded or failed.
	 */
	private void getData() {
		API.getAttendancePhotosInfo(Utilities.getUtypeInSchool(mContext),
				new CallBack<ResultAttendancePhotos>(){

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultAttendancePhotos t) {
				if (t != null && t.getData() != null
						&& t.getData().getFamily_avatar() != null) {
					Log.v(TAG, "getAttendancePhotosInfo success");
					updateUIByData(t);
					// The server can ask for a sync right after loading, using the same call that
					// follows a parent upload.
					if (t.getData().getFamily_avatar().isNeedSync()) {
						syncDataToLovi();
					}
				} else {
					Log.v(TAG, "getAttendancePhotosInfo success, but data null");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "getAttendancePhotosInfo failure, code = "
						+ e.getCode() + ", errormsg = " + e.getErrorMessage());
				Utilities.showLongToast(mContext, e.getErrorMessage());
			}

			@Override
			public void end() {
				mListView.onRefreshComplete();
				dismissLoadingProgress();
			}
		});
	}

	/**
	 * The grid is emptied and rebuilt in order 1 to 6, so the child at index position-1 always
	 * holds that position's cell. handleAddOneImage relies on this.
	 */
	private void updateUIByData(ResultAttendancePhotos t) {
		if (t != null && t.getData() != null
				&& t.getData().getFamily_avatar() != null) {
			ResultAttendancePhotos.AttendancePhotos data = t.getData();

			if (!Util.isNullOrNil(data.getChild_avatar())) {
				ImageLoader.getInstance().displayImage(data.getChild_avatar(),
						mChildIv, Utilities.getOptions());
				mHasChildImage = true;
			} else {
				mChildIv.setImageResource(R.drawable.home_forum_plus_press);
				mHasChildImage = false;
			}

			mGridLayout.removeAllViews();
			addGridLayout(1, data.getFamily_avatar().getAvatar1());
			addGridLayout(2, data.getFamily_avatar().getAvatar2());
			addGridLayout(3, data.getFamily_avatar().getAvatar3());
			addGridLayout(4, data.getFamily_avatar().getAvatar4());
			addGridLayout(5, data.getFamily_avatar().getAvatar5());
			addGridLayout(6, data.getFamily_avatar().getAvatar6());
		}
	}

	/**
	 * Positions outside 1 to 6 are ignored. The cell's ImageView is stored under tag_item on the
	 * cell view so it can be fetched later by grid index. For example, position 3 gets the label
	 * 接送人3.
	 */
	private void addGridLayout(int position, String avatarUrl) {
		if (position > 0 && position <= 6) {
			View view = getLayoutInflater().inflate(
					R.layout.item_upload_image, null);
			ImageView iv = (ImageView) view
					.findViewById(R.id.item_upload_image_iv);
			TextView tv = (TextView) view
					.findViewById(R.id.item_upload_image_tv);

			if (!Util.isNullOrNil(avatarUrl)) {
				ImageLoader.getInstance().displayImage(avatarUrl, iv,
						Utilities.getOptions());
			} else {
				iv.setImageResource(R.drawable.home_forum_plus_press);
			}
			tv.setText("接送人" + position);

			iv.setTag(Integer.valueOf(position));
			iv.setOnClickListener(mImageClickListener);
			view.setTag(R.id.tag_item, iv);
			mGridLayout.addView(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			// 取消回调
			return;
		}

		switch (requestCode) {
		case 3:
			// Mode 4 returns one path and position in the extras bundle. Mode 5 returns parallel
			// lists of paths and orientations, which are used only when both are present, have
			// equal sizes and hold exactly one entry.
			int mode = data.getIntExtra("avatar", 0);
			if (mode == 4) {
				Bundle bundle = data.getExtras();
				String picPath = bundle.getString("img_path");
				int position = bundle.getInt("position", -1);
				int orientation = bundle.getInt("orientation");
				handleAddOneImage(picPath, orientation, position);
			} else if (mode == 5) {
				ArrayList<String> picPaths = data
						.getStringArrayListExtra("img_path");
				ArrayList<Integer> picOrientations = data
						.getIntegerArrayListExtra("item_list");
				int position = data.getIntExtra("position", -1);

				if (picPaths != null && picOrientations != null
						&& picPaths.size() == picOrientations.size()) {

					if (picPaths.size() == 1) {
						for (int i = 0; i < picPaths.size(); i++) {
							handleAddOneImage(picPaths.get(i),
									picOrientations.get(i), position);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Compresses the picked picture to at most 340×360, rotated by orientation, into a per-slot
	 * file. For example, position 2 writes upload_pic2.jpg under 61learn/upload_images, in the app
	 * files directory when external storage is not mounted and on external storage otherwise. Each
	 * slot reuses its file name, so picking again for the same slot overwrites the earlier temp
	 * file.
	 */
	private void handleAddOneImage(String picPath, int orientation, int position) {
		if (position != 0) {
			mParentChangeFlag = true;
		}

		int MAX_SIZE_WIDTH = 340;
		int MAX_SIZE_HEIGHT = 360;
		String mPath;
		String mSdcardPath;
		File mFileDir;
		String outputPicPath;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mPath = getFilesDir().getAbsolutePath();
			mFileDir = new File(mPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic"
					+ position + ".jpg";
		} else {
			mSdcardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mFileDir = new File(mSdcardPath, "/61learn/upload_images");
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
			outputPicPath = mFileDir.getAbsolutePath() + "/upload_pic"
					+ position + ".jpg";
		}

		Bitmap bm = Utilities.createBitmapFile(picPath, // 原图的路径
				outputPicPath, // 压缩图的输出路径
				MAX_SIZE_WIDTH, // 压缩图的目标宽度
				MAX_SIZE_HEIGHT, // 压缩图的目标高度
				orientation); // 压缩图的旋转角度

		// 在白图片生成的当前目录下，生成.nomedia文件，防止app的图片出现到用户媒体相册中
		Utilities.createNomediaFile(mFileDir.getAbsolutePath());
		// 输出图为空,或者*.rowBytes==0
		if (bm == null || bm.getRowBytes() == 0) {
			Utilities.showShortToast(this, "没有选择到图片或者图片为空");
			return;
		}

		// Position 0 replaces the child photo. Positions 1 to 6 record the path and show the
		// bitmap in grid cell position-1, so position 3 updates child index 2.
		if (!Util.isNullOrNil(outputPicPath) && position >= 0 && position <= 6) {
			if (position != 0) {
				mChangeParentUrlMap.put(position, outputPicPath);
				View view = mGridLayout.getChildAt(position - 1);
				ImageView imageView = (ImageView) view
						.getTag(R.id.tag_item);
				imageView.setImageBitmap(bm);
			} else {
				mChangeChildUrlMap.put(position, outputPicPath);
				mChildIv.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Save refuses when there is neither a server child photo nor a pending one. A pending child
	 * photo is uploaded first, and its success callback chains to the parent upload when
	 * mParentChangeFlag is set. Otherwise only the parent photos are uploaded, and only if one
	 * changed.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_common_right_btn) {
			if (!mHasChildImage && Util.isNullOrNil(mChangeChildUrlMap.get(Integer.valueOf(0)))) {
				Utilities.showShortToast(mContext, "孩子头像为空，请先上传孩子头像");
			} else {
				if (!Util.isNullOrNil(mChangeChildUrlMap.get(Integer.valueOf(0)))) {
					uploadChildImage();
				} else {
					if (!mParentChangeFlag) {
						Utilities.showShortToast(mContext, "您尚未有添加照片或者更新照片");
					} else {
						uploadParentImages();
					}
				}
			}
		}
	}

	/**
	 * Progress is hidden in failure and, on success, only when no parent upload follows. end is
	 * empty so the dialog stays up while the chained parent upload runs.
	 */
	private void uploadChildImage() {
		API.uploadChildImage(Utilities.getUtypeInSchool(mContext),
				mChangeChildUrlMap.get(Integer.valueOf(0)),
				new CallBack<ResultBase>(){

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultBase resultBase) {
				Log.v(TAG, "uploadChildImage success");
				mHasChildImage = true;
				// Clearing the entry makes a later Save skip the child upload.
				mChangeChildUrlMap.put(Integer.valueOf(0), "");
				Utilities.showShortToast(mContext, "孩子头像上传成功");

				deleteTempFiles(true);

				if (!mParentChangeFlag) {
					dismissLoadingProgress();
				} else {
					uploadParentImages();
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "uploadChildImage failure, code = " + e.getCode()
						+ "; errormsg = " +  e.getErrorMessage());
				Utilities.showShortToast(mContext, e.getErrorMessage());
				dismissLoadingProgress();
			}

			@Override
			public void end() {
			}
		});
	}

	/**
	 * Slots that were not changed are sent as empty strings. On success the temp files are
	 * deleted, the map is reset, and a sync is scheduled 500 ms later.
	 */
	private void uploadParentImages() {
		API.uploadAttendancePhotos(Utilities.getUtypeInSchool(mContext),
				mChangeParentUrlMap.get(1), mChangeParentUrlMap.get(2),
				mChangeParentUrlMap.get(3), mChangeParentUrlMap.get(4),
				mChangeParentUrlMap.get(5), mChangeParentUrlMap.get(6),
				new CallBack<ResultBase>(){

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultBase resultBase) {
				Log.v(TAG, "uploadAttendancePhotos success");
				Utilities.showShortToast(mContext, "家长头像上传成功");

				deleteTempFiles(false);
				// Must follow deleteTempFiles, because initData overwrites the stored paths with
				// empty strings.
				initData();

				MyHandlerThread.postToMainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						syncDataToLovi();
					}
				}, 500);
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "uploadAttendancePhotos failure, code = " + e.getCode()
						+ "; errormsg = " +  e.getErrorMessage());
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	/**
	 * On failure the call retries itself while fewer than three failures have been counted:
	 * failures 1 and 2 retry, and failure 3 stops. Because the counter is reset only on success, a
	 * later call after three failures gets no retry until a sync succeeds.
	 */
	private void syncDataToLovi() {
		API.syncDataToLovi(Utilities.getUtypeInSchool(mContext),
				new CallBack<ResultBase>(){

			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultBase resultBase) {
				Log.v(TAG, "syncDataToLovi success");
				mSyncCount = 0;
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "syncDataToLovi failure, code = " + e.getCode()
						+ "; errormsg = " + e.getErrorMessage());
				Utilities.showShortToast(mContext, e.getErrorMessage());
				mSyncCount ++;
				if (mSyncCount < 3) {
					syncDataToLovi();
				}
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	/**
	 * Deletes each existing file named by a non-empty entry in the chosen map. The map entries
	 * themselves are left unchanged.
	 */
	private void deleteTempFiles(boolean isChildImage) {
		Map<Integer, String> map;

		if (isChildImage) {
			map = mChangeChildUrlMap;
		} else {
			map = mChangeParentUrlMap;
		}

		if (map != null) {
			for (Integer key : map.keySet()) {
				String imageUrl = map.get(key);
				if (!Util.isNullOrNil(imageUrl)) {
					File file = new File(imageUrl);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}
}
