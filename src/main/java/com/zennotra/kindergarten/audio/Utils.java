/*
 * Holds the app's storage paths, all built from SDCardDir. The field initializers first build them
 * on the external storage root. The static block then resets SDCardDir: external storage when
 * isSDCardAvailable says it is usable, otherwise the app's internal files directory. It rebuilds
 * every path from that root, adding a kindergarten or childedu subfolder to the video, audio,
 * document, media-show and video-tape download paths. This runs when the class loads, so
 * ApplicationHolder must already supply a context and application by the time Utils is first used.
 */
package com.zennotra.kindergarten.audio;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Util;

public class Utils {

	private static final String TAG = "childedu.Utils";
	/**
	 * Replaced in the static block; assigning it later does not rebuild the derived paths, which
	 * are computed only once.
	 */
	public static String SDCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();    // SDCard的路径
	public static String DOWNLOAD_VIDEO_DIR = SDCardDir + "/61learn/video";                                          // 视频文件下载的路径
	public static String DOWNLOAD_AUDIO_DIR = SDCardDir + "/61learn/audio";                                          // 音频文件下载的路径
	public static String DOWNLOAD_DOCUMENT_DIR = SDCardDir + "/61learn/document";                                   // 文档文件下载路径
	public static String DOWNLOAD_MEDIA_SHOW_DIR = SDCardDir + "/61learn/media_show";
	public static String DOWNLOAD_VIDEO_TAPE_DIR = SDCardDir + "/61learn/video_tape";                               // 音视频录频下载路径
	/**
	 * Carries its leading slash so it can be appended straight onto a path.
	 */
	public static String DIRECTORY_KINDERGARTEN = "/kindergarten";
	public static String DIRECTORY_CHILDEDU = "/childedu";
	/**
	 * Partial downloads are written as "<name>" plus this suffix in the same folder as the final
	 * file.
	 */
	public static String tempFileSuffix = ".tmp";                                      // 下载的临时文件的后缀
	public static String UPLOAD_IMAGE_DIR = SDCardDir + "/61learn/upload_images";                                 // 上传图片本地存放路径
	/**
	 * Starts as a relative path and becomes absolute in the static block.
	 */
	public static String VIDEO_RECORD_DIR = "/61learn/video_record";                                               // 视频录制文件保存的路径
	public static String UPLOAD_DRAW_BOOK_DIR = SDCardDir + "/61learn/draw_books";                           // 绘本录音本地存放路径
	public static String UPLOAD_SIMPLE_RECORD_DIR = SDCardDir + "/61learn/simple_record";                           // 简单录音本地存放路径
	public static String UPLOAD_HOMEWORK_RECORD_DIR = SDCardDir + "/61learn/voice";                                  // 作业录音本地存放路径
	public static String IMAGE_TEMP_DIR = SDCardDir + "/brilemex";                                             // 拍照临时文件存放路径
	public static String DOWNLOAD_IMAGE_DIR = SDCardDir + "/61learn/image";
	
	static {
		// Static blocks run after the field initializers above, so every value set here wins.
		if (isSDCardAvailable()) {
			SDCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			// Used when external storage is unmounted or has 10 MB or less free.
			SDCardDir = ApplicationHolder.getInstance().getIApp().getApplication().getFilesDir().getAbsolutePath();
		}
		
		// Example: when Util.isKindergarten returns true, DOWNLOAD_VIDEO_DIR becomes SDCardDir +
		// "/61learn/video/kindergarten"; otherwise it ends in "/childedu".
		String directoryName = DIRECTORY_KINDERGARTEN;
		
		Context context = ApplicationHolder.getInstance().getContext();
		if (Util.isKindergarten(context)) {
			directoryName = DIRECTORY_KINDERGARTEN;
		} else {
			directoryName = DIRECTORY_CHILDEDU;
		}
		DOWNLOAD_VIDEO_DIR = SDCardDir + "/61learn/video" + directoryName;
		DOWNLOAD_AUDIO_DIR = SDCardDir + "/61learn/audio" + directoryName;
		DOWNLOAD_DOCUMENT_DIR = SDCardDir + "/61learn/document" + directoryName;
		DOWNLOAD_MEDIA_SHOW_DIR = SDCardDir + "/61learn/media_show" + directoryName;
		DOWNLOAD_VIDEO_TAPE_DIR = SDCardDir + "/61learn/video_tape" + directoryName;
		
		// Upload, record and image paths get no kindergarten or childedu subfolder.
		UPLOAD_IMAGE_DIR = SDCardDir + "/61learn/upload_images";
		VIDEO_RECORD_DIR = SDCardDir + "/61learn/video_record";
		UPLOAD_DRAW_BOOK_DIR = SDCardDir + "/61learn/draw_books";           
		UPLOAD_SIMPLE_RECORD_DIR = SDCardDir + "/61learn/simple_record";    
		UPLOAD_HOMEWORK_RECORD_DIR = SDCardDir + "/61learn/voice";          
		IMAGE_TEMP_DIR = SDCardDir + "/brilemex";                              
		DOWNLOAD_IMAGE_DIR = SDCardDir + "/61learn/image";
		
	}

	// Available only when mounted and more than 10 MB free
	public static boolean isSDCardAvailable() {
		// Stays false when storage is not mounted or its path is empty.
		boolean availble = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String baseDir = Environment.getExternalStorageDirectory().getPath();
			if (Util.isNullOrNil(baseDir)) {
				return availble;
			}
			
			StatFs sf = new StatFs(baseDir);
			// The cast makes the multiplication use long, and the division truncates to whole
			// megabytes. Example: 3000 free blocks of 4096 bytes is 12,288,000 bytes, giving 11
			// and true; 2560 blocks give exactly 10, which does not pass the check.
			long available = sf.getAvailableBlocks() * (long)sf.getBlockSize() / (1024 * 1024);
			if (available > 10) {
				availble = true;
			}
		}
		
		return availble;
	}

}
