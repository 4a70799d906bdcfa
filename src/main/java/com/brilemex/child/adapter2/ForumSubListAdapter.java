/*
 * Shows forums with a join checkbox whose state follows each Forum's hasjoin flag, where 1 means
 * checked. The fids of forums ticked in this adapter collect in array, which callers read through
 * getArray. Each checkbox carries its Forum as a tag, so onClick changes that Forum directly.
 * Unticking a forum that was only ticked locally just undoes the local change. Unticking an
 * already joined forum calls ForumBusiness.leaveForum, and the box clears only after that call
 * succeeds.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.Forum;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForumSubListAdapter extends OneDataSourceAdapter<Forum> implements
		View.OnClickListener {
	private static final String TAG = "childedu.ForumSubListAdapter";
	private Context mContext;

	/**
	 * Holds the fid of each forum ticked here and not unticked since. getArray returns this same
	 * list, not a copy.
	 */
	private List<String> array = new ArrayList<String>();

	class ViewHolder {
		TextView name;
		CheckBox checkBox;
		ImageView avatar;
	}

	public ForumSubListAdapter(Context context) {
		super();
		this.mContext = context;
	}

	public int getCount() {
		return getDataSource().size();
	}

	public Object getItem(int paramInt) {
		return getDataSource().get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(final int position, View contentView,
			ViewGroup paramViewGroup) {
		ViewHolder viewHolder;
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.list_forum_addmore_child, null);
			viewHolder.name = (TextView) contentView
					.findViewById(R.id.tv_addmore_list_child_name);
			viewHolder.checkBox = (CheckBox) contentView
					.findViewById(R.id.cb_addmore_list);
			viewHolder.avatar = (ImageView) contentView
					.findViewById(R.id.ic_addmore_avatar);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		final Forum child = getDataSource().get(position);

		viewHolder.name.setText(Util.nullAsNil(child.getName()));

		if (!Util.isNullOrNil(child.getIcon())) {
			Utilities.imageLoader.displayImage(child.getIcon(),
					viewHolder.avatar, Utilities.getAvatarOptions(true));
		} else {
			// With an empty or missing icon URL, the row falls back to the bundled small logo.
			viewHolder.avatar.setImageResource(R.drawable.ic_about_logo_small);
		}

		// The checked state is set on every bind so a recycled checkbox never keeps the previous
		// row's state.
		if (child.getHasjoin() == 1) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		// The tag is rebound to the Forum now shown, so onClick acts on the current row and not on
		// the one the view first held.
		viewHolder.checkBox.setTag(child);
		viewHolder.checkBox.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cb_addmore_list) {
			final Forum child = (Forum) v.getTag();
			final CheckBox checkBox = (CheckBox) v;
			if (child == null || checkBox == null || mContext == null) {
				return;
			}

			// A CheckBox toggles itself before its click listener runs, so isChecked already
			// reports the new state. For example, ticking fid "12" sets hasjoin to 1 and appends
			// "12" to array.
			if (checkBox.isChecked()) {
				child.setHasjoin(1);
				array.add(child.getFid());
			} else {
				// A forum checked only in this session is just dropped from array. For a joined
				// forum the box is forced back on at once and only shows unchecked after leaveForum
				// succeeds. On success hasjoin becomes 0 and the list redraws. If the call never
				// succeeds, the box stays checked.
				if (array.contains(child.getFid())) {
					array.remove(child.getFid());
					child.setHasjoin(0);
					return;
				}
				checkBox.setChecked(true);

				ForumBusiness forumBusiness = new ForumBusiness(mContext);
				forumBusiness.leaveForum(child.getFid(),
						new DataResponseCallBack() {

							@Override
							public void onSuccess(JSONObject json) {
								// The toast shows the message taken from the server's JSON reply
								// by Utilities.getApiMsg.
								Utilities.showShortToast(mContext,
										Utilities.getApiMsg(json));
								child.setHasjoin(0);
								notifyDataSetChanged();

							}
						});
			}
		}
	}

	/**
	 * Returns the live list, so changes the caller makes also change what onClick later finds in
	 * it.
	 */
	public List<String> getArray() {
		return array;
	}

}
