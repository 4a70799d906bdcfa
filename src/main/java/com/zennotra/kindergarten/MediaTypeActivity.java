/*
 * Shows one media category: a header with title, description and banner above a pull-to-refresh
 * list. getTypeInfo fills the screen from a per-type cache and then from the network, and passes
 * each result to updateViewByData, which builds the adapter once and replaces its rows. Tapping a
 * row opens a series page, a purchase or lock screen, or the player with the adapter's whole list
 * and the tapped index. Two receivers, registered in onCreate and unregistered in onDestroy,
 * reload the list after an unlock or a purchase. A purchase also makes onResume replay the last
 * tapped item.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class MediaTypeActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "childedu.MediaTypeActivity";
	/**
	 * The type id is appended to this prefix, so each category has its own cache entry and its own
	 * media-cache registration.
	 */
	private static final String CACHE_KEY = "MediaTypeActivity_cache";

	private Context mContext;
	private String mTypeId;
	private String mTypeName;
	private String mBanner;
	private int showType;
	private	int mParentTypeId;
	private boolean isFromKindergarten;
	/**
	 * The purchase-state receiver sets this flag and each onResume clears it, so only the first
	 * resume after a purchase broadcast replays the tapped item.
	 */
	private boolean isPayAfter = false;
	/**
	 * Holds the adapter index of the last tapped single item, or -1 before any tap;
	 * afterPayContinuePlay replays this item after a purchase.
	 */
	private int mClickPosition = -1;
	private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
	private UnlockBroadcastReceiver mBroadcastReceiver;

	private PullToRefreshListView listView;
	private MediaInfoListAdapter listAdapter;
	private TextView headTitleTv;
	private TextView shortDescTv;
	private CollapsibleTextView typeDescTv;
	private ImageView mediaBannerIv;
	private ImageView mediaBannerSmallIv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_type);

		mContext = this;
		isFromKindergarten = Util.isKindergarten(mContext);
		mTypeId = getIntent().getStringExtra("school_media_type_id");
		mTypeName = getIntent().getStringExtra("school_media_type_title");
		mBanner = getIntent().getStringExtra("school_media_type_banner");
		// Defaults to 10 when the extra is missing; only the value 20 switches the header to the
		// small banner view.
		showType = getIntent().getIntExtra("school_show_type_banner", 10);
		// Defaults to 0 when the extra is missing; it is passed on to the adapter and to the
		// player and lock screens.
		mParentTypeId = getIntent().getIntExtra("school_links_type_ids",0);
		listView = (PullToRefreshListView) findViewById(R.id.media_list_lv);
		View v = getLayoutInflater().inflate(R.layout.media_type_header, null);
		listView.getRefreshableView().addHeaderView(v);

		headTitleTv = (TextView) findViewById(R.id.head_title);
		shortDescTv = (TextView) findViewById(R.id.media_info_short_desc);
		mediaBannerIv = (ImageView) findViewById(R.id.media_banner_iv);
		mediaBannerSmallIv = (ImageView) findViewById(R.id.media_banner_small_iv);
		// The description view lives in the inflated header, so it is looked up on v.
		typeDescTv = (CollapsibleTextView) v.findViewById(R.id.media_type_desc_tv);

		headTitleTv.setText(Util.nullAsNil(mTypeName));

		// With no type id, no request is made here, and the list has no adapter until a refresh or
		// a broadcast calls getTypeInfo.
		if (!Util.isNullOrNil(mTypeId)) {
			getTypeInfo(mTypeId, false);
		}
		mBroadcastReceiver = new UnlockBroadcastReceiver();
		// Both receivers stay registered until onDestroy, so they also reload the list while
		// another screen, such as the lock or purchase page, is in front.
		IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
		registerReceiver(mBroadcastReceiver, filter);
		mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
		IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
		registerReceiver(mVipOrMediaStateReceiver, filter1);
		addListener();
	}

	private void addListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down passes isRefresh as true, so the cache is skipped and no loading
				// dialog appears; the pull-to-refresh indicator is shown instead.
				getTypeInfo(mTypeId, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: tapping list position 2 gives pos 0, the adapter's first item;
				// positions 0 and 1 give a negative pos, and that tap is ignored.
				final int pos = position - 2;
				if(pos >= 0){
					// 下拉刷新头部和自定义头部各占1个位置
					ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data) listAdapter.getItem(pos);
					if (item != null) {
						// This is recorded before any branch, so a later purchase can replay this
						// item from onResume.
						mClickPosition = pos;
						// A series id of 0 marks a single item, handled here; any other value
						// opens the series detail page in the else branch.
						if (0 == item.getSeries_id()) {
							// A code of 0 means the item is playable. A code of 1 shows the
							// single-purchase tip and any other code shows the VIP tip; both then
							// open the purchase alert with the item.
							int code = Utilities.judgeMediaCanPlay(item);
							if(code != 0) {
								if(code == 1){
									Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
								} else {
									Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
								}
								Intent intent = new Intent(mContext,AlertButtonActivity.class);
								intent.putExtra("module_code",85);
								intent.putExtra("item", item);
								startActivity(intent);
							} else {
								// A share-locked item goes to the lock screen with the full list
								// and the index, instead of to the player.
								if(item.isShareLocked()){
									Intent intent = new Intent(mContext, ShowLockActivity.class);
									intent.putExtra("key_is_play_pos", pos);
									intent.putExtra("key_is_play_new", true);
									intent.putExtra("item", (ArrayList<ResultSchoolMediaInfo.Data>)listAdapter.getDataSource());
									intent.putExtra("school_links_type_ids",mParentTypeId);
									startActivity(intent);
								}else {
									// Any network type other than 1 asks for confirmation first,
									// with a message warning that playing off WiFi uses mobile
									// data; playback starts only from the positive button.
									if (com.brilemex.child.util.Util.getNetworkType(mContext) != 1) {
										CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
										builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
										builder.setTitle("提示");
										builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Log.e(TAG, "onClick play");
												// The player reads the list and the index from
												// MediaApplication; the intent extras repeat the
												// index and mark this as a new playback.
												MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>)listAdapter.getDataSource(), pos);
												Intent intent = new Intent(mContext, MediaPlayerActivity.class);
												intent.putExtra("key_is_play_pos", pos);
												intent.putExtra("key_is_play_new", true);
												intent.putExtra("school_links_type_ids",mParentTypeId);
												startActivity(intent);
											}
										});

										builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});

										CustomDialog dialog = builder.create();
										// Because the dialog is not cancelable, the back key or an
										// outside tap cannot close it; only its two buttons do.
										dialog.setCancelable(false);
										dialog.show();
									} else {
										// This is the same start as the dialog's positive button,
										// without asking first.
										MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>)listAdapter.getDataSource(), pos);
										Intent intent = new Intent(mContext, MediaPlayerActivity.class);
										intent.putExtra("key_is_play_pos", pos);
										intent.putExtra("key_is_play_new", true);
										intent.putExtra("school_links_type_ids",mParentTypeId);
										startActivity(intent);
									}
								}
							}
						} else {
							Intent intent = new Intent(mContext, MediaSeriesDetailActivity.class);
							intent.putExtra("item",item);
							// The series page also receives the current VIP info from
							// ConstantInfo.
							intent.putExtra("item_1", ConstantInfo.getInstance().getmVipInfo());
							mContext.startActivity(intent);
						}
					}
				}
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Loads a category in two stages. When isRefresh is false, a cached response for this type is
	 * drawn at once, then a loading dialog is shown and the network request runs anyway. When
	 * isRefresh is true, the cache is skipped and only the network result is drawn.
	 */
	private void getTypeInfo(String typeId, boolean isRefresh) {
		ResultSchoolTypeInfoWithMedias resp = null;

		try {
			// Any exception from the cache read is printed and treated as a cache miss.
			resp = (ResultSchoolTypeInfoWithMedias) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mTypeId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!isRefresh && resp != null && resp.getData() != null) {
			Log.i(TAG, "getTypeInfo hit cache");
			updateViewByData(resp.getData());
		}

		if (!isRefresh) {
			showCancelableLoadingProgress();
		}

		API.schoolGetTypeInfoWithMedias(typeId, 0, new CallBack<ResultSchoolTypeInfoWithMedias>() {

			@Override
			public void prepare(String url, AjaxParams params) {

			}

			@Override
			public void success(ResultSchoolTypeInfoWithMedias t) {
				// A response without data or without a type is dropped. The loading dialog and the
				// refresh indicator are still cleared, and any cached view stays on screen.
				if (t == null || t.getData() == null || t.getData().getType() == null) {
					Log.e(TAG, "getTypeInfo resp error");
					dismissLoadingProgress();
					listView.onRefreshComplete();
					return;
				}

				Log.i(TAG, "getTypeInfo success");
				ResultSchoolTypeInfoWithMedias.TypeWithMedias tm = t.getData();

				dismissLoadingProgress();

				// The response is cached only when updateViewByData drew a media list, so a
				// response with no medias leaves the earlier cache entry in place.
				if (updateViewByData(tm)) {
					// 24 * 3600 = 86400 is passed as the entry's lifetime.
					ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mTypeId, t, 24 * 3600);
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "getTypeInfo failure");
				dismissLoadingProgress();
				// On failure, the rows already on screen, whether cached or from an earlier load,
				// stay as they are.
				listView.onRefreshComplete();
			}

			@Override
			public void end() {

			}

		});
	}
	
	/**
	 * Applies one category response to the header and the list, and returns true only when the
	 * response carried a media list. The adapter is created on the first call with that response's
	 * show type and reused afterwards, so a show type in a later response has no effect.
	 */
	private boolean updateViewByData(ResultSchoolTypeInfoWithMedias.TypeWithMedias tm) {
		boolean handled = false;
		
		if (tm != null) {
			// This type's cache key is registered with MediaCacheManager each time data is drawn,
			// whether it came from the cache or the network.
			MediaCacheManager.getInstance().addMediaCache(CACHE_KEY + mTypeId);
			
			if(listAdapter == null){
				// Network data reaches this point only after success has checked the type, and
				// cached data was stored only after that same check.
				listAdapter = new MediaInfoListAdapter(this, tm.getType().getMedia_show_type(), isFromKindergarten);
				listAdapter.setmParentTypeId(mParentTypeId);
				listView.setAdapter(listAdapter);
			}
			listView.onRefreshComplete();
			headTitleTv.setText(Util.nullAsNil(tm.getType().getType_name()));
			// An empty description leaves the view unchanged, so a description shown earlier is
			// not hidden.
			if(!Util.isNullOrNil(tm.getType().getType_desc())) {
				typeDescTv.setText(tm.getType().getType_desc(),null);
				typeDescTv.setVisibility(View.VISIBLE);
			}

			if (tm.getMedias() != null) {
				// Rows are replaced, not appended, so each load shows only the latest list.
				listAdapter.clear();
				listAdapter.addData(tm.getMedias());
				listAdapter.setmParentTypeId(mParentTypeId);
				listAdapter.notifyDataSetChanged();

				handled = true;

				Log.i(TAG, "getTypeInfo Banner_img = %s", tm.getType().getBanner_img());

				// The banner comes from the response's banner_img when set, otherwise from the
				// banner passed in the intent. With showType 20 the small view shows it and the
				// large one is hidden; any other value does the reverse. Example: showType 10, an
				// empty banner_img and an intent banner load the intent image into mediaBannerIv.
				// If both sources are empty, neither banner view's visibility is changed.
				if (!Util.isNullOrNil(tm.getType().getBanner_img())) {
					ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerIv, Utilities.getOptions());
					if(showType == 20) {
						mediaBannerIv.setVisibility(View.GONE);
						mediaBannerSmallIv.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerSmallIv, Utilities.getOptions());
					}else {
						mediaBannerIv.setVisibility(View.VISIBLE);
						mediaBannerSmallIv.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerIv, Utilities.getOptions());
					}
				} else if (!Util.isNullOrNil(mBanner)) {
					if(showType == 20) {
						mediaBannerIv.setVisibility(View.GONE);
						mediaBannerSmallIv.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(mBanner, mediaBannerSmallIv, Utilities.getOptions());
					}else {
						mediaBannerIv.setVisibility(View.VISIBLE);
						mediaBannerSmallIv.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(mBanner, mediaBannerIv, Utilities.getOptions());
					}
				}
			}
		}

		return handled;
	}

	@Override
	public void onDestroy() {
		// Stops any audio the adapter is playing before the activity goes away.
		if (listAdapter != null) {
			listAdapter.stopAudio();
		}
		// Each receiver registered in onCreate is unregistered here.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (mVipOrMediaStateReceiver != null) {
			unregisterReceiver(mVipOrMediaStateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 解锁广播接收器
	 */
	private class UnlockBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads without the cache or a dialog, so newly unlocked items show their new state.
			if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
				getTypeInfo(mTypeId, true);
			}
		}

	}

	/**
	 * vip或者单音视频购买状态更新接收器
	 */
	private class VipOrMediaStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
				// Reloads the list and arms the replay; the replay itself waits for onResume.
				getTypeInfo(mTypeId, true);
				isPayAfter = true;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one, when isPayAfter is still false.
		afterPayContinuePlay();
	}

	private void afterPayContinuePlay() {
		// A replay needs both a purchase broadcast and an earlier tap. Example: the item at pos 3
		// is tapped and a purchase broadcast arrives; on return, the player opens at index 3 of
		// the adapter's current list.
		if (isPayAfter && mClickPosition != -1) {
			MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>)listAdapter.getDataSource(), mClickPosition);
			Intent intent = new Intent(mContext, MediaPlayerActivity.class);
			intent.putExtra("key_is_play_pos", mClickPosition);
			intent.putExtra("key_is_play_new", true);
			startActivity(intent);
		}
		// The flag is cleared whether or not playback started.
		isPayAfter = false;
	}
}
