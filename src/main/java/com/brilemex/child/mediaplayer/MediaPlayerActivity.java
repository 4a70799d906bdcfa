/*
 * Drives a player screen that never changes playback itself: play, previous, next, seek and list
 * taps each become a broadcast to MusicPlayerService that only this app's package can receive. The
 * screen is repainted only from the service's broadcasts, which PlayerReceiver catches. The media
 * list and the current index are read from MediaApplication. The shared player object is used only
 * to attach the SurfaceView and to poll the position once a second while the service reports
 * playing. onCreate registers the receiver before starting the service, so the service's first
 * broadcasts are not missed. onDestroy undoes the polling, the receiver and the display.
 */
package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放页面。调用方先把列表和位置交给 MediaApplication（setMediaListAndPlayPos），再带着
 * key_is_play_new / key_is_play_pos 打开本页；本页把这些参数原样交给 MusicPlayerService，
 * 听服务的广播更新名称、进度和播放键，并用广播控制播放。视频画在本页的 SurfaceView 上；
 * mInstance 告诉服务播放页是否存在（不存在时不播视频，自动下一首只找音频）。
 */
public class MediaPlayerActivity extends NewBaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	private static final String TAG = "childedu.MediaPlayerActivity";

	/**
	 * Set in onCreate and onResume. onDestroy clears it only when it still points at this page, so
	 * destroying an older page cannot clear a newer page's entry.
	 */
	public static MediaPlayerActivity mInstance;

	private Context mContext;
	private SurfaceView mSurfaceView;
	private ImageView mThumbIv;
	private TextView mNameTv;
	private TextView mCurrentTimeTv;
	private TextView mTotalTimeTv;
	private SeekBar mSeekBar;
	private ImageView mPlayIv;
	private ImageView mPreviousIv;
	private ImageView mNextIv;
	private ImageView mFullScreenIv;
	private ListView mListView;
	private ArrayAdapter<String> mListAdapter;

	private PlayerReceiver mReceiver;
	/**
	 * Track length in milliseconds from the latest ACTION_UPDATE that carried totalms. It stays
	 * zero until then, which keeps updateProgress from dividing by zero.
	 */
	private int mTotalms;

	/**
	 * Reschedules itself every 1000 ms on the seek bar's handler. It is posted once at the end of
	 * onCreate and stopped only by removeCallbacks in onDestroy.
	 */
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			mSeekBar.postDelayed(this, 1000);
		}
	};

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_media_player;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInstance = this;
		setHeaderTitle(R.string.media_player_title);

		mSurfaceView = (SurfaceView) findViewById(R.id.media_player_surface);
		mThumbIv = (ImageView) findViewById(R.id.media_player_thumb_iv);
		mNameTv = (TextView) findViewById(R.id.media_player_name_tv);
		mCurrentTimeTv = (TextView) findViewById(R.id.media_player_current_time_tv);
		mTotalTimeTv = (TextView) findViewById(R.id.media_player_total_time_tv);
		mSeekBar = (SeekBar) findViewById(R.id.media_player_seekbar);
		mPlayIv = (ImageView) findViewById(R.id.media_player_play_iv);
		mPreviousIv = (ImageView) findViewById(R.id.media_player_previous_iv);
		mNextIv = (ImageView) findViewById(R.id.media_player_next_iv);
		mFullScreenIv = (ImageView) findViewById(R.id.media_player_full_screen_iv);
		mListView = (ListView) findViewById(R.id.media_player_list_lv);

		mSurfaceView.getHolder().addCallback(this);
		mPlayIv.setOnClickListener(this);
		mPreviousIv.setOnClickListener(this);
		mNextIv.setOnClickListener(this);
		mFullScreenIv.setOnClickListener(this);

		mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// showList fills the adapter rows from getMusics in list order, so the row
				// position is also the media index the service jumps to.
				Intent intent = new Intent(Constant.ACTION_JUMR);
				intent.putExtra("position", position);
				sendPlayerBroadcast(intent);
			}
		});
		// Only the release is reported, so one drag sends one seek instead of one per progress
		// change.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 服务按总时长的百分比跳转
				Intent intent = new Intent(Constant.ACTION_SEEK);
				// The bar holds the 0 to 100 percentage that updateProgress sets, e.g. 25 for a
				// quarter of the track.
				intent.putExtra("seekcurr", seekBar.getProgress());
				sendPlayerBroadcast(intent);
			}
		});

		mReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_UPDATE);
		filter.addAction(Constant.ACTION_PLAY_NEW);
		filter.addAction(Constant.ACTION_PLAY_SAME_SONG);
		filter.addAction(Constant.ACTION_INDEX_PLAY);
		filter.addAction(Constant.ACTION_INDEX_PAUSE);
		filter.addAction(Constant.ACTION_INDEX_STOP);
		filter.addAction(Constant.ACTION_CONTINUE_PLAY);
		filter.addAction(Constant.ACTION_AUTO_NEXT);
		filter.addAction(Constant.ACTION_RANDOM_NEXT);
		filter.addAction(Constant.ACTION_MEDIA_END_LOAD);
		filter.addAction(Constant.ACTION_AUDIO_PLAY_AMOUNT_DUE);
		filter.addAction(Constant.ACTION_VIDEO_PLAY_AMOUNT_DUE);
		// From Android 13 an export flag is passed. Not exported means only this app's broadcasts
		// are delivered, which matches sendPlayerBroadcast limiting its intents to the app
		// package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		showList();
		// Shows the requested item at once, before the service reports anything. Without
		// key_is_play_pos the application's current index is used.
		showMedia(MediaApplication.getInstance(mContext).getMedia(getIntent().getIntExtra("key_is_play_pos",
				MediaApplication.getInstance(mContext).getmCurrentIndex())));

		// 把调用方的参数（key_is_play_new、key_is_play_pos、is_from_media_show ...）交给播放服务
		Intent serviceIntent = new Intent(mContext, MusicPlayerService.class);
		// getExtras is null when the caller set no extras; the service is then started with an
		// empty intent.
		if (getIntent().getExtras() != null) {
			serviceIntent.putExtras(getIntent().getExtras());
		}
		startService(serviceIntent);
		// A reopened page with nothing new to play broadcasts ACTION_UPDATE_ALL, so its name, time
		// and play key can catch up with what is already playing.
		if (!getIntent().getBooleanExtra("key_is_play_new", false)) {
			sendPlayerBroadcast(new Intent(Constant.ACTION_UPDATE_ALL));
		}
		mSeekBar.post(mProgressRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInstance = this;
		// surfaceCreated fires only for a new surface. When this page comes back with its surface
		// still valid, the player is pointed at it again here.
		if (mSurfaceView.getHolder().getSurface() != null && mSurfaceView.getHolder().getSurface().isValid()) {
			setDisplay(mSurfaceView.getHolder());
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the one-second polling before the views go away.
		mSeekBar.removeCallbacks(mProgressRunnable);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (mInstance == this) {
			mInstance = null;
		}
		// Detaches the player from this page's surface so it no longer draws into it.
		setDisplay(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.media_player_play_iv) {
			sendPlayerBroadcast(new Intent(Constant.ACTION_PLAY));
		} else if (v.getId() == R.id.media_player_previous_iv) {
			sendPlayerBroadcast(new Intent(Constant.ACTION_PREVIOUS));
		} else if (v.getId() == R.id.media_player_next_iv) {
			sendPlayerBroadcast(new Intent(Constant.ACTION_NEXT));
		} else if (v.getId() == R.id.media_player_full_screen_iv) {
			// Full screen is a separate page. When this page returns, onResume reattaches its
			// surface if it is still valid.
			startActivity(new Intent(mContext, FullScreenMediaPlayerActivity.class));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface is about to be released, so the player is detached before this callback
		// returns.
		setDisplay(null);
	}

	/**
	 * Goes through getPlayerCreateIfNull, so a display can be set before any playback has started;
	 * a null holder detaches. Any failure is only logged, so lifecycle callbacks never throw from
	 * here.
	 */
	private void setDisplay(SurfaceHolder holder) {
		try {
			MediaApplication.getInstance(mContext).getPlayerCreateIfNull().setDisplay(holder);
		} catch (Exception ex) {
			Log.e(TAG, "setDisplay fail %s", ex.getMessage());
		}
	}

	private void sendPlayerBroadcast(Intent intent) {
		// Limits delivery to the app's own package, whose name comes from ApplicationHolder.
		intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
		sendBroadcast(intent);
	}

	private void showList() {
		// Rebuilt from scratch each time because the list in MediaApplication may have been
		// replaced. A null list leaves the view empty.
		mListAdapter.clear();
		List<ResultSchoolMediaInfo.Data> medias = MediaApplication.getInstance(mContext).getMusics();
		if (medias != null) {
			for (ResultSchoolMediaInfo.Data media : medias) {
				mListAdapter.add(Util.nullAsNil(media.getName()));
			}
		}
	}

	private void showMedia(ResultSchoolMediaInfo.Data media) {
		if (media == null) {
			return;
		}
		mNameTv.setText(Util.nullAsNil(media.getName()));
		// seconds * 1000L is computed in long arithmetic; e.g. 90 seconds gives 90000 ms, shown as
		// 01:30. A later ACTION_UPDATE with totalms replaces this with the player's own length.
		mTotalTimeTv.setText(StrTime.getTime(media.getSeconds() * 1000L));
		// 音频显示封面，视频显示画面
		if (media.isAudio()) {
			mThumbIv.setVisibility(View.VISIBLE);
			mSurfaceView.setVisibility(View.GONE);
			mFullScreenIv.setVisibility(View.GONE);
			// An empty or missing thumbnail address shows the loading drawable instead.
			if (!Util.isNullOrNil(media.getThumb_img())) {
				mImageLoader.displayImage(media.getThumb_img(), mThumbIv, Utilities.getOptions());
			} else {
				mThumbIv.setImageResource(R.drawable.iv_loading);
			}
		} else {
			// Video needs the SurfaceView visible so that its surface is created for setDisplay.
			// The full-screen button is offered only for video.
			mThumbIv.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.VISIBLE);
			mFullScreenIv.setVisibility(View.VISIBLE);
		}
	}

	private void showPlayState(boolean isPlaying) {
		mPlayIv.setImageResource(isPlaying ? R.drawable.music_player_pause : R.drawable.music_player_play);
	}

	private void updateProgress() {
		// Nothing is polled unless the service reports playing and the length is known. The check
		// on mTotalms also guards the division below.
		if (MusicPlayerService.mStatus != MusicPlayerService.PLAYER_STATUS_PLAYING || mTotalms <= 0) {
			return;
		}
		try {
			int current = MediaApplication.getInstance(mContext).getPlayer().getCurrentPosition();
			mCurrentTimeTv.setText(StrTime.getTime(current));
			// current * 100L stays in long so the product cannot overflow int; e.g. 45000 of
			// 180000 ms gives 25.
			mSeekBar.setProgress((int) (current * 100L / mTotalms));
		} catch (Exception ex) {
			Log.v(TAG, "updateProgress %s", ex.getMessage());
		}
	}

	private class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "onReceive %s", action);
			if (Constant.ACTION_PLAY_NEW.equals(action)) {
				// 服务选好了新的一项，开始播放
				showList();
				// The list is rebuilt first because a new play request can bring a new list. Then
				// the item at the service's current index is shown.
				showMedia(MediaApplication.getInstance(mContext).getMedia(MediaApplication.getInstance(mContext).getmCurrentIndex()));
				sendPlayerBroadcast(new Intent(Constant.ACTION_PLAY));
			} else if (Constant.ACTION_PLAY_SAME_SONG.equals(action)) {
				// The same item was requested again, so playback is not restarted; the page only
				// asks for ACTION_UPDATE_ALL instead of sending ACTION_PLAY.
				sendPlayerBroadcast(new Intent(Constant.ACTION_UPDATE_ALL));
			} else if (Constant.ACTION_INDEX_PLAY.equals(action)) {
				// Shows the item at the given position (0 if the extra is absent) and resets the
				// time and the bar to zero until polling catches up.
				showMedia(MediaApplication.getInstance(mContext).getMedia(intent.getIntExtra("position", 0)));
				mCurrentTimeTv.setText(StrTime.getTime(0));
				mSeekBar.setProgress(0);
			} else if (Constant.ACTION_UPDATE.equals(action)) {
				// showMedia ignores a missing music extra. totalms is taken only when present, so
				// an update without it keeps the previous length.
				ResultSchoolMediaInfo.Data media = (ResultSchoolMediaInfo.Data) intent.getSerializableExtra("music");
				showMedia(media);
				if (intent.hasExtra("totalms")) {
					mTotalms = intent.getIntExtra("totalms", 0);
					mTotalTimeTv.setText(StrTime.getTime(mTotalms));
				}
				// The key shows pause only when status equals PLAYER_STATUS_PLAYING; any other
				// status shows play.
				showPlayState(intent.getIntExtra("status", 0) == MusicPlayerService.PLAYER_STATUS_PLAYING);
			} else if (Constant.ACTION_INDEX_PAUSE.equals(action) || Constant.ACTION_INDEX_STOP.equals(action)) {
				showPlayState(false);
			} else if (Constant.ACTION_CONTINUE_PLAY.equals(action)) {
				showPlayState(true);
			} else if (Constant.ACTION_AUTO_NEXT.equals(action)) {
				// 播放页存在时由本页决定下一首；广告未播完时重播同一项
				if (Constant.ACTION_PLAY_SAME_SONG.equals(intent.getStringExtra("item"))) {
					// The replay goes through ACTION_JUMR to the current index rather than through
					// ACTION_PLAY.
					Intent jump = new Intent(Constant.ACTION_JUMR);
					jump.putExtra("position", MediaApplication.getInstance(mContext).getmCurrentIndex());
					sendPlayerBroadcast(jump);
				} else {
					sendPlayerBroadcast(new Intent(Constant.ACTION_NEXT));
				}
			} else if (Constant.ACTION_RANDOM_NEXT.equals(action)) {
				// The service has already chosen the random position. This page only hands it back
				// as a jump, using 0 if the extra is missing.
				Intent jump = new Intent(Constant.ACTION_JUMR);
				jump.putExtra("position", intent.getIntExtra("position", 0));
				sendPlayerBroadcast(jump);
			} else if (Constant.ACTION_MEDIA_END_LOAD.equals(action)) {
				// Only a failed load changes the key, back to play.
				if (intent.getBooleanExtra("is_media_error", false)) {
					showPlayState(false);
				}
			} else if (Constant.ACTION_AUDIO_PLAY_AMOUNT_DUE.equals(action)
					|| Constant.ACTION_VIDEO_PLAY_AMOUNT_DUE.equals(action)) {
				// Payment is due for audio or video: the user is told, and the key goes back to
				// play.
				Utilities.showShortToast(mContext, R.string.media_player_amount_due);
				showPlayState(false);
			}
		}
	}
}
