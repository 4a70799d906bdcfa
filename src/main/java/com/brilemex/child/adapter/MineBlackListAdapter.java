/*
 * Shows the user's blacklist from a JSONArray and parses each entry again on every bind. Tapping a
 * row opens that member's profile, or sends a not-logged-in broadcast when the user is signed out.
 * Each row's cancel button asks MineBusiness to remove the user from the blacklist and hides
 * itself on success. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineBlackListAdapter extends  CommonListAdapter{
	/**
	 * Created once from the adapter's context and shared by the cancel clicks of every row.
	 */
	MineBusiness business;

	public MineBlackListAdapter(Context context, JSONArray data) {
		super(context, data);
		business = new MineBusiness(context);
	}
	@Override
	public View getView(int position, View convertView ,ViewGroup arg2) {
		final ViewHolder viewHolder;
		// 获取黑名单中的单个对象
		String name = null;
		String uid = null;
		String gender = null;
		int credits = 0;
		String bio = null;
		String avatarUrl = null;
		String childStatus = null;
		// Fields are read in order. getString or getInt throws JSONException on a missing key, so
		// parsing stops at that key and the later fields keep null or 0. The exception is only
		// printed.
		try {
			JSONObject json = jsonArray.getJSONObject(position);
			name = json.getString("username");
			uid = json.getString("uid");
			gender = json.getString("gender");
			credits = json.getInt("credits");
			bio = json.getString("bio");
			avatarUrl = json.getString("avatar");
			childStatus = Utilities.getMemberChildStatus(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_blacklist, arg2,false);
			Log.e("log", "装载黑名单数据");
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_list_blacklist_name);
			viewHolder.bio = (TextView) convertView.findViewById(R.id.tv_list_blacklist_bio);
			viewHolder.level = (TextView) convertView.findViewById(R.id.tv_list_blacklist_level);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_list_blacklist_avatar);
			viewHolder.childStatus = (TextView) convertView.findViewById(R.id.tv_list_blacklist_child);
			viewHolder.cancelButton=(TextView) convertView.findViewById(R.id.tv_list_blacklist_cancel);
			
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is requested on every bind, even when no URL was parsed.
		Utilities.imageLoader.displayImage(avatarUrl,
				viewHolder.avatar,
				Utilities.getAvatarOptions(true));
		
		// The gender icon is placed at the right of the name, and only when a name is present.
		Drawable drawable = Utilities.getGenderIcon(gender, mContext.getResources());
		if (!Util.isNullOrNil(name)) {
			// Names longer than seven characters are cut and marked: "abcdefghij" becomes
			// "abcdefg***".
			if(name.length()>7){
				name = name.substring(0, 7) + "***";
			}
			viewHolder.name.setText(name);
			viewHolder.name.setCompoundDrawables(null, null, drawable, null);
		}
		viewHolder.childStatus.setText(childStatus);
		viewHolder.bio.setText(bio);
		viewHolder.level.setText(Utilities.getLevelFromCredit(credits));
		///获取UID以跳转至好友详情
		final String finalUid = uid;
		convertView.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The login state is checked at click time, not bind time.
					if(!Utilities.getLoginStatus(mContext)){
						mContext.sendBroadcast( new Intent("show_linshiRegBroadcastReceiver"));//发送未登录广播
					}else{
						Intent i = new Intent(mContext,OtherMemberActivity.class);
						i.putExtra("uid", finalUid);
						mContext.startActivity(i);
					}
					
				}
			}
		);
		//取消拉黑监听
		viewHolder.cancelButton.setVisibility(View.VISIBLE);
		// The tag records which user the button belongs to now, so a late success callback can
		// tell whether the row was recycled for another user. The button is made visible again on
		// each bind because an earlier success may have hidden it.
		viewHolder.cancelButton.setTag(finalUid);
		viewHolder.cancelButton.setOnClickListener(
				new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// The "del" action removes the user from the blacklist. Only success is
						// handled, and on success the cancel button is hidden if the row still
						// shows that user.
						business.doBlackList(finalUid, "del", new DataResponseCallBack() {		
							@Override
							public void onSuccess(JSONObject json) {
								Toast.makeText(mContext, mContext.getString(R.string.operation_succeed),Toast.LENGTH_SHORT ).show();
								if (finalUid != null && finalUid.equals(viewHolder.cancelButton.getTag())) {
									viewHolder.cancelButton.setVisibility(View.GONE);
								}
							}
						});
					}
				}
				);
		
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The count is read live from the JSONArray held by the base class.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position itself, not the JSON entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		TextView name;
		TextView bio;
		TextView level;
		TextView cancelButton;
		ImageView avatar;
		TextView childStatus;
	}
	
	
}
