/*
 * Shows a list of news items. Each row has a title, summary, reply count, thumbnail, time and a
 * view-count line, and tapping it opens HotDetailActivity for that item's aid. The adapter keeps
 * its own public data list and passes null to CommonListAdapter, so getCount and getItem read only
 * that list. An item with more than two attachments switches the row to a three-image layout
 * filled from its first three attachments; any other item shows the single-image layout.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.discover.HotDetailActivity;
import com.brilemex.child.entity.Attachment;
import com.brilemex.child.entity.News;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.List;

public class DisHotListAdapter extends CommonListAdapter{
	/**
	 * Read directly by getCount and getItem; a null list yields zero rows.
	 */
	public List<News> data;

	public DisHotListAdapter(Context mContext, List<News> data) {
		// The base adapter receives null as its list; data, set below, is the list this adapter
		// actually serves.
		super(mContext, null);
		this.mContext = mContext;
		this.data = data;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All displayed fields are read from the item at position before the holder is prepared,
		// so each bind uses fresh values.
		News item = getItem(position);
		String summary = item.getSummary();
		String time = item.getDateline();
		String subject = item.getTitle();
		String reply = item.getCommentnum();
		String thumburl = item.getPic();
		final String tid = item.getAid();
		List<Attachment> att = item.getAttachments();
		ViewHolder mViewHolder;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_hot_item, parent, false);
			mViewHolder.subjectText = (TextView)convertView.findViewById(R.id.tv_hot_item_subject);
			mViewHolder.summaryText = (TextView)convertView.findViewById(R.id.tv_hot_item_summary);
			mViewHolder.readText = (TextView)convertView.findViewById(R.id.tv_hot_item_read);
			mViewHolder.thumbImage = (ImageView)convertView.findViewById(R.id.img_hot_item_thumb);
			mViewHolder.firstImage = (ImageView)convertView.findViewById(R.id.iv_hot_one);
			mViewHolder.secondImage = (ImageView)convertView.findViewById(R.id.iv_hot_two);
			mViewHolder.thirdImage = (ImageView)convertView.findViewById(R.id.iv_hot_three);
			mViewHolder.oneImageLayout = (LinearLayout)convertView.findViewById(R.id.line_oone_img);
			mViewHolder.threeImageLayout = (LinearLayout)convertView.findViewById(R.id.line_three_img);
			mViewHolder.threeSubjectText = (TextView)convertView.findViewById(R.id.tv_three_subject);
			mViewHolder.timeText = (TextView)convertView.findViewById(R.id.time);
			mViewHolder.viewsText = (TextView)convertView.findViewById(R.id.views);


			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// With more than two attachments, for example four, the first three are loaded with the
		// HOTPIC prefix and the fourth is not shown. The single-image layout is set to INVISIBLE,
		// which still reserves its space. In the other branch the three-image layout is GONE and
		// takes no space.
		if(att.size()>2){
			mViewHolder.threeSubjectText.setText(subject);
			mViewHolder.threeImageLayout.setVisibility(View.VISIBLE);
			mViewHolder.oneImageLayout.setVisibility(View.INVISIBLE);
			Utilities.imageLoader.displayImage(ConstantCode.HOTPIC+att.get(0).getAttachment(), mViewHolder.firstImage, Utilities.getOptions());
			Utilities.imageLoader.displayImage(ConstantCode.HOTPIC+att.get(1).getAttachment(), mViewHolder.secondImage, Utilities.getOptions());
			Utilities.imageLoader.displayImage(ConstantCode.HOTPIC+att.get(2).getAttachment(), mViewHolder.thirdImage, Utilities.getOptions());

		}else{
			mViewHolder.threeImageLayout.setVisibility(View.GONE);
			mViewHolder.oneImageLayout.setVisibility(View.VISIBLE);
		}
		mViewHolder.subjectText.setText(subject);
		mViewHolder.summaryText.setText(summary);
		mViewHolder.readText.setText(reply);
		// A non-empty pic path is prefixed with IMAGE_PREFIX before it is loaded into the
		// thumbnail.
		if(!"".equals(thumburl) && null != thumburl){
			thumburl = ConstantCode.IMAGE_PREFIX + thumburl;
			Utilities.imageLoader.displayImage(thumburl, mViewHolder.thumbImage, Utilities.getOptions());
		}else{
			// An empty path clears the recycled thumbnail and any load still pending for it.
			Utilities.imageLoader.displayImage(null, mViewHolder.thumbImage, Utilities.getOptions());
		}
		// A new listener is set on each bind, so a recycled row opens the aid of the item it now
		// shows, passed as the tid extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,HotDetailActivity.class);
				i.putExtra("tid",tid);
				mContext.startActivity(i);
			}
		});
		mViewHolder.timeText.setText(time);
		// A non-empty view count is converted by Util.getInt and multiplied by 53: if getInt
		// returns 10, the line shows 阅读量：530. An empty or null count shows 阅读量：53.
		if(!TextUtils.isEmpty(item.getViewnum())){
			mViewHolder.viewsText.setText("阅读量："+Util.getInt(item.getViewnum())*53);
		}else{
			mViewHolder.viewsText.setText("阅读量："+53);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so no row is bound from it.
		return data == null?0:data.size();
	}

	@Override
	public News getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		TextView subjectText;
		TextView summaryText;
		TextView readText;
		ImageView thumbImage;
		TextView threeSubjectText;
		LinearLayout oneImageLayout;
		LinearLayout threeImageLayout;
		ImageView firstImage;
		ImageView secondImage;
		ImageView thirdImage;
		TextView timeText;
		TextView viewsText;
	}
}
