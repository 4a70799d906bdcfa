/*
 * Binds a JSON array of notifications to list rows, each showing a sender name, an avatar, cleaned
 * message text, a formatted date, an unread badge and an optional selection checkbox. Selection
 * state is a position-to-checked map, a list of parsed notification ids and a running count. The
 * checkbox click listener, putValue and getView all share that state, and each change is reported
 * to the CheckboxHandler. The map and id list are created only by initData, so it must run before
 * any checkbox is clicked. Tapping a row opens a forum thread or member page depending on
 * category, then sends the id through MineBusiness.getDeleNotifyList; on success the id is stored
 * in shared preferences so later binds hide its badge.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.GlobalMemConfig;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineNotifyAdapter extends CommonListAdapter {
	private static final String TAG = "MineNotifyAdapter";
	private CheckboxHandler mCheckboxHandler;
	private boolean mIsCheckboxVisible;
	private boolean mIsAllChosen = false;
	private boolean mIsNoneChosen = false;
	/**
	 * Keys are row positions, not notification ids; initData fills one false entry per array
	 * element present at that time.
	 */
	private Map<Integer, Boolean> mCheckedMap;
	/**
	 * Parsed integer ids of the selected notifications in the order they were chosen, handed to
	 * the handler as this same list.
	 */
	private List<Integer> mNotifyIdsList;
	/**
	 * Kept in step with mNotifyIdsList by the click listener; putValue overwrites it with the
	 * array length or zero.
	 */
	private int mCheckedSum = 0;
	private MineBusiness mineBusiness;
	private View.OnClickListener mOnCheckClickListener;

	public MineNotifyAdapter(Context context, JSONArray jsonArray) {
		super(context, jsonArray);
		mineBusiness = new MineBusiness(context);
		// One listener serves every row's checkbox; the row comes from the view tag set in
		// getView, so recycled rows need no new listener.
		this.mOnCheckClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int position = (Integer) v.getTag();
					boolean isChecked = ((CheckBox) v).isChecked();
					// A missing or non-numeric "id" throws and is caught below, leaving count,
					// list and map untouched for this click.
					int notifyId = Integer.parseInt(MineNotifyAdapter.this.jsonArray.getJSONObject(position).getString("id"));
					// The contains checks keep the list free of duplicates and stop the count
					// drifting, e.g. checking an id already listed neither adds it again nor
					// increments.
					if (isChecked && (!mNotifyIdsList.contains(notifyId))) {
						mCheckedSum++;
						mNotifyIdsList.add(notifyId);
					} else if (!isChecked && mNotifyIdsList.contains(notifyId)) {
						mCheckedSum--;
						mNotifyIdsList.remove((Integer) notifyId);
					}

					// The map is written even when neither branch ran, so a later redraw shows the
					// box as the user left it.
					mCheckedMap.put(position, isChecked);
					if(mCheckboxHandler != null){
						mCheckboxHandler.onReceivedSum(mCheckedSum);
						mCheckboxHandler.onReceivedCheckedInfo(mNotifyIdsList);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	@Override
	public void initData() {
		// If jsonArray is null, the map and list keep whatever they held before.
		mCheckedSum = 0;
		if(jsonArray != null){
			mCheckedMap = new HashMap<Integer, Boolean>();
			mNotifyIdsList = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				mCheckedMap.put(i, false);
			}
		}
	}
	
	@Override
	public void setCheckboxHandler(CheckboxHandler checkboxHandler) {
		this.mCheckboxHandler = checkboxHandler;
	}
	
	@Override
	public void setCheckboxVisible(boolean visible) {
		mIsCheckboxVisible = visible;
	}
	
	@Override
	public void chooseCheckBox(boolean isAllChosen) {
		// The two flags are exclusive; notifyDataSetChanged triggers the rebind that consumes
		// them.
		if(isAllChosen){
			mIsAllChosen = true;
			mIsNoneChosen = false;
		}else{
			mIsNoneChosen = true;
			mIsAllChosen = false;
		}
		
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String msg = "";
		String date = null;
		String category = null;
		String username = "";
		
		String id = "";
		String touid = "";
		String tid = "";
		String notifyNum = "";
		
		String avatar = "";
		SharedPreferences settingsActivity = null;
		
		// Parsing stops at the first missing key, so every field read after it keeps its empty or
		// null default.
		try {
			// The stored string set under "alreadySelectedArr" holds ids of notifications already
			// opened; it is read here for the badge and handed to the click callback for writing.
			settingsActivity = mContext.getSharedPreferences("已经选择取消的系统通知id", Context.MODE_PRIVATE);
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			
			jsonObject.getString("uid");
			msg = jsonObject.getString("note");
			date = jsonObject.getString("dateline");
			category = jsonObject.getString("category");
			
			tid = jsonObject.getString("from_id");
			
			JSONObject jsonObjUsr = jsonObject.getJSONObject("user");
			// Nickname wins; otherwise the username is cut to 7 characters plus "***" (e.g.
			// "abcdefghij" becomes "abcdefg***"); if both are empty the item's "author" field is
			// used.
			if (!Util.isNullOrNil(jsonObjUsr.getString("nickname"))) {
				 username = jsonObjUsr.getString("nickname");
			}else if(!Util.isNullOrNil(jsonObjUsr.getString("username"))){
				username = jsonObjUsr.getString("username");
				if(username.length()>7){
					username = username.substring(0, 7)+"***";
				}
			}
			if (Util.isNullOrNil(username)) {
				username = jsonObject.getString("author");
			}
			touid = jsonObjUsr.getString("uid");
			notifyNum = jsonObject.getString("unread");
			id = jsonObject.getString("id");
			avatar = jsonObjUsr.getString("avatar");
			
		}catch(JSONException e){
			e.printStackTrace();
			Log.e("MineNotifyAdapter", "e:"+e.getLocalizedMessage());
		}
		
		ViewHolder viewHolder = null;

		// A new row inflates the layout and caches its child views; a recycled row reuses the
		// cached holder.
		if (null == convertView) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_notify, parent, false);

			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.mine_notify_cb);
			viewHolder.messageText = (TextView) convertView.findViewById(R.id.tv_mine_notify_msg);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_mine_notify_date);
			viewHolder.unreadCountText = (TextView) convertView.findViewById(R.id.tv_mine_notify_date_num);
			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_sysnotif_head);
			viewHolder.usernameText = (TextView) convertView.findViewById(R.id.tv_notify_username);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(mIsCheckboxVisible){
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}else{
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		
		// A pending select-all or select-none is applied once on the next bind and re-syncs
		// the shared lists; each row then shows its tick from the map.
		if(mIsAllChosen){
			viewHolder.checkBox.setChecked(true);
			putValue(true);
			mIsAllChosen = false;
		}
		
		if(mIsNoneChosen){
			viewHolder.checkBox.setChecked(false);
			putValue(false);
			mIsNoneChosen = false;
		}
		// The map value is applied last, after putValue has just written the bulk value into every
		// entry.
		if(mCheckedMap != null && mCheckedMap.get(position) != null){
			viewHolder.checkBox.setChecked(mCheckedMap.get(position));
		}
		// The tag must be refreshed on every bind because a recycled checkbox still carries its
		// previous row's position.
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setOnClickListener(mOnCheckClickListener);
		
		Utilities.imageLoader.displayImage(avatar, viewHolder.avatarImage, Utilities.getAvatarOptions(true));
		// The first anchor element is dropped, the rest is converted from HTML to plain text, and
		// two fixed phrases are removed; any message containing the reply phrase becomes exactly
		// that phrase.
		String regex = "<a href=[^<]*</a>";
		msg = msg.replaceFirst(regex, "");
        msg = Html.fromHtml(msg).toString();
		msg = msg.replace("批准申请", "");
		msg = msg.replace("点击查看", "");
		Pattern.compile("^回复了您的帖子");
		if(msg.contains("回复了您的帖子")) {
			msg="回复了您的帖子。";
		}
		viewHolder.messageText.setText(msg);
		viewHolder.dateText.setText(Utilities.formatTimeStamp(date));
		Set<String> alreadySelectedArr = settingsActivity.getStringSet("alreadySelectedArr", new HashSet<String>());
		// The badge is hidden when "unread" is empty, the id is in the opened set, or Util.getInt
		// of it is not positive; e.g. "3" on an unopened id shows "3".
		if (notifyNum.equals("") || alreadySelectedArr.contains(id)) {
			viewHolder.unreadCountText.setVisibility(View.INVISIBLE);
		}
		else {
			int notifyCount = Util.getInt(notifyNum);
			if (notifyCount > 0)
			{
				viewHolder.unreadCountText.setVisibility(View.VISIBLE);
				viewHolder.unreadCountText.setText(notifyNum);
			}
			else {
				viewHolder.unreadCountText.setVisibility(View.INVISIBLE);
			}
		}
		
		final String finalCategory = category;
		final String finalID = id;
		final String finalTid = tid;
		final String finalTouid = touid;
		final SharedPreferences finalSharedPreferences = settingsActivity;
		final ViewHolder holder = viewHolder;
		
		viewHolder.usernameText.setText(username);
		
		// The badge view is kept on the row under tag_item so the click handler reaches the badge
		// of whichever row was tapped.
		convertView.setTag(R.id.tag_item, viewHolder.unreadCountText);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tvNofiNum = (TextView) v.getTag(R.id.tag_item);
				// Only a visible badge decrements the global system-message count, and the count
				// never goes below zero.
				if(tvNofiNum.getVisibility() == View.VISIBLE){
					tvNofiNum.setVisibility(View.GONE);
					if(GlobalMemConfig.msgCount_sys >= 1){
						GlobalMemConfig.msgCount_sys--;
					}

				}
				
				// Category "1" with a non-empty from_id opens that thread with fid "1"; category
				// "6" opens the sender's member page, but a logged-out user gets a broadcast and
				// the return skips the request below.
				if("1".equals(finalCategory) && !(finalTid==null || finalTid.equals(""))) {
					Intent i = new Intent(mContext, ForumDetailActivity.class);
					i.putExtra("fid", "1");
					i.putExtra("tid", finalTid);
					mContext.startActivity(i);
					Log.e(TAG, "当前跳转的tid:"+finalTid);
				}else if("6".equals(finalCategory)) {
					if(!Utilities.getLoginStatus(mContext)){
						mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
						return;
					}
					Intent i = new Intent(mContext, OtherMemberActivity.class);
					i.putExtra("uid", finalTouid);
					mContext.startActivity(i);
				}

				// On success, the id is added to a copy of the stored set, because the set
				// returned by getStringSet must not be modified in place.
				mineBusiness.getDeleNotifyList(1, finalID, new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject jo) {
						super.onSuccess(jo);
						holder.unreadCountText.setVisibility(View.INVISIBLE);
						Set<String> updatedArr = new HashSet<String>(finalSharedPreferences.getStringSet("alreadySelectedArr", new HashSet<String>()));
						updatedArr.add(finalID);
						SharedPreferences.Editor settingsActivityEdit = finalSharedPreferences.edit();
						settingsActivityEdit.putStringSet("alreadySelectedArr", updatedArr);
						settingsActivityEdit.commit();
					}
				});
			}
		});
		return convertView;
	}
	
	/**
	 * Applies a bulk choice to every row using the same duplicate guards as the click listener; a
	 * row whose id fails to parse is still marked in the map but not added to or removed from the
	 * list.
	 */
	private void putValue(boolean isChoosed){
		if(mCheckedMap != null){
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					mCheckedMap.put(i, isChoosed);
					int notifyId = Integer.parseInt(jsonArray.getJSONObject(i).getString("id"));
					if (isChoosed && (!mNotifyIdsList.contains(notifyId))) {
						mCheckedSum++;
						mNotifyIdsList.add(notifyId);
					} else if (!isChoosed && mNotifyIdsList.contains(notifyId)) {
						mCheckedSum--;
						mNotifyIdsList.remove((Integer) notifyId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The count is taken from the array size rather than from the loop's increments.
			if(isChoosed){
				mCheckedSum = jsonArray.length();
			}else{
				mCheckedSum = 0;
			}
			if(mCheckboxHandler != null){
				mCheckboxHandler.onReceivedSum(mCheckedSum);
				mCheckboxHandler.onReceivedCheckedInfo(mNotifyIdsList);
			}
		}
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		CheckBox checkBox;
		
		ImageView avatarImage;
		TextView messageText;
		TextView dateText;
		TextView unreadCountText;
		TextView usernameText;
	}

}
