/*
 * Binds download tasks to list rows and tracks which rows are ticked, using a position-to-checked
 * map, a list of checked positions and a count. These are reported through CheckboxHandler after
 * every change. Type 3 uses the document row layout and hides the thumbnail, while every other
 * type uses the default layout with a thumbnail. chooseCheckBox raises a flag that the next
 * getView turns into a select-all or clear through putValue, which then lowers that flag again.
 * initData and setCheckboxHandler must be called before rows are drawn or clicked.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDownloadAdatper extends OneDataSourceAdapter<DownloadTask> {

	private static final String TAG = "childedu.DownloadAdapter";
	private Context mContext;
	private boolean mIsShowCheckBox = false;
	private boolean mIsAllChosen = false;
	private boolean mIsNoneChosen = false;
	private CheckboxHandler mCheckboxHandler = null;
	/**
	 * Keyed by row position; initData fills every position with false.
	 */
	private Map<Integer, Boolean> mCheckedMap = null;
	private List<Integer> mPositionList = null;
	/**
	 * Tracks the size of mPositionList and is what the handler receives as the sum.
	 */
	private int mCheckedSum = 0;
	private View.OnClickListener mOnCheckClickListener;
	private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;
	// 3：文档
	private int mType;
	
	public MediaDownloadAdatper(Context context, final int type) {
		mContext = context;
		mType = type;
		mOnCheckClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No null check guards the map and list here, so initData must have run before any
				// click; example: with [0, 2] recorded, unticking row 2 leaves [0] and a count of
				// 1.
				int position = (Integer) v.getTag();
				boolean isChecked = ((CheckBox)v).isChecked();
				if(isChecked && !mPositionList.contains(position)) {
					mCheckedSum = mCheckedSum + 1;
					mPositionList.add(position);
				}else if(!isChecked && mPositionList.contains(position)) {
					mCheckedSum = mCheckedSum - 1;
					mPositionList.remove(Integer.valueOf(position));
				}
				
				mCheckedMap.put(position, isChecked);
				mCheckboxHandler.onReceivedSum(mCheckedSum);
				mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
			}
		};
	}
	
	public void setCheckboxHandler(CheckboxHandler handler) {
		mCheckboxHandler = handler;
	}
	
	@Override
	public void addData(List<DownloadTask> data) {
		// A null list is skipped so the base adapter's data stays unchanged.
		if (data != null) {
			super.addData(data);
		}
	}
	
	/** 初始化数据 */
	public void initData() {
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
			// Only type 3 gets the document layout; its thumbnail is hidden below instead of
			// loaded.
			if(mType == 3) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_collection_document, parent, false);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_collection, parent, false);
			}
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.mine_collection_checkbox);
			viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.mine_collection_thumb_iv);
			viewHolder.mediaName = (TextView) convertView.findViewById(R.id.mine_collection_media_name_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		DownloadTask task = getDataSource().get(position);

		if(mType == 3) {
			viewHolder.thumbImage.setVisibility(View.GONE);
		} else {
			viewHolder.thumbImage.setVisibility(View.VISIBLE);
			// 加载缩略图
			if (task.getThumbImg() == null || task.getThumbImg().length() == 0) {
				// A null or empty thumbnail address shows the loading drawable rather than calling
				// ImageLoader.
				viewHolder.thumbImage.setImageResource(R.drawable.iv_loading);
			} else {
				ImageLoader.getInstance().displayImage(task.getThumbImg(), viewHolder.thumbImage, Utilities.getOptions());
			}
		}
		
		viewHolder.mediaName.setText(Util.nullAsNil(task.getShowName()));
		
		// 设置checkbox的显示与隐藏
		if (mIsShowCheckBox == true) {
			// Only visibility changes here; clickability is not switched as in the collection
			// list.
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		
		// 设置checkbox的选中状态
		viewHolder.checkBox.setChecked(mCheckedMap.get(position));
		
		// 选择框的全选与全不选
		if (mIsAllChosen == true) {
			// putValue updates the map for every position and lowers the flag, so only the first
			// row bound after chooseCheckBox takes this branch; later rows get the choice from
			// mCheckedMap above.
			viewHolder.checkBox.setChecked(true);
			putValue(true);
		}
		
		if (mIsNoneChosen == true) {
			viewHolder.checkBox.setChecked(false);
			putValue(false);
		}
		
        // checkbox选择监听
		viewHolder.checkBox.setTag(position);
		// The shared listener reads the position tag set just above to know which row was clicked.
		viewHolder.checkBox.setOnClickListener(mOnCheckClickListener);
		return convertView;
	}
	
	private void putValue(boolean isChoosed) {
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
			
			// The count is forced to the full size or zero after the loop; example: 4 tasks with 1
			// checked gives 4. Lowering the matching flag makes the bulk choice a one-time step.
			if (isChoosed == true) {
				mCheckedSum = getDataSource().size();
				mIsAllChosen = false;
			} else {
				mCheckedSum = 0;
				mIsNoneChosen = false;
			}
			
			mCheckboxHandler.onReceivedSum(mCheckedSum);
			mCheckboxHandler.onReceivedCheckedInfo(mPositionList);
		}
	}
	
	/**
	 * Cached in the row's tag so the child views are looked up only when a row is inflated.
	 */
	private class ViewHolder {
	    CheckBox checkBox;
		ImageView thumbImage;
		TextView mediaName;
	}
}
