/*
 * Shows a grid of recommended forums, each with a name, a round icon and a selection mark, and
 * collects the fids the user keeps selected. getView adds each fid to the selection the first time
 * it is bound and stores the cell's selected flag in the name view's tag. A tap flips that flag
 * and the shared selectedFid list together, and getSelectedFid hands that same list to the caller.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendForumAdapter extends BaseAdapter{
	private static final String TAG = "RecommendForumAdapter";
	private Context mContext;
	private JSONArray array;
	/**
	 * Holds the fids currently selected. getSelectedFid returns this list object itself, so later
	 * taps change what the caller holds.
	 */
	private ArrayList<String> selectedFid;
	/**
	 * Holds the fids already bound once, which stops a deselected forum from being selected again
	 * when its cell scrolls back. For example, with fids 1, 2 and 3 all bound and 2 tapped off,
	 * rebinding 2 finds it in boundFid and leaves selectedFid as [1, 3].
	 */
	private ArrayList<String> boundFid;
	public RecommendForumAdapter(Context context,JSONArray array) {
		super();
		this.array = array;
		this.mContext = context;
		selectedFid = new ArrayList<String>();
		boundFid = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return array.length();
	}
	@Override
	public Object getItem(int position) {
		// Returns null for every position; the row data lives only in the array.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		String name = null;
		String iconUrl = null;
		String fid = null;
		try {
			JSONObject json = array.getJSONObject(position);
			name = json.getString("name");
			iconUrl = json.getString("icon");
			fid = json.getString("fid");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each fid is added to the selection the first time it is bound, so forums start selected. The contains check
		// keeps the list free of duplicates.
		if(!boundFid.contains(fid)){
			boundFid.add(fid);
			if(!selectedFid.contains(fid))
				selectedFid.add(fid);
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_gridview_recommend, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.ItemTextFroum);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.ItemImageFroum);
			viewHolder.select= (ImageView)convertView.findViewById(R.id.ItemImageSelect);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		viewHolder.name.setText(name);
		ImageLoader.getInstance().displayImage(iconUrl,viewHolder.icon,Utilities.getCircleOptions(200));
		// The selection flag for this cell lives in the name view's tag and is set from the selection on
		// each bind.
		viewHolder.name.setTag(selectedFid.contains(fid));
		viewHolder.select.setVisibility(selectedFid.contains(fid) ? View.VISIBLE : View.INVISIBLE);
		final String finalFid = fid;
		final ViewHolder holder = viewHolder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag was set on this bind, so it matches selectedFid when the tap starts. The
				// contains checks keep the list free of duplicates and skip removing fids that are
				// absent.
				if((Boolean)holder.name.getTag()){
					holder.name.setTag(false);
					holder.select.setVisibility(View.INVISIBLE);
					if(selectedFid.contains(finalFid))
						selectedFid.remove(finalFid);
					
				}else{
					holder.name.setTag(true);
					holder.select.setVisibility(View.VISIBLE);
					if(!selectedFid.contains(finalFid))
						selectedFid.add(finalFid);
					
				}
				Log.e(TAG,selectedFid.toString());
			}
		});
		
		return convertView;
	}
	public ArrayList<String> getSelectedFid(){
		return selectedFid;
	}
	class ViewHolder{
		TextView name;
		ImageView select;
		ImageView icon;
	}
}
