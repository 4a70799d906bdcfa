/*
 * Lets the user pick a capped number of local images from a grid, with the static list
 * Bimp.tempSelectBitmap holding the picks across this screen and the preview screen. onCreate
 * reads the caps from the launching intent. init loads the image buckets through AlbumHelper and
 * fills the grid, and initListener wires toggling, the click on grid position 0 and the done
 * button. Done either sends the first pick to a cropper and relays its result, or returns the
 * paths and orientations directly. A camera shot is returned through onActivityResult, and each
 * path that returns a result clears the shared selection before finishing.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilemex.child.adapter.AlbumGridViewAdapter;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.photo.util.AlbumHelper;
import com.brilemex.child.photo.util.Bimp;
import com.brilemex.child.photo.util.ImageBucket;
import com.brilemex.child.photo.util.ImageItem;
import com.brilemex.child.photo.util.PublicWay;
import com.brilemex.child.receiver.CameraReceiver;
import com.brilemex.child.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends NewBaseActivity implements View.OnClickListener {

	private static String TAG = "childedu.AlbumActivity";

	private GridView mGridView;
	private TextView mTipTv;
	private AlbumGridViewAdapter mGridImageAdapter;
	private AlbumHelper mAlbumHelper;
	private Button mOkBtn;
	private Context mContext;
	private Button mPreviewBtn;
	private Button mAlbumChooseBtn;
	private Intent mIntent;
	private ArrayList<ImageItem> mDataList;
	/**
	 * Subtracted from mMaxCount to give the remaining quota. onCreate replaces this default with
	 * the intent's "count" extra, which itself defaults to 1.
	 */
	private int mCurrentCount = 0;// 当前已选的相册图片数量
	/**
	 * When this is 1, each toggle clears the earlier pick, so the grid acts as single choice, and
	 * back() discards the pick.
	 */
	private int mMaxCount = 3; // 最多选择图片的数量

	private boolean mIsChangeBackgroundImage = false;
	private boolean mIsEditAvatar = false;

	/**
	 * List index passed in by the caller and echoed back in each result; it is -1 when the extra
	 * is absent.
	 */
	private int mPosition;

	public static final int CAMERA = 2;

	/**
	 * Decoded from the placeholder drawable in onCreate. It is static, so every instance shares it
	 * and each creation replaces it.
	 */
	public static Bitmap mBitmap;
	/**
	 * Filled in init. onActivityResult searches it by bucket id when a bucket comes back from
	 * LocalAlbumChooseActivity.
	 */
	public static List<ImageBucket> mContentList;
	private static final int ALBUM = 1;
	private static final int REQUEST_CODE_CROPPER_IMAGE = 0x2711;// 裁剪完成
	private static final int REQUEST_CODE_ALBUM_CHOOSE = 100; // 相册选择

	@Override
	protected int getContainerLayout() {
		return R.layout.plugin_camera_album;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both header buttons route to onClick, which calls back().
		setHeaderRightButton(R.string.cancel, 0, this);
		setHeaderLeftButton(0, R.drawable.ic_array_back, this);
		PublicWay.activityList.add(this);
		mContext = this;

		// Redraws the grid whenever this custom action is broadcast; the receiver is unregistered
		// in onDestroy.
		IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
		registerReceiver(galleryChangeReceiver, intentFilter);

		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
		mCurrentCount = getIntent().getIntExtra("count", 1);
		mMaxCount = getIntent().getIntExtra("max_count", 3);
		mIsChangeBackgroundImage = getIntent().getBooleanExtra("is_change_background_image", false);
		mIsEditAvatar = getIntent().getBooleanExtra("is_edit_avatar", false);
		mPosition = getIntent().getIntExtra("position", -1);

		// init must run first, because initListener and isShowOkBt use the adapter and buttons it
		// creates.
		init();
		initListener();
		isShowOkBt();
	}

	/**
	 * In single-pick mode the pending pick is dropped before leaving; in multi-pick mode it stays
	 * in the shared list.
	 */
	private void back() {
		if (mMaxCount == 1 && Bimp.tempSelectBitmap != null) {
			Bimp.tempSelectBitmap.clear();
		}
		finish();
	}

	// 预览按钮的监听
	private class PreviewListener implements View.OnClickListener {
		public void onClick(View v) {
			// Does nothing with an empty selection. It reuses the launching intent, so its
			// original extras travel along, while "position" is overwritten with the string "1".
			if (Bimp.tempSelectBitmap.size() > 0) {
				mIntent.putExtra("position", "1");
				mIntent.putExtra("count", mCurrentCount);
				mIntent.setClass(AlbumActivity.this, GalleryActivity.class);
				startActivity(mIntent);
			}
		}

	}
	// 发送按钮的监听器
	private class AlbumSendListener implements View.OnClickListener {
		public void onClick(View v) {

			// An empty or null selection only shows a toast and leaves the screen open.
			if (Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() != 0) {

				ArrayList<String> list = new ArrayList<String>();
				ArrayList<Integer> orientationList = new ArrayList<Integer>();

				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					list.add(Bimp.tempSelectBitmap.get(i).getImagePath());
					orientationList.add(Bimp.tempSelectBitmap.get(i).getmOrientation());
					Log.i(TAG, "path = " + Bimp.tempSelectBitmap.get(i).imagePath + "; orientation = "
							+ Bimp.tempSelectBitmap.get(i).getmOrientation());
				}

				// Background mode crops only the first selected image. The cropper's result comes
				// back under REQUEST_CODE_CROPPER_IMAGE and is relayed from there.
				if (mIsChangeBackgroundImage) {
					Intent in = new Intent(mContext, CropperImageActivity.class);
					in.putExtra("img_path", list.get(0));
					in.putExtra("orientation", Bimp.tempSelectBitmap.get(0).getmOrientation());
					in.putExtra("is_edit_avatar", mIsEditAvatar);
					((Activity) mContext).startActivityForResult(in, REQUEST_CODE_CROPPER_IMAGE);
				} else {
					// The paths have already been copied into list, so the shared selection can be
					// cleared before returning.
					if (Bimp.tempSelectBitmap != null) {
						Bimp.tempSelectBitmap.clear();
					}
					Intent i = new Intent();
					i.putExtra("avatar", 5);
					i.putExtra("module_code", 48);
					i.putStringArrayListExtra("img_path", list);
					i.putIntegerArrayListExtra("item_list", orientationList);
					i.putExtra("position", mPosition);
					// -1 is Activity.RESULT_OK.
					setResult(-1, i);
					finish();
				}
			} else {
				Utilities.showShortToast(AlbumActivity.this, R.string.please_choose_picture);
			}
		}

	}

	private void init() {

		mAlbumHelper = AlbumHelper.getHelper();
		// Run by AlbumHelper through setmCallback; it toasts that there are no local images and
		// closes the screen.
		mAlbumHelper.setmCallback(new Callback() {
			@Override
			public void operate() {
				Utilities.showShortToast(mContext, "本地没有图片");
				finish();
			}
		});
		mAlbumHelper.init(getApplicationContext());

		// The gallery-changed flag is reset right after it is passed in, so it only affects this
		// load.
		mContentList = mAlbumHelper.getImagesBucketList(CameraReceiver.mIsGalleryChange);
		CameraReceiver.mIsGalleryChange = false;
		ArrayList<ImageItem> mDCIMList=new ArrayList<ImageItem>();
		mDataList = new ArrayList<ImageItem>();
		// Images from buckets named "camera" (any case) are gathered apart and inserted at the
		// front. For example, Screenshots(2) and Camera(3) give the 3 camera images followed by
		// the 2 screenshots.
		for (int i = 0; i < mContentList.size(); i++) {
			if(mContentList.get(i).bucketName.equalsIgnoreCase("camera")){
				mDCIMList.addAll(mContentList.get(i).imageList);
			}else{
				mDataList.addAll(mContentList.get(i).imageList);
			}
		}
		mDataList.addAll(0,mDCIMList);
		mPreviewBtn = (Button) findViewById(R.id.preview);
		mPreviewBtn.setOnClickListener(new PreviewListener());

		mAlbumChooseBtn = (Button) findViewById(R.id.photo_album);
		mAlbumChooseBtn.setOnClickListener(new AlbumChooseListener());

		mIntent = getIntent();
		mGridView = (GridView) findViewById(R.id.myGrid);

		// The adapter receives the shared selection list, so check marks follow the current picks.
		mGridImageAdapter = new AlbumGridViewAdapter(this, mDataList, Bimp.tempSelectBitmap);
		mGridView.setAdapter(mGridImageAdapter);
		mTipTv = (TextView) findViewById(R.id.myText);
		mGridView.setEmptyView(mTipTv);
		mOkBtn = (Button) findViewById(R.id.ok_button);
		// The denominator here is mMaxCount. isShowOkBt, run right after init in onCreate,
		// rewrites the label with the remaining quota.
		mOkBtn.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/" + mMaxCount + ")");
	}

	private class AlbumChooseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Mutates and reuses the launching intent. The chosen bucket comes back under
			// REQUEST_CODE_ALBUM_CHOOSE.
			mIntent.setClass(AlbumActivity.this, LocalAlbumChooseActivity.class);
			startActivityForResult(mIntent, REQUEST_CODE_ALBUM_CHOOSE);

		}

	}

	private void initListener() {

		mGridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt) {

				// Single-pick mode clears the old pick first and then falls through, so the new
				// check replaces it.
				if (mMaxCount == 1) {
					Bimp.tempSelectBitmap.clear();
					mGridImageAdapter.notifyDataSetChanged();
				} else if (Bimp.tempSelectBitmap.size() >= (mMaxCount - mCurrentCount)) {
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					if (!removeOneData(mDataList.get(position))) {
						Utilities.showShortToast(mContext, getString(R.string.only_choose_num));
					}
					return;
				}

				// isChecked is the toggle's new state after the tap.
				if (isChecked) {
					chooseBt.setVisibility(View.VISIBLE);
					Bimp.tempSelectBitmap.add(mDataList.get(position));
					mOkBtn.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/" + (mMaxCount - mCurrentCount) + ")");
				} else {
					Bimp.tempSelectBitmap.remove(mDataList.get(position));
					chooseBt.setVisibility(View.GONE);
					mOkBtn.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/" + (mMaxCount - mCurrentCount) + ")");
				}
				// Re-enables or greys out the done and preview buttons to match the new selection
				// size.
				isShowOkBt();
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only position 0 reacts. The camera permission prompt is shown until it is
				// accepted once, and the acceptance is saved to account preferences.
				if (position == 0) {
					if (!Utilities.getBooleanFromAccountSharedPreferences(mContext,
							"preference_camera_permission_is_allow")) {
						UIUtil.showQueryDialog(mContext, R.string.camera_permission_tip, new ButtonListener() {
							@Override
							public void onPositive() {
								Utilities.saveBooleanToAccountSharedPreferences(mContext,
										"preference_camera_permission_is_allow", true);
								Util.go2ActivityForResult(AlbumActivity.this, CameraActivity.class, null, CAMERA, true);
							}

							@Override
							public void onNegative() {
								Utilities.showShortToast(mContext, R.string.cancel);
							}
						});
					} else {
						Util.go2ActivityForResult(AlbumActivity.this, CameraActivity.class, null, CAMERA, true);
					}
				}
			}
		});

		mOkBtn.setOnClickListener(new AlbumSendListener());

	}

	/**
	 * Returns true only when the item was selected, which lets the caller tell an uncheck from an
	 * over-limit pick.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			mOkBtn.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/" + (mMaxCount - mCurrentCount) + ")");
			return true;
		}
		return false;
	}

	/**
	 * Enables both buttons in white when anything is picked and greys them out otherwise. The
	 * label always shows selected over remaining quota.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			mOkBtn.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/" + (mMaxCount - mCurrentCount) + ")");
			mPreviewBtn.setPressed(true);
			mOkBtn.setPressed(true);
			mPreviewBtn.setClickable(true);
			mOkBtn.setClickable(true);
			mOkBtn.setTextColor(Color.WHITE);
			mPreviewBtn.setTextColor(Color.WHITE);
		} else {
			mOkBtn.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/" + (mMaxCount - mCurrentCount) + ")");
			mPreviewBtn.setPressed(false);
			mPreviewBtn.setClickable(false);
			mOkBtn.setPressed(false);
			mOkBtn.setClickable(false);
			mOkBtn.setTextColor(Color.parseColor("#E1E0DE"));
			mPreviewBtn.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key, so the default key handling still runs after back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;

	}

	@Override
	protected void onRestart() {
		// Refreshes the buttons on return, so changes to the shared selection made while another
		// screen was on top become visible.
		isShowOkBt();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (galleryChangeReceiver != null) {
			unregisterReceiver(galleryChangeReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without a data intent is ignored entirely, whatever its request code.
		if (data != null) {
			Log.e(TAG, "_____onActivityResult:" + requestCode + "," + resultCode + "," + data);
			super.onActivityResult(requestCode, resultCode, data);
			// The camera path and orientation are returned straight to the caller with avatar 4,
			// whereas the done button uses 5.
			if (requestCode == CAMERA && resultCode == RESULT_OK) {
				String path = data.getStringExtra("data");
				int orientation = data.getIntExtra("orientation", 0);
				Intent icamera = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("img_path", path);
				bundle.putInt("avatar", 4);
				bundle.putInt("position", mPosition);
				bundle.putInt("orientation", orientation);
				icamera.putExtras(bundle);
				setResult(RESULT_OK, icamera);
				if (Bimp.tempSelectBitmap != null) {
					Bimp.tempSelectBitmap.clear();
				}
				finish();
			} else if (requestCode == 101) {
				// result of request 101 is ignored here
			} else if (requestCode == REQUEST_CODE_ALBUM_CHOOSE) {
				// Swaps the grid to the bucket whose id matches. If no id matches, the grid keeps
				// its current images.
				if (resultCode == RESULT_OK) {
					String pathName = data.getStringExtra("bucketName");
					String bucket_id = data.getStringExtra("bucket_id");

					for (int i = 0; i < mContentList.size(); i++) {
						if (bucket_id.equals(mContentList.get(i).bucketId)) {
							mDataList = (ArrayList<ImageItem>) mContentList.get(i).imageList;
							mGridImageAdapter.setDataList(mDataList);
							break;
						}
					}
				}
			} else if (requestCode == REQUEST_CODE_CROPPER_IMAGE) {
				// The cropper's data intent is passed through to the caller unchanged.
				if (Bimp.tempSelectBitmap != null) {
					Bimp.tempSelectBitmap.clear();
				}
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_common_right_btn || v.getId() == R.id.header_common_back) {
			back();
		}
	}

	/**
	 * Only redraws the existing grid data; it does not reload the buckets.
	 */
	BroadcastReceiver galleryChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mGridImageAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Implemented in init and handed to AlbumHelper via setmCallback.
	 */
	public interface Callback {
		public void operate();
	}
	
}
