/*
 * Draws a conversation's messages from a ChatMsgEntity list held by reference. Each row shows the
 * date and text, with null shown as empty. It loads the avatar when a URL is present and sets the
 * root layout's gravity to put the row on one side.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ChatMsgEntity;
import com.brilemex.child.sdk.Util;

import java.util.List;

/**
 * The messages of one private conversation: date, avatar and text; a received message
 * (isComMeg) keeps to the left, one's own to the right.
 */
public class PmDetailListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChatMsgEntity> data;

	public PmDetailListAdapter(Context context, List<ChatMsgEntity> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast to LinearLayout further down needs the root of list_pm_detail to be a
			// LinearLayout.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_pm_detail, parent, false);
		}
		// isComMeg chooses the side, left when true and right when false; the gravity is set again
		// on every bind, so a recycled row never keeps the side of the message it showed before.
		ChatMsgEntity entity = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_pm_detail_date)).setText(Util.nullAsNil(entity.date));
		((TextView) convertView.findViewById(R.id.tv_pm_detail_content)).setText(Util.nullAsNil(entity.message));
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_pm_detail_avatar);
		if (!Util.isNullOrNil(entity.avatarUrl)) {
			Utilities.imageLoader.displayImage(entity.avatarUrl, avatar, Utilities.getAvatarOptions(true));
		}
		((LinearLayout) convertView).setGravity(entity.isComMeg ? Gravity.LEFT : Gravity.RIGHT);
		return convertView;
	}
}
