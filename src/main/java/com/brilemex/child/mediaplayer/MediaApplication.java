/*
 * Holds one shared MediaPlayer, a MusicPreference and the current media list behind a lazily
 * created singleton, plus static audio sleep-mode limits. getInstance creates the player and
 * preferences that later calls rely on. releasePlayer swaps in a fresh player, and exit finishes
 * every activity added through addActivity before ending the process.
 */
package com.brilemex.child.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import anet.channel.util.Utils;

import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.sdk.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MediaApplication {
	public static MusicPreference musicPreference;
	private static MediaApplication instance;
    private static MediaPlayer mediaPlayer;

	private ArrayList<ResultSchoolMediaInfo.Data> mediaList = new ArrayList<>();
	public List<Activity> activityList = new LinkedList<>();
	private static final String TAG = "childedu.MediaApplication";

	private Context mContext;

	private int mCurrentIndex = 0;

	public static boolean isStart = false;

    // 音频睡眠模式相关数据
    public static boolean mIsAudioTimeLimit = false;
    public static boolean mIsAudioAmountLimit = false;
    /**
     * MAX_VALUE acts as no limit, and resetAudioSleepModeData restores these defaults and zeroes
     * the play count.
     */
    public static int mAudioTimeLimit = Integer.MAX_VALUE;
    public static int mAudioAmountLimit = Integer.MAX_VALUE;
    public static int mAudioPlayAmount = 0;

    public static void resetAudioSleepModeData() {
        mIsAudioTimeLimit = false;
        mIsAudioAmountLimit = false;
        mAudioTimeLimit = Integer.MAX_VALUE;
        mAudioAmountLimit = Integer.MAX_VALUE;
        mAudioPlayAmount = 0;
    }

	public ArrayList<ResultSchoolMediaInfo.Data> getMusics() {
		return mediaList;
	}

	public void setMediaList(ArrayList<ResultSchoolMediaInfo.Data> ms) {
		mediaList = ms;
		Log.i(TAG, "setMediaList size=%s, ms[%s]", mediaList != null ? mediaList.size() : 0, ms != null);
	}

	public ResultSchoolMediaInfo.Data getMedia(int pos) {
		// Returns null for a null or empty list and for pos at or past the end, e.g. size 3 and
		// pos 3. A negative pos passes the check, and get then throws.
		if (mediaList != null && mediaList.size() > 0 && mediaList.size() > pos) {
			return mediaList.get(pos);
		} else {
			return null;
		}
	}

	public void setMediaListAndPlayPos(ArrayList<ResultSchoolMediaInfo.Data> ms,
			int playPos) {
		mediaList = ms;
		// Uses the static musicPreference, which only getInstance or getPlayerCreateIfNull sets,
		// so one of them must have run first.
		musicPreference.savaPlayPosition(mContext, playPos);
		Log.i(TAG, "setMediaListAndPlayPos size=%s, playPos=%s, ms[%s]",
			mediaList != null ? mediaList.size() : 0, playPos, ms != null);
	}

	public MediaApplication(Context context) {
		mContext = context;
	}

	public static MediaApplication getInstance(Context context) {
		if (context == null) return null;

		// The second null test inside the lock stops two threads that both saw null from each
		// building an instance. Only the application context is stored.
		if (instance == null) {
			synchronized (MediaApplication.class) {
				if(instance == null){
					instance = new MediaApplication(context.getApplicationContext());
					if(mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
					}
					if(musicPreference == null){
						musicPreference = new MusicPreference(context.getApplicationContext());
					}
				}
			}
		}

		return instance;
	}

	public MediaPlayer getPlayer(){
		return mediaPlayer;
	}

	public MediaPlayer getPlayerCreateIfNull() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		if(musicPreference == null){
			musicPreference = new MusicPreference(Utils.context.getApplicationContext());
		}
		return mediaPlayer;
	}

	public void releasePlayer(){
		if(mediaPlayer == null) return;
		try {
			mediaPlayer.release();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "releaseMediaPlayer fail %s", ex.getMessage());
		}
		// the released instance can't be reused, so a fresh player is created
		mediaPlayer = null;
		// Release failures are only logged, so a new idle player is set up either way and
		// getPlayer does not return null afterwards.
		getPlayerCreateIfNull();
	}

	public boolean isPlayerPlaying(){

		if(mediaPlayer == null) return false;
		boolean ret=false;
		try{
			// isPlaying can throw IllegalStateException in some player states, and that case
			// reports false.
			ret = mediaPlayer.isPlaying();
		}catch(Exception ex){
			Log.v(TAG, "exception when call isMediaPlayerPlaying in mediaPlayer.isPlaying()");
			ex.printStackTrace();
		}
		return ret;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Activities are never removed from activityList, so each one added is finished before the
		// process ends with status 0.
		System.exit(0);
	}

	public void append(ArrayList<ResultSchoolMediaInfo.Data> mis) {
		if(mis != null) {
			mediaList.addAll(mis);
		}
	}

	public void append(ResultSchoolMediaInfo.Data mi) {
		if(mi != null) {
			mediaList.add(mi);
		}
	}

	public int getmCurrentIndex() {
		return mCurrentIndex;
	}

	public void setmCurrentIndex(int mCurrentIndex) {
		this.mCurrentIndex = mCurrentIndex;
	}
}
