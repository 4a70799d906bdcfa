/*
 * Binds contact entries to rows that show a name, a phone number, an invite button and a checkbox,
 * and tracks which rows are checked. Checked state is kept twice. mCheckedMap, keyed by row
 * position, is read in getView so recycled rows show the right tick. mCheckedEntityList holds the
 * checked entities and is sent whole to the activity's listener after every checkbox click. Each
 * row's invite button opens an SMS to that one contact, using the same invitation text the
 * activity builds.
 */
package com.brilemex.child.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.AddressBookEntity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookListAdapter extends OneDataSourceAdapter<AddressBookEntity> implements View.OnClickListener{

	private static final String TAG = "childedu.AddressBookListAdapter";
	
	private Context mContext;
	private String mInviteCode;
	/**
	 * adapter选中的map
	 */
	private Map<Integer, Boolean> mCheckedMap;
	/**
	 * 选中的list
	 */
	private List<AddressBookEntity> mCheckedEntityList;
	
	/**
	 * Must be set through setListener before any checkbox is clicked, because onClick calls it
	 * with no null check.
	 */
	private AddressBookListActivity.CheckedListListener mListener;
	
	@Override
	public void addData(List<AddressBookEntity> data) {
		if(data != null){
			for(int i=0; i<data.size(); i++){
				mCheckedMap.put(i, false);
			}
			super.addData(data);
		}
	}
	
	public AddressBookListAdapter(Context context, String inviteCode){
		mContext = context;
		mInviteCode = inviteCode;
		mCheckedMap = new HashMap<Integer, Boolean>();
		mCheckedEntityList = new ArrayList<AddressBookEntity>();
	}
	
	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	public void setListener(AddressBookListActivity.CheckedListListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_book_list, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.item_address_book_list_name);
			viewHolder.phoneText = (TextView)convertView.findViewById(R.id.item_address_book_list_phone);
			viewHolder.inviteButton = (Button)convertView.findViewById(R.id.item_address_book_list_invite_btn);
			viewHolder.addCheckBox = (CheckBox)convertView.findViewById(R.id.item_address_book_list_add_checkbox);
			
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		AddressBookEntity entity = getDataSource().get(position);
		
		viewHolder.nameText.setText(Util.nullAsNil(entity.getName()));
		viewHolder.phoneText.setText(Util.nullAsNil(entity.getPhone()));
		// Keys are dense from 0, so size >= position+1 means this position has an entry. For
		// example, size 3 and position 2 gives 3 >= 3. Without an entry, a recycled checkbox keeps
		// its previous state.
		if(mCheckedMap != null && mCheckedMap.size() >= position+1){
			viewHolder.addCheckBox.setChecked(mCheckedMap.get(position));
		}
		
		// Tags are rewritten on every bind because views are recycled: the button carries its
		// entity and the checkbox carries its position.
		viewHolder.inviteButton.setTag(entity);
		viewHolder.inviteButton.setOnClickListener(this);
		viewHolder.addCheckBox.setTag(position);
		viewHolder.addCheckBox.setOnClickListener(this);
		return convertView;
	}

	private class ViewHolder{
		TextView nameText;
		TextView phoneText;
		Button inviteButton;
		CheckBox addCheckBox;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.item_address_book_list_invite_btn){
			// A button with no entity tag is ignored.
			if(v.getTag() == null)
				return;
			AddressBookEntity entity = (AddressBookEntity)v.getTag();
			
			try{
				Uri smsToUri = Uri.parse("smsto:" + entity.getPhone());  
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
				JSONObject accountJson = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
				String username =  accountJson.getString("username");
				String nickname =  accountJson.getString("nickname");
				// Same rule as in the activity: the nickname wins unless Util.isNullOrNil holds
				// for it.
				username = Util.isNullOrNil(nickname) ? username : nickname;
				intent.putExtra("sms_body", String.format(
						mContext.getString(R.string.recommend_invite_code_language),
						"http://dwz.cn/4bYa9S", mInviteCode, username));
				mContext.startActivity(intent);
			}
			catch(ActivityNotFoundException e){
				Utilities.showShortToast(mContext, R.string.no_permission_use_sms);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(v.getId() == R.id.item_address_book_list_add_checkbox){
			CheckBox checkbox = (CheckBox)v;
			// Reads the position stored on the checkbox tag by getView.
			int position = (Integer)v.getTag();
			AddressBookEntity ent = getDataSource().get(position);
			// A CheckBox toggles before its OnClickListener fires, so this is the new state.
			boolean isCheck = checkbox.isChecked();
			if(isCheck){
				if(mCheckedMap != null && mCheckedMap.size() >= position+1)
					mCheckedMap.put(position, true);
				// The contains check keeps an entity from being added twice when the same row is
				// ticked again.
				if(mCheckedEntityList != null && !mCheckedEntityList.contains(ent))
					mCheckedEntityList.add(ent);
			}
			else{
				if(mCheckedMap != null && mCheckedMap.size() >= position+1)
					mCheckedMap.put(position, false);
				if(mCheckedEntityList != null && mCheckedEntityList.contains(ent))
					mCheckedEntityList.remove(ent);
			}
			
			// Passes the adapter's own list; the activity copies it.
			mListener.updateCheckedList(mCheckedEntityList);
		}
	}

}
