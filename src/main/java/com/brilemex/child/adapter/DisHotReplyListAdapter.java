/*
 * Shows the replies to a post from a JSONArray. Each row shows the replier's avatar, name, gender
 * icon and child status, the message with expression images, and a floor number. Every bind parses
 * the JSON object at its position afresh. Tapping the avatar sends a broadcast when the user is
 * not logged in, and otherwise opens OtherMemberActivity for the replier's uid.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisHotReplyListAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * The array reference is stored as given and read on every getCount and getView, so changes
	 * made to it appear after the next refresh.
	 */
	private JSONArray postList;
	
	public DisHotReplyListAdapter(Context mCotnext, JSONArray postList){
		this.mContext = mCotnext;
		this.postList = postList;
	}
	
	@Override
	public int getCount() {
		return postList.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String message = null;
		JSONObject user;
		String gender=null;
		String uid=null;
		String name=null;
		String avatarStr=null;
		String childStatus="";
		
		// org.json's getString and getJSONObject throw JSONException for a missing key. The
		// exception is only printed, so fields read before it keep their values, later ones stay
		// null, and childStatus stays empty.
		try {
			JSONObject obj = postList.getJSONObject(position);
			message = obj.getString("message");
			obj.getString("dateline").trim().replaceAll("&nbsp;", "");
			user = obj.getJSONObject("user");
			gender = user.getString("gender").trim();
			name = user.getString("username").trim();
			uid = user.getString("uid").trim();
			avatarStr = user.getString("avatar");
			childStatus = Utilities.getMemberChildStatus(user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ViewHolder mViewHolder;
		
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_dis_hot_detail, parent, false);
			mViewHolder.avatarImage = (ImageView)convertView.findViewById(R.id.img_hot_detail_header);
			mViewHolder.nameText = (TextView)convertView.findViewById(R.id.tv_hot_detail_name);
			mViewHolder.floorText= (TextView)convertView.findViewById(R.id.tv_hot_detail_floor);
			mViewHolder.messageText = (TextView)convertView.findViewById(R.id.tv_hot_detail_message);
			mViewHolder.timeText = (TextView)convertView.findViewById(R.id.tv_hot_detail_time);
			mViewHolder.childStatusText = (TextView)convertView.findViewById(R.id.tv_hot_detail_child);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		mViewHolder.nameText.setText(name);
		// ExpressionUtil builds the message spannable with this pattern, which matches the tokens
		// f000 to f099 and f100 to f107.
		SpannableString str = ExpressionUtil.getExpressionString(mContext, message, "f0[0-9]{2}|f10[0-7]");
		Utilities.imageLoader.displayImage(avatarStr, mViewHolder.avatarImage, Utilities.getAvatarOptions(true));
		// setCompoundDrawables draws using the drawable's own bounds, so the gender icon shows
		// only if getGenderIcon has set them.
		Drawable d = Utilities.getGenderIcon(gender, mContext.getResources());
		mViewHolder.nameText.setCompoundDrawables(null,null,d,null);
		mViewHolder.childStatusText.setText(childStatus);
		mViewHolder.messageText.setText(str);
		// Floors count from 1: position 0 shows 1楼 and position 4 shows 5楼.
		mViewHolder.floorText.setText((position+1) + "楼");
		// uid is copied into a final local so the anonymous listener below can capture it.
		final String finalUid = uid;
		// The listener is replaced on every bind, so a recycled row opens the member whose reply
		// it currently shows.
		mViewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utilities.getLoginStatus(mContext)) {
					mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				}else {
					Intent it = new Intent(mContext, OtherMemberActivity.class);
					it.putExtra("uid", finalUid);
					mContext.startActivity(it);
				}
			}
		});
		
		return convertView;
	}
	class ViewHolder{
		ImageView avatarImage;
		TextView nameText;
		TextView floorText;
		TextView messageText;
		TextView timeText;
		TextView childStatusText;
	}
}
