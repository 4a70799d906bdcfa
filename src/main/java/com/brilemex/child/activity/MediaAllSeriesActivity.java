/*
 * Shows a pull-to-refresh list of media for one type ID and sends each tap to playback, a purchase
 * prompt, a share-lock screen or a series detail screen. onCreate builds the list and its
 * listeners and registers a broadcast receiver. It then picks mType_ID from the "item" extra, and
 * the first load is posted so it runs after that ID is set. getData fetches from API, and
 * updateUIByData fills the adapter. A purchase-state broadcast reloads the list and raises a flag
 * that onResume reads to start playing the last tapped single item.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultLearnResourceData;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.entity.ResultSeriesInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.MediaInfoListAdapter;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class MediaAllSeriesActivity extends NewBaseActivity {
    private static final String TAG = "childedu.MediaAllSeriesActivity";

	private Context mContext;

	private PullToRefreshListView mListview;
	private MediaInfoListAdapter mAdapter;
	private TextView mTipTv;
	
	/**
	 * Stays -1 only until onCreate picks an ID from the intent extras or the fallback.
	 */
	private int mType_ID = -1;
	private int mCurrentPage;
	private boolean mHasNextPage;
	
	private final String CACHE_KEY =  "cache_key_media_all_series_res";

	private VipOrMediaStateReceiver vipOrMediaStateReceiver;
	
	/**
	 * Only the field matching the runtime type of the "item" extra is set; the others stay null.
	 */
	ResultSeriesInfo.SeriesInfo seriesInfo;
	ResultDailySync.SyncData.VipInfo vipInfo;
	ResultSchoolLinksType.Data schoolLinksData;
	ResultLearnResourceData learnResourceData;

    /**
     * Index into the adapter's data source, not the raw ListView position; it defaults to 0 when
     * no single item has been tapped.
     */
    private int mClickPosition;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_media_all_series;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("VIP会员资源");

		// initView runs before mType_ID is chosen below, which is why its first load is posted
		// rather than called directly.
		initView();
		addListener();
		registerReceiver();
		// The first matching type wins; an absent extra or any other type falls through to the
		// fixed ID and title in the else branch.
		if (getIntent().getSerializableExtra("item") instanceof ResultSeriesInfo.SeriesInfo) {
			seriesInfo = (ResultSeriesInfo.SeriesInfo) getIntent().getSerializableExtra("item");
			mType_ID = seriesInfo.getType_id();
			setHeaderTitle(seriesInfo.getType_name());
		} else if (getIntent().getSerializableExtra("item") instanceof ResultSchoolLinksType.Data) {
			schoolLinksData = (ResultSchoolLinksType.Data) getIntent().getSerializableExtra("item");
			mType_ID = schoolLinksData.getType_id();
		} else if (getIntent().getSerializableExtra("item") instanceof ResultLearnResourceData) {
			learnResourceData = (ResultLearnResourceData) getIntent().getSerializableExtra("item");
			// get(0) requires the data list to have at least one entry, or this throws.
			mType_ID = learnResourceData.getData().get(0).getType_id();
			setHeaderTitle(learnResourceData.getData().get(0).getType_name());
		} else {
			mType_ID = 158;
			setHeaderTitle("VIP专区");
		}


		// The cast throws ClassCastException if "item_1" holds another type; an absent extra gives
		// null.
		vipInfo = (ResultDailySync.SyncData.VipInfo)getIntent().getSerializableExtra("item_1");

	}

	private void initView() {
			mContext = this;
			mListview = (PullToRefreshListView) findViewById(R.id.media_all_series_listview);
			mTipTv = (TextView) findViewById(R.id.media_all_series_tips_tv);
			mAdapter = new MediaInfoListAdapter(mContext, 2, Util.isKindergarten(mContext));
			mListview.setAdapter(mAdapter);

            mListview.setMode(PullToRefreshBase.Mode.BOTH);
            mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mTipTv.setVisibility(View.GONE);
                    getData(true, false, 1);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The 50 ms delay lets the pull gesture settle first; when mHasNextPage is
                    // false no request runs and so no end() callback fires, so onRefreshComplete
                    // must be called here to stop the footer spinner.
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mHasNextPage) {
                                mListview.onRefreshComplete();
                                Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                            } else {
                                getData(true, false, mCurrentPage + 1);
                            }
                        }

                    }, 50);

                }

            });
			
			// Posting queues the load behind onCreate, so by the time it runs mType_ID holds the
			// chosen ID instead of -1.
			MyHandlerThread.postToMainThread(new Runnable() {
				@Override
				public void run() {
					getData(false, true, 1);
				}
			});
	}

	private void getData(final boolean forceRefresh, final boolean showLoadingDlg, final int dataPage){


		// The same mType_ID is sent twice, once as a string and once as an int.
		API.schoolGetTypeInfoWithMedias("" + mType_ID , mType_ID, new CallBack<ResultSchoolTypeInfoWithMedias>() {
			
			@Override
			public void prepare(String url, AjaxParams params) {
				// Only the first load and the purchase-broadcast reload show the dialog; pull
				// refreshes rely on the list's own indicator.
				if(showLoadingDlg) {
					showCancelableLoadingProgress();
				}
			}

			@Override
			public void success(ResultSchoolTypeInfoWithMedias t) {
				if(null != t && null != t.getData()) {
					Log.v(TAG, "schoolGetTypeInfoWithMedias success");
					// Results that are null or have null data are logged and dropped, leaving the
					// list as it was.
					updateUIByData(forceRefresh, t);
				}else {
					Log.v(TAG, "schoolGetTypeInfoWithMedias success, but data null");
				}

			}
			
			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "schoolGetTypeInfoWithMedias failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}
			
			@Override
			public void end() {
				// Both the dialog and the pull indicator are cleared here, so whichever one
				// started the request is stopped.
				dismissLoadingProgress();
				mListview.onRefreshComplete();
			}
		});
	}

    private void updateUIByData(boolean forceRefresh, ResultSchoolTypeInfoWithMedias data) {
        if(null == data || null == data.getData()) {
            return;
        }

        // forceRefresh replaces the list and otherwise appends; the first load passes false but
        // appends to an empty adapter, so the result is the same.
        if(forceRefresh) {
            mAdapter.clear();
        }
        mAdapter.addData(data.getData().getMedias());
    }
    /**
     * Set by the purchase receiver and consumed once by afterPayContinuePlay on the next onResume.
     */
    private boolean isPlayAfterPay = false;
    @Override
    protected void onResume() {
        // Runs before super.onResume so a pending post-purchase playback starts as soon as the
        // user returns from the payment screen.
        afterPayContinuePlay();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(null != vipOrMediaStateReceiver) {
            unregisterReceiver(vipOrMediaStateReceiver);
        }
        super.onDestroy();
    }

    private void registerReceiver(){
        vipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");

        // From Android 13 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(vipOrMediaStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(vipOrMediaStateReceiver, filter);
        }
    }

    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                // Reloads the list with a dialog and arms playback of mClickPosition for when this
                // activity resumes.
                getData(true, true, 1);
                isPlayAfterPay = true;

            }
        }
    }

    private void addListener() {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The pull-to-refresh header occupies position 0, so tapping the first media row
                // gives 1, which becomes index 0 in the adapter data.
                i -= 1;
                ResultSchoolMediaInfo.Data item = mAdapter.getDataSource().get(i);

                // A series_id of 0 marks a single media item, handled here; any other value opens
                // the series detail screen in the else branch.
                if(item.getSeries_id() == 0) {
                    // Saved only for single items so a later purchase broadcast can resume this
                    // exact entry.
                    mClickPosition = i;

                    if(item != null) {
                        // A result of 0 means playable; 1 shows the single-purchase tip and any
                        // other value the VIP tip, and both open the purchase alert with this
                        // item.
                        int ret = Utilities.judgeMediaCanPlay(item);

                        if(ret != 0) {                        // 不能播放， 需要vip或者单独购买
                            if(ret == 1) {
                                Utilities.showLongToast(MediaAllSeriesActivity.this, R.string.single_buy_to_watch_tip);
                            }else {
                                Utilities.showLongToast(MediaAllSeriesActivity.this, R.string.open_vip_to_watch_tip);
                            }
                            Intent intent = new Intent(MediaAllSeriesActivity.this, AlertButtonActivity.class);
                            intent.putExtra("module_code", 85);
                            intent.putExtra("item", item);
                            startActivity(intent);
                        }else {
                            // A share-locked item passes the whole list and the tapped index to
                            // ShowLockActivity instead of playing.
                            if(item.isShareLocked()) {
                                Intent intent = new Intent(MediaAllSeriesActivity.this, ShowLockActivity.class);
                                intent.putExtra("is_from_kindergarten",  Util.isKindergarten(MediaAllSeriesActivity.this));
                                intent.putExtra("key_is_play_pos", i);
                                intent.putExtra("key_is_play_new", true);
                                intent.putExtra("item", (ArrayList) mAdapter.getDataSource());
                                startActivity(intent);
                            } else { // 可以播放
                                // Final copy of the index so the dialog's click listener can
                                // capture it.
                                final int pos = i;
                                // 播放音视频需要判断网络状态
                                if (com.brilemex.child.util.Util.getNetworkType(MediaAllSeriesActivity.this) != 1) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(
                                            MediaAllSeriesActivity.this);
                                    builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
                                    builder.setTitle("提示");
                                    builder.setPositiveButton("继续播放",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Log.e(TAG, "onClick play");
                                                    MediaApplication app = MediaApplication.getInstance(MediaAllSeriesActivity.this);
                                                    // The shared player state receives the full list and
                                                    // the start index, so the player can move through
                                                    // neighbouring items.
                                                    app.setMediaListAndPlayPos(
                                                            (ArrayList) mAdapter.getDataSource(),
                                                            pos);

                                                    Intent intent = new Intent(MediaAllSeriesActivity.this,
                                                            MediaPlayerActivity.class);
                                                    intent.putExtra("key_is_play_pos", pos);
                                                    intent.putExtra("key_is_play_new", true);
                                                    intent.putExtra("is_from_kindergarten", Util.isKindergarten(MediaAllSeriesActivity.this));
                                                    startActivity(intent);
                                                }
                                            });

                                    builder.setNegativeButton("取消",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    CustomDialog dialog = builder.create();
                                    // Not cancelable, so only the two buttons can close the
                                    // prompt.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else {
                                    // Network type 1 skips the prompt and starts the player at
                                    // once with the same list and index.
                                    MediaApplication app = MediaApplication.getInstance(MediaAllSeriesActivity.this);
                                    app.setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), i);

                                    Intent intent = new Intent(MediaAllSeriesActivity.this, MediaPlayerActivity.class);
                                    intent.putExtra("key_is_play_pos", i);
                                    intent.putExtra("key_is_play_new", true);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }else {
                    Intent intent = new Intent(mContext, MediaSeriesDetailActivity.class);
                    intent.putExtra("item", item);
                    startActivity(intent);
                }

            }
        });
    }
    /**
     * Plays whatever entry sits at mClickPosition in the adapter's current data, which is the list
     * present when the activity resumes.
     */
    private void afterPayContinuePlay() {
            if(isPlayAfterPay){
                MediaApplication app = MediaApplication.getInstance(MediaAllSeriesActivity.this);
                app.setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), mClickPosition);
                Intent intent = new Intent(MediaAllSeriesActivity.this, MediaPlayerActivity.class);
                intent.putExtra("key_is_play_pos", mClickPosition);
                intent.putExtra("key_is_play_new", true);
                startActivity(intent);
            }

        // Cleared on every resume, so one broadcast leads to at most one automatic playback.
        isPlayAfterPay = false;
    }
}
