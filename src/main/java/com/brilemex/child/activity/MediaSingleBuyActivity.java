/*
 * Shows the detail page for one media item passed in the "item" extra, with its cover, name, play
 * count, duration and price, and lets the user play it or buy it. onCreate reads the intent before
 * initView because initView reads mItem. Listeners are attached last. A ResultSchoolLinksType.Data
 * item is adapted first: its banner or icon becomes the thumb and its type name becomes the name.
 * The item then goes into the one-element mMediaList that is handed to the player. The play and
 * buy buttons both branch on is_already_pay_single and is_need_pay_extra.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MediaSingleBuyActivity extends NewBaseActivity implements View.OnClickListener{
	private final String TAG = "childedu.MediaSingleBuyActivity";
	
	private Context mContext;
	private ResultSchoolMediaInfo.Data mItem;
	/**
	 * Holds only mItem and is handed to MediaApplication with play position 0.
	 */
	private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
	
	private ImageView mTopIv;
	private TextView mTopTv;
	private TextView mPlayCountTv;
	private TextView mDurationTv;
	private TextView mPriceTv;
	private TextView mTipTv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_media_single_buy;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		getIntentValues();
		initView();
		addListener();
	}
	
	private void getIntentValues() {
		mItem = (ResultSchoolMediaInfo.Data)getIntent().getSerializableExtra("item");
	}
	
	private void initView() {
		mTopIv = (ImageView)findViewById(R.id.recommend_vip_detail_top_iv);
		mTopTv = (TextView)findViewById(R.id.recommend_vip_detail_top_tv);
		mPlayCountTv = (TextView)findViewById(R.id.recommend_vip_detail_play_count_tv);
		mDurationTv = (TextView)findViewById(R.id.recommend_vip_detail_duration_tv);
		mPriceTv = (TextView)findViewById(R.id.recommend_vip_detail_price_tv);
		mTipTv = (TextView)findViewById(R.id.media_single_buy_tip_tv);
		
		findViewById(R.id.recommend_vip_detail_vip_iv).setVisibility(View.GONE);
		
		mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
		
		// With no item, the views keep their layout defaults and mMediaList stays empty.
		if(mItem != null){
			if(!Util.isNullOrNil(mItem.getThumb_img())){
				ImageLoader.getInstance().displayImage(mItem.getThumb_img(), mTopIv, Utilities.getOptions());
			}
			mTopTv.setText(Util.nullAsNil(mItem.getName()));
			setHeaderTitle(Util.nullAsNil(mItem.getName()));
			
			// The banner is preferred over the icon, and the chosen image overwrites the thumb.
			// With neither, the thumb shown above is kept.
			if (mItem instanceof ResultSchoolLinksType.Data) {
				ResultSchoolLinksType.Data item = (ResultSchoolLinksType.Data) mItem;
				if (!Util.isNullOrNil(item.getBanner_img())) {
					ImageLoader.getInstance().displayImage(item.getBanner_img(), mTopIv,
							Utilities.getOptions());
					item.setThumb_img(item.getBanner_img());
				} else if (!Util.isNullOrNil(item.getIcon_img())) {
					ImageLoader.getInstance().displayImage(item.getIcon_img(), mTopIv,
							Utilities.getOptions());
					item.setThumb_img(item.getIcon_img());
				}
				
				mTopTv.setText(Util.nullAsNil(item.getType_name()));
				item.setName(Util.nullAsNil(item.getType_name()));// 因为传入播放器的是name
				setHeaderTitle(Util.nullAsNil(item.getType_name()));
				mMediaList.add(item);
			} else {
				mMediaList.add(mItem);
			}
			
			// Counts are rounded up to the next ten thousand and anything under it shows as "1万";
			// for example, 25000 becomes 25000/10000+1 = 3, shown as "3万".
			if(mItem.getPlay_count() < 10000){
        		mPlayCountTv.setText("1万");
        	} else {
        		int playCount = (mItem.getPlay_count()/10000 + 1);
        		mPlayCountTv.setText(playCount + "万");
        	}
			
			int dulation = mItem.getSeconds();
			
			// A duration of zero or less leaves the duration text as set in the layout.
			if (dulation > 0) {
				if (dulation > 3600) {
					String m, s;
					// Example: 3725 seconds gives h=1 and h0=125, so m="02" and s="05", shown as
					// "1:02:05"; the hours are not zero-padded.
					int h = dulation / 3600;
					int h0 = dulation % 3600;
					if (h0 / 60 >= 10) {
						m = "" + h0 / 60;
					} else {
						m = "0" + h0 / 60;
					}
					if (h0 % 60 >= 10) {
						s = "" + h0 % 60;
					} else {
						s = "0" + h0 % 60;
					}

					mDurationTv.setText(h + ":" + m + ":" + s);
				} else {
					// Example: 125 seconds shows as "02:05". Exactly 3600 seconds also lands here
					// and shows as "60:00".
					String text = "";
					String m;
					String s;
					if (dulation / 60 >= 10) {
						m = "" + dulation / 60;
					} else {
						m = "0" + dulation / 60;
					}
					if (dulation % 60 >= 10) {
						s = "" + dulation % 60;
					} else {
						s = "0" + dulation % 60;
					}

					text = m + ":" + s;
					mDurationTv.setText(text);
				}
			}
			// The series price is appended directly after the yuan sign, with no formatting.
			mPriceTv.setText("￥" + mItem.getSeries_price());
			
		}
	}
	
	private void addListener() {
		findViewById(R.id.recommend_vip_detail_play_iv).setOnClickListener(this);
		findViewById(R.id.recommend_vip_detail_buy_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.recommend_vip_detail_play_iv){
			// An item that is not bought and needs separate purchase shows a toast, then opens the
			// web view 1000 ms later on the main thread. An item that is not bought and needs no
			// separate purchase does nothing on tap.
			if(mItem.getIs_already_pay_single() == 0){
				//没有购买该故事
				if(mItem.getIs_need_pay_extra() == 1){
					//并且该故事需要单独购买
					Utilities.showShortToast(mContext, "这是一个单购故事，请先购买");
					MyHandlerThread.postToMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							UIUtil.openWebView(mContext, "", "");
						}
					}, 1000);
				}
			}else {
				//已购买故事
				MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList, 0);
		        // The list is stored in MediaApplication before the player starts, and the extras
		        // ask it to play position 0 of that list as new.
		        Intent intent = new Intent(mContext, MediaPlayerActivity.class);
		        intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));//是否来自幼儿园
		        intent.putExtra("key_is_play_pos", 0);//需要更新播放的列表项
		        intent.putExtra("key_is_play_new", true);
		        mContext.startActivity(intent);
			}
		}else if(v.getId() == R.id.recommend_vip_detail_buy_btn){
			//购买按钮
			if(mItem.getIs_already_pay_single() == 0){
				//没有购买该故事
				if(mItem.getIs_need_pay_extra() == 1){
					//并且该故事需要单独购买
					UIUtil.openWebView(mContext, "", "");
				}
			}else {
				//已购买故事
				Utilities.showShortToast(mContext, "您已购买此故事，无须再购买");
			}
		}
	}
}
