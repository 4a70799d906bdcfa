/*
 * Shows a list of forum pictures, one row per ForumPic. Each row has the poster's avatar, name and
 * gender icon, the child info, the like count and the attached image. Rows are recycled through a
 * ViewHolder stored as the view's tag. Child info is worked out on first bind and cached on the
 * entity. Tapping a row opens PicViewPagerActivity with only that row's picture.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.entity.ForumPic;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.ImageLoadingListenerImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumPicListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the caller's list, not a copy, so changes the caller makes show up on the next layout
	 * pass.
	 */
	private List<ForumPic> array;
	private DisplayImageOptions options;
	private SimpleImageLoadingListener imageLoadingListener;
	public ForumPicListAdapter(Context context, List<ForumPic> data) {
		mContext = context;
		array = data;
		// One options object and one listener are shared by the avatar load and the picture load
		// in every row.
		options = Utilities.getOptions();
		imageLoadingListener = new ImageLoadingListenerImpl();
	}
	
	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the ForumPic, so callers that need the
		// entry must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are inflated and looked up only for a new row; a recycled view reuses the holder
		// from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_forum_pic, parent, false);
			viewHolder.likeNum = (TextView) convertView
					.findViewById(R.id.tv_item_forum_pic_like_num);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.tv_item_forum_pic_name);
			viewHolder.gender = (ImageView) convertView.findViewById(R.id.gender);
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.img_item_forum_pic_avatar);
			viewHolder.childInfo = (TextView) convertView
					.findViewById(R.id.tv_item_forum_pic_child);
			viewHolder.picImage = (ImageView) convertView
					.findViewById(R.id.img_item_forum_pic);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final ForumPic forumPic = array.get(position);
		
		ImageLoader.getInstance().displayImage(array.get(position).getUser().getAvatar(),
				viewHolder.avatar,options,imageLoadingListener);
		viewHolder.username.setText(array.get(position).getUser().getUsername());
		// Derives the child info once from the user and stores it on the entity, so later binds
		// skip the JSON work; on JSONException it stays null, is retried on the next bind, and an
		// empty string is shown.
		if(null == forumPic.getChildInfo()){
			try {
				forumPic.setChildInfo(Utilities.getChildInfo(forumPic.getUser()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		viewHolder.childInfo.setText(forumPic.getChildInfo()==null?"":forumPic.getChildInfo());
		viewHolder.likeNum.setText("" + forumPic.getPraise());
		Utilities.imageLoader.displayImage(forumPic.getAttachment(), viewHolder.picImage, options,
				imageLoadingListener);
		
		// Gender "1" shows the male icon and "2" the female icon; any other value, including null,
		// hides the icon. Each branch sets visibility, because a recycled row keeps the previous
		// row's state.
		if("1".equals(forumPic.getUser().getGender())){
			viewHolder.gender.setVisibility(View.VISIBLE);
			viewHolder.gender.setBackgroundResource(R.drawable.ic_gender_male_p);
		}else if("2".equals(forumPic.getUser().getGender())){
			viewHolder.gender.setVisibility(View.VISIBLE);
			viewHolder.gender.setBackgroundResource(R.drawable.ic_gender_female_p);
		}else{
			viewHolder.gender.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind, so a recycled row opens its current picture, not
		// the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a one-element array of the form [{"attachment": url}] for the "pic_urls"
				// extra; if put throws, no activity is started.
				JSONArray newArray = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("attachment", forumPic.getAttachment());
					newArray.put(jsonObject);
					
					Intent i = new Intent(mContext, PicViewPagerActivity.class);
					i.putExtra("pic_urls", newArray.toString());
					mContext.startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}
	
	
	class ViewHolder {
		TextView likeNum;
		TextView username, childInfo;
		ImageView picImage;
		ImageView avatar;
		ImageView gender;
	}

}
