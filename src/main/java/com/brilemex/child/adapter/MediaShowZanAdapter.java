/*
 * Binds liked media entries to rows of the shared audio and video layout, picking the picture,
 * name and time by a show-type id given at construction. Each bind fills a recycled or newly
 * inflated row through its cached ViewHolder. The duration view is hidden for every type.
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
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaShowZanAdapter extends OneDataSourceAdapter<ResultMediaShow.Medias>{
	
	private static final String TAG = "childedu.MediaShowZanAdapter";
	private Context mContext;
	//我的co圈 分类标识
	private int mShowTypeId = 1;

	
	/**
	 * showType replaces the field's starting value of 1, and setShowTypeId can change it later for
	 * rows bound afterwards.
	 */
	public MediaShowZanAdapter(Context context,int showType){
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
		
		// Picture-based types load the video cover only when it is non-empty. Story rows get the
		// bundled default picture.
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
			
		}else if(getShowTypeId() == MyMediaShowActivity.STORY_MEDIA_SHOW){
			viewHolder.image.setImageResource(R.drawable.ic_story_show_default);	
		}
		
		if(getShowTypeId() == MyMediaShowActivity.DUB_MEDIA_SHOW){
			// Dubbing rows are titled with the child's name and stamped with the add time.
			viewHolder.name.setText(medias.getChild_name());
			viewHolder.duration.setVisibility(View.INVISIBLE);
			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getAdd_time()));
		}else{
			
			// Other rows use the book name, or the title when the book name is null or empty, and
			// are stamped with the send time.
			if(!Util.isNullOrNil(medias.getBook_name())){
				viewHolder.name.setText(medias.getBook_name());
			}else{
				viewHolder.name.setText(medias.getTitle());
			}
			viewHolder.duration.setVisibility(View.INVISIBLE);
			
			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getSend_time()));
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
