/*
 * Runs a full-screen photo capture screen on the legacy Camera API and returns the saved picture's
 * path to the caller. The SurfaceCallback ties the camera to the preview surface: it opens the
 * camera when the surface is created, sets parameters and starts the preview when the surface
 * changes, and releases the camera when the surface is destroyed. A shutter tap shows a dialog and
 * takes a JPEG; MyPictureCallback then releases the camera, decodes, rotates and writes the image
 * off the UI thread, and finishes with RESULT_OK carrying "data" and "orientation" extras. The
 * static mCameraSelection is shared with the static saveToSDCard, so the rotation it applies
 * follows the last camera chosen.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.brilemex.child.AppConfig;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity implements OnClickListener{

	private static final String TAG = "childedu.CameraActivity";
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private Parameters mParameters = null;
	Bundle extras = null;
	/**
	 * Set to false when opening or attaching the camera throws in surfaceCreated; surfaceChanged
	 * then skips the preview, and a shutter tap shows a toast instead of taking a picture.
	 */
	private boolean mCameraAvailable = true;// 检测相机是否可用
	
	private ImageView mSwitchCameraIv;
	// 记录拍照后方向
	private AlbumOrientationEventListener mAlbumOrientationEventListener;
	/**
	 * Last known device orientation snapped to 0, 90, 180 or 270 by the listener, returned as the
	 * "orientation" extra.
	 */
	private int mOrientation;
	/**
	 * -1 makes the activity open the camera with Camera.open(); setCamera replaces it with the id
	 * whose facing matches mCameraSelection.
	 */
	private int mDefaultCameraId = -1;
	/**
	 * Static so the static saveToSDCard can read it; its values are compared with CameraInfo
	 * facing constants (0 back, 1 front).
	 */
	private static int mCameraSelection = 0;// 前置
																	// ：1，后置：0
	private View mView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The early return skips setContentView and listener setup, so
		// mAlbumOrientationEventListener stays null; onDestroy checks for that.
		if(!Util.hasSDCard()){
			Utilities.showShortToast(this, "没有SD卡");
			finish();
			return;
		}

		setContentView(R.layout.activity_camera);

		mView = findViewById(R.id.buttonLayout);
		mSwitchCameraIv = (ImageView) findViewById(R.id.camera_switch_camera_iv);
		// A tap on the button layout asks for autofocus with no callback; mCamera is null while no
		// camera is open.
		mView.setOnClickListener(new OnClickListener() { // 聚焦
			@Override
			public void onClick(View v) {
				if(mCamera!=null){
					mCamera.autoFocus(null);
				}
			}
		});
		
		SurfaceView view = (SurfaceView) findViewById(R.id.surfaceView);
		mHolder = view.getHolder();// 获得句柄
		// The surface buffer is fixed at 640x480, and surfaceChanged uses the width it receives as
		// the starting bound when it picks a picture size.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.setFixedSize(640, 480);
		mHolder.setKeepScreenOn(true);// 保持屏幕常亮
		mHolder.addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数

		findViewById(R.id.takepicture).setOnClickListener(new OnClickListener() {// 拍照
			@Override
			public void onClick(View v) {
				btnOnclick(v);
			}

		});
		
		// 正确获取拍照后图片的方向
		mAlbumOrientationEventListener = new AlbumOrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL);
		// Without an orientation sensor, mOrientation stays 0 and is returned as 0.
		if (mAlbumOrientationEventListener.canDetectOrientation() == true) {
			mAlbumOrientationEventListener.enable();
		} else {
			Log.d("devtag1", "Can't Detect Orientation");
		}
		//切换前后置
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FRONT)) {
			mSwitchCameraIv.setVisibility(View.VISIBLE);
		}
		mSwitchCameraIv.setOnClickListener(this);
		// Resets the static selection on each launch so the value left by an earlier instance does
		// not carry over.
		mCameraSelection = Camera.CameraInfo.CAMERA_FACING_BACK;// 默认后置
	}
	/**
	 * Does nothing while no camera is open; only the JPEG callback (third argument) is passed, and
	 * showResult dismisses the dialog.
	 */
	private void btnOnclick(View v) {
		if (mCamera != null) {
			if (mCameraAvailable) {// 相机是否可用
				showLoadingDialog("");
				mCamera.takePicture(null, null, new MyPictureCallback());
			} else {// 相机不可用
				Utilities.showLongToast(this, R.string.please_open_camera);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mAlbumOrientationEventListener != null) {
			mAlbumOrientationEventListener.disable();
		}
		super.onDestroy();
	}
	/**
	 * 拍照后保存在SD卡中
	 * 
	 * @param data
	 * @throws IOException
	 */
	public static String saveToSDCard(byte[] data) throws IOException {
		// A null data array yields a null path; otherwise the name is the current time in
		// milliseconds with ".jpg" under AppConfig.APP_FOLDER.
		String fileName=null;
		if (data == null) {
			return fileName;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int maxRate = 1024;
		// data.length/1024 is the size in KB; above 1024 KB the sample size is KB/1024. Example:
		// 3,500,000 bytes is 3417 KB, and 3417/1024 gives 3. A 1,048,576-byte image is 1024 KB,
		// which is not above 1024, so it gives 1.
		opts.inSampleSize = data.length / 1024 > maxRate ? data.length / 1024 / maxRate : 1;
		Log.i(TAG, "options.inSampleSize=" + opts.inSampleSize);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);// 原图按合适的比例缩小
		fileName = AppConfig.APP_FOLDER + System.currentTimeMillis() + ".jpg";
		File file = new File(fileName);
		Matrix matrix = new Matrix();// 注意这个是Android.graphics包下的类
		// The back camera image is turned 90 degrees; the front one is turned 270 degrees and then
		// mirrored horizontally, because postScale runs after the rotation.
		if (mCameraSelection == Camera.CameraInfo.CAMERA_FACING_BACK) {
			matrix.postRotate(90); // 做旋转处理
		} else {
			matrix.postRotate(270); // 做旋转处理
			matrix.postScale(-1, 1);// 处理前置摄像头 ，值前置摄像头获得的图像是反向的，所以这里需要将他翻转过来
		}
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);// 旋转图片

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));// 输出到指定的文件中
		b.compress(Bitmap.CompressFormat.JPEG, 83, bos);
		Log.i(TAG, "拍照后保存的图片文件大小" + file.length() / 1024 + "kb");
		bos.flush();
		bos.close();
		return fileName;
	}

	/**
	 * Any touch-down on the activity shows the button layout again; returning true consumes every
	 * touch event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mView.setVisibility(View.VISIBLE);
			break;
	}
		return true;
	}
	/*
	 * 用于保证摄像头旋转90度而摄像头显示图像不旋转
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// Maps the display rotation to a setDisplayOrientation angle: ROTATION_0 gives 90, 90
		// gives 0, 180 gives 270, 270 gives 180. Any other value leaves 0.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}
	/**
	 * 加载对话框
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Creates the dialog on first use and reuses it afterwards.
	 */
	public void showLoadingDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);

		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// A null camera here means opening it failed or returned null, so the activity closes.
			if (mCamera != null){
				if (mCameraAvailable) {
					mParameters = mCamera.getParameters();// 获得相机参数
					mParameters.setPictureFormat(ImageFormat.JPEG);// 图片格式 [设置JPG照片]

					mParameters.setPreviewFrameRate(5);// 每秒显示5帧
					List<Size> list = mParameters.getSupportedPreviewSizes();
					for(int i=0;i<list.size();i++){
						Log.i(TAG,list.get(i).width+"*"+list.get(i).height);
					}

					Log.i(TAG, mParameters.getPreviewSize().width + "x"+ mParameters.getPreviewSize().height);


					List<Size> sizes = mParameters.getSupportedPictureSizes(); // 获取支持图片尺寸
					// Keeps the widest supported size that beats the current width. Example: width
					// 640 and sizes 2048x1536, 3264x2448, 1280x720 give 2048, then 3264; 1280 is
					// not wider, so 3264x2448 is used. If no size is wider, the surface's own
					// width and height are kept.
					for (int i = 0; i < sizes.size(); i++) { // 选取宽度较大的图片尺寸
						Log.i(TAG, sizes.get(i).width + "X"+ sizes.get(i).height);
						if(sizes.get(i).width > width) {
							width = sizes.get(i).width;
							height = sizes.get(i).height;
						}
					}
					mParameters.setPictureSize(width, height);
					mParameters.setJpegQuality(100);// [其值为0至100的int类型值]

					// A rejected parameter set is only logged, and the preview still starts with
					// the camera's current parameters.
					try {
						mCamera.setParameters(mParameters);// 将设定好的参数给Camera
					} catch (Exception ex) {
						Log.i(TAG, "" + ex.getMessage());
					}
					mCamera.startPreview();
				}
			}else{//相机不能用
					   finish();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				// Camera.open() with no id opens the first back-facing camera and returns null
				// when there is none.
				mCamera = mDefaultCameraId >= 0 ? Camera.open(mDefaultCameraId) : Camera.open();//打开相机
				if (null == mCamera) {
					Log.e(TAG, "surfaceCreated open camera fail");
		            finish();
		        }else{
		        	mCamera.setPreviewDisplay(holder);
		            mCamera.setDisplayOrientation(getPreviewDegree(CameraActivity.this));
		        }
			} catch (Exception e) {
				e.printStackTrace();
				mCameraAvailable = false;// 相机不可用
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				// Clears the callback, stops the preview, releases the camera and nulls the field,
				// so the other methods see no open camera; exceptions are ignored.
				if(mCamera!=null){
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
			} catch (Exception e) {

			}
		}
	}

	private final class MyPictureCallback implements PictureCallback {

		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {
			new AsyncTask<Void, Void, String>(){

				@Override
				protected String doInBackground(Void... params) {
					return saveInBackground(params);
				}

				@Override
				protected void onPostExecute(String result) {
					showResult(result);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Runs on the UI thread before the save; the camera is released because the
					// activity finishes once the file is written.
					if (mCamera != null) {
						mCamera.release();// 释放照相机
						mCamera = null;
					}
				}

				protected String saveInBackground(Void... params) {
					// Any exception leaves the path null, and the result is still sent with
					// RESULT_OK.
					String fileName = null;
					try {
						fileName = saveToSDCard(data); // 保存图片到sd卡中
					} catch (Exception e) {
						e.printStackTrace();
					}
					return fileName;
				}

				protected void showResult(String result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					Intent intent = new Intent();
					intent.putExtra("data", result);
					// The orientation reported is the one at save time, not the one when the
					// shutter was pressed.
					intent.putExtra("orientation", mOrientation);

					setResult(RESULT_OK,intent);
					finish();
				}

			}.execute();
		}
	}

	/**
	 * 检测相机是否可以打开
	 */
	private boolean isCameraUse(){  
	    // Probes the default camera by opening it and releasing it right away; an exception from
	    // open means false.
	    boolean canUse = true;  
	    Camera mCamera = null;  
	    try {  
	        mCamera = Camera.open();  
	    } catch (Exception e) {  
	        canUse = false;
	    }  
	    if(canUse){  
	    	mCamera.release();  
	    }  
	    return canUse;  
	}  
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera_switch_camera_iv) {// 切换摄像头

			// Flips between 0 and 1 and reopens the camera; the icon changes only when setCamera
			// returns true.
			mCameraSelection = (mCameraSelection == 0 ? 1 : 0);
			boolean result = setCamera();
			if (result) {
				if (mCameraSelection == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mSwitchCameraIv.setImageResource(R.drawable.ic_camera_switch_selected);
				} else if (mCameraSelection == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mSwitchCameraIv.setImageResource(R.drawable.ic_camera_switch_unselected);
				}
			}
		}		
	}
	
	/**
	 * 记录是拍照时屏幕的方向
	 */
	private class AlbumOrientationEventListener extends OrientationEventListener {

		public AlbumOrientationEventListener(Context context) {
			super(context);
		}

		public AlbumOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			// Rounds to the nearest multiple of 90. Example: 50 gives 95/90=1, so 90; 330 gives
			// 375/90=4, so 360, which %360 turns into 0.
			orientation = (orientation + 45) / 90 * 90;
			int newOrientation = orientation % 360;
			if (mOrientation != newOrientation) {
				mOrientation = newOrientation;
			}
		}
	}
	/**
	 * On API levels above 8, picks the last camera whose facing matches mCameraSelection. If none
	 * matches, the earlier mDefaultCameraId stays. Returns false on any exception.
	 */
	private boolean setCamera() {
		try {
			if (Build.VERSION.SDK_INT > 8) {
				int numberOfCameras = Camera.getNumberOfCameras();// 获得摄像头的个数
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int i = 0; i < numberOfCameras; i++) {// facing：0后置，1前置
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == mCameraSelection) {
						mDefaultCameraId = i;
					}
				}
			}
			// The current camera is stopped and released before another is opened, because a
			// device camera can have only one open client.
			stopPreview();
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);// NULL只预览，不回调
				mCamera.release();
				mCamera = null;
			}
			if (mDefaultCameraId >= 0) {
				mCamera = Camera.open(mDefaultCameraId); // 打开相机
			} else {
				mCamera = Camera.open();
			}
			// Reuses the existing surface, so surfaceChanged does not run again, and the picture
			// size and JPEG settings it chose are not applied to this camera.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setDisplayOrientation(getPreviewDegree(CameraActivity.this));// 旋转角度
			mCamera.startPreview();// 开始预览
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Does nothing when no camera is open.
	 */
	public void stopPreview() {// 停止预览
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
