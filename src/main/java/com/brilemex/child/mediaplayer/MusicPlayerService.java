/*
 * Plays a list of audio and video items in the background on the MediaPlayer held by
 * MediaApplication. It takes commands both from bound clients through MusicListener and from
 * in-app broadcasts, and reports changes back as broadcasts limited to the app's package. A
 * command such as play, next, jump or seek leads to playMedia, which takes mMusicList[mCurrent]
 * and checks the video, audio and paid-access limits. If the item passes, a worker thread resets
 * the player, sets a data source and calls prepareAsync, and the onPrepared listener installed in
 * onCreate starts playback and restores the saved position. The static mStatus, together with
 * mCurrent and mCurrentMusic, is the state these paths read and update; positions go to the
 * play_record table and listening seconds per parent type and day go to learn_record.
 */
package com.brilemex.child.mediaplayer;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.aidl.MusicListener;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.audio.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.android.media.MD5;

/**
 * Runs from onCreate, which registers three receivers and the player listeners, to onDestroy,
 * which unregisters them and resets the shared player; onStart only selects an item and never
 * loads it, so playback starts from a later play or jump command.
 */
public class MusicPlayerService extends Service {

    private static final String TAG = "childedu.MusicPlayerService";
    /**
     * Values of mStatus, which is static and so shared through the class rather than held per
     * instance. PLAYING is assigned as soon as playMedia is called, before the asynchronous
     * prepare finishes, so it means playback was requested rather than confirmed.
     */
    public static final int PLAYER_STATUS_UNPLAY = 1;
    public static final int PLAYER_STATUS_PAUSE = 2;
    public static final int PLAYER_STATUS_PLAYING = 3;
    /**
     * Joins the ids of videos already played today into one preference string, for example
     * "12,40,7", which getVideoPlayStatus splits and saveOrUpdatePlayStatus appends to.
     */
    private static final String MEDIA_ID_SEPATAROR = ",";
    /**
     * Results of getVideoPlayStatus. FLAG_ERROR_FORMAT also covers audio items and an unset daily
     * maximum, and only FLAG_VIDEO_NOT_ALREADY_PLAY_AND_DUE blocks playback;
     * FLAG_VIDEO_ALREADY_PLAY_AND_NOT_DUE lets a video seen earlier today replay without being
     * counted again.
     */
    private static final int FLAG_ERROR_FORMAT = 0;
    private static final int FLAG_VIDEO_NOT_PLAY_YET_TODAY = 1;
    private static final int FLAG_VIDEO_ALREADY_PLAY_AND_NOT_DUE = 2;
    private static final int FLAG_VIDEO_NOT_ALREADY_PLAY_AND_NOT_DUE = 3;
    private static final int FLAG_VIDEO_NOT_ALREADY_PLAY_AND_DUE = 4;
    private Context mContext;
    /**
     * Resource type of the item last passed to playMedia. It keys the learn_record rows, and while
     * it is still 0 saveOrUpdateLearnRecordInfo writes nothing.
     */
    private int mParentTypeId;

    // music list
    private ArrayList<ResultSchoolMediaInfo.Data> mMusicList;
    /**
     * Item at mCurrent. It is set by playMedia and onStart, and stopPlay clears it when nothing
     * was playing or paused.
     */
    private ResultSchoolMediaInfo.Data mCurrentMusic;
    /**
     * Set together with mCurrentMusic in playMedia. After onStart has already replaced
     * mCurrentMusic, it still names the item that was loaded, and that item's position is the one
     * saved.
     */
    private ResultSchoolMediaInfo.Data mLastMusic;
    /**
     * Set on the worker thread only after prepareAsync was issued. onPrepared starts playback only
     * if it matches mCurrentMusic by media id, so a prepare that finishes after another item was
     * chosen is dropped.
     */
    private ResultSchoolMediaInfo.Data mRunningMusic;
    /**
     * Index into mMusicList. The next and previous methods wrap it cyclically, it is mirrored into
     * MediaApplication, and stopPlay and onDestroy persist it through musicPreference.
     */
    private int mCurrent;
    /**
     * mTotalms is the duration in milliseconds read in onPrepared and used to turn a SEEK
     * percentage into a position; mNowcurr holds the last computed seek target.
     */
    private int mNowcurr = 0, mTotalms = 0;
    /**
     * Replaced from musicPreference in onStart and by the PALY_MODE broadcast; the two flags below
     * are derived from it.
     */
    private int mPlaymode = Constant.PLAY_MODE_PLAY_ONCE;
    /**
     * onCompletion checks the random flag first, so random wins even while mIsNotAutoPlayNext is
     * true, and the random mode never clears mIsNotAutoPlayNext.
     */
    private boolean mIsNotAutoPlayNext = false;
    private boolean mIsRandomPlayNext = false ;
    /**
     * Set only when the screen-off receiver paused a video, so USER_PRESENT resumes only playback
     * that this service paused itself.
     */
    private boolean mIsScreenOff = false;
    /**
     * True while onCompletion repeats the same item. onPrepared then skips the seek to the saved
     * position, so a repeat starts from the beginning.
     */
    private boolean mIsReplay = false;
    SharedPreferences servicePreferences;
    /**
     * Ad clip path from the key_is_ad_path extra of a play-new start. Together with mIsNeedPlayAD,
     * it decides whether a video item is preceded by the ad.
     */
    private String mAdPath = "";
    /**
     * Whether the ad still has to play before the current video. playMedia clears it for VIP items
     * and media-show starts, playNext and playPrevious recompute it, and RESET_AD sets it back to
     * true.
     */
    private boolean mIsNeedPlayAD = true;

    // recevier
    private MyReciever mReceiver; 
    private PhoneStatRecevier mPhoneStatRecevier;
    private ScreenStateReceiver mScreenStateReceiver;

    // the song property
    public static int mStatus = PLAYER_STATUS_UNPLAY;

    /**
     * True from onCreate until the first prepared item starts.
     */
    public static boolean mHasNeverPlay;

    public static NotificationManager manager;

    // learn record
    public static long mPlayStartTime;
    /**
     * mPlayStartTime and mPlayEndTime bound the current listening stretch in epoch milliseconds,
     * and saveOrUpdateLearnRecordInfo adds |end − start| / 1000 seconds. Each pause, stop, error
     * or completion sets the end before calling it, and loads in playMedia and resumes reset the
     * start.
     */
    public static long mPlayEndTime;

    private boolean mIsFromKindergarten;
    private boolean mIsFromMediaShow = false;
    
    /**
     * Reused for the INDEX_PLAY and ACTION_SET_AD_STATE broadcasts.
     */
    private Intent mBroadcastIntent;

    // 定时停止播放: the time limit being counted (s), 0 none, -1 it ran out and audio is refused as at the count limit
    private int mAudioTimeLimitCounting;
    /**
     * Fires on the main thread when the audio time limit ends. It marks the limit as run out so
     * playMedia refuses audio, and if audio is current it saves the position before stopPlay
     * rewinds the player to 0.
     */
    private final Runnable mAudioTimeUp = new Runnable() {
        @Override
        public void run() {
            mAudioTimeLimitCounting = -1;
            if (mCurrentMusic != null && mCurrentMusic.isAudio()) {
                saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
                stopPlay();
            }
        }
    };

    /**
     * Each bind gets a new binder, but all binders act on the same service fields.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return new MyBinder();
    }

    /**
     * These binder commands mirror the PLAY, PAUSE, STOP, PREVIOUS, NEXT and JUMP broadcasts
     * handled by MyReciever, so both routes change the same state in the same way.
     */
    private class MyBinder extends MusicListener.Stub {
        /**
         * True only when mStatus is PLAYING, the player exists and the player itself reports
         * playing. This excludes the window where mStatus already says PLAYING but prepareAsync
         * has not finished.
         */
        @Override
        public boolean isPlaying() throws RemoteException {
            boolean mIsPlaying = false;
            if (mStatus != PLAYER_STATUS_UNPLAY && mStatus != PLAYER_STATUS_PAUSE
                    && mStatus == PLAYER_STATUS_PLAYING
                    && MediaApplication.getInstance(mContext).getPlayer() != null) {
                mIsPlaying = MediaApplication.getInstance(mContext).isPlayerPlaying();
            }
            return mIsPlaying;
        }

        /**
         * Toggles on mStatus: UNPLAY loads and starts the item at mCurrent, PAUSE resumes, and
         * PLAYING pauses. Afterwards the notification is shown for audio and removed otherwise;
         * nothing happens when MediaApplication has no player.
         */
        @Override
        public void play() throws RemoteException {

            if (MediaApplication.getInstance(mContext).getPlayer() != null) {
                switch (mStatus) {
                    case PLAYER_STATUS_UNPLAY:
                        // Inserts a play_record row at position 0 only if this item has none, so
                        // an earlier saved position survives for onPrepared to resume from.
                        saveOrUpdatePlayRecordInfo(mCurrentMusic, false);
                        mIsReplay = false;
                        playMedia();
                        mStatus = PLAYER_STATUS_PLAYING;
                        break;
    
                    case PLAYER_STATUS_PAUSE:
                        MediaApplication.getInstance(mContext).getPlayer().start();
                        mStatus = PLAYER_STATUS_PLAYING;
                        sendBroadcast("childedu.action.INDEX_START");
                        sendBroadcast("childedu.action.CONTINUE_PLAY");
                        // Starts a new listening stretch, because pausePlayer already wrote the
                        // time before the pause.
                        mPlayStartTime = System.currentTimeMillis();
                        break;
    
                    case PLAYER_STATUS_PLAYING:
                        pausePlayer();
                        break;
                    default:
                        break;
                }
    
                if (mCurrentMusic != null && mCurrentMusic.isAudio()) {
                    MusicNotification.getNotif(MusicPlayerService.this, mCurrentMusic, mIsFromKindergarten, manager);
                } else {
                    MusicNotification.cancelNotify(manager);
                }
            } else {
                Log.e(TAG, "play() fail, player is null");
            }
        }

        @Override
        public void pause() throws RemoteException {

            pausePlayer();
            if (mCurrentMusic != null && mCurrentMusic.isAudio()) {
                MusicNotification.getNotif(MusicPlayerService.this, mCurrentMusic, mIsFromKindergarten, manager);
            } else {
                MusicNotification.cancelNotify(manager);
            }
        }

        @Override
        public void stop() throws RemoteException {

            // The position is saved first because stopPlay rewinds the player to 0.
            saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
            stopPlay();
        }

        @Override
        public void previous() throws RemoteException {
            playPrevious();
        }

        @Override
        public void next() throws RemoteException {
            playNext();
        }
        
        @Override
        public void jump(int pos) throws RemoteException {
            playJump(pos);
        }

        @Override
        public void changeList() throws RemoteException {
            // Refills the list in place from MediaApplication and keeps mCurrent, so the index
            // then points at whatever item sits there in the new list.
            if (mMusicList != null && mContext != null) {
                mMusicList.clear();
                mMusicList.addAll(MediaApplication.getInstance(mContext).getMusics());
            }
        }

    };

    /**
     * 停止播放
     */
    private void stopPlay() {
        // Stops playback, persists mCurrent and broadcasts INDEX_STOP and KEEP_STOP. wasPaused is
        // read before mStatus is reset because pausePlayer already wrote the paused stretch, and
        // writing it again below would count it twice.
        boolean wasPaused = mStatus == PLAYER_STATUS_PAUSE;
        try {
            // Removes all notifications this app has posted, including the audio notification from
            // MusicNotification.
            manager.cancelAll();
            // Only a player that is playing or paused is rewound, paused and stopped.
            if (MediaApplication.getInstance(mContext).isPlayerPlaying() || mStatus == PLAYER_STATUS_PAUSE) {
                MediaApplication.getInstance(mContext).getPlayer().seekTo(0);
                MediaApplication.getInstance(mContext).getPlayer().pause();
                MediaApplication.getInstance(mContext).getPlayer().stop();
            } else {
                // With nothing playing or paused, the current item is dropped, so onStart's
                // mCurrentMusic == null branch treats the next selection as the first one.
                mCurrentMusic = null;
            }
            mStatus = PLAYER_STATUS_UNPLAY;
        } catch (Exception ex) {
            // A player call that throws is only logged: the index is still persisted and the stop
            // broadcasts still go out.
            Log.e(TAG, "ex in ACTION_STOP %s", ex.getMessage());
            ex.printStackTrace();
        }
        MediaApplication.musicPreference.savaPlayPosition(mContext, mCurrent);
        sendBroadcast("childedu.action.INDEX_STOP");
        sendBroadcast("childedu.action.KEEP_STOP");

        // 记录时间
        if (!wasPaused) {
            mPlayEndTime = System.currentTimeMillis();
            saveOrUpdateLearnRecordInfo();
        }
    }

    /**
     * 新增或更新播放记录
     * @param msc
     * @param isNeedUpdate
     */
    private void saveOrUpdatePlayRecordInfo(ResultSchoolMediaInfo.Data msc, boolean isNeedUpdate) {

        // 来自媒体展示的内容不记录
        if (msc == null) {
            // A null item returns here, so callers may pass mCurrentMusic before anything has been
            // selected.
            return;
        } else if (msc.getIs_from_media_show() == 1) {
            return;
        }

        // Keeps one play_record row per media id and media-show flag. With isNeedUpdate, the
        // player's current position is written: the row is updated if it exists, or inserted with
        // all item fields if not. Without it, a row at position 0 is inserted only when none
        // exists. The isPlaying call is a probe: if touching the player throws, nothing is
        // written.
        boolean isPlayerAvailable = true;
        try {
            MediaApplication.getInstance(mContext).getPlayer().isPlaying();
        } catch (Exception ex) {
            ex.printStackTrace();
            isPlayerAvailable = false;
        }
        if (!isPlayerAvailable) {
            return;
        }
        int mediaId = msc.getMedia_id();
        int isAudio = msc.getIs_audio();
        int typeId = msc.getType_id();
        int seconds = msc.getSeconds();
        String mediaName = msc.getName();
        String thumbImg = Util.nullAsNil(msc.getThumb_img());
        int isFavorite = msc.getIs_favorite();
        String path = msc.getPath();
        int isFromMediaShow = msc.getIs_from_media_show();

        MyDatabaseDao dao = new MyDatabaseDao(this);
        String tableName = "play_record";
        String[] columns = {"media_id"};
        String selection = "media_id = ? and is_from_media_show = ?";
        String[] selectionArgs = {"" + mediaId, "" + isFromMediaShow};
        List<Object> result = dao.queryRecord(DBConstants.DB_USER_SEPERATE, tableName, columns, selection, selectionArgs, null, null, null);

        ContentValues values = new ContentValues();
        // A null query result writes nothing in either mode.
        if (result != null) {
            if (isNeedUpdate) {
                if (result.size() != 0) {
                    // The player reports milliseconds and the table stores whole seconds, so 95400
                    // ms is stored as 95.
                    values.put("play_position", MediaApplication.getInstance(mContext).getPlayer().getCurrentPosition() / 1000);
                    // Stored in epoch seconds.
                    values.put("last_play_time", System.currentTimeMillis() / 1000);
                    // An update refreshes only position, time and parent type; name, path and the
                    // other fields keep the values first inserted.
                    values.put("parent_type_id", mParentTypeId);
                    dao.update(DBConstants.DB_USER_SEPERATE, tableName, values, selection, selectionArgs);
                } else {
                    values.put("media_id", mediaId);
                    values.put("play_position", MediaApplication.getInstance(mContext).getPlayer().getCurrentPosition() / 1000);
                    values.put("last_play_time", System.currentTimeMillis() / 1000);
                    values.put("is_audio", isAudio);
                    values.put("type_id", typeId);
                    values.put("media_name", mediaName);
                    values.put("thumb_img", thumbImg);
                    values.put("seconds", seconds);
                    values.put("is_favorite", isFavorite);
                    values.put("path", path);
                    values.put("parent_type_id", mParentTypeId);
                    values.put("is_from_media_show", isFromMediaShow);
                    // insert if no record exist
                    dao.insert(DBConstants.DB_USER_SEPERATE, tableName, values);
                }
            } else {
                if (result.size() == 0) {
                    values.put("media_id", mediaId);
                    values.put("play_position", 0);
                    values.put("last_play_time", System.currentTimeMillis() / 1000);
                    values.put("is_audio", isAudio);
                    values.put("type_id", typeId);
                    values.put("media_name", mediaName);
                    values.put("thumb_img", thumbImg);
                    values.put("seconds", seconds);
                    values.put("is_favorite", isFavorite);
                    values.put("path", path);
                    values.put("parent_type_id", mParentTypeId);
                    values.put("is_from_media_show", isFromMediaShow);
                    // insert if no record exist
                    dao.insert(DBConstants.DB_USER_SEPERATE, tableName, values);
                }
            }
        }
    }

    /**
     * 记录学习时间
     */
    private void saveOrUpdateLearnRecordInfo() {
        // Adds the stretch between mPlayStartTime and mPlayEndTime to today's learn_record row for
        // mParentTypeId, creating the row if none exists. Nothing is written while mParentTypeId
        // is 0.
        if (mParentTypeId == 0) {
            return ;
        }
        MyDatabaseDao dao = new MyDatabaseDao(this);
        String tableName = "learn_record";
        String[] columns = {"play_time"};
        // Rows are per day: the date string is part of the lookup key and is stored with new rows.
        String todayDateInfo = Utilities.formatTimeStampUtilDay(new Date());
        String selection = "parent_type_id = ? and date = ?";
        String[] selectionArgs = {"" + mParentTypeId, todayDateInfo};
        List<Object> result = dao.queryRecord(DBConstants.DB_USER_SEPERATE, tableName, columns, selection, selectionArgs, null, null, null);

        ContentValues values = new ContentValues();
        if (result != null) {
            if (result.size() != 0) {
                // With a stored play_time of 120 and a stretch from 10:00:00.000 to 10:01:30.500,
                // the code gets 90500 ms / 1000 = 90 and stores 210. The integer division drops
                // partial seconds, and Math.abs keeps an end earlier than the start from
                // subtracting.
                values.put("play_time", (Integer.valueOf(Util.nullAsNil(result.get(0))) + Math.abs(mPlayEndTime - mPlayStartTime) / 1000));
                dao.update(DBConstants.DB_USER_SEPERATE, tableName, values, selection, selectionArgs);
            } else {
                values.put("play_time", Math.abs(mPlayEndTime - mPlayStartTime) / 1000);
                values.put("parent_type_id", mParentTypeId);
                values.put("date", todayDateInfo);
                dao.insert(DBConstants.DB_USER_SEPERATE, tableName, values);
            }
        }
    }

    private Intent updateIntent;

    /**
     * 更新播放信息
     * @param isnet
     * @param music
     */
    private void updateAllMusicInfo(boolean isnet,
            ResultSchoolMediaInfo.Data music) {

        // Sends childedu.action.UPDATE to this app, and both forms carry mStatus. With isnet it
        // also carries the given item and an isnet flag; otherwise it carries the current item,
        // index and duration. The audio notification is refreshed afterwards, and a video's
        // notification state is left unchanged.
        updateIntent = new Intent("childedu.action.UPDATE");

        if (isnet) {
        	updateIntent.putExtra("status", mStatus);
        	updateIntent.putExtra("music", music);
        	updateIntent.putExtra("isnet", true);
        } else {
        	updateIntent.putExtra("status", mStatus);
        	updateIntent.putExtra("music", mCurrentMusic);
        	updateIntent.putExtra("position", mCurrent);
        	updateIntent.putExtra("totalms",mTotalms);
        }

        updateIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        Log.i(TAG, "updateAllMusicInfo status=%s, mCurrent=%s", mStatus, mCurrent);
        sendBroadcast(updateIntent);

        if (mCurrentMusic != null && mCurrentMusic.isAudio()) {
            MusicNotification.getNotif(this, mCurrentMusic, mIsFromKindergarten, manager);
        }
    }

    /**
     * Sets up the state that every later command needs: the list copy, the restored index, the
     * notification manager, three receivers, and the five player listeners that carry the
     * asynchronous half of playback.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        servicePreferences = getSharedPreferences("service", MODE_PRIVATE);
        servicePreferences.edit().putBoolean("isStart", true).commit();
        mHasNeverPlay = true;
        mPhoneStatRecevier= new PhoneStatRecevier();
        updateIntent = new Intent("childedu.action.UPDATE");

        mContext = this;
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The list is a copy of MediaApplication's list; LISTCHANGED and changeList refill it, and
        // onStart rebuilds it.
        mMusicList = new ArrayList<ResultSchoolMediaInfo.Data>();
        mMusicList.addAll(MediaApplication.getInstance(getApplicationContext()).getMusics());

        // Restores the last saved index, so a PLAY that arrives before any onStart selection loads
        // the item where the previous run stopped.
        mCurrent = MediaApplication.musicPreference.getPlayPosition(this);
        MediaApplication.getInstance(mContext).setmCurrentIndex(mCurrent);
        Log.i(TAG, "onCreate, mCurrent = %s", Integer.valueOf(mCurrent));

        mReceiver = new MyReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction("childedu.action.LISTCHANGED");// 播放列表改变
        filter.addAction("childedu.action.PLAY"); // 播放／暂停
        filter.addAction("childedu.action.PAUSE"); // 暂停
        filter.addAction("childedu.action.PREVIOUS"); // 上一首
        filter.addAction("childedu.action.NEXT"); // 下一首
        filter.addAction("childedu.action.PREVIOUS_CLICK");
        filter.addAction("childedu.action.NEXT_CLICK");
        filter.addAction("childedu.action.SEEK"); // seek
        filter.addAction("childedu.action.STOP"); // 停止.
        filter.addAction("childedu.action.JUMP");
        filter.addAction("childedu.action.JUMP_OTHER"); // 跳转
        filter.addAction("childedu.action.UPDATE_ALL");
        filter.addAction("childedu.action.NET_PLAY");
        filter.addAction("childedu.action.FIND");
        filter.addAction("childedu.action.PALY_MODE");
        filter.addAction("childedu.action.STAR_THREA");
        filter.addAction("childedu.action.RESET_AD");
        filter.addAction("childedu.action.AUDIO_SLEEP_MODE_SETTING");
        // On API 33 and later the command receiver is registered as not exported, so only
        // broadcasts from this app reach it; the phone and screen receivers below listen to system
        // broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(mPhoneStatRecevier, mIntentFilter);

        mScreenStateReceiver = new ScreenStateReceiver();
        IntentFilter filter0 = new IntentFilter();
        filter0.addAction(Intent.ACTION_SCREEN_OFF);
        filter0.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenStateReceiver, filter0);

        //监听在后台播放音频完毕该做的动作
        MediaApplication.getInstance(mContext).getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // Chooses what follows a finished item. Random mode announces a random index, auto
            // mode moves to the next item, and the remaining mode repeats audio, moves a video
            // from its ad to the video itself, or ends playback.
            @Override
            public void onCompletion(MediaPlayer mp) {
                // An empty list leaves mStatus unchanged and writes no listening time.
                if (mMusicList == null || mMusicList.size() <= 0) {
                    Log.e(TAG, "onCompletion mMusicList empty");
                  return;
               }

                Log.i(TAG, "onCompletion mCurrent = %s, mIsNotAutoPlayNext = %s, mIsRandomPlayNext = ", mCurrent, mIsNotAutoPlayNext, mIsRandomPlayNext);
                if (mIsRandomPlayNext) {
                    //这里处理播放完毕之后的随机播放
                    mPlayEndTime = System.currentTimeMillis();
                    saveOrUpdateLearnRecordInfo();
                         
                    boolean isMediaPlayActivityExists = true;
                    // The player screen decides the route: without it only audio may follow, since
                    // onPrepared stops a video that starts without the screen.
                    if (MediaPlayerActivity.mInstance == null) {
                        isMediaPlayActivityExists = false;
                    }
                    sendRandomNextBroadcast(isMediaPlayActivityExists);
                } else if (!mIsNotAutoPlayNext) {
                    boolean isMediaPlayActivityExists = true;
                    if (MediaPlayerActivity.mInstance == null) {
                        isMediaPlayActivityExists = false;
                    }
                    mPlayEndTime = System.currentTimeMillis();
                    saveOrUpdateLearnRecordInfo();
                    sendAutoNextBroadcast(isMediaPlayActivityExists);
                } else {
	               	// Repeating audio: mIsReplay makes onPrepared start from the beginning instead
	               	// of the saved position.
	               	if (mCurrentMusic != null && mCurrentMusic.isAudio()) {
	               		mIsReplay = true;
	               		mPlayEndTime = System.currentTimeMillis();
	               		saveOrUpdateLearnRecordInfo();
	               		playMedia();
	               	} else if (mCurrentMusic != null && !mCurrentMusic.isAudio() && mIsNeedPlayAD) {
	               		mIsReplay = true;
	               		mPlayEndTime = System.currentTimeMillis();
	               		mIsNeedPlayAD = mIsNeedPlayAD ? false : true;
	               		playMedia();
	               		
	               		mBroadcastIntent = new Intent("childedu.action.ACTION_SET_AD_STATE");
	               		mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
	               		mBroadcastIntent.putExtra("item", false);
	               		// Tells the screens that the ad is over, through the item extra false.
	               		sendBroadcast(mBroadcastIntent);
	               	} else {
	               		// Reached by a video that finished after its ad, or with no current item:
	               		// playback ends in UNPLAY and END_LOAD is sent.
	               		Utilities.showShortToast(mContext, "播放结束");
	                   mStatus = PLAYER_STATUS_UNPLAY;

	                   // 记录时间
	                   mPlayEndTime = System.currentTimeMillis();
	                   saveOrUpdateLearnRecordInfo();

	                   sendBroadcast("childedu.action.END_LOAD");
	               	}
               	}
            }
        });

        //播放中途出现错误该做的动作
        MediaApplication.getInstance(mContext).getPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // Returning true marks the error as handled, which by MediaPlayer's contract keeps
            // OnCompletionListener from being called. For extra 0 the method returns at once and
            // leaves status and player as they are. Every other code shows a toast, sends END_LOAD
            // with is_media_error, closes the listening stretch, resets the player and sets
            // UNPLAY.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	   if (extra == -1004) { // connect fail
                   Utilities.showShortToast(mContext, R.string.media_player_media_connect_fail);
               } else if (extra == -1007) {
                   Utilities.showShortToast(mContext, R.string.media_player_media_error_malformed);
               } else if (extra == -110) {
                   Utilities.showShortToast(mContext, R.string.media_player_media_error_timed_out);
               } else if (extra == -1003) {
                   Utilities.showShortToast(mContext, R.string.media_player_media_connect_fail);
               } else if (extra == 0) {
                   return true;
               } else {
                   // The generic failure toast is left out for media-show content.
                   if (!mIsFromMediaShow) {
                       Utilities.showShortToast(mContext, R.string.media_player_media_play_fail);
                   }
               }
            	
            	Log.e(TAG, "OnErrorListener play fail %s", extra);
            	
                Intent intent = new Intent("childedu.action.END_LOAD");
                intent.putExtra("is_media_error", true);
                intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                sendBroadcast(intent);

                // 记录时间
                mPlayEndTime = System.currentTimeMillis();
                saveOrUpdateLearnRecordInfo();

                // After reset the player is idle, so the next item must go through playMedia's
                // full setDataSource and prepare again.
                MediaApplication.getInstance(mContext).getPlayer().reset();
                mStatus = PLAYER_STATUS_UNPLAY;

                return true ;
            }
        });

        // 监听seek完成该做的动作
        MediaApplication.getInstance(mContext).getPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Clears the loading state shown while seeking.
                sendBroadcast("childedu.action.END_LOAD");
            }
        });
        
     // 监听缓存进度
        MediaApplication.getInstance(mContext).getPlayer().setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Forwards the stream's buffered percentage, 0 to 100, to this app.
                Intent intent = new Intent("childedu.action.BUFFERING_UPDATE");
                intent.putExtra("key_buffering_percent", percent);
                intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                sendBroadcast(intent);
            }
        });

        MediaApplication.getInstance(mContext).getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
            	// Starts only when the prepared item is still current. If the media ids of
            	// mRunningMusic and mCurrentMusic differ, a newer item was chosen in the meantime
            	// and this prepare is ignored.
            	try {
            		if (mRunningMusic == null || mCurrentMusic == null || mRunningMusic.getMedia_id() == mCurrentMusic.getMedia_id()) {
            			if (mCurrentMusic != null) {
	            			MediaApplication.getInstance(mContext).getPlayer().start();
			                
			                mStatus = PLAYER_STATUS_PLAYING;
                        // Duration in milliseconds, used later to turn SEEK percentages into
                        // positions.
                        mTotalms = MediaApplication.getInstance(mContext).getPlayer().getDuration();
			             
			                mHasNeverPlay = false;
			                // A video is not kept playing without the player screen, so it is
			                // stopped right after it starts.
			                if (MediaPlayerActivity.mInstance == null) {
			                	if (!mCurrentMusic.isAudio()) {
			                		stopPlay();
			                		return ;
			                	}
			                }
                        // Resumes from the saved position only inside 5%..95% of the item's length
                        // in seconds, and not on a repeat. For a 200-second item the window is
                        // 10..190, so a saved 50 seeks to 50000 ms, while a saved 5 or 195 plays
                        // from the start.
                        int lastPosition = getLastPlayPosition();
                        if (lastPosition >= mCurrentMusic.getSeconds() * 0.05 && lastPosition <= mCurrentMusic.getSeconds() * 0.95 && !mIsReplay) {
                            MediaApplication.getInstance(mContext).getPlayer().seekTo(lastPosition * 1000);
                            // The resume toast is not shown while an ad is still pending.
                            if (lastPosition != 0 && !mIsNeedPlayAD) {
                                Utilities.showShortToast(mContext, "恢复到上次播放的位置");
                            }
                        }
                        // Counts a video start against the daily limit; audio leaves the counters
                        // unchanged.
                        saveOrUpdatePlayStatus();
			             
	                if (mCurrentMusic.isAudio()) {
	                    // Each audio start raises the shared count that playMedia compares with
	                    // the audio limit. The broadcast back to this service lets the receiver
	                    // start the time limit if it is not already counting the current setting.
	                    MediaApplication.mAudioPlayAmount++;
	                    sendBroadcast("childedu.action.AUDIO_SLEEP_MODE_SETTING");
	                }
			             
			             sendBroadcast("childedu.action.END_LOAD");
				             
				             sendBroadcast("childedu.action.PLAY_INIT");
				             // Broadcasts the new status, item, index and duration, and refreshes
				             // the audio notification.
				             updateAllMusicInfo(false, null);
				             Log.i(TAG, "play start");
            			}
            		}
            	} catch (IllegalStateException ie) {
            		// When the player rejects a call here, a video is stopped outright and audio
            		// gets one retry through dealWithException.
            		Log.i(TAG, "play fail %s", ie.getMessage());
            	if (!mCurrentMusic.isAudio()) {
                   stopPlay();
            	} else {
                   dealWithException(ie);
            	}
            	} catch (Exception e) {
            		dealWithException(e);
            	}
            }
        });
    }

    /**
     * Called for each start request. It rebuilds the list and reads the source flags every time,
     * but only an intent with key_is_play_new selects an item. A different item stops the player
     * and announces PLAY_NEW. The same item announces PLAY_SAME_SONG while it is playing, and
     * PLAY_NEW otherwise. A first selection sets mCurrentMusic and announces PLAY_NEW.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.i(TAG, "onStart");

        mMusicList = new ArrayList<ResultSchoolMediaInfo.Data>();
        if (MediaApplication.getInstance(getApplicationContext()).getMusics().size() > 0) {
        	mMusicList.addAll(MediaApplication.getInstance(getApplicationContext()).getMusics());
        }
        mIsFromKindergarten = Util.isKindergarten(mContext);
        // A media-show start turns off the ad in playMedia and the generic error toast in onError.
        mIsFromMediaShow = intent != null && intent.getBooleanExtra("is_from_media_show", false);

        if (intent != null && intent.getBooleanExtra("key_is_play_new", false)) {
            mPlaymode = MediaApplication.musicPreference.getPlayMode(mContext);

            if (mPlaymode == Constant.PLAY_MODE_AUTO_NEXT) {
                mIsNotAutoPlayNext = false;
                mIsRandomPlayNext = false;
            } else if (mPlaymode == Constant.PLAY_MODE_PLAY_ONCE) { // 单曲循环
                mIsNotAutoPlayNext = true;
                mIsRandomPlayNext = false;
            } else if (mPlaymode == Constant.PLAY_MODE_RANDOM_NEXT) {
                // Random mode sets only its own flag; mIsNotAutoPlayNext keeps its old value,
                // which onCompletion ignores while random is set.
                mIsRandomPlayNext = true;
            }

            int playPos = intent.getIntExtra("key_is_play_pos", 0);
            mAdPath = intent.getStringExtra("key_is_ad_path");
            
            // An index past the end of the list ends onStart here, before the play mode is re-read
            // at the bottom.
            if (mMusicList.size() <= playPos) {
                Log.e(TAG, "mMusicList index out of range, %s, %s", mMusicList.size(), playPos);
                return ;
            }
            try {
                ResultSchoolMediaInfo.Data tryPlayMusic = mMusicList.get(playPos);
	            if (tryPlayMusic != null && mCurrentMusic != null && tryPlayMusic.getMedia_id() != mCurrentMusic.getMedia_id()) {
	                try {
	                    mCurrent = playPos;
	                    mCurrentMusic = mMusicList.get(mCurrent);
	                    MediaApplication.getInstance(mContext).setmCurrentIndex(mCurrent);
	                    Log.i(TAG, "onStart IS_PLAY_NEW mCurrentMusic = %s, mCurrent = %s", mCurrentMusic.getName(), mCurrent);
	                    if (MediaApplication.getInstance(mContext).isPlayerPlaying()) {
                            // mLastMusic is used because mCurrentMusic was already replaced above.
                            // The position is saved before the rewind to 0, and stopping leaves
                            // mStatus at UNPLAY, so the next PLAY reloads through playMedia.
                            saveOrUpdatePlayRecordInfo(mLastMusic, true);
	                        Log.i(TAG, "onStart() music player stop");
	                        MediaApplication.getInstance(mContext).getPlayer().seekTo(0);
	                        MediaApplication.getInstance(mContext).getPlayer().stop();
	                        mStatus = PLAYER_STATUS_UNPLAY;

	                        mPlayEndTime = System.currentTimeMillis();
	                        saveOrUpdateLearnRecordInfo();
	                    } else if (mStatus == PLAYER_STATUS_PAUSE) {
	                    	// A paused player writes no listening time here, since pausePlayer
	                    	// already closed that stretch.
	                    	try {
                                saveOrUpdatePlayRecordInfo(mLastMusic, true);
	                    		Log.i(TAG, "onStart() music player stop_2");
	                    		MediaApplication.getInstance(mContext).getPlayer().seekTo(0);
		                        MediaApplication.getInstance(mContext).getPlayer().stop();
		                        mStatus = PLAYER_STATUS_UNPLAY;
	                    	} catch(Exception ex) {
	                    		Log.e(TAG, "onStart() ex = %s", ex.getMessage());
	                    	}
	                    }
	                    sendBroadcast("childedu.action.PLAY_NEW");
	                } catch (Exception ex) {
	                    Log.e(TAG, "in onStart() 播放状态异常：%s", ex.getMessage());
	                    ex.printStackTrace();
	                }
	            } else if (tryPlayMusic != null && mCurrentMusic != null && tryPlayMusic.getMedia_id() == mCurrentMusic.getMedia_id()) {
	                if (MediaApplication.getInstance(mContext).isPlayerPlaying()) {
	                    sendBroadcast("childedu.action.PLAY_SAME_SONG");
	                } else {
	                    sendBroadcast("childedu.action.PLAY_NEW");
	                }
	            }
	            // First selection since the service was created, or since stopPlay cleared the
	            // item.
	            if (mCurrentMusic == null) {
	                mCurrent = playPos;
	                mCurrentMusic = mMusicList.get(mCurrent);
	                MediaApplication.getInstance(mContext).setmCurrentIndex(mCurrent);
	                sendBroadcast("childedu.action.PLAY_NEW");
	            }
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        // Re-read on every start, so the mode saved in preferences replaces the mode held in
        // memory.
        mPlaymode = MediaApplication.musicPreference.getPlayMode(this);
    }

    /**
     * Receivers are unregistered first so that no command arrives during teardown. The index is
     * then persisted, and the pending time-limit callback is removed so it cannot fire later.
     * Finally playback stops, and the shared player is reset rather than released, so it can be
     * prepared again.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy %s", servicePreferences.getBoolean("isStart", false));
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (mPhoneStatRecevier != null) {
            unregisterReceiver(mPhoneStatRecevier);
        }

        if (mScreenStateReceiver != null) {
            unregisterReceiver(mScreenStateReceiver);
        }

        MediaApplication.musicPreference.savaPlayPosition(mContext, mCurrent);
        MyHandlerThread.removeMainThreadCallbacks(Collections.singletonList(mAudioTimeUp));

        stopPlay();
        manager.cancelAll();

        // 将后台播放器释放掉
        if (MediaApplication.getInstance(mContext).getPlayer() != null) {
            MediaApplication.getInstance(mContext).getPlayer().reset();
        }

        super.onDestroy();
    }

    /**
     * Pauses playback on an incoming or active call and does not resume it when the phone returns
     * to idle. Ringing also closes the listening stretch and sends KEEP_PAUSE. Off-hook only
     * pauses: a call answered after ringing is already paused, and a call placed while playing
     * goes straight to off-hook.
     */
    public class PhoneStatRecevier extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager mTelManager = (TelephonyManager)context.getSystemService(Service.TELEPHONY_SERVICE);
            switch (mTelManager.getCallState()) {
            
            case TelephonyManager.CALL_STATE_IDLE: /* 待机状态 */

                break;
            case TelephonyManager.CALL_STATE_RINGING: /* 来电状态，或等待接听 */
                if(MediaApplication.getInstance(mContext).isPlayerPlaying()){
                    MediaApplication.getInstance(mContext).getPlayer().pause();
                    mStatus = PLAYER_STATUS_PAUSE;

                    // 记录时间
                    mPlayEndTime = System.currentTimeMillis();
                    saveOrUpdateLearnRecordInfo();
                    sendBroadcast("childedu.action.KEEP_PAUSE");
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK: /* 通话状态 */
                if (MediaApplication.getInstance(mContext).isPlayerPlaying()) {
                    MediaApplication.getInstance(mContext).getPlayer().pause();
                    mStatus = PLAYER_STATUS_PAUSE;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Receives the in-app command broadcasts and routes each action to the same helpers the binder
     * uses.
     */
    private class MyReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(TAG, "onReceive action=%s, status=%s, mCurrentMusic = %s",
                intent.getAction(), mStatus, mCurrentMusic != null? mCurrentMusic.getName() : "null");
            if ("childedu.action.PLAY".equals(intent.getAction())) {
                switch (mStatus) {
                case PLAYER_STATUS_UNPLAY: // 未播放
                    saveOrUpdatePlayRecordInfo(mCurrentMusic, false);
                    mIsReplay = false;
                    playMedia();
                    mStatus = PLAYER_STATUS_PLAYING;
                    break;
                case PLAYER_STATUS_PAUSE:
                	MediaApplication.getInstance(mContext).getPlayer().start();
                    mStatus = PLAYER_STATUS_PLAYING;
                    sendBroadcast("childedu.action.INDEX_START");
                    sendBroadcast("childedu.action.CONTINUE_PLAY");
                    mPlayStartTime = System.currentTimeMillis();
                    break;
                case PLAYER_STATUS_PLAYING:
                    pausePlayer();
                    break;
                default:
                    break;
                }

                if (mCurrentMusic != null && mCurrentMusic.isAudio()) {
                    MusicNotification.getNotif(MusicPlayerService.this, mCurrentMusic, mIsFromKindergarten, manager);
                } else {
                    MusicNotification.cancelNotify(manager);
                }
            } else if ("childedu.action.PAUSE".equals(intent.getAction())) {
                pausePlayer();
                if (mCurrentMusic != null && mCurrentMusic.isAudio()) {
                    MusicNotification.getNotif(MusicPlayerService.this, mCurrentMusic, mIsFromKindergarten, manager);
                } else {
                    MusicNotification.cancelNotify(manager);
                }
            } else if ("childedu.action.STOP".equals(intent
                    .getAction())) {

                saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
                stopPlay();
                
            } else if ("childedu.action.PREVIOUS".equals(intent.getAction())) {
                playPrevious();
            } else if ("childedu.action.NEXT".equals(intent
                    .getAction())) {
                playNext();
            } else if ("childedu.action.PREVIOUS_CLICK".equals(intent.getAction())) {
            	// The *_CLICK variants act only when no player screen exists, and they skip over
            	// video items, which are not kept playing without the screen.
            	if (MediaPlayerActivity.mInstance == null) {
            		playPreviousAudio();
            	}
            } else if ("childedu.action.NEXT_CLICK".equals(intent.getAction())) {
            	if (MediaPlayerActivity.mInstance == null) {
            		playNextAudio();
            	}
            }
            else if ("childedu.action.JUMP".equals(intent
                    .getAction())) {
            	playJump(intent.getIntExtra("position", 0));
            } else if ("childedu.action.JUMP_OTHER".equals(intent.getAction())) {
                String name = intent.getStringExtra("name");
            	// getdataindex falls back to 0, so a path that is not in the list plays the first
            	// item.
            	int position = getdataindex(name);
            	Log.i(TAG, "ACTION_JUMR_OTHER listSize=%s, position=%s, name=%s", mMusicList.size(), position, name);
                playJump(position);
            } else if ("childedu.action.FIND".equals(intent
                    .getAction())) {
                String name = intent.getStringExtra("name");
                // Matches by name, with the same fallback to index 0.
                int position = getindex(name);
                playJump(position);
            } else if ("childedu.action.SEEK".equals(intent.getAction())) {
                try {
                    int seekcurr = intent.getIntExtra("seekcurr", 0);
                    // seekcurr is a percentage of the duration in milliseconds: 25 of 240000 gives
                    // 60000. Before any prepare mTotalms is 0 and the seek goes to 0. The product
                    // is an int, so 100 × mTotalms stays in range only for durations up to
                    // 21474836 ms.
                    mNowcurr = seekcurr * mTotalms / 100;
                    MediaApplication.getInstance(mContext).getPlayer().seekTo(mNowcurr);

                    // Seeking while paused also resumes playback, so mStatus becomes PLAYING.
                    if (mStatus == PLAYER_STATUS_PAUSE) {
                    	
                    	MediaApplication.getInstance(mContext).getPlayer().start();
                        mStatus = PLAYER_STATUS_PLAYING;
                        mPlayStartTime = System.currentTimeMillis();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("childedu.action.UPDATE_ALL".equals(intent.getAction())) {
                updateAllMusicInfo(false, mCurrentMusic);
            } else if ("childedu.action.PALY_MODE".equals(intent.getAction())) {
                // A missing extra gives -1, which matches no mode, so the flags keep their values.
                mPlaymode = intent.getIntExtra("play_mode", -1);
                Log.i(TAG, "change playmode = %s", mPlaymode);
                if (mPlaymode == Constant.PLAY_MODE_AUTO_NEXT) {
                    mIsNotAutoPlayNext = false;
                    mIsRandomPlayNext = false;
                } else if (mPlaymode == Constant.PLAY_MODE_PLAY_ONCE) { // 单曲循环
                    mIsNotAutoPlayNext = true;
                    mIsRandomPlayNext = false;
                } else if (mPlaymode == Constant.PLAY_MODE_RANDOM_NEXT) {
                    mIsRandomPlayNext = true;
                }
                MediaApplication.musicPreference.savaPlayMode(MusicPlayerService.this, mPlaymode);
            } else if ("childedu.action.LISTCHANGED".equals(intent
                    .getAction())) {

                // mCurrent is not adjusted to the new list.
                mMusicList.clear();
                mMusicList.addAll(MediaApplication.getInstance(context).getMusics());
            } else if ("childedu.action.RESET_AD".equals(intent.getAction())) {
            	// The next video is again preceded by the ad, unless playMedia clears the flag for
            	// a VIP or media-show item.
            	mIsNeedPlayAD = true;
            } else if ("childedu.action.AUDIO_SLEEP_MODE_SETTING".equals(intent.getAction())) {
                // the setting's save (or an audio start after a save the service missed) starts counting a new time limit
                int limit = MediaApplication.mIsAudioTimeLimit ? MediaApplication.mAudioTimeLimit : 0;
                // The timer restarts only when the setting differs from what is being counted.
                // With 1800 counting and 1800 set, a new audio start changes nothing, while a
                // change to 600 cancels the old callback and posts one for 600000 ms. A limit of 0
                // only cancels. The -1 left after time-up differs from 0 and from any positive
                // setting, so the next broadcast starts a fresh count.
                if (limit != mAudioTimeLimitCounting) {
                    MyHandlerThread.removeMainThreadCallbacks(Collections.singletonList(mAudioTimeUp));
                    mAudioTimeLimitCounting = limit;
                    if (limit > 0) {
                        MyHandlerThread.postToMainThreadDelayed(mAudioTimeUp, limit * 1000L);
                    }
                }
            }
        }
    }

    /**
     * When the screen turns off, pauses only video, and on unlock resumes it only if this receiver
     * paused it; audio keeps playing with the screen off.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                if(MediaApplication.getInstance(mContext).isPlayerPlaying() && (mCurrentMusic != null && !mCurrentMusic.isAudio())){
                	MediaApplication.getInstance(mContext).getPlayer().pause();
                	mIsScreenOff = true;
                	mStatus = PLAYER_STATUS_PAUSE;

                    // 记录时间
                    mPlayEndTime = System.currentTimeMillis();
                    saveOrUpdateLearnRecordInfo();
                }
            } else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                if(MediaApplication.getInstance(mContext).getPlayer() != null && mIsScreenOff) {
                	MediaApplication.getInstance(mContext).getPlayer().start();
                	mStatus = PLAYER_STATUS_PLAYING;
                	mIsScreenOff = false;
                	sendBroadcast("childedu.action.CONTINUE_PLAY");
                	mPlayStartTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * 设置播放文件
     */
    private void playMedia() {
        // Loads the item at mCurrent, after an empty list or an index past the end only logs.
        // mCurrentMusic, mLastMusic and mParentTypeId are updated before any limit check, so a
        // refused item still becomes current. A playing item is first rewound and stopped, which
        // closes its listening stretch. The item is then refused by the video limit, the audio
        // limit or judgeMediaCanPlay (1 shows the single-purchase tip, any other nonzero value the
        // VIP tip), or loaded asynchronously.
        if (mMusicList != null && mMusicList.size() > 0) {
            if (mMusicList.size() <= mCurrent) {
                Log.e(TAG, "playMedia() wrong pos " + mCurrent + " " + mMusicList.size());
                return;
            }
            mCurrentMusic = mMusicList.get(mCurrent);
            mLastMusic = mCurrentMusic;
            mParentTypeId = mCurrentMusic.getResource_type();
            Log.i(TAG, "playMedia() 当前播放的歌曲 mCurrentPos=%s, playmode=%s, mCurrentMusic=%s, mMusicList=%s, %s",
                    mCurrent, mPlaymode, mCurrentMusic.getName(), mMusicList.size(), mCurrentMusic.getPath());

            jumpRequested = false;
            if (MediaApplication.getInstance(mContext).getPlayer() != null) {
            	if (MediaApplication.getInstance(mContext).isPlayerPlaying()) {
            		MediaApplication.getInstance(mContext).getPlayer().seekTo(0);
                    MediaApplication.getInstance(mContext).getPlayer().pause();
                    MediaApplication.getInstance(mContext).getPlayer().stop();

                    // 记录时间
                    mPlayEndTime = System.currentTimeMillis();
                    saveOrUpdateLearnRecordInfo();
                }

            	// 视频或音频的播放数量超出限制时不播放
            	if (!mCurrentMusic.isAudio() && isVideoPlayAmountDue()) {
                    sendBroadcast("childedu.action.VIDEO_PLAY_AMOUNT_DUE");
            	} else if (mCurrentMusic.isAudio() && (MediaApplication.mAudioPlayAmount >= MediaApplication.mAudioAmountLimit && MediaApplication.mIsAudioAmountLimit || mAudioTimeLimitCounting == -1)) {
                    sendBroadcast("childedu.action.AUDIO_PLAY_AMOUNT_DUE");
            	} else if (Utilities.judgeMediaCanPlay(mCurrentMusic) != 0) {
                    // an item the member hasn't paid for plays by no road (next, previous, the list) as by none the screens offer
                    Utilities.showShortToast(mContext, Utilities.judgeMediaCanPlay(mCurrentMusic) == 1 ? R.string.single_buy_to_watch_tip : R.string.open_vip_to_watch_tip);
                    sendBroadcast("childedu.action.INDEX_STOP");
            	} else {
                    // The stretch starts when the load is requested, so preparing time is counted
                    // as listening time.
                    mPlayStartTime = System.currentTimeMillis();

                    // reset, setDataSource and prepareAsync run off the main thread, and the
                    // result comes back through the onPrepared or onError listener set in
                    // onCreate.
                    MyHandlerThread.postToWorker(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MediaApplication.getInstance(mContext).getPlayer().reset();
                                if (mCurrentMusic.isAudio()) {
                                    // For audio, any video surface left attached by an earlier
                                    // video is cleared.
                                    MediaApplication.getInstance(mContext).getPlayer().setDisplay(null);
                                }
                                // A downloaded copy is looked up under the MD5 of the remote path,
                                // in the audio or video download folder depending on the item
                                // kind.
                                File mFile = new File(mCurrentMusic.isAudio() ? Utils.DOWNLOAD_AUDIO_DIR : Utils.DOWNLOAD_VIDEO_DIR, MD5.getMD5(mCurrentMusic.getPath()));
                                Log.i(TAG, mAdPath);
                                if (mCurrentMusic.getIs_vip_member() == 1 || mIsFromMediaShow) {
                                    mIsNeedPlayAD = false;
                                }
                                Log.i(TAG, "ADPath, %s; IsNeedPlayAD, %s", mAdPath, mIsNeedPlayAD);
                                // Source order: the ad for a video when an ad path is set and
                                // still needed, otherwise the local copy if it exists, otherwise
                                // the remote path.
                                if (!Util.isNullOrNil(mAdPath) && mIsNeedPlayAD && mCurrentMusic.getIs_audio() == 0) {
                                    MediaApplication.getInstance(mContext).getPlayer().setDataSource(mAdPath);
                                    Log.i(TAG, "play AD, %s, %s", mCurrentMusic.getName(), mAdPath);
                                } else if (mFile == null || !mFile.exists()) {
                                    MediaApplication.getInstance(mContext).getPlayer().setDataSource(mCurrentMusic.getPath());
                                    Log.i(TAG, "play remote file, %s, %s", mCurrentMusic.getName(), mCurrentMusic.getPath());
                                } else {
                                    MediaApplication.getInstance(mContext).getPlayer().setDataSource(mFile.getAbsolutePath());
                                    Log.i(TAG, "play local file, %s, %s", mCurrentMusic.getName(), mCurrentMusic.getPath());
                                }

                                mBroadcastIntent = new Intent("childedu.action.INDEX_PLAY");
                                mBroadcastIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                                // Each load sends the screens the whole list and the index.
                                mBroadcastIntent.putExtra("item_list", mMusicList);
                                mBroadcastIntent.putExtra("position", mCurrent);
                                sendBroadcast(mBroadcastIntent);

                                MediaApplication.getInstance(mContext).getPlayer().prepareAsync();

                                // Recorded only after prepareAsync was accepted, so onPrepared can
                                // tell whether its item is still the current one.
                                mRunningMusic = mCurrentMusic;
                            } catch (IllegalStateException ie) {
                                // Same split as in onPrepared: a video is stopped, and audio gets
                                // one retry.
                                if (!mCurrentMusic.isAudio()) {
                                    stopPlay();
                                } else {
                                    dealWithException(ie);
                                }
                            } catch (Exception e) {
                                dealWithException(e);
                            }
                        }
                    });
            	}
            }
        } else {
            Log.w(TAG, "playMedia() mMusicList empty");
        }
    }

    /**
     * Returns the index of the first item whose name equals the argument, or 0 when none does or
     * the list is empty, so a caller cannot tell "not found" from the first item.
     */
    public int getindex(String name) {
        int index = 0;
        for (int i = 0; i < mMusicList.size(); i++) {
            if (mMusicList.get(i).getName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same lookup by path; items with a null path are skipped.
     */
    public int getdataindex(String savepath) {
        int index = 0;
        if (mMusicList.size() > 0) {
            for (int i = 0; i < mMusicList.size(); i++) {
                if (mMusicList.get(i).getPath() != null && mMusicList.get(i).getPath().equals(savepath)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Counts a video start against the daily limit. A first play of the day writes count 1,
     * today's date and the id alone. A new video within the limit adds 1 and appends its id, so
     * count 2 with "12,40" and id 7 becomes 3 with "12,40,7". A video already played today, any
     * audio item, or an unset maximum changes nothing.
     */
    private void saveOrUpdatePlayStatus() {
        if (getVideoPlayStatus() == FLAG_VIDEO_NOT_PLAY_YET_TODAY) {

            // Dates use yyyy-MM-dd in the device's default time zone, the same format
            // getVideoPlayStatus compares against.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = format.format(new Date());

            Utilities.saveLongToAccountSharedPreferences(mContext, "preference_video_play_amount_key", 1);
            Utilities.saveStringToAccountSharedPreferences(mContext, "preference_video_play_date_key", todayDate);
            Utilities.saveStringToAccountSharedPreferences(mContext, "preference_video_media_ids_key", Util.nullAsNil(mCurrentMusic.getMedia_id()));
        } else if (getVideoPlayStatus() == FLAG_VIDEO_NOT_ALREADY_PLAY_AND_NOT_DUE) {
            int playAmountToday = (int) Utilities.getLongFromAccountSharedPreferences(this, "preference_video_play_amount_key");
            playAmountToday++;

            String playMediaIds = Utilities.getStringFromAccountSharedPreferences(this, "preference_video_media_ids_key");
            // The separator is added only when ids exist; empty ids cannot reach this branch,
            // because getVideoPlayStatus treats missing ids as not played today.
            if (!Util.isNullOrNil(playMediaIds)) {
                playMediaIds = playMediaIds + MEDIA_ID_SEPATAROR + mCurrentMusic.getMedia_id();
            }

            Utilities.saveLongToAccountSharedPreferences(this, "preference_video_play_amount_key", playAmountToday);
            Utilities.saveStringToAccountSharedPreferences(this, "preference_video_media_ids_key", playMediaIds);
        }
    }

    /**
     * Only the NOT_ALREADY_PLAY_AND_DUE flag blocks, so videos already seen today stay playable
     * after the limit is reached, and audio or an unset maximum never blocks.
     */
    private boolean isVideoPlayAmountDue() {
        boolean isDue = false;
        if (getVideoPlayStatus() == FLAG_VIDEO_NOT_ALREADY_PLAY_AND_DUE) {
            return true;
        }
        return isDue;
    }

    /**
     * Classifies the current video against the daily limit stored in preferences. Audio, a null
     * item, a maximum below 1, or an empty or non-numeric id entry yield FLAG_ERROR_FORMAT. A zero
     * count, a missing date or ids, or a date other than today mean not played today. Otherwise
     * the ids are searched only while the count is within the maximum: a match means a replay that
     * is not due, and no match means due once the count has reached the maximum.
     */
    private int getVideoPlayStatus() {
        int playFlag = FLAG_ERROR_FORMAT;
        if (mCurrentMusic != null && !mCurrentMusic.isAudio()) {
            int maxPlayAmount = (int) Utilities.getLongFromAccountSharedPreferences(this, "preference_video_play_max_amount_key");
            if (maxPlayAmount >= 1) {
                int playAmountToday = (int) Utilities.getLongFromAccountSharedPreferences(this, "preference_video_play_amount_key");
                String lastPlayDate = Utilities.getStringFromAccountSharedPreferences(this, "preference_video_play_date_key");
                String playMediaIds = Utilities.getStringFromAccountSharedPreferences(this, "preference_video_media_ids_key");

                if (playAmountToday == 0 || Util.isNullOrNil(lastPlayDate) || Util.isNullOrNil(playMediaIds)) {
                    // 未播放
                    playFlag = FLAG_VIDEO_NOT_PLAY_YET_TODAY;
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String todayDate = format.format(new Date());
                    if (!todayDate.equals(lastPlayDate)) {
                        // 当天未播放
                        playFlag = FLAG_VIDEO_NOT_PLAY_YET_TODAY;
                    } else {
                        String[] mediaIds = playMediaIds.split(MEDIA_ID_SEPATAROR);
                        if (mediaIds != null) {
                            // With a maximum of 3 and ids "5,8,9" at count 3, id 8 is found and
                            // may replay while id 11 is due. At count 4 the search is skipped, so
                            // even id 8 is due.
                            if (playAmountToday <= maxPlayAmount) {
                                for (int i = 0; i < mediaIds.length; i++) {
                                    String mediaId = mediaIds[i];
                                    if (Util.isNullOrNil(mediaId)) {
                                        return FLAG_ERROR_FORMAT;
                                    }
                                    try {
                                        int eachMediaId = Integer.valueOf(mediaId);
                                        if (mCurrentMusic.getMedia_id() == eachMediaId) {
                                            return FLAG_VIDEO_ALREADY_PLAY_AND_NOT_DUE;
                                        }
                                    } catch (Exception e) {
                                        return FLAG_ERROR_FORMAT;
                                    }
                                }
                            }
                            if (playAmountToday < maxPlayAmount) {
                                // 已播放，未播放过该媒体，未超播放限制
                                playFlag = FLAG_VIDEO_NOT_ALREADY_PLAY_AND_NOT_DUE;
                            } else {
                                // 已播放，未播放过该媒体，已超播放限制
                                playFlag = FLAG_VIDEO_NOT_ALREADY_PLAY_AND_DUE;
                            }
                        }
                    }
                }
            }
        }
        return playFlag;
    }

    /**
     * Returns the saved position in seconds from play_record for the current media id, or 0 when
     * there is no row or the value is null. The query ignores is_from_media_show, so if both kinds
     * of row exist the first one returned is used.
     */
    private int getLastPlayPosition() {
        int result = 0;

        int mediaId = mCurrentMusic.getMedia_id();
        MyDatabaseDao dao = new MyDatabaseDao(this);
        String tableName = "play_record";
        String[] columns = {"play_position"};
        String selection = "media_id = ?";
        String[] selectionArgs = {"" + mediaId};
        List<Object> list = dao.queryRecord(DBConstants.DB_USER_SEPERATE, tableName, columns, selection, selectionArgs, null, null, null);
        if (list != null && list.size() != 0) {
            if (list.get(0) != null) {
                result = Integer.valueOf(list.get(0).toString());
            }
        }
        return result;
    }

    /**
     * Makes one retry after a failed load: the player is reset and prepared again from the ad path
     * or the remote path, and this retry does not use the local copy. If the retry also throws, a
     * long connect-failure toast is shown and END_LOAD clears the loading state; mStatus is not
     * changed here.
     */
    private void dealWithException(Exception ie) {
    	if(ie == null || mCurrentMusic == null) {
    		return;
    	}
    	ie.printStackTrace();
        Log.e(TAG, "ex in play %s", ie.getMessage());
        try {
            MediaApplication.getInstance(mContext).getPlayer().reset();
            if (!Util.isNullOrNil(mAdPath) && mIsNeedPlayAD) {
                MediaApplication.getInstance(mContext).getPlayer().setDataSource(mAdPath);
            } else {
                MediaApplication.getInstance(mContext).getPlayer().setDataSource(mCurrentMusic.getPath());
            }
            MediaApplication.getInstance(mContext).getPlayer().prepareAsync();
        } catch (Exception e2) {
        	e2.printStackTrace();
            Log.e(TAG, "ex2 in play %s", ie.getMessage());
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
            String class_name = cinfo.topActivity.getClassName();
            if (am.getRunningTasks(1).get(0).topActivity.getClassName().equals(class_name)) {
                Utilities.showLongToast(mContext,
                        R.string.media_player_media_connect_fail);
            }
            sendBroadcast("childedu.action.END_LOAD");
        }
    }

    /**
     * Plain status broadcasts go through here and are limited to this app's package, so other apps
     * do not receive them.
     */
    private void sendBroadcast(String actionName) {
        Intent intent = new Intent(actionName);
        intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        sendBroadcast(intent);
    }

    /**
     * Saves the current position, picks a random index over MediaApplication's list and announces
     * it as RANDOM_NEXT; it does not load the item itself. Without a player screen the draw
     * repeats until an audio item comes up, so the list needs at least one audio item for the loop
     * to end.
     */
    private void sendRandomNextBroadcast(boolean isMediaPlayActivityExists) {
        Intent randomNextIntent = new Intent("childedu.action.RANDOM_NEXT");
        randomNextIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
        int pos = mCurrent;
        int times = 0;
        Random rand = new Random();
        pos = rand.nextInt(MediaApplication.getInstance(mContext).getMusics().size());

        /*
         * 如果播放界面不存在，则只随机选择音频
         */
        if (!isMediaPlayActivityExists) {

        	while (!MediaApplication.getInstance(mContext).getMedia(pos).isAudio()) {
                pos = rand.nextInt(MediaApplication.getInstance(mContext).getMusics().size());
                times++;
            }

            if (times == 20) {
                return;
            }
        }
        mStatus = PLAYER_STATUS_PLAYING;
        randomNextIntent.putExtra("position", pos);

        sendBroadcast(randomNextIntent);
    }

    /**
     * Announces AUTO_NEXT. With a player screen the intent carries no position and nothing is
     * loaded here. Without one, it finds the next audio item cyclically, plays it through playJump
     * and sends its index. With five items and mCurrent 4, the search wraps to 0, and if 0 is a
     * video it tries 1; at least one audio item must exist for the loop to end.
     */
    private void sendAutoNextBroadcast(boolean isMediaPlayActivityExists) {
        Intent autoNextIntent = new Intent("childedu.action.AUTO_NEXT");
        // While an ad is pending (an ad path was given and the flag is set), the receiver is told
        // through "item" to treat this as the same song.
        if (!Util.isNullOrNil(mAdPath) && mIsNeedPlayAD) {
        	autoNextIntent.putExtra("item", "childedu.action.PLAY_SAME_SONG");
        }
        autoNextIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());

        /* 自动跳转 */
        if (!isMediaPlayActivityExists) {

        	int pos = mCurrent;
            if (pos == MediaApplication.getInstance(mContext).getMusics().size() - 1) {
                pos = 0;
            } else {
                ++pos;
            }

        	while (!MediaApplication.getInstance(mContext).getMedia(pos).isAudio()) {
        		if (pos == MediaApplication.getInstance(mContext).getMusics().size() - 1) {
                    pos = 0;
                } else {
                    ++pos;
                }
            }

        	if (pos >= 0) {
        		playJump(pos);
        	}
        	mStatus = PLAYER_STATUS_PLAYING;
        	autoNextIntent.putExtra("position", pos);
            
		}

        sendBroadcast(autoNextIntent);
    }

    /**
     * Steps back one item, wrapping from 0 to the last index, so 0 of 4 goes to 3. If an ad is
     * pending and the player is playing, it instead clears the flag and reloads the same index
     * without the ad. After a step, a non-audio item of a non-VIP member needs the ad and anything
     * else does not. Items are looked up through MediaApplication.getMedia, so the index assumes
     * mMusicList matches MediaApplication's list.
     */
    private void playPrevious() {

    	Log.i(TAG, "previous() mCurrent=%s", mCurrent);
        if (mCurrentMusic != null) {
            saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
        }
    	
    	if (mMusicList != null && mMusicList.size() > 0) {

            if (!Util.isNullOrNil(mAdPath) && mIsNeedPlayAD && MediaApplication.getInstance(mContext).getPlayer().isPlaying()) {
                mIsNeedPlayAD = false;
            } else {
                if (mCurrent == 0) {
                    mCurrent = mMusicList.size() - 1;
                } else {
                    --mCurrent;
                }

                if (MediaApplication.getInstance(mContext).getMedia(mCurrent).getIs_audio() == 0 && MediaApplication.getInstance(mContext).getMedia(mCurrent).getIs_vip_member() == 0) {
                    mIsNeedPlayAD = true;
                } else {
                    mIsNeedPlayAD = false;
                }
            }

            mIsReplay = false;
            MediaApplication.getInstance(mContext).setmCurrentIndex(mCurrent);
			playMedia();
         }
        mStatus = PLAYER_STATUS_PLAYING;
    }

    /**
     * Steps forward, wrapping from the last index to 0. The current position is saved unless an ad
     * is pending. If an ad is pending and the player is not playing, the flag is cleared and the
     * same index is reloaded without the ad; otherwise the ad need is set for the new item as in
     * playPrevious.
     */
    private void playNext() {

        Log.i(TAG, "next() mCurrent = %s", mCurrent);
        if (mCurrentMusic != null && (Util.isNullOrNil(mAdPath) || !mIsNeedPlayAD)) {
            saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
        }

        if (mMusicList != null && mMusicList.size() > 0) {

            if (!Util.isNullOrNil(mAdPath) && mIsNeedPlayAD && !MediaApplication.getInstance(mContext).getPlayer().isPlaying()) {
                mIsNeedPlayAD = false;
            } else {
                if (mCurrent == mMusicList.size() - 1) {
                    mCurrent = 0;
                } else {
                    ++mCurrent;
                }
                if (MediaApplication.getInstance(mContext).getMedia(mCurrent).getIs_audio() == 0 && MediaApplication.getInstance(mContext).getMedia(mCurrent).getIs_vip_member() == 0) {
                    mIsNeedPlayAD = true;
                } else {
                    mIsNeedPlayAD = false;
                }
            }

            MediaApplication.getInstance(mContext).setmCurrentIndex(mCurrent);
            mIsReplay = false;
            playMedia();
        }
        mStatus = PLAYER_STATUS_PLAYING;
    }
    // 跳过非音频，播放上一首音频
    private void playPreviousAudio() {

    	// Steps back like playPrevious but keeps stepping past video items, wrapping at 0, and
    	// leaves the ad flag as it is; the list needs at least one audio item or the loop does not
    	// end.
    	Log.i(TAG, "previous() mCurrent=%s", mCurrent);
        if (mCurrentMusic != null) {
            saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
        }

    	if (mMusicList != null && mMusicList.size() > 0) {

            if (mCurrent == 0) {
                mCurrent = mMusicList.size() - 1;
            } else {
                --mCurrent;
            }

    		while (!MediaApplication.getInstance(mContext).getMedia(mCurrent).isAudio()) {
        		if (mCurrent == 0) {
        			mCurrent = mMusicList.size() - 1;
        		} else {
        			--mCurrent;
        		}
            }
            MediaApplication.getInstance(mContext).setmCurrentIndex(mCurrent);
            mIsReplay = false;
            playMedia();
         }
        mStatus = PLAYER_STATUS_PLAYING;

    }
 // 跳过非音频，播放下一首音频
    private void playNextAudio() {

        // Forward counterpart of playPreviousAudio: it wraps from the last index to 0, skips video
        // items and needs at least one audio item to stop.
        Log.i(TAG, "next() mCurrent = %s", mCurrent);
        if (mCurrentMusic != null) {
            saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
        }

        if (mMusicList != null && mMusicList.size() > 0) {

            	 if (mCurrent == mMusicList.size() - 1) {
                     mCurrent = 0;
                 } else {
                     ++mCurrent;
                 }
            	 
            while (!MediaApplication.getInstance(mContext).getMedia(mCurrent).isAudio()) {
	                if (mCurrent == mMusicList.size() - 1) {
	                    mCurrent = 0;
	                } else {
	                    ++mCurrent;
	                }
            	}
            MediaApplication.getInstance(mContext).setmCurrentIndex(mCurrent);
            mIsReplay = false;
            playMedia();
        }
        mStatus = PLAYER_STATUS_PLAYING;
    }

    /**
     * Saves the current position even when the index is then rejected. A negative index returns
     * here; an index past the end is stored in mCurrent and then refused by playMedia, which only
     * logs it.
     */
    private void playJump(int position) {

        if (mCurrentMusic != null) {
            saveOrUpdatePlayRecordInfo(mCurrentMusic, true);
        }

        if (position < 0) {
          return ;
        }
        if (mMusicList == null) {
            Log.w(TAG, "in jump() mMusicList is null");
        } else {
            Log.i(TAG, "jump() mMusicList.size = %s, position = %s",
                    mMusicList.size(), position);
            if (mMusicList != null && mMusicList.size() > 0) {
                mCurrent = position;
                jumpRequested = true;
                mIsReplay = false;
                MediaApplication.getInstance(mContext).setmCurrentIndex(mCurrent);
                playMedia();
            }
        }
    }

    boolean jumpRequested = false;

    /**
     * Pauses only a player that is actually playing, so a pause during prepare or while stopped
     * does nothing. It then saves the position and closes the listening stretch, which is why
     * stopPlay skips the stretch through wasPaused.
     */
    private void pausePlayer() {
        if (MediaApplication.getInstance(mContext).isPlayerPlaying()) {
            MediaApplication.getInstance(mContext).getPlayer().pause();
            mStatus = PLAYER_STATUS_PAUSE;
            sendBroadcast("childedu.action.KEEP_PAUSE");
            sendBroadcast("childedu.action.INDEX_PAUSE");
            saveOrUpdatePlayRecordInfo(mCurrentMusic, true);

            // 记录时间
            mPlayEndTime = System.currentTimeMillis();
            saveOrUpdateLearnRecordInfo();
        }
    }
}
