/*
 * Binds a JSON array of private-message conversations to list rows, each showing the partner's
 * name with a gender icon, avatar, child status, last summary, date, a "new" marker and an
 * optional selection checkbox. Selection uses a map, an id list and a count, keyed by each item's
 * parsed "plid" and reported to the CheckboxHandler after each change. Unlike the notification
 * list, a bulk choice stays active until a single checkbox is clicked, and every bind while it is
 * active reapplies it. Tapping a row clears its new marker, decrements the global message count
 * and opens the conversation detail screen.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.mine.PrivateDetailActivity;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.GlobalMemConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePmListAdapter extends CommonListAdapter {

	private static final String TAG = "childedu."+MinePmListAdapter.class.getSimpleName();
	private CheckboxHandler mCheckboxHandler;
	private boolean mIsCheckboxVisible;
	private boolean mIsAllChosen = false;
	private boolean mIsNoneChosen = false;
	/**
	 * Row position to checked state; initData creates it with false for each position present
	 * then.
	 */
	private Map<Integer, Boolean> mCheckedMap;
	/**
	 * Selected plid values, kept duplicate-free by the contains checks.
	 */
	private List<Integer> mPmIdsList;
	private int mCheckedSum = 0;
	private View.OnClickListener mOnCheckClickListener;
	
	public MinePmListAdapter(Context context, JSONArray jsonArray) {
		super(context, jsonArray);
		this.mOnCheckClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int position = (Integer) v.getTag();
					boolean isChecked = ((CheckBox) v).isChecked();
					// A missing or non-numeric "plid" throws and is caught below, so that click
					// changes nothing.
					int plid = Integer.parseInt(MinePmListAdapter.this.jsonArray.getJSONObject(position).getString("plid"));
					if (isChecked && (!mPmIdsList.contains(plid))) {
						mCheckedSum++;
						mPmIdsList.add(plid);
					} else if (!isChecked && mPmIdsList.contains(plid)) {
						mCheckedSum--;
						mPmIdsList.remove((Integer) plid);
					}

					mCheckedMap.put(position, isChecked);
					// A single click ends any pending bulk choice, so the next bind restores
					// per-row ticks from the map instead of reapplying all or none.
					mIsAllChosen = false;
					mIsNoneChosen = false;
					if(mCheckboxHandler != null){
						mCheckboxHandler.onReceivedSum(mCheckedSum);
						mCheckboxHandler.onReceivedCheckedInfo(mPmIdsList);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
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
	public void initData() {
		mCheckedSum = 0;
		if(jsonArray != null){
			mCheckedMap = new HashMap<Integer, Boolean>();
			mPmIdsList = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				mCheckedMap.put(i, false);
			}
		}
	}

	@Override
	public void chooseCheckBox(boolean isAllChosen) {
		// The flags are exclusive; the rebind caused by notifyDataSetChanged applies them.
		if(isAllChosen){
			mIsAllChosen = true;
			mIsNoneChosen = false;
		}else{
			mIsAllChosen = false;
			mIsNoneChosen = true;
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String nickname = null;
		String date = null;
		String message = null;
		String avatarUrl = null;
		String gender = null;
		String toUid = null;
		String childStatus = null;
		String isNew = null;
		// Parsing stops at the first missing key; later fields stay null, and setText with null
		// shows empty text.
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			message = jsonObject.getString("lastsummary");
			date = jsonObject.getString("founddateline");
			isNew = jsonObject.getString("isnew");
			nickname = jsonObject.getString("tousername");
			toUid = jsonObject.getString("takeuid");
			JSONObject jsonObjTake = jsonObject.getJSONObject("takeuser");
			avatarUrl = jsonObjTake.getString("avatar");
			gender = jsonObjTake.getString("gender");
			childStatus = Utilities.getMemberChildStatus(jsonObjTake);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ViewHolder viewHolder = null;
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_pm, parent,false);
			
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.mine_pm_cb);
			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.img_mine_pm_avatar);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_mine_pm_name);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_mine_pm_date);
			viewHolder.messageText = (TextView) convertView.findViewById(R.id.tv_mine_pm_message);
			viewHolder.childStatusText = (TextView) convertView.findViewById(R.id.tv_mine_pm_child);
			viewHolder.isNewText = (TextView) convertView.findViewById(R.id.tv_mine_pm_is_new);

			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(mIsCheckboxVisible){
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}else{
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		
		// While a bulk choice is active it is applied on bind; otherwise the saved tick is restored.
		if(mIsAllChosen){
			viewHolder.checkBox.setChecked(true);
			putValue(true);
		}
		
		if(mIsNoneChosen){
			viewHolder.checkBox.setChecked(false);
			putValue(false);
		}
		// With no bulk flag set, a position with no map entry, such as one added after initData,
		// shows unchecked.
		if(!mIsAllChosen && !mIsNoneChosen && mCheckedMap != null){
			Boolean checked = mCheckedMap.get(position);
			viewHolder.checkBox.setChecked(checked != null && checked);
		}
		// Refreshed per bind because a recycled checkbox keeps its old position tag.
		viewHolder.checkBox.setTag(position);
		viewHolder.checkBox.setOnClickListener(mOnCheckClickListener);
		
		if(isNew != null && "1".equals(isNew)){
			viewHolder.isNewText.setVisibility(View.VISIBLE);
		}else{
			viewHolder.isNewText.setVisibility(View.GONE);
		}
		viewHolder.nameText.setText(nickname);

		// The gender icon is placed to the right of the name.
		Drawable draw= Utilities.getGenderIcon(gender,mContext.getResources());
        viewHolder.nameText.setCompoundDrawables(null, null, draw, null);
		
		viewHolder.childStatusText.setText(childStatus);
		viewHolder.dateText.setText(Utilities.formatTimeStamp(date));
		viewHolder.messageText.setText(message);
		Utilities.imageLoader.displayImage(avatarUrl,
				viewHolder.avatarImage, Utilities.getAvatarOptions(true));
		
		final String finalNickname = nickname;
		final String finalAvatarUrl = avatarUrl;
		final String finalToUid = toUid;
		
		// Stores the marker view on the row so the click handler clears the marker of the row
		// actually tapped.
		convertView.setTag(R.id.tag_item, viewHolder.isNewText);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tvIsNew = (TextView) v.getTag(R.id.tag_item);
				// Only a visible marker decrements the global message count, and the count never
				// goes below zero.
				if(tvIsNew.getVisibility() == View.VISIBLE){
					tvIsNew.setVisibility(View.GONE);
					if(GlobalMemConfig.msgCount_msg >= 1){
						GlobalMemConfig.msgCount_msg--;
					}
					
				}
				
				// The extras use the partner values captured when this row was bound.
				Intent msgTbox = new Intent(mContext,PrivateDetailActivity.class);
				msgTbox.putExtra("touid", finalToUid);
				msgTbox.putExtra("username", finalNickname);
				msgTbox.putExtra("avatar", finalAvatarUrl);
				mContext.startActivity(msgTbox);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Same bulk logic as the notification list, keyed by "plid"; a row whose plid fails to parse
	 * is marked in the map only.
	 */
	private void putValue(boolean isChoosed){
		if(mCheckedMap != null){
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					mCheckedMap.put(i, isChoosed);
					int plid = Integer.parseInt(jsonArray.getJSONObject(i).getString("plid"));
					if (isChoosed && (!mPmIdsList.contains(plid))) {
						mCheckedSum++;
						mPmIdsList.add(plid);
					} else if (!isChoosed && mPmIdsList.contains(plid)) {
						mCheckedSum--;
						mPmIdsList.remove((Integer) plid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The count is set from the array size or to zero, regardless of how many ids were
			// listed.
			if(isChoosed){
				mCheckedSum = jsonArray.length();
			}else{
				mCheckedSum = 0;
			}
			
			if(mCheckboxHandler != null){
				mCheckboxHandler.onReceivedSum(mCheckedSum);
				mCheckboxHandler.onReceivedCheckedInfo(mPmIdsList);
			}
		}
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views of one row, cached as the row's default tag.
	 */
	class ViewHolder {
		CheckBox checkBox;
		ImageView avatarImage;
		TextView nameText;
		TextView dateText;
		TextView isNewText;
		TextView messageText;
		TextView childStatusText;
	}

}
