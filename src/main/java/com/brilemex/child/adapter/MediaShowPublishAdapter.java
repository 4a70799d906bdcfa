/*
 * Binds a user's published media to rows of the shared audio and video layout, using a show-type
 * id given at construction. The picture comes from the video cover, then the image URL, or the
 * avatar for story rows. Dubbing rows show book name, length and add time, while every other type
 * shows title, play count with a play icon, and send time. Rows are recycled through a ViewHolder
 * kept in each row's tag.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaShowPublishAdapter extends OneDataSourceAdapter<ResultMediaShow.Medias>{
	
	private static final String TAG = "childedu.MediaShowPublishAdapter";
	private Context mContext;
	//我的co圈 分类标识
	private int mShowTypeId;
	
	/**
	 * The field has no starting value here, so the type passed in is the only one used until
	 * setShowTypeId is called.
	 */
	public MediaShowPublishAdapter(Context context,int showType){
		mContext=context;
		mShowTypeId = showType;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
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

		ResultMediaShow.Medias medias = getDataSource().get(position);
		
		// For picture-based types the cover is preferred.
		if(
				 getShowTypeId() == MyMediaShowActivity.VIDEO_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.WORK_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.BABY_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.DUB_MEDIA_SHOW ){
			
			if(!Util.isNullOrNil(medias.getVideo_cover())){
				ImageLoader.getInstance().displayImage(
						medias.getVideo_cover(),
						viewHolder.image, 
						Utilities.getOptions());
			}
			
			else {
				// The image URL is used only when the cover is null or empty. If both are empty
				// the recycled picture stays.
				if(!Util.isNullOrNil(medias.getImage_url())){
					ImageLoader.getInstance().displayImage(
							medias.getImage_url(),
							viewHolder.image, 
							Utilities.getOptions());
				}
			}
			
		}else if(
				getShowTypeId() == MyMediaShowActivity.STORY_MEDIA_SHOW){
			
			// Story rows show the entry's avatar as the row picture.
			ImageLoader.getInstance().displayImage(
					medias.getAvatar(),
					viewHolder.image, 
					Utilities.getOptions());
			
		}
		
		if(getShowTypeId() == MyMediaShowActivity.DUB_MEDIA_SHOW){
			viewHolder.name.setText(medias.getBook_name());
			// Dubbing length is kept in milliseconds and divided down to seconds: 125000 becomes
			// 125. The text is set back to black because non-dubbing rows tint it grey.
			viewHolder.duration.setText(Utilities.formatMinuteSecond(medias.getTotal_time()/1000));
			viewHolder.duration.setTextColor(mContext.getResources().getColor(R.color.black));
			Drawable dd = mContext.getResources().getDrawable(R.drawable.default_hzjyq50x50);
			dd.setBounds(0, 0, 0, 0);
			// Clearing the compound drawables removes the play icon that a recycled non-dubbing
			// row may still carry.
			viewHolder.duration.setCompoundDrawables(null, null, null, null);
			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getAdd_time()));
			
		}else{
			viewHolder.name.setText(medias.getTitle());
			// Concatenating with an empty string turns the count into text, because
			// TextView.setText with a plain int would treat it as a resource id.
			viewHolder.duration.setText("" + medias.getPlay_count());
			viewHolder.duration.setTextColor(mContext.getResources().getColor(R.color.hint_gray));
			
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_play_2);
			// setCompoundDrawables draws a drawable at its own bounds, so the icon is sized to 50
			// by 50 pixels first. Without bounds it would have no size.
			drawable.setBounds(0, 0, 50, 50);
			
			viewHolder.duration.setCompoundDrawables(drawable, null, null, null);
			
			// Non-dubbing rows show the send time, while dubbing rows show the add time.
			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getSend_time()));
		}
			
		return convertView;
	}

	
	
	
	
	
	public int getShowTypeId() {
		return mShowTypeId;
	}
	public void setShowTypeId(int showType) {
		this.mShowTypeId = showType;
	}

	


	private class ViewHolder{
		ImageView image;
		TextView name;
		TextView duration;
		TextView time;
	}
}
