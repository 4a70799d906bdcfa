/*
 * Binds favourited media entries to list rows, picking the fields and picture to show by a
 * show-type id given at construction. getView inflates the shared audio and video row once, caches
 * its views in a ViewHolder stored in the row's tag, then reads the entry at that position and
 * fills the row by the current show type. setShowTypeId can change the type later, and rows use
 * the new value the next time they are bound.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaShowCollectionAdapter extends OneDataSourceAdapter<ResultMediaCollectionList.MediaCollectionInfo>{
	
	private static final String TAG = "childedu.MediaShowCollectionAdapter";
	private Context mContext;
	//我的co圈 分类标识
	private int mShowTypeId = 1;

	/**
	 * The field's starting value of 1 is always replaced here, and getView compares it with the
	 * show-type constants of MyMediaShowActivity to pick each branch.
	 */
	public MediaShowCollectionAdapter(Context context,int showType){
		mContext=context;
		mShowTypeId = showType;
	}
	@Override
	public int getCount() {
		// The row count is the size of the inherited data source, so the list only changes when
		// that source changes.
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids move when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A recycled row already carries its ViewHolder in its tag, so the view lookups by id run
		// only when a row is first inflated.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_audio_video_collection, parent,false);
			
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView)convertView.findViewById(R.id.item_list_audio_video_collection_iv);
			viewHolder.name = (TextView)convertView.findViewById(R.id.item_list_audio_video_collection_name);
			viewHolder.duration = (TextView)convertView.findViewById(R.id.item_list_audio_video_collection_long);
			viewHolder.time = (TextView)convertView.findViewById(R.id.item_list_audio_video_collection_time);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ResultMediaCollectionList.MediaCollectionInfo medias = getDataSource().get(position);
		
		// Picture-based types load the entry's image URL into the row.
		if(
				 getShowTypeId() == MyMediaShowActivity.VIDEO_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.WORK_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.BABY_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.DUB_MEDIA_SHOW ){
			
			// When the URL is null or empty the load is skipped, and a recycled row keeps the
			// picture it showed last.
			if(!Util.isNullOrNil(medias.getImage_url())){
				ImageLoader.getInstance().displayImage(
						medias.getImage_url(),
						viewHolder.image, 
						Utilities.getOptions());
			}
			
		}else if(
				getShowTypeId() == MyMediaShowActivity.STORY_MEDIA_SHOW){
			// Story rows always get the bundled default picture. A type id that matches none of
			// the branches leaves the picture as it was.
			viewHolder.image.setImageResource(R.drawable.ic_story_show_default);	
		}
		
		if(getShowTypeId() == MyMediaShowActivity.DUB_MEDIA_SHOW){
			viewHolder.name.setText(medias.getMedia_name());
			// Dubbing entries hold their length in milliseconds, so it is divided by 1000 before
			// formatting: 95000 becomes 95 seconds. Clearing the compound drawables keeps any icon
			// off the duration text.
			viewHolder.duration.setText(Utilities.formatMinuteSecond(medias.getSeconds()/1000));
			viewHolder.duration.setCompoundDrawables(null, null, null, null);
			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getFav_time()));
			
		}else if(
				getShowTypeId() == MyMediaShowActivity.VIDEO_MEDIA_SHOW ||
				getShowTypeId() == MyMediaShowActivity.STORY_MEDIA_SHOW
				){
			viewHolder.name.setText(medias.getMedia_name());
			// INVISIBLE hides the duration but keeps its space in the layout, unlike GONE. For
			// these types the seconds value is formatted as it is, with no division.
			viewHolder.duration.setVisibility(View.INVISIBLE);
			viewHolder.duration.setText(Utilities.formatMinuteSecond(medias.getSeconds()));
			viewHolder.duration.setCompoundDrawables(null, null, null, null);
			
			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getFav_time()));
			
		}else if(
				getShowTypeId() == MyMediaShowActivity.BABY_MEDIA_SHOW ||
				getShowTypeId() == MyMediaShowActivity.WORK_MEDIA_SHOW ){
			
			// Baby and work rows set no duration text at all and only hide the view.
			viewHolder.name.setText(medias.getMedia_name());
			viewHolder.duration.setVisibility(View.INVISIBLE);
			viewHolder.duration.setCompoundDrawables(null, null, null, null);
			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getFav_time()));
			
		}
		
		return convertView;
	}

	
	
	
	
	
	public int getShowTypeId() {
		return mShowTypeId;
	}
	public void setShowTypeId(int mShowTypeId) {
		this.mShowTypeId = mShowTypeId;
	}
	
	


	private class ViewHolder{
		ImageView image;
		TextView name;
		TextView duration;
		TextView time;
	}
	
}
