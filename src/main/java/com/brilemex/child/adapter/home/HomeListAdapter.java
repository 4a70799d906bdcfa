/*
 * Builds the rows of a forum list. Each row shows one post's name, its icon loaded through
 * Universal Image Loader, and up to three of that post's thread subjects. Tapping a row opens
 * SubForumActivity with the post's fid. Rows are recycled through a ViewHolder kept in the view
 * tag, so getView resets every bound field on each call.
 */
package com.brilemex.child.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.forum.SubForumActivity;
import com.brilemex.child.entity.ForumList;
import com.brilemex.child.entity.Post;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Read on every call. getCount and getView expect getPosts() to be non-null and its indices to
	 * match list positions.
	 */
	ForumList forumList;
	
	private static final String PREFIX = "● ";
	
	public HomeListAdapter(Context context, ForumList data) {
		mContext = context;
		forumList = data;
	}

	@Override
	public int getCount() {
		return forumList.getPosts().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the post, so callers must look the post up in
		// forumList.getPosts().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		final ViewHolder viewHolder;
		// Only a new row is inflated and has its five child views looked up. A recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_home_forum, parent, false);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.tv_home_list_name);
			viewHolder.avatarImage = (ImageView)convertView.findViewById(R.id.img_home_list_avatar);
			viewHolder.firstThreadText = (TextView)convertView.findViewById(R.id.tv_home_list_text1);
			viewHolder.secondThreadText = (TextView)convertView.findViewById(R.id.tv_home_list_text2);
			viewHolder.thirdThreadText = (TextView)convertView.findViewById(R.id.tv_home_list_text3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.nameText.setText(forumList.getPosts().get(position).getName());
		ImageLoader.getInstance().displayImage(forumList.getPosts().get(position).getIcon(), viewHolder.avatarImage, Utilities.getAvatarOptions(true));
		
		// show at most three thread subjects
		int thread = 3;
		// Caps the subject count at three. A post with five threads fills all three slots; one
		// with a single thread fills only the first.
		if(forumList.getPosts().get(position).getThreadlist().size()>2)
			thread = 3;
		else
			thread = forumList.getPosts().get(position).getThreadlist().size();
		
		// Clears all three slots first, because a recycled row may still show subjects from a post
		// that had more threads.
		viewHolder.firstThreadText.setText("");
		viewHolder.secondThreadText.setText("");
		viewHolder.thirdThreadText.setText("");
		for(int i=0;i<thread;i++){
			switch (i) {
			case 0:
				// The bullet prefix and the subject pass through Html.fromHtml, so markup in a
				// subject is rendered and entities are decoded.
				viewHolder.firstThreadText.setText(Html.fromHtml(
						PREFIX + forumList.getPosts().get(position).getThreadlist().get(i).getSubject()));
				break;
			case 1:
				viewHolder.secondThreadText.setText(Html.fromHtml(
						PREFIX + forumList.getPosts().get(position).getThreadlist().get(i).getSubject()));
				break;
			case 2:
				viewHolder.thirdThreadText.setText(Html.fromHtml(
						PREFIX + forumList.getPosts().get(position).getThreadlist().get(i).getSubject()));
				break;
			}
		}
		// A new listener is set on each bind and captures this position, so a recycled row opens
		// the forum of the post it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, SubForumActivity.class);
				i.putExtra("fid", forumList.getPosts().get(position).getFid());
				mContext.startActivity(i);
			}
		});
		
		return convertView;
	}

	class ViewHolder{
		TextView nameText;
		ImageView avatarImage;
		TextView firstThreadText;
		TextView secondThreadText;
		TextView thirdThreadText;
	}
}
