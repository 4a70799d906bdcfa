/*
 * Builds a horizontally scrolling row of equal-width text buttons from a JSON array of objects
 * with "name" and "fid" keys. setData puts one horizontal LinearLayout inside the scroll view,
 * then adds one TextView per entry. Entry 0 is a blank spacer, and entry 1 starts selected. Entry
 * 1's fid is sent to the listener while the row is built, so setItemClickListener must be called
 * before setData. A click moves the selection and reports that button's fid.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadBtnGroupBar_bak extends HorizontalScrollView {
	interface ItemClickListener{
		void onclick(String fid);
	}
	
	private LinearLayout layout;
	/**
	 * Child index of the selected button, starting at 1 to match the entry preselected during
	 * building.
	 */
	private int currentSelectedBtn = 1;
	private ItemClickListener itemClickListener;
	public boolean isSetData = false;
	private Context mContext;
	public HeadBtnGroupBar_bak(Context context) {
		super(context);
		mContext = context;
	}
	public HeadBtnGroupBar_bak(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		}
	public HeadBtnGroupBar_bak(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setData(int width,JSONArray jArray) throws JSONException{
		initLayout();
		// Each button is a sixth of the width, so width 720 gives 120 px buttons with 12 px
		// margins on each side.
		initLayoutBtnGroup(width/6, jArray);
	}
	private void initLayout() {
        layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// HorizontalScrollView takes only one direct child, so calling setData a second time on
		// the same view throws.
		this.addView(layout);
	}
	
	private void initLayoutBtnGroup(int length,JSONArray data) throws JSONException{
		int size = data.length();
		for(int i=0;i<size;i++){
			final TextView tv = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(length/10, 0, length/10, 0);
			tv.setTextAppearance(mContext,R.style.header_btn_group_item_text);
			// The spacer at index 0 keeps the default background and text color.
			if(i!=0){
				tv.setBackgroundResource(R.drawable.head_btngroupbar_bg);
				tv.setTextColor(getResources().getColorStateList(R.color.headbtngroupbar_text_color));
			}
            float scale = mContext.getResources().getDisplayMetrics().density;
            // Converts 3 dp to pixels, rounded; density 2.0 gives 6 px.
            int p = (int) (3 * scale + 0.5f);
            tv.setPadding(0, p, 0, p);
			if(i==1){
				tv.setSelected(true);
			}else{
				tv.setSelected(false);
			}
			tv.setLayoutParams(lp);
			tv.setTag(i);
			tv.setGravity(Gravity.CENTER);
			JSONObject json = data.getJSONObject(i);
			String name = json.getString("name");
			final String fid = json.getString("fid");
			// The listener is called synchronously here, inside setData, for the initial
			// selection.
			if(i==1){
				if(itemClickListener==null){
					Log.e("log", "ItemClickListener is null");
				}else{
					itemClickListener.onclick(fid);
				}
			}
			if(i==0){
			tv.setText("  ");
			}else{
				tv.setText(name);
			}
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int mid = (Integer) tv.getTag();
					// Clicking the spacer or the selected button leaves the selection as it is,
					// but the listener is still notified below.
					if(mid!=currentSelectedBtn&&mid!=0){
					tv.setSelected(true);
					// The child index equals the tag because children are added in array order.
					TextView tvOld = (TextView) layout.getChildAt(currentSelectedBtn);
					if(tvOld!=null)
					tvOld.setSelected(false);
					currentSelectedBtn = mid;
					}
					if(itemClickListener==null){
						Log.e("log", "ItemClickListener is null");
					}else{
						itemClickListener.onclick(fid);
					}
				}
			});
     	   layout.addView(tv);
		}
		Log.e("log", "layoutBtnGroup child size2:"+layout.getChildCount());
	}
	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}
}
