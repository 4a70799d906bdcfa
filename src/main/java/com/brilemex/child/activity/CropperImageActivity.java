/*
 * Lets the user crop a photo given by path and returns a file path to the caller. onCreate loads
 * the image, rotated by the given orientation, into the crop view and works out a sibling output
 * path. The submit click writes the crop there as JPEG, registers it with the media store and the
 * media scanner, and falls back to the original path if writing fails. The result is set to
 * RESULT_OK on both the saved and the fallback path.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.photo.util.Bimp;
import com.brilemex.child.sdk.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CropperImageActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.CropperImageActivity";
	private static final String IMAGE_ADD_STR = "_cropped";
	
	private String mImgResourcePath;
	private String mImgResourceCroppedPath;
	private int mOrientation;
	private CropImageView mCropperImageView;
    private boolean mIsEditAvatar;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_cropper_image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.cropper_image);
        mIsEditAvatar = getIntent().getBooleanExtra("is_edit_avatar", false);
		mImgResourcePath = getIntent().getStringExtra("img_path");
		mCropperImageView = (CropImageView) findViewById(R.id.cropper_image_view);
		mCropperImageView.setGuidelines(0);
        // Avatar editing locks the crop box to a fixed aspect ratio; other uses allow free
        // cropping.
        mCropperImageView.setFixedAspectRatio(mIsEditAvatar);
		
		if (!Util.isNullOrNil(mImgResourcePath)) {
			try {
				mOrientation = getIntent().getIntExtra("orientation", 0);
				// The same orientation value is returned unchanged in the result intent.
				mCropperImageView.setImageBitmap(Utilities.rotateBitmap(Bimp.revitionImageSize(mImgResourcePath), mOrientation));

				// Inserts the suffix before the last dot, e.g. /a/pic.jpg becomes
				// /a/pic_cropped.jpg; the path must contain a dot, since lastIndexOf returns -1
				// and substring then throws, and only IOException is caught.
				mImgResourceCroppedPath = mImgResourcePath.substring(0, mImgResourcePath.lastIndexOf("."))
						+ IMAGE_ADD_STR + "." + mImgResourcePath.substring(mImgResourcePath.lastIndexOf(".") + 1);
			} catch (IOException e1) {
				// After a load failure the cropped path stays null, so later submit clicks return
				// without setting a result.
				e1.printStackTrace();
			}
		}
		
		findViewById(R.id.cropper_image_submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cropper_image_submit_btn) {
			// Nothing happens when onCreate could not work out an output path.
			if (mCropperImageView == null || Util.isNullOrNil(mImgResourceCroppedPath)) {
				return;
			}

			Bitmap croppedImageBp = mCropperImageView.getCroppedImage();
			ArrayList<String> list = new ArrayList<String>();
			if (saveBitmap2file(croppedImageBp, mImgResourceCroppedPath)) {				
				list.add(mImgResourceCroppedPath);
				
	            // The media store display name is the part after the last slash, e.g.
	            // pic_cropped.jpg.
	            String imgCropFileName = mImgResourceCroppedPath.substring(mImgResourceCroppedPath.lastIndexOf("/") + 1, 
	            		mImgResourceCroppedPath.length());
                try {
		            ContentResolver resolver = getContentResolver();
		            MediaStore.Images.Media.insertImage(resolver, mImgResourceCroppedPath, imgCropFileName, null);
                } catch (FileNotFoundException e) {
	                e.printStackTrace();
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mImgResourceCroppedPath)));
                
			} else {
				// Saving failed, so the caller receives the uncropped original path instead.
				list.add(mImgResourcePath);
			}
			
			Intent data = new Intent();
			data.putExtra("avatar", 5);
			data.putExtra("module_code", 48);
			data.putStringArrayListExtra("img_path", list);
			data.putExtra("orientation", mOrientation);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
    }
	
	/**
	 * Returns null when the file is missing or the stream cannot be decoded.
	 */
	private Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
             FileInputStream fis = new FileInputStream(url);
             bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        

             return bitmap;
        } catch (FileNotFoundException e) {
             e.printStackTrace();
             return null;
        }
    }
	
	private boolean saveBitmap2file(Bitmap bmp, String filename){
		boolean result = false;
		if (bmp == null || Util.isNullOrNil(filename)) {
			return result;
		}
		// Always writes JPEG at quality 92, whatever extension the file name has.
		int quality = 92;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;    
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(filename);				
			result = bmp.compress(format, quality, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even when compress fails; a missing directory shows up as
			// FileNotFoundException and leaves the result false.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
   }
}
