/*
 * Feeds a list whose rows each show up to three category entries side by side. addLinksTypeData
 * folds a flat list of ResultSchoolLinksType.Data into TwoGridData rows of three, pads the last
 * row with nulls and hands the rows to addData; a null list calls clear instead. getView fills
 * each of the three cells with a name and an icon, tags the cell with its Data and attaches one
 * shared AppDataClickListener. setmCategoryType sets the category type on that listener.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 幼儿园二级分类入口界面的 adapter，每行显示三个分类
 *
 */
public class KindergartenSubCategoryListAdapter extends
		OneDataSourceAdapter<KindergartenSubCategoryListAdapter.TwoGridData> {
	
	
	private HomepageNewFragment.AppDataClickListener onClickListener;
	private Context mContext;
	private List<String> array = new ArrayList<String>();

	public KindergartenSubCategoryListAdapter(Context context){
		this.mContext = context; 
		// One listener instance serves every cell of every row; each cell's tag carries its own
		// Data item.
		onClickListener = new HomepageNewFragment.AppDataClickListener(context,false,false);
	}
	
	/**
	 * Forwards the category type to the shared listener, so it applies to all cells at once.
	 */
	public void setmCategoryType(String mCategoryType) {
		onClickListener.setmCategoryType(mCategoryType);
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int arg0) {
		return getDataSource().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Groups entries in threes. For 7 items the rows are (0,1,2), (3,4,5) and (6,null,null); for 2
	 * items there is one row, (0,1,null). Inside the loop i is moved past the entries already
	 * used, before the loop's own increment: i becomes 2, then 3.
	 */
	public void addLinksTypeData(List<ResultSchoolLinksType.Data> dataList){
		if(dataList == null){
			clear();
		}else{
			List<TwoGridData> datas = new ArrayList<TwoGridData>(); 
			for (int i=0; i<dataList.size(); i++) {
				if(i+2 < dataList.size()){
					TwoGridData child = new TwoGridData(dataList.get(i), dataList.get(i+1), dataList.get(i+2));
					datas.add(child);
					i = i+2;
				}else if(i + 1 < dataList.size()){
					TwoGridData child = new TwoGridData(dataList.get(i), dataList.get(i+1), null);
					datas.add(child);
					i = i+1;
				}else {
					TwoGridData child = new TwoGridData(dataList.get(i), null, null);
					datas.add(child);
				}
			}
			// An empty but non-null list still calls addData with no rows; only null calls clear.
			addData(datas);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up once per inflated row and reused through the tag when the list
		// recycles convertView.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(
					mContext).inflate(R.layout.item_category_sub_type, null);
			
			viewHolder.container1 = convertView.findViewById(R.id.sub_type_1_ll);
			viewHolder.name1Tv = (TextView) convertView.findViewById(R.id.sub_type_name1_tv);
			viewHolder.avatar1Iv = (ImageView) convertView.findViewById(R.id.sub_type_avatar1_iv);
			
			viewHolder.container2 = convertView.findViewById(R.id.sub_type_2_ll);
			viewHolder.name2Tv = (TextView) convertView.findViewById(R.id.sub_type_name2_tv);
			viewHolder.avatar2Iv = (ImageView) convertView.findViewById(R.id.sub_type_avatar2_iv);
			
			viewHolder.container3 = convertView.findViewById(R.id.sub_type_3_ll);
			viewHolder.name3Tv = (TextView) convertView.findViewById(R.id.sub_type_name3_tv);
			viewHolder.avatar3Iv = (ImageView) convertView.findViewById(R.id.sub_type_avatar3_iv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		
		
		TwoGridData child = this.getDataSource().get(position);

		if(child != null){
			// A cell is filled only when its Data exists and has a non-empty type name; an item
			// without a name is shown as an empty cell.
			if(child.data1 != null && !Util.isNullOrNil(child.data1.getType_name())){
				viewHolder.name1Tv.setText(child.data1.getType_name());
				if(!Util.isNullOrNil(child.data1.getIcon_img())){
					Utilities.imageLoader.displayImage(child.data1.getIcon_img(),
							viewHolder.avatar1Iv,
							Utilities.getAvatarOptions(true));
				}else {
					// Without an icon URL the cell shows the iv_loading drawable.
					viewHolder.avatar1Iv.setImageResource(R.drawable.iv_loading);
				}
				viewHolder.container1.setTag(child.data1);
				viewHolder.container1.setOnClickListener(onClickListener);
			}else {
				// A recycled row must be blanked here and its listener removed. Otherwise a short
				// last row would show, and respond to, the entries of the row the view last held.
				viewHolder.name1Tv.setText("");
				viewHolder.avatar1Iv.setImageBitmap(null);
				viewHolder.container1.setOnClickListener(null);
			}
			
			if(child.data2 != null && !Util.isNullOrNil(child.data2.getType_name())){
				viewHolder.name2Tv.setText(child.data2.getType_name());
				if(!Util.isNullOrNil(child.data2.getIcon_img())){
					Utilities.imageLoader.displayImage(child.data2.getIcon_img(),
							viewHolder.avatar2Iv,
							Utilities.getAvatarOptions(true));
				}else {
					viewHolder.avatar2Iv.setImageResource(R.drawable.iv_loading);
				}
				viewHolder.container2.setTag(child.data2);
				viewHolder.container2.setOnClickListener(onClickListener);
			}else {
				viewHolder.name2Tv.setText("");
				viewHolder.avatar2Iv.setImageBitmap(null);
				viewHolder.container2.setOnClickListener(null);
			}
			
			if(child.data3 != null && !Util.isNullOrNil(child.data3.getType_name())){
				viewHolder.name3Tv.setText(child.data3.getType_name());
				if(!Util.isNullOrNil(child.data3.getIcon_img())){
					Utilities.imageLoader.displayImage(child.data3.getIcon_img(),
							viewHolder.avatar3Iv,
							Utilities.getAvatarOptions(true));
				}else {
					viewHolder.avatar3Iv.setImageResource(R.drawable.iv_loading);
				}
				viewHolder.container3.setTag(child.data3);
				viewHolder.container3.setOnClickListener(onClickListener);
			}else {
				viewHolder.name3Tv.setText("");
				viewHolder.avatar3Iv.setImageBitmap(null);
				viewHolder.container3.setOnClickListener(null);
			} 
		}

		return convertView;
	}

	class ViewHolder {
		View container1;
		ImageView avatar1Iv;
		TextView name1Tv;
		View container2;
		ImageView avatar2Iv;
		TextView name2Tv;
		View container3;
		ImageView avatar3Iv;
		TextView name3Tv;
	}
	
	public List<String> getArray() {
		return array;
	}


	/**
	 * 每行固定存储三个分类
	 *
	 */
	public static class TwoGridData{
		
		/**
		 * addLinksTypeData leaves nulls only in the trailing slots of the last row, though an
		 * entry of the source list may itself be null.
		 */
		public TwoGridData(ResultSchoolLinksType.Data data1, ResultSchoolLinksType.Data data2, ResultSchoolLinksType.Data data3){
			this.data1 = data1;
			this.data2 = data2;
			this.data3 = data3;
		}
		public ResultSchoolLinksType.Data data1;
		public ResultSchoolLinksType.Data data2;
		public ResultSchoolLinksType.Data data3;
	}
}
