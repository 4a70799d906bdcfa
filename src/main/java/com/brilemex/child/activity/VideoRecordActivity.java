/*
 * Shows a live camera preview on a SurfaceView, records an MP4 clip of at most 20 seconds with
 * MediaRecorder, and passes the clip and a JPEG thumbnail to VideoUploadActivity. surfaceCreated
 * opens and configures the camera. The record button, or the countdown handler after five ticks,
 * calls startRecording, which reconfigures and unlocks that same camera and starts the recorder.
 * startRecordTimer then counts seconds on a Timer thread, posts UI updates, and stops the
 * recording itself at the limit. The camera, mediaRecorder and the recording flags are shared by
 * all of these paths. releaseAll frees the camera and recorder on back or destroy, and any result
 * from the upload screen finishes this activity.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.camera.CameraSizeHelper;
import com.brilemex.child.helper.ToastHelper;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.TimeFormatter;
import com.brilemex.child.sdk.EmptyChecker;
import com.brilemex.child.sdk.Logger;
import com.brilemex.child.sdk.ThreadHelper;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.RectView;
import com.zennotra.kindergarten.ClassInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordActivity extends NewBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = "childedu.VideoRecordActivity";

	private SurfaceView surfaceView;
	private ImageView switchCameraIv;
	private ImageView countdownIv;
	private ImageView beautyIv;
	private ImageView recordIv;
	private ImageView confirmIv;
	private RectView rectView;
	private RelativeLayout topRl;
	private TextView recordTimeTv;
	private ImageView resetIv;

	private TextView countdownTipTv;
	private TextView countdownNumTv;
	private Animation countDownAnim;

	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediaRecorder;

	/**
	 * True while the record button is in its recording state; the record button flips it, and the
	 * countdown handler sets it just before starting a recording.
	 */
	private boolean isRecording = false;
	private boolean beautyOn = false;
	private boolean timerOn = false;
	/**
	 * Built in startRecording and read by the confirm branch; it stays null until a recording has
	 * been attempted, and saveThumbnail then returns false.
	 */
	private String videoPath;
	private String thumbPath;
	/**
	 * Kept in step with cameraId by the switch branch; it picks the camera in surfaceCreated and
	 * the orientation hint in startRecording.
	 */
	private boolean useFrontCamera = false;
	private Context context;
	private boolean firstResume = true;
	/**
	 * Cleared after the first pre-draw pass so the focus rectangle is centred only once and later
	 * touches can move it.
	 */
	private boolean needCenterRect = true;
	private Camera camera;
	private Camera.AutoFocusCallback autoFocusCallback;
	/**
	 * Used directly as the Camera.open index: CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1)
	 * are toggled between.
	 */
	private int cameraId = 0;
	private Timer focusTimer;

	private MediaPlayer soundPlayer;

	/**
	 * Counts down from 5; the handler shows the value and then decrements it, and it starts
	 * recording when the value reaches 0.
	 */
	private int countdownValue = 5;

	/**
	 * Holds the result of the last startRecording call, so that a stop tap only stops a recorder
	 * that really started.
	 */
	private boolean recordStarted = false;
	private int msgType;
	private ArrayList<ClassInfo> classList;

	private Timer recordTimer;
	private final int maxRecordSeconds = 20;
	/**
	 * Written on the UI thread by the timer's posted runnables and read on the Timer thread to
	 * decide when to stop; the confirm branch sends it as the clip length.
	 */
	private int elapsedSeconds = 0;

	private int videoWidth = 640;
	private int videoHeight = 720;

	/**
	 * Set by startRecording from the storage state so that the confirm branch writes the thumbnail
	 * into the same directory as the video.
	 */
	private boolean externalStorage = false;

	/**
	 * True after a manual stop and until reset or a new recording; while it is set, tap-to-focus
	 * is ignored.
	 */
	private boolean recordPaused = false;
	private int showFlag = 0;
	private Handler countDownHandler;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_video_record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		context = this;
		setHeaderAreaGone();
		initViews();
		initListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			} else {
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Creates a new MediaPlayer for each countdown; releaseSound must run before the field is
	 * replaced or the activity exits, so the player is stopped and freed.
	 */
	private void playCountdownSound() {
		soundPlayer = MediaPlayer.create(context, R.raw.stop_timer_countdown);
		soundPlayer.setLooping(false);
		soundPlayer.start();
	}

	private void releaseSound() {
		if (soundPlayer != null) {
			if (soundPlayer.isPlaying())
				soundPlayer.stop();
			soundPlayer.release();
			soundPlayer = null;
		}
	}

	private void initViews() {
		msgType = getIntent().getIntExtra("msg_type", 0);
		// Optional extras that are only forwarded unchanged to VideoUploadActivity when the user
		// confirms.
		classList = (ArrayList<ClassInfo>) getIntent().getSerializableExtra("key_class_list");

		showFlag = getIntent().getIntExtra("video_show_flag", 0);
		surfaceView = (SurfaceView) findViewById(R.id.video_record_surfaceview);
		switchCameraIv = (ImageView) findViewById(R.id.video_record_switch_camera_iv);
		countdownIv = (ImageView) findViewById(R.id.video_record_countdown_iv);
		beautyIv = (ImageView) findViewById(R.id.video_record_beauty_iv);
		recordIv = (ImageView) findViewById(R.id.video_record_record_iv);
		confirmIv = (ImageView) findViewById(R.id.video_record_confirm_iv);
		rectView = (RectView) findViewById(R.id.video_record_rectview);
		topRl = (RelativeLayout) findViewById(R.id.video_record_top_rl);
		recordTimeTv = (TextView) findViewById(R.id.video_record_record_time_tv);
		resetIv = (ImageView) findViewById(R.id.video_record_reset_iv);

		countdownTipTv = (TextView) findViewById(R.id.video_record_countdown_tip_tv);
		countdownNumTv = (TextView) findViewById(R.id.video_record_countdown_num_tv);
		countDownAnim = AnimationUtils.loadAnimation(this, R.anim.count_down_exit);

		surfaceHolder = surfaceView.getHolder();
		// PUSH_BUFFERS is the surface type that older Android versions need for camera preview to
		// be drawn into a SurfaceView.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		mediaRecorder = new MediaRecorder();
		soundPlayer = new MediaPlayer();

		// Each message is one countdown second. A tap at t=0 queues the first message for t=1,
		// which shows 5 and plays the sound. The messages at t=2 through t=5 show 4 to 1, and the
		// message at t=6 finds countdownValue at 0 and starts recording. Every message with a
		// positive value queues the next one.
		countDownHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (countdownValue > 0) {
					if (countdownValue == 5)
						playCountdownSound();
					countdownTipTv.setVisibility(View.GONE);
					countdownNumTv.setVisibility(View.VISIBLE);
					countdownNumTv.setText("" + countdownValue);
					countDownHandler.sendEmptyMessageDelayed(0, 1000);
					countDownAnim.reset();
					countdownNumTv.startAnimation(countDownAnim);
					countdownValue--;
				} else {
					// Clears any message still queued, so the recording start cannot run twice.
					countDownHandler.removeMessages(0);

					countdownNumTv.setVisibility(View.GONE);
					isRecording = true;
					timerOn = false;
					recordPaused = false;
					countdownIv.setImageResource(R.drawable.ic_timer_unselected);
					setControlsEnabled(true);
					// Passes true for the back camera, which selects the 90 degree orientation
					// hint.
					recordStarted = startRecording(useFrontCamera ? false : true);
					if (recordStarted) {
						startRecordTimer();
						recordIv.setImageResource(R.drawable.ic_video_stop);
						topRl.setVisibility(View.GONE);
						recordTimeTv.setVisibility(View.VISIBLE);
					}
				}
			}
		};

	}

	/**
	 * Cancels any earlier hide timer so that only the latest tap's two-second window hides the
	 * rectangle. The hide runs on the UI thread because the view must not be touched from the
	 * Timer thread.
	 */
	private void showFocusRect() {
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}

		rectView.setVisibility(View.VISIBLE);
		focusTimer = new Timer();
		focusTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				ThreadHelper.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rectView.setVisibility(View.GONE);
						focusTimer.cancel();
						focusTimer = null;
					}
				});
			}
		}, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the centred focus rectangle only on the first resume, not on every return to the
		// activity.
		if (firstResume) {
			showFocusRect();
			firstResume = false;
		}
	}

	private void initListeners() {
		findViewById(R.id.video_record_back_tv).setOnClickListener(this);
		resetIv.setOnClickListener(this);
		switchCameraIv.setOnClickListener(this);
		countdownIv.setOnClickListener(this);
		recordIv.setOnClickListener(this);
		confirmIv.setOnClickListener(this);
		beautyIv.setOnClickListener(this);

		// Toasts whether the autofocus succeeded; on success it also clears any one-shot preview
		// callback.
		autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if (success) {
					camera.setOneShotPreviewCallback(null);
					ToastHelper.showToast(context, "自动聚焦成功");
				} else {
					ToastHelper.showToast(context, "自动聚焦失败");
				}

			}
		};

		ViewTreeObserver vto = rectView.getViewTreeObserver();
		// Measured sizes are only known once layout has run, so centring happens in the first
		// pre-draw pass; returning true lets the draw go on.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (needCenterRect) {
					int height = rectView.getMeasuredHeight();
					int width = rectView.getMeasuredWidth();
					rectView.setmCenterX(width / 2);
					rectView.setmCenterY(height / 2);
				}
				needCenterRect = false;
				return true;
			}
		});

		findViewById(R.id.video_record_surface_rl).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Tap-to-focus only runs for the back camera and only while not paused after a
				// stop, because the preview has been stopped then. Returning false leaves the
				// touch unconsumed.
				if (null != camera && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (!useFrontCamera) {
						if (!recordPaused) {
							camera.autoFocus(autoFocusCallback);
							if (rectView.getVisibility() == View.VISIBLE)
								rectView.setVisibility(View.GONE);
							rectView.setmCenterX(motionEvent.getX());
							rectView.setmCenterY(motionEvent.getY());
							rectView.invalidate();
							rectView.setVisibility(View.VISIBLE);
							showFocusRect();
						}
					}
				}
				return false;
			}
		});

	}

	/**
	 * Disables recording, beauty and camera switching while the countdown runs; the countdown and
	 * back controls stay active so the countdown can still be cancelled.
	 */
	private void setControlsEnabled(boolean enable) {
		if (enable) {
			recordIv.setEnabled(true);
			beautyIv.setEnabled(true);
			switchCameraIv.setEnabled(true);
		} else {
			recordIv.setEnabled(false);
			beautyIv.setEnabled(false);
			switchCameraIv.setEnabled(false);
		}
	}

	@Override
	@SuppressWarnings("static-access")
	public void onClick(View view) {
		if (view.getId() == R.id.video_record_back_tv) {
			releaseAll();
			finish();
		} else if (view.getId() == R.id.video_record_reset_iv) {
			releaseSound();
			recordPaused = false;
			topRl.setVisibility(View.VISIBLE);
			recordTimeTv.setVisibility(View.GONE);
			resetIv.setVisibility(View.GONE);
			confirmIv.setVisibility(View.GONE);
			recordIv.setVisibility(View.VISIBLE);
			recordIv.setImageResource(R.drawable.ic_video_waiting);
			elapsedSeconds = 0;
			camera.startPreview();
		} else if (view.getId() == R.id.video_record_switch_camera_iv) {
			releaseSound();
			useFrontCamera = !useFrontCamera;
			if (useFrontCamera) {
				switchCameraIv.setImageResource(R.drawable.ic_camera_switch_selected);
			} else {
				switchCameraIv.setImageResource(R.drawable.ic_camera_switch_unselected);
			}

			// The old camera must be released before the other one is opened, since only one
			// Camera instance can be held at a time.
			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}

			if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}

			try {

				// Any failure here leaves camera null, and later paths that check for null then
				// skip the camera.
				camera = Camera.open(cameraId);
				configureCamera(camera);
				camera.setPreviewDisplay(surfaceView.getHolder());
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				ToastHelper.showToast(context, R.string.record_tape_fail_tip);
			}

		} else if (view.getId() == R.id.video_record_countdown_iv) {
			// Turning the countdown on restarts it at 5 and queues the first tick after one
			// second. Turning it off removes the pending ticks, hides both countdown texts, stops
			// the sound, and re-enables the controls.
			timerOn = !timerOn;
			if (timerOn) {
				countdownValue = 5;
				countdownIv.setImageResource(R.drawable.ic_timer_selected);
				countdownTipTv.setVisibility(View.VISIBLE);
				countDownHandler.removeMessages(0);
				countDownHandler.sendEmptyMessageDelayed(0, 1000);
				setControlsEnabled(false);
			} else {
				countdownIv.setImageResource(R.drawable.ic_timer_unselected);
				countDownHandler.removeMessages(0);
				countdownTipTv.setVisibility(View.GONE);
				countdownNumTv.setVisibility(View.GONE);
				releaseSound();
				setControlsEnabled(true);
			}
		} else if (view.getId() == R.id.video_record_beauty_iv) {
			beautyOn = !beautyOn;
			if (beautyOn)
				beautyIv.setImageResource(R.drawable.ic_filter_selected);
			else
				beautyIv.setImageResource(R.drawable.ic_filter_unselected);
		} else if (view.getId() == R.id.video_record_record_iv) {
			releaseSound();
			// The flag is flipped before the outcome is known. If startRecording fails,
			// isRecording stays true with recordStarted false, so the next tap only flips it back.
			isRecording = !isRecording;
			recordPaused = false;
			if (isRecording) {
				recordStarted = startRecording(useFrontCamera ? false : true);
				if (recordStarted) {
					startRecordTimer();
					recordIv.setImageResource(R.drawable.ic_video_stop);
					topRl.setVisibility(View.GONE);
					recordTimeTv.setVisibility(View.VISIBLE);
				}
			} else {
				if (recordStarted) {
					recordPaused = true;
					stopRecording();
					cancelRecordTimer();
					recordIv.setImageResource(R.drawable.ic_video_play);
					resetIv.setVisibility(View.VISIBLE);
					confirmIv.setVisibility(View.VISIBLE);
					recordIv.setVisibility(View.GONE);
				}
			}
		} else if (view.getId() == R.id.video_record_confirm_iv) {
			if (externalStorage) {
				thumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sampleapp/video_tape/thumb.jpg";
			} else {
				thumbPath = getFilesDir().getAbsolutePath() + "/sampleapp/video_tape/thumb.jpg";
			}
			// Requests a MINI_KIND frame from the video and scales it to 480x360 before writing
			// it; on failure the upload screen is not opened.
			boolean ret = saveThumbnail(videoPath, 480, 360, MediaStore.Images.Thumbnails.MINI_KIND, thumbPath);
			if (ret) {
				Intent intent = new Intent(context, VideoUploadActivity.class);
				intent.putExtra("item", videoPath);
				intent.putExtra("item_1", thumbPath);
				intent.putExtra("time", elapsedSeconds);
				intent.putExtra("msg_type", msgType);
				intent.putExtra("video_show_flag", showFlag);
				if (!EmptyChecker.isEmpty(classList))
					intent.putExtra("key_class_list", classList);
				// Request code 0; onActivityResult finishes this activity for any result.
				startActivityForResult(intent, 0);
			} else {
				ToastHelper.showToast(context, "录像信息保存失败");
			}
		}
	}

	/**
	 * Returns false for an empty video path, a frame that cannot be decoded (null bitmap), an
	 * empty target name, or an IO failure while writing. Any existing file at the target is
	 * deleted first, and the bitmap is written as JPEG at quality 80.
	 */
	private boolean saveThumbnail(String videoPath, int width, int height, int kind, String fileName) {

		if (EmptyChecker.isEmpty(videoPath)) {
			return false;
		}
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		if (bitmap == null || EmptyChecker.isEmpty(fileName)) {
			return false;
		}

		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
			fOut.flush();
			fOut.close();
			bitmap.recycle();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private boolean startRecording(boolean useBackCamera) {
		File dir;
		// Falls back to app-private storage when external storage is not mounted, and records that
		// choice so the thumbnail path matches.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(getFilesDir().getAbsolutePath(), "/sampleapp/video_tape");
			externalStorage = false;
		} else {
			externalStorage = true;
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sampleapp/video_tape");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Always the same file name, so each new recording replaces the previous clip.
		if (externalStorage)
			videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sampleapp/video_tape/video.mp4";
		else
			videoPath = getFilesDir().getAbsolutePath() + "/sampleapp/video_tape/video.mp4";

		try {
			// Reuses the camera opened by surfaceCreated or the switch branch. If that camera is
			// null, the call throws and the RuntimeException branch shows the failure toast.
			camera = configureCamera(camera);

			// A new recorder is built for each take, because a stopped and released MediaRecorder
			// cannot be reused.
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			mediaRecorder = new MediaRecorder();
			// The back camera's clip is tagged with a 90 degree rotation and the front camera's
			// with 270, so that portrait playback is upright for each sensor's mounting.
			if (useBackCamera) {
				mediaRecorder.setOrientationHint(90);
			} else {
				Camera.Parameters parameters = camera.getParameters();
				camera.setDisplayOrientation(90);
				camera.setParameters(parameters);
				mediaRecorder.setOrientationHint(270);
			}
			// MediaRecorder can only take over a camera that has been unlocked from this process.
			camera.unlock();

			mediaRecorder.setCamera(camera);
			// MediaRecorder enforces this order: sources first, then output format, then encoders,
			// size, rate and output file, then prepare, and then start. Reordering these calls
			// throws IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(320, 240);
			mediaRecorder.setVideoFrameRate(30);
			mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setOutputFile(videoPath);
			// 20 s x 1000 = 20000 ms, a recorder-side cap that matches the limit enforced by
			// startRecordTimer.
			mediaRecorder.setMaxDuration(maxRecordSeconds * 1000);
			mediaRecorder.prepare();
			mediaRecorder.start();
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			ToastHelper.showToast(context, R.string.record_tape_fail_tip);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Fires immediately and then every second. Each tick below the limit posts a display of
	 * elapsedSeconds and increments it, so the display reads 0 to 19. At about 20 seconds a tick
	 * sees elapsedSeconds reach 20, cancels the timer, and on the UI thread stops recording, shows
	 * the final time, switches to the reset/confirm layout, and shows the end dialog.
	 */
	private void startRecordTimer() {
		cancelRecordTimer();
		recordTimer = new Timer();
		recordTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (elapsedSeconds < maxRecordSeconds) {
					ThreadHelper.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							recordTimeTv.setText(TimeFormatter.format(elapsedSeconds * 1000));
							elapsedSeconds++;
						}
					});
				} else {
					cancelRecordTimer();
					ThreadHelper.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopRecording();
							isRecording = false;
							recordTimeTv.setText(TimeFormatter.format(elapsedSeconds * 1000));
							recordIv.setImageResource(R.drawable.ic_video_play);
							recordIv.setVisibility(View.GONE);
							resetIv.setVisibility(View.VISIBLE);
							confirmIv.setVisibility(View.VISIBLE);
							showRecordEndDialog();
						}
					});
				}
			}
		}, 0, 1000);
	}

	private void showRecordEndDialog() {
		// The dialog is skipped when the activity is already finishing, since a window cannot be
		// shown for it then.
		if (!isFinishing()) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setMessage(context.getString(R.string.record_tape_end));
			builder.setTitle("");

			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			CustomDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	private void cancelRecordTimer() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
	}

	/**
	 * stop() throws RuntimeException when no valid data has been recorded, for example after a
	 * very short take, and release still runs in that case. The preview is stopped too, which is
	 * why reset restarts it.
	 */
	private void stopRecording() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}

		if (camera != null) {
			camera.stopPreview();
		}

	}

	@Override
	protected void onDestroy() {
		releaseAll();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		releaseAll();
		super.onBackPressed();
	}

	/**
	 * Can run more than once, for example from onBackPressed and then onDestroy, because each
	 * resource is nulled after release and later passes skip it. Removing queued messages stops a
	 * pending countdown from starting a recording after exit.
	 */
	private void releaseAll() {
		countDownHandler.removeMessages(0);
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}

		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}

		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		releaseSound();
	}

	/**
	 * Picks the first supported picture size whose longer side is at most 1280, or else the first
	 * listed size. For example, from 1920x1080, 1280x720 and 640x480 it takes 1280x720. The
	 * preview size comes from chooseOptimalSize against the display dimensions. The same camera is
	 * returned so that callers can reassign it.
	 */
	private Camera configureCamera(Camera currentCamera) {
		currentCamera.setDisplayOrientation(90);
		Camera.Parameters parameters = currentCamera.getParameters();
		parameters.setPreviewFrameRate(5);
		parameters.setRotation(90);

		List<Camera.Size> supportPictureSize = CameraSizeHelper.getSupportedPictureSizes(parameters);
		List<Camera.Size> supportPreviewSize = CameraSizeHelper.getSupportedPreviewSizes(parameters);
		if (supportPictureSize != null && supportPreviewSize != null && supportPictureSize.size() > 0 && supportPreviewSize.size() > 0) {
			Camera.Size captureSize = supportPictureSize.get(0);
			int fSize = 1280;
			if (fSize > 0) {
				for (Camera.Size size : supportPictureSize) {
					if (fSize < Math.max(size.width, size.height))
						continue;
					captureSize = size;
					break;
				}
			}
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			android.hardware.Camera.Size psize = chooseOptimalSize(supportPreviewSize, display.getWidth(), display.getHeight());

			parameters.setPictureSize(captureSize.width, captureSize.height);
			parameters.setPreviewSize(psize.width, psize.height);
		}

		currentCamera.setParameters(parameters);
		return currentCamera;
	}

	/**
	 * First keeps sizes whose width/height ratio is within 0.1 of the screen ratio and chooses the
	 * one whose height is closest to the screen height. If none qualify, it chooses by height
	 * alone. For a 1080x1920 portrait screen the target ratio is 0.5625, so landscape sizes such
	 * as 1920x1080 (1.78) fail the ratio test, and the fallback picks the height nearest 1920. It
	 * returns null only for a null list.
	 */
	private Camera.Size chooseOptimalSize(List<Camera.Size> supportPreviewSize, int screenWidth, int screenHeight) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) screenWidth / screenHeight;
		if (supportPreviewSize == null)
			return null;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = screenHeight;
		for (Camera.Size size : supportPreviewSize) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : supportPreviewSize) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	// surface回调
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.error(TAG, "surfaceCreated");
		try {
			// The camera is reopened each time the surface is created again, for example after
			// returning from the background, because surfaceDestroyed released it.
			if (useFrontCamera) {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			} else {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			}
			configureCamera(camera);
			camera.setPreviewDisplay(holder);
			camera.startPreview();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.error(TAG, "surfaceChanged");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.error(TAG, "surfaceDestroyed");
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
			setResult(Activity.RESULT_OK);
		finish();
	}

}
