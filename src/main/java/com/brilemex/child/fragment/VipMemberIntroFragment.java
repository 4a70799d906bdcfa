/*
 * Shows a VIP membership introduction screen inside a pull-to-refresh list: a header with a
 * banner, the VIP status line, privilege icons and open/renew buttons; adapter rows with up to
 * four series; and a footer with three story images plus a rotating line about new VIPs. getData
 * shows cached data unless asked for fresh data, then fetches from the server and routes every
 * non-empty result through updateUIByData, which fans out to the per-section updaters. A Timer
 * started from updateNewVipUIByData cycles the new-VIP entries every five seconds, posting each
 * change to the main thread, and it is cancelled in onDestroy.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.os.Build;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.MediaAllSeriesActivity;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.adapter.VipMemberResourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSeriesInfo;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ViewSizeChangeAnimation;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

/**
 * Handles clicks on the two header buttons itself; story images and privilege cells use the two
 * listener fields declared near the end.
 */
public class VipMemberIntroFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "childedu.VipMemberIntroFragment";
	private PullToRefreshListView mListView;
	private ImageView mBanner; // VIP用户 的 Banner
	private ImageView mCenterIv,mLeftIv,mRightIv; // VIP用户故事 的 图片
	private TextView mUserTitleTv,mUserContentTv; // VIP用户故事 的标题
	private GridLayout mPrivilegeGL; // VIP用户特权 的Grid视图
	private Button mOpenAtOnceBtn,mVipRenewBtn; // '立即开通'按钮,VIP续费
	private TextView mVipInfoTv; // 显示开通状态
	private ImageView mRollIv; // 动画头像
	private TextView mRollTv; //动画信息

	private VipMemberResourceAdapter mAdapter;

	/**
	 * The same key is used to read the cached intro in getData and is passed to MediaCacheManager
	 * whenever a result is applied.
	 */
	private static final String CACHE_KEY = "vip_member_fragment_intro_cache_key";

	/**
	 * Index (0 to 2) of the story image currently enlarged; -1 until stories load, so the first
	 * click on any image counts as a change.
	 */
	private int mCurrentIndex = -1;

	/**
	 * mIsVip, mIsShowRenewals and mVipEndTime are copied from mVipInfo each time
	 * updateOpenOrDiscountUIByData runs.
	 */
	private boolean mIsVip;

	private boolean mIsShowRenewals;

	private long mVipEndTime;

	/**
	 * Non-null only while the new-VIP rotation runs; startTimer and stopTimer keep at most one
	 * Timer alive.
	 */
	private Timer mTimer;

	private List<ResultVipMemberIntro.VipMemberIntro.VipItemInCommon> mNewVips;

	/**
	 * Written from the Timer thread and reset to 0 on the main thread when a new list arrives.
	 */
	private int mTimerIndex = 0;

	/**
	 * VIP purchase info behind the buttons; replaced by each applied server result and passed on
	 * when a series row is opened.
	 */
	private ResultDailySync.SyncData.VipInfo mVipInfo;

	@Override
	public void init() {
		initView();

		addListener();
	}

	/**
	 * Reads the VIP info passed by the hosting activity under the "item" extra.
	 */
	private void getAndDealWithIntentValues() {
		Intent intent = getActivity().getIntent();
		mVipInfo = (ResultDailySync.SyncData.VipInfo) intent.getSerializableExtra("item");
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_vip_member_intro;
	}

	/**
	 * Header and footer must be added to the inner ListView before setAdapter so they show around
	 * the adapter rows.
	 */
	private void initView(){
		mListView = (PullToRefreshListView) mActivity.findViewById(R.id.vip_member_intro_listview);
		// Only pull-down is enabled, so onPullUpToRefresh is never triggered.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		View headerView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_vip_member_intro_header,null);
		mBanner = (ImageView) headerView.findViewById(R.id.vip_member_intro_banner_iv);
		mVipInfoTv = (TextView) headerView.findViewById(R.id.vip_member_intro_header_vip_deadline_tv);
		mVipRenewBtn = (Button) headerView.findViewById(R.id.vip_member_intro_header_vip_renew_btn);
		mPrivilegeGL = (GridLayout) headerView.findViewById(R.id.vip_member_intro_header_user_privilege_gl);
		mOpenAtOnceBtn = (Button) headerView.findViewById(R.id.vip_member_intro_header_open_btn);

		// Banner height follows screen width; for example a 720 px wide screen gives (int)(720 ×
		// 0.44375) = 319 px.
		double desiredImgRatio = 0.44375; // 拟定的高宽比
		WindowManager wm = mActivity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		mBanner.getLayoutParams().width = width;
		mBanner.getLayoutParams().height = (int) (width*desiredImgRatio);
		mListView.getRefreshableView().addHeaderView(headerView);

		View footerView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_vip_member_intro_footer,null);
		mCenterIv = (ImageView) footerView.findViewById(R.id.vip_member_intro_footer_center_iv);
		mLeftIv = (ImageView) footerView.findViewById(R.id.vip_member_intro_footer_left_iv);
		mRightIv = (ImageView) footerView.findViewById(R.id.vip_member_intro_footer_right_iv);
		mUserTitleTv = (TextView) footerView.findViewById(R.id.vip_member_intro_footer_user_title_tv);
		mUserContentTv = (TextView) footerView.findViewById(R.id.vip_member_intro_footer_user_content_tv);
		mRollIv = (ImageView) footerView.findViewById(R.id.vip_member_intro_footer_roll_iv);
		mRollTv = (TextView) footerView.findViewById(R.id.vip_member_intro_footer_roll_tv) ;
		mListView.getRefreshableView().addFooterView(footerView);

		mAdapter = new VipMemberResourceAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		// Does nothing while mVipInfo is still null, so the buttons keep their layout defaults
		// until data arrives.
		updateOpenOrDiscountUIByData();

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

	}

	/**
	 * fresh skips the cached copy; loading shows a blocking dialog during the request. Cached data
	 * may be drawn first and then overwritten by the server result.
	 */
	private void getData(final boolean fresh,final boolean loading){
		ResultVipMemberIntro cache = null;
		try {
			// A failed read or cast is only logged, and the method carries on as if there were no
			// cache.
			cache = (ResultVipMemberIntro) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if( cache != null && cache.getData() != null && !fresh){
			updateUIByData(cache);
		}

		// The request is always sent, even after cached data was shown.
		API.getVipMemberIntro(Utilities.getUtypeInSchool(mActivity), new CallBack<ResultVipMemberIntro>() {

			@Override
			public void prepare(String url, AjaxParams params) {
				if( loading ) showLoadingDialog("");
			}

			@Override
			public void success(ResultVipMemberIntro result) {
				if( result != null && result.getData() != null ){
					Log.v(TAG, "getVipMemberIntro success");
					updateUIByData(result);
				} else {
					Log.v(TAG, "getVipMemberIntro success, but data null");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {

				// Failures keep whatever is already on screen and show the server error message as
				// a toast.
				Log.e(TAG, "getVipMemberIntro failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
				Utilities.showShortToast(mActivity, e.getErrorMessage());
			}

			// end dismisses the dialog and finishes the pull-to-refresh animation whether the
			// request succeeded or failed.
			@Override
			public void end() {
				dismissLoadingDialog();
				mListView.onRefreshComplete();
			}
		});
	}

	public PullToRefreshListView getListView(){
		return mListView;
	}

	/**
	 * Ignores results without data or columns, so a partial response leaves the whole screen
	 * unchanged.
	 */
	public void updateUIByData(ResultVipMemberIntro result){
		if (result != null && result.getData() != null && result.getData().getColumns()!= null) {
			mAdapter.clear();
			// Shows at most four series; six columns, for example, become the first four.
			if( result.getData().getColumns().size() >= 4 ){
				mAdapter.addData(result.getData().getColumns().subList(0,4));
			} else {
				mAdapter.addData(result.getData().getColumns());
			}
			MediaCacheManager.getInstance().addMediaCache(CACHE_KEY);
			updateBannerUIbyData(result); // 初始化或更新Banner

			updateVipStorysUIByData(result); // 更新VIP用户故事

			updateVipPrivilegesUIByData(result); // 更新VIP特权信息

			updateNewVipUIByData(result);  // 更新新加入VIP用户信息

			// VIP info from the server replaces any earlier value, so the buttons below reflect
			// the latest response.
			mVipInfo = result.getData().getVip_buy();

			updateOpenOrDiscountUIByData();  // 更新开通Or续费按钮及信息

		}
	}

	/**
	 * 更新开通Or续费按钮及信息
	 */
	private void updateOpenOrDiscountUIByData(){
		// Both buttons get the same link as their tag; nullAsNil keeps the tag non-null so onClick
		// can report an empty link. The link is also handed to the open fragment of
		// VipMemberActivity, so the host must be that activity.
		if( mVipInfo != null ){

			mIsVip = mVipInfo.isVip();

			mIsShowRenewals = mVipInfo.isShowRenewal();

			mVipEndTime = mVipInfo.getVip_end_time();

			mOpenAtOnceBtn.setTag(Util.nullAsNil(mVipInfo.getLink()));

			mVipRenewBtn.setTag(Util.nullAsNil(mVipInfo.getLink()));

			((VipMemberActivity)mActivity).getmVipMemberOpenFragment().setPayUrl(mVipInfo.getLink());

			// Three cases: VIP with renewal offered gets green renewal buttons and the expiry
			// date; non-VIP gets the open-VIP style; a VIP without the renewal flag matches
			// neither branch and keeps the previous button text and colours.
			if( mIsVip && mIsShowRenewals ){

				mVipRenewBtn.setText(R.string.renewal_discount);
				if(Build.VERSION.SDK_INT >= 16)
					mVipRenewBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.roundcorner_green));
				else
					mVipRenewBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.roundcorner_green));
				mVipInfoTv.setText("VIP到期日期：" + Utilities.formatTimeStampUtilDay(mVipEndTime));
				mVipInfoTv.setTextColor(mActivity.getResources().getColor(R.color.gray_font));

				mOpenAtOnceBtn.setText(R.string.renewal_discount);
				mOpenAtOnceBtn.setBackgroundResource(R.drawable.shape_round_green_r);

			}else if(!mIsVip){
				mVipRenewBtn.setText(R.string.open_vip);
				if(Build.VERSION.SDK_INT >= 16)
					mVipRenewBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.roundcorner_yellow));
				else
					mVipRenewBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.roundcorner_yellow));
				mVipInfoTv.setText(R.string.open_vip_tip);
				mVipInfoTv.setTextColor(mActivity.getResources().getColor(R.color.gray));

				mOpenAtOnceBtn.setText(R.string.open_vip);
				mOpenAtOnceBtn.setBackgroundResource(R.drawable.shape_round_red_r);
			}

		}
	}

	/**
	 * 更新Banner
	 */
	private void updateBannerUIbyData(ResultVipMemberIntro result){
		// Only the first banner entry is displayed; an empty list or blank image URL leaves the
		// current image.
		if( result != null && result.getData() != null && result.getData().getBanner() != null && !result.getData().getBanner().isEmpty() ){
			ResultVipMemberIntro.VipMemberIntro.VipBannerInfo info = result.getData().getBanner().get(0);
			if( info != null && !Util.isNullOrNil(info.getImg_url()) ){
				ImageLoader.getInstance().displayImage(info.getImg_url(),mBanner ,Utilities.getOptions());
			}
		}
	}

	/**
	 * 图片尺寸变化动画
	 */
	private void startImageAnimation(ImageView imageView,int dp){
		// Animates the view to a square of dp × dp, converted to pixels, over 250 ms; a
		// non-positive size is ignored.
		if( imageView != null && dp > 0 ){
			ViewSizeChangeAnimation sizeAnim = new ViewSizeChangeAnimation(imageView, Util.dip2px(mActivity, dp), Util.dip2px(mActivity, dp));
			sizeAnim.setDuration(250);
			imageView.startAnimation(sizeAnim);
		}
	}

	/**
	 * 更新VIP用户故事
	 */
	private void updateVipStorysUIByData(ResultVipMemberIntro result){
		// Needs at least three stories and uses only the first three, as left, center and right;
		// the center story's text is shown first.
		if( result != null && result.getData() != null && result.getData().getStorys() != null && result.getData().getStorys().size() >= 3 ){

			ResultVipMemberIntro.VipMemberIntro.VipItemInCommon leftItem = result.getData().getStorys().get(0);
			if( leftItem != null && !Util.isNullOrNil(leftItem.getImage()) ){
				ImageLoader.getInstance().displayImage(leftItem.getImage(),mLeftIv,Utilities.getOptions());
			}

			ResultVipMemberIntro.VipMemberIntro.VipItemInCommon centerItem = result.getData().getStorys().get(1);
			if( centerItem != null ){
				mUserTitleTv.setText(Util.nullAsNil(centerItem.getTitle()));
				mUserContentTv.setText(Util.nullAsNil(centerItem.getShort_desc()));
				mCurrentIndex = 1;
				if( !Util.isNullOrNil(centerItem.getImage()) )
				ImageLoader.getInstance().displayImage(centerItem.getImage(),mCenterIv,Utilities.getOptions());

			}

			ResultVipMemberIntro.VipMemberIntro.VipItemInCommon rightItem= result.getData().getStorys().get(2);
			if( rightItem != null && !Util.isNullOrNil(rightItem.getImage()) ){
				ImageLoader.getInstance().displayImage(rightItem.getImage(),mRightIv,Utilities.getOptions());
			}


			// The initial enlarged-center layout is animated only when all three stories are
			// non-null.
			if( leftItem != null && centerItem != null && rightItem != null ){
				startImageAnimation(mLeftIv,90);
				startImageAnimation(mCenterIv,110);
				startImageAnimation(mRightIv,90);
			}

			// The item and its fixed position are stored as tags so mImageChangeListener can
			// restore the text and sizes without re-reading the result.
			mLeftIv.setTag(leftItem);
			mLeftIv.setTag(R.id.tag_position,0);
			mLeftIv.setOnClickListener(mImageChangeListener);

			mCenterIv.setTag(centerItem);
			mCenterIv.setTag(R.id.tag_position,1);
			mCenterIv.setOnClickListener(mImageChangeListener);

			mRightIv.setTag(rightItem);
			mRightIv.setTag(R.id.tag_position,2);
			mRightIv.setOnClickListener(mImageChangeListener);

		}
	}

	/**
	 * 更新VIP图标和文字
	 */
	private void updateVipPrivilegesUIByData(ResultVipMemberIntro result){
		// An empty or missing privilege list leaves the previous grid in place.
		if( result != null && result.getData() != null && result.getData().getPrivileges() != null && result.getData().getPrivileges().size() != 0 ){
			// Clears old cells so a refresh does not add the privileges a second time.
			mPrivilegeGL.removeAllViews();
			for(int i=0;i<result.getData().getPrivileges().size();i++){
				ResultVipMemberIntro.VipMemberIntro.VipItemInCommon info = result.getData().getPrivileges().get(i);
				if( info != null ){
					// Inflating with the grid as parent but not attached gives the cell the grid's
					// layout params before addView.
					View view = LayoutInflater.from(mActivity).inflate(R.layout.item_vip_privilege, mPrivilegeGL, false);
					ImageView itemIv = (ImageView) view.findViewById(R.id.item_vip_privilege_iv);

					TextView itemTv = (TextView) view.findViewById(R.id.item_vip_privilege_tv);
					if( !Util.isNullOrNil(info.getImage()) )
					ImageLoader.getInstance().displayImage(info.getImage(),itemIv,Utilities.getCircleOptions(55));

					itemTv.setText(Util.nullAsNil(info.getTitle()));
					view.setTag(info);
					view.setOnClickListener(mPrivilegeListener);

					mPrivilegeGL.addView(view);
				}
			}
		}
	}

	/**
	 * 更新新增加入的VIP
	 */
	private void updateNewVipUIByData(ResultVipMemberIntro result){
		// An empty list hides the rotating row and stops the timer; a missing list changes
		// nothing.
		if( result != null && result.getData() != null && result.getData().getNew_vips() != null ){
			if( result.getData().getNew_vips().size() == 0 ){
				mRollIv.setVisibility(View.GONE);
				mRollTv.setVisibility(View.GONE);
				stopTimer();
			} else {
				mRollIv.setVisibility(View.VISIBLE);
				mRollTv.setVisibility(View.VISIBLE);
				mNewVips = result.getData().getNew_vips();

				// Restarting from 0 means the first tick, which fires at once, shows index 1 when
				// there are two or more entries.
				mTimerIndex = 0;
				startTimer();
			}
		}
	}

	/**
	 * Cancels any running timer first, then ticks immediately and every 5000 ms on the Timer's
	 * background thread.
	 */
	private void startTimer(){
		stopTimer();
		if( mNewVips != null ){
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					// Advances before reading and wraps to 0; with three entries the order is 1,
					// 2, 0, 1, and with one entry it stays 0.
					if( (mTimerIndex+1) < mNewVips.size() ){
						mTimerIndex++;
					} else {
						mTimerIndex = 0;
					}
					final ResultVipMemberIntro.VipMemberIntro.VipItemInCommon item =  mNewVips.get(mTimerIndex);
					if( item != null ){
						// View updates are posted to the main thread because this tick runs on the
						// Timer thread.
						MyHandlerThread.postToMainThread(new Runnable() {
							@Override
							public void run() {
								if( !Util.isNullOrNil(item.getImage()) )
								ImageLoader.getInstance().displayImage(item.getImage(),mRollIv,Utilities.getAvatarOptions(true));

								String showText = item.getTitle() +"  已购买"+item.getData()+"个月VIP";
								// start and end bound the month count inside showText; for title
								// "Ann" and data 6, the prefix "Ann  已购买" has length 8, so
								// characters 8 to 9 (the "6") get the blue span.
								int start = new String(item.getTitle()+"  已购买").length();
								int end = new String(item.getTitle()+"  已购买"+item.getData()).length();
								MsgFaceUtils.handlerEmojiText(mRollTv,showText, MsgFaceUtils.MODE_BRIEF_FACE, mActivity,new ForegroundColorSpan(mActivity.getResources().getColor(R.color.mediumblue)),start,end);
							}
						});

					}

				}
			},0,5000);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops ticks from posting updates to views after the fragment is
		// destroyed.
		stopTimer();
		super.onDestroy();
	}

	private void stopTimer(){
		if( mTimer != null ){
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Fragement相关的事件监听
	 */
	private void addListener(){
		mVipRenewBtn.setOnClickListener(this);
		mOpenAtOnceBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two list positions are treated as non-adapter rows, so position 2 maps
				// to series 0; a seriesPos equal to the adapter size is the footer row and is
				// skipped.
				int seriesPos = position - 2;
				if( seriesPos >= 0 && seriesPos != mAdapter.getDataSource().size() ){
					ResultSeriesInfo.SeriesInfo item = mAdapter.getDataSource().get(seriesPos);

					Intent intent = new Intent(mActivity,MediaAllSeriesActivity.class);
					intent.putExtra("item",item);
					// The current VIP info goes along with the chosen series under "item_1".
					intent.putExtra("item_1",mVipInfo);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vip_member_intro_header_open_btn || v.getId() == R.id.vip_member_intro_header_vip_renew_btn) {

			// The tag is only set once VIP info has been applied, so clicks before that do
			// nothing; an empty link gives a toast instead of opening a web view.
			if( v.getTag() != null ){
				String url = (String) v.getTag();
				if( Util.isNullOrNil(url) ){
					Utilities.showShortToast(mActivity,"跳转链接为空");
				} else {
					UIUtil.openWebView(mActivity,"",url);
				}
			}

		} else if (v.getId() == R.id.header_common_right_btn) {
			Intent intent = new Intent(mActivity, MediaAllSeriesActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * VIP用户故事图片点击事件
	 */
	private View.OnClickListener mImageChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both tags must be set, which updateVipStorysUIByData does for all three images.
			if( v.getTag() != null && v.getTag(R.id.tag_position) != null ){
				ResultVipMemberIntro.VipMemberIntro.VipItemInCommon item = (ResultVipMemberIntro.VipMemberIntro.VipItemInCommon) v.getTag();
				int position = (Integer) v.getTag(R.id.tag_position);
				if( item != null && position >=0  && position <= 2 ){
					// Clicking the already enlarged image does nothing; otherwise its story text
					// is shown, the clicked image grows to 110 dp and the other two shrink to 90
					// dp.
					if( mCurrentIndex != position ){
						mUserTitleTv.setText(Util.nullAsNil(item.getTitle()));
						mUserContentTv.setText(Util.nullAsNil(item.getShort_desc()));

						if( position == 0 ){
							startImageAnimation(mLeftIv,110);
							startImageAnimation(mCenterIv,90);
							startImageAnimation(mRightIv,90);

						} else if( position == 1 ) {
							startImageAnimation(mLeftIv,90);
							startImageAnimation(mCenterIv,110);
							startImageAnimation(mRightIv,90);
						} else if( position == 2 ){
							startImageAnimation(mLeftIv,90);
							startImageAnimation(mCenterIv,90);
							startImageAnimation(mRightIv,110);
						}
						mCurrentIndex = position;
					}
				}
			}
		}
	};

	/**
	 * VIP特权点击事件
	 */
	private View.OnClickListener mPrivilegeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Privilege cells with a blank link are not clickable in effect; no message is shown.
			if( v.getTag() != null ){
				ResultVipMemberIntro.VipMemberIntro.VipItemInCommon item = (ResultVipMemberIntro.VipMemberIntro.VipItemInCommon) v.getTag();
				if( item != null && !Util.isNullOrNil(item.getLink()) ){
					UIUtil.openWebView(mActivity,"",item.getLink());
				}
			}
		}
	};

	/**
	 * Always forces a server fetch without a loading dialog, bypassing the cached copy.
	 */
	public void updateVipStatus(){
		getData(true,false);
	}
}
