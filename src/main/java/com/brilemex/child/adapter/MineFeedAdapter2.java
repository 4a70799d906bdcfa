/*
 * Binds each JSON object in jsonArray to one row of the list_mine_feed2 layout. getView first
 * reads the post fields and the nested user object, then builds or reuses a ViewHolder that is
 * kept as the row's tag. It fills in the texts, counts and two images, and then attaches two click
 * listeners. A tap on the avatar opens the member page, or sends a broadcast when the user is not
 * logged in. A tap anywhere else on the row opens the forum thread. getCount follows jsonArray,
 * and getItem and getItemId both return the position.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFeedAdapter2 extends CommonListAdapter {

	private static final String TAG = "childedu.MineFeedAdapter2";

	public MineFeedAdapter2(Context context, JSONArray jsonArray) {
		super(context, jsonArray);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// attachment starts as an empty string, so a post with no attachments passes "" to the
		// image loader rather than null. The other fields stay null until they are parsed.
		String tid = null, fid = null, subject = null, 
			   dateString = null, forumname = null, 
			   views = null, replies = null, 
			   avatarUrl = null, attachment = "";
		String uid = null, username = null, nickname = null;
		String name = "";
		// Keys are read with getString in this order, so the first missing key throws and every
		// field after it keeps its initial value. The row is still bound with those values.
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			
			tid = jsonObject.getString("tid");
			fid = jsonObject.getString("fid");
			// subject
			subject = jsonObject.getString("subject");
			subject = Utilities.forumDataFilterQQCode(subject);
			
			dateString = jsonObject.getString("dateline");
			forumname = jsonObject.getString("forumname");
			views = jsonObject.getString("views");
			replies = jsonObject.getString("replies");
			
			//user
			JSONObject userObject = jsonObject.getJSONObject("user");
			uid = userObject.getString("uid"); 
			username = userObject.getString("username");
			nickname = userObject.getString("nickname");
			avatarUrl = userObject.getString("avatar");
			
			JSONArray attachments = jsonObject.getJSONArray("attachments");
			// Only the first attachment is shown. Its path gets one of two prefixes, depending on
			// whether it contains "common".
			if (attachments.length() != 0) {
				JSONObject attachment_objc = (JSONObject) attachments.get(0);
				attachment = attachment_objc.getString("attachment");
				if (attachment.contains("common")) {
					attachment = ConstantCode.ATTACHMENTCOMMONPIC + attachment;// 通用图片
				} else {
					attachment = ConstantCode.ATTACHMENTPIC + attachment;// 图片
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ViewHolder viewHolder;

		// Views are looked up only when a new row is inflated. Recycled rows get the same holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_mine_feed2, parent, false);

			viewHolder.avatarImage = (ImageView) convertView
					.findViewById(R.id.img_mine_feed_avatar);

			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_mine_feed_name);

			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.tv_mine_feed_date);

			viewHolder.subjectText = (TextView) convertView
					.findViewById(R.id.tv_mine_feed_subject);

			viewHolder.forumText = (TextView) convertView
					.findViewById(R.id.tv_mine_feed_forum);

			viewHolder.browsingText = (TextView) convertView
					.findViewById(R.id.tv_mine_feed_browsing);

			viewHolder.commentText = (TextView) convertView
					.findViewById(R.id.tv_mine_feed_comment);

			viewHolder.dateNumText = (TextView) convertView
					.findViewById(R.id.tv_mine_feed_date_num);

			viewHolder.avatarLayout = (LinearLayout) convertView.findViewById(R.id.layout_mine_feed_avatar);

			viewHolder.messageFriendImage = (ImageView) convertView
					.findViewById(R.id.iv_message_friend);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A non-empty nickname wins. Otherwise a username longer than 7 characters is cut, so
		// "abcdefghij" becomes "abcdefg***". If both are empty, the name stays "".
		if (!Util.isNullOrNil(nickname)) {
			name = nickname;
		} else if (!Util.isNullOrNil(username)) {
			if (username.length() <= 7) {
				name = username;
			} else {
				name = username.substring(0, 7) + "***";
			}
		}

		viewHolder.nameText.setText(name);

		viewHolder.dateText.setText(Utilities.formatTimeStamp(dateString));
		viewHolder.forumText.setText("发表于  " + forumname);
		viewHolder.subjectText.setText(subject);
		
		// Both counts fall back to 0 if Util.getInt throws, and the raw strings are logged.
		int views_int = 0, replies_int = 0;
		try {
			views_int = Util.getInt(views);
			replies_int = Util.getInt(replies);
		} catch (Exception e) {
			Log.e(TAG, "exception in parseInt, %s, %s", views, replies);
		}
		viewHolder.browsingText.setText(views_int + "");
		viewHolder.commentText.setText(replies_int + "");

		// Both images are set on every bind, so a recycled row replaces the pictures left by its
		// previous position.
		Utilities.imageLoader.displayImage(avatarUrl, viewHolder.avatarImage, Utilities.getAvatarOptions(true));// imageLoder加载图片
		Utilities.imageLoader.displayImage(attachment, viewHolder.messageFriendImage, Utilities.getOptions());
		
		// 头像跳转个人信息页面
		final String fUid = uid;
		viewHolder.avatarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utilities.getLoginStatus(mContext)) {
					mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				} else {
					Intent intent = new Intent(mContext,
							OtherMemberActivity.class);
					intent.putExtra("uid", fUid);
					mContext.startActivity(intent);
				}
			}
		});
		
		// The subject passed on is the filtered text, not the raw JSON value.
		final String finalFid = fid;
		final String finalTid = tid;
		final String finalSubject = subject;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ForumDetailActivity.class);
			    intent.putExtra("tid", finalTid);
			    intent.putExtra("fid", finalFid);
			    intent.putExtra("subject", finalSubject);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	/**
	 * Returns the index, not the JSON object; callers must read jsonArray themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the views found once per inflated row.
	 */
	class ViewHolder {
		ImageView avatarImage;
		TextView nameText;
		TextView dateText;
		TextView forumText;
		TextView browsingText;
		TextView commentText;
		TextView subjectText;
		TextView dateNumText;
		LinearLayout avatarLayout;// 头像布局、跳转
		ImageView messageFriendImage;// 图片
	}
}
