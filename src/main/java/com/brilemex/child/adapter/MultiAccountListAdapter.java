/*
 * Lists stored accounts from a JSONArray, showing each account's avatar, "username" as nickname
 * and "email" as username. The row whose uid equals the current uid gets a checked box. That uid
 * is read once from the account preferences when the adapter is built. getCount is the array
 * length, while getItem and getItemId return the position.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiAccountListAdapter extends BaseAdapter{
	private Context mContext;
	private JSONArray accountList;
	/**
	 * Read only in the constructor, so later preference changes do not reach this adapter
	 * instance.
	 */
	private String currentUid;

	class ViewHolder {
		ImageView avatarView;
		TextView nicknameView;
		TextView usernameView;
		ImageView checkboxView;
	}
	
	
	public MultiAccountListAdapter(Context context, JSONArray data) {
		this.mContext = context;
		this.accountList = data;
		currentUid = Utilities.getStringFromAccountSharedPreferences(this.mContext, "preferences_current_uid");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String avatarUrl = null;
		String nickname = null;
		String username = null;
		String uid = null;
		
		try {
			JSONObject json = this.accountList.getJSONObject(position);
			// getString throws on a missing key, and every field after that key stays null. For
			// example, a missing "email" leaves username and nickname null while uid and avatarUrl
			// are set.
			uid = json.getString("uid");
			Log.e("log", "adapter --------->currentUid:" + currentUid + ",arrayUid:" + uid);
			avatarUrl = json.getString("avatar");
			username = json.getString("email");
			nickname = json.getString("username");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_multiaccount, parent,false);
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.img_multiaccount_avatar);
			viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.tv_multiaccount_nickname);
			viewHolder.usernameView = (TextView) convertView.findViewById(R.id.tv_multiaccount_username);
			viewHolder.checkboxView = (ImageView) convertView.findViewById(R.id.img_multiaccount_checkbox);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Log.e("log", "avatarUrl:" + avatarUrl);
		Utilities.imageLoader.displayImage(avatarUrl, viewHolder.avatarView, Utilities.getAvatarOptions(true));

		viewHolder.nicknameView.setText(nickname);
		// A username containing that substring is shown as an empty string instead of its value.
		if(username != null && username.contains("hzjyw")){
			viewHolder.usernameView.setText("");
		}else{
			viewHolder.usernameView.setText(username);
		}

		// A uid left null by failed parsing compares unequal, so that row shows an unchecked box.
		if(currentUid.equals(uid)){
			viewHolder.checkboxView.setImageResource(android.R.drawable.checkbox_on_background);
		} else{
			viewHolder.checkboxView.setImageResource(android.R.drawable.checkbox_off_background);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return this.accountList.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the account object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
