/*
 * Binds collected media items to list rows whose layout depends on a numeric data type, and tracks
 * which rows are ticked for bulk actions. Row state lives in three shared fields: mCheckedMap,
 * mPositionList and mCheckedSum. The click listener and putValue keep these fields in step and
 * report them through the CheckboxHandler. initData must run after data is loaded and before rows
 * are drawn, because getView reads mCheckedMap for every position. chooseCheckBox only raises a
 * flag; the actual select-all or clear happens inside getView through putValue when the list
 * redraws.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaCollectionAdatper extends OneDataSourceAdapter<MediaCollectionInfo> {

	private static final String TAG = "childedu.CollectionAdapter";
	private Context mContext;
	private int mDataType;
	private boolean mIsShowCheckBox = false;
	private boolean mIsAllChosen = false;
	private boolean mIsNoneChosen = false;
	private CheckboxHandler mCheckboxHandler = null;
	/**
	 * Keyed by row position, not by item; initData fills positions 0 to size-1 with false, so it
	 * has to be rebuilt whenever the data set changes.
	 */
	private Map<Integer, Boolean> mCheckedMap = null;
	/**
	 * Holds each checked position once; the contains checks in onClick and putValue keep
	 * duplicates out, and the handler is given this same list object.
	 */
	private List<Integer> mPositionList = null;
	/**
	 * Kept equal to the size of mPositionList; example: with [1] checked, ticking row 3 makes it 2
	 * and the list [1, 3].
	 */
	private int mCheckedSum = 0;
	private View.OnClickListener mOnCheckClickListener;
	
	public MediaCollectionAdatper(Context context, final int type) {
		mContext = context;
		mDataType = type;
		mOnCheckClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clicks that arrive before initData has built the map and list are ignored.
				if (mCheckedMap == null || mPositionList == null) {
					return;
				}
				
				// 选择项在列表里的位置
				int position = (Integer) v.getTag();
				// checkbox是否被选中
				boolean isChecked = ((CheckBox)v).isChecked();
				
				// The box has already toggled when onClick runs, so isChecked is the new state;
				// the contains checks leave the count unchanged if that state was already
				// recorded.
				if(isChecked && !mPositionList.contains(position)) {
					mCheckedSum = mCheckedSum + 1;
					mPositionList.add(position);
				}else if(!isChecked && mPositionList.contains(position)) {
					mCheckedSum = mCheckedSum - 1;
					mPositionList.remove(Integer.valueOf(position));
				}
				
				mCheckedMap.put(position, isChecked);
				// A single choice ends the bulk choice, so getView keeps the map as it is.
				mIsAllChosen = false;
				mIsNoneChosen = false;
				// setCheckboxHandler must have been called before any click, since the handler is
				// used here without a null check.
				mCheckboxHandler.onReceivedSum(mCheckedSum);
				mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
            }
		};
		
	}
	
	public void setCheckboxHandler(CheckboxHandler handler) {
		mCheckboxHandler = handler;
	}
	
	@Override
	public void addData(List<MediaCollectionInfo> data) {
		// A null list is skipped so the base adapter's data is left as it was.
		if (data != null) {
			super.addData(data);
		}
	}
	
	/** 初始化数据 */
	public void initData() {
		
		// The count resets even without data, but the map and list are only rebuilt when a data
		// source exists.
		mCheckedSum = 0;
		
		if (getDataSource() == null) {
			return;
		} else {
			mCheckedMap = new HashMap<Integer, Boolean>();
			mPositionList = new ArrayList<Integer>();
			for (int i = 0; i < getDataSource().size(); i++) {
				mCheckedMap.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置checkbox的显示与隐藏
	 * @param isShow
	 */
	public void showOrHidenCheckBox(boolean isShow) {
		
		mIsShowCheckBox = isShow;
		notifyDataSetChanged();
	}
	
	/**
	 * 设置checkbox的全选与全不选
	 * @param isChecked
	 */
	public void chooseCheckBox(boolean isChecked) {
		
		// Only flags are set here; the redraw below makes getView apply the choice to every
		// position through putValue.
		if (isChecked == true) {
			mIsAllChosen = true;
			mIsNoneChosen = false;
		} else {
			mIsNoneChosen = true;
		}
		
		notifyDataSetChanged();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		ViewHolder viewHolder;
		if (convertView == null) {
			// Types 2, 3 and 4 each have their own row layout; any other value, including 1, uses
			// the default layout.
			if(mDataType == 2) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_collection_pic, parent, false);
			} else if(mDataType == 3) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_collection_article, parent, false);
			} else if(mDataType == 4) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_collection_document, parent, false);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_collection, parent, false);
			}
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.mine_collection_checkbox);
			viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.mine_collection_thumb_iv);
			viewHolder.mediaName = (TextView) convertView.findViewById(R.id.mine_collection_media_name_tv);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.mine_collection_time_tv);
			// Only type 1 looks up the badge view; for other types vipImage stays null and is read
			// only in the type 1 branch below.
			if(mDataType == 1) {
				viewHolder.vipImage = (ImageView) convertView.findViewById(R.id.mine_collection_media_vip_iv);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MediaCollectionInfo info = getDataSource().get(position);

		// 加载缩略图
		if (info.getImage_url() == null || info.getImage_url().length() == 0) {
			viewHolder.thumbImage.setImageResource(R.drawable.iv_loading);
		} else {
			ImageLoader.getInstance().displayImage(info.getImage_url(), viewHolder.thumbImage, Utilities.getOptions());
		}
		
		viewHolder.mediaName.setText(Util.nullAsNil(info.getMedia_name()));
		
		// For type 2 the name line is replaced by the formatted favourite time when one exists;
		// otherwise the media name set above remains.
		if (!Util.isNullOrNil(info.getFav_time()) && mDataType == 2) {
			viewHolder.mediaName.setText(Utilities.formatTimeStamp(info.getFav_time()));
		}
		
		// 选择框的显示与隐藏
		if (mIsShowCheckBox == true) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setClickable(true);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.checkBox.setClickable(false);
		}
		
		// 设置checkbox的选中状态
		viewHolder.checkBox.setChecked(mCheckedMap.get(position));
		
		
		// 选择框的全选与全不选
		if (mIsAllChosen == true) {
			// Recycled rows carry the previous row's tick, so the state from mCheckedMap is
			// restored first, and that read needs initData to have run. A pending bulk choice then
			// overrides it. Both flags stay set until a single click clears them, so putValue runs
			// again on every bind meanwhile.
			viewHolder.checkBox.setChecked(true);
			putValue(true);
		}
		
		if (mIsNoneChosen == true) {
			viewHolder.checkBox.setChecked(false);
			putValue(false);
		}

        // checkbox选择监听
		viewHolder.checkBox.setTag(position);
		// One listener serves every row; the position tag set just above tells it which row was
		// clicked.
		viewHolder.checkBox.setOnClickListener(mOnCheckClickListener);
		
		// Types 3 and 4 show the favourite date in the time line.
		if(mDataType == 3 || mDataType == 4) {
			viewHolder.timeText.setVisibility(View.VISIBLE);
			viewHolder.timeText.setText(Utilities.showDateInfo(info.getFav_time()));
		}
		
		if(mDataType == 1) {
			// The extra-pay badge wins over the VIP badge when both flags are 1; with neither, the
			// badge is hidden so a recycled row drops an old badge.
			if(info.getIs_need_pay_extra() == 1) {
				viewHolder.vipImage.setVisibility(View.VISIBLE);
				viewHolder.vipImage.setImageResource(R.drawable.ic_single_buy);
			} else if(info.getIs_vip_res() == 1) {
				viewHolder.vipImage.setVisibility(View.VISIBLE);
				viewHolder.vipImage.setImageResource(R.drawable.ic_vip_symbol_1);
			} else {
				viewHolder.vipImage.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	private void putValue(boolean isChoosed) {
		// Without a handler the whole bulk update is skipped, leaving map, list and count
		// unchanged.
		if (getDataSource() == null || mCheckedMap == null || mCheckboxHandler == null) {
			return;
		} else {
			for (int i = 0; i < getDataSource().size(); i++) {
				mCheckedMap.put(i, isChoosed);
				if (isChoosed && !mPositionList.contains(i)) {
					mCheckedSum = mCheckedSum + 1;
					mPositionList.add(i);
				} else if(!isChoosed && mPositionList.contains(i)) {
					mCheckedSum = mCheckedSum - 1;
					mPositionList.remove(Integer.valueOf(i));
				}
			}
			
			// The count is reset after the loop to the full size or zero; example: 5 rows with 2
			// already checked gives 5.
			if (isChoosed == true) {
				mCheckedSum = getDataSource().size();
			} else {
				mCheckedSum = 0;
			}
			
			mCheckboxHandler.onReceivedSum(mCheckedSum);
			mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
		}
	}
	
	/**
	 * Cached in the row's tag so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
	    CheckBox checkBox;
		ImageView thumbImage;
		TextView mediaName;
		TextView timeText;
		ImageView vipImage;
	}
}
