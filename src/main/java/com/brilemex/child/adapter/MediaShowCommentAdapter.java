/*
 * Binds comment entries to the shared audio and video row layout and adds the comment text and a
 * delete icon to each row. The picture and title follow a show-type id given at construction. The
 * comment text goes through MsgFaceUtils so emoji codes show as faces. Tapping a row's delete icon
 * passes that row's position straight to the owning MediaShowCommentFragment's delComment.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.fragment.MediaShowCommentFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaShowCommentAdapter extends OneDataSourceAdapter<ResultMediaShow.Medias>{
	
	private static final String TAG = "childedu.MediaShowZanAdapter";
	private Context mContext;
	//我的me圈 分类标识
	private int mShowTypeId = 1;

	
	/**
	 * This fragment receives every delete click from every row for as long as the adapter lives.
	 */
	private MediaShowCommentFragment mFragment;
	/**
	 * The single callback takes a comment id (cid), while the click handler below passes a list
	 * position to the fragment.
	 */
	public interface DelCommentListener{
		public void delComment(int cid);
	}

	
	/**
	 * showType replaces the field's starting value of 1 and decides the picture and text branches
	 * in getView.
	 */
	public MediaShowCommentAdapter(Context context,MediaShowCommentFragment fragment, int showType){
		mContext=context;
		mFragment = fragment;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_audio_video_collection, parent,false);
			
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView)convertView.findViewById(R.id.item_list_audio_video_collection_iv);
			viewHolder.name = (TextView)convertView.findViewById(R.id.item_list_audio_video_collection_name);
			viewHolder.duration = (TextView)convertView.findViewById(R.id.item_list_audio_video_collection_long);
			viewHolder.time = (TextView)convertView.findViewById(R.id.item_list_audio_video_collection_time);
			viewHolder.content = (TextView)convertView.findViewById(R.id.item_list_audio_video_collection_comment_tv);
			viewHolder.deleteIcon = (ImageView)convertView.findViewById(R.id.item_list_audio_video_collection_comment_del_iv);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The comment block is made visible on every bind. The sibling adapters inflate the same
		// row layout and never touch this block.
		convertView.findViewById(R.id.item_list_audio_video_collection_comment_rl).setVisibility(View.VISIBLE);

		ResultMediaShow.Medias medias = getDataSource().get(position);
		
		// Picture-based types load the video cover, and only when its URL is non-empty. Story rows
		// get the bundled default picture.
		if(
				 getShowTypeId() == MyMediaShowActivity.VIDEO_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.WORK_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.BABY_MEDIA_SHOW ||
				 getShowTypeId() == MyMediaShowActivity.DUB_MEDIA_SHOW){
			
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
			
			// The book name is the title when present. A null or empty book name falls back to the
			// entry's title.
			if(!Util.isNullOrNil(medias.getBook_name())){
				viewHolder.name.setText(medias.getBook_name());
			}else{
				viewHolder.name.setText(medias.getTitle());
			}
			
			viewHolder.duration.setVisibility(View.INVISIBLE);
			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getAdd_time()));
			// nullAsNil turns a null comment into an empty string before emoji parsing. The medium
			// blue colour span is handed to the parser along with the brief face mode.
			MsgFaceUtils.handlerEmojiText(viewHolder.content, Util.nullAsNil(medias.getContent()), MsgFaceUtils.MODE_BRIEF_FACE, mContext,
            		new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue)),0,0);
			
		}else {

			if(!Util.isNullOrNil(medias.getBook_name())){
				viewHolder.name.setText(medias.getBook_name());
			}else{
				viewHolder.name.setText(medias.getTitle());
			}
			
			viewHolder.duration.setVisibility(View.INVISIBLE);

			viewHolder.time.setText(Utilities.formatTimeStampUtilDay(medias.getAdd_time()));
			
			MsgFaceUtils.handlerEmojiText(viewHolder.content, Util.nullAsNil(medias.getContent()), MsgFaceUtils.MODE_BRIEF_FACE, mContext,
            		new ForegroundColorSpan(mContext.getResources().getColor(R.color.mediumblue)),0,0);
			
		}
		
		// The listener is set again on each bind, so a recycled row deletes the entry it shows now
		// and not the one it was first built for. The position it captures is that final
		// parameter.
		viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mFragment.delComment(position);
			}
		});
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
		TextView content;
		ImageView deleteIcon;
	}
	
}
