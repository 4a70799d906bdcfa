/*
 * A horizontally scrolling row of text buttons built from a JSON array. One button is selected at
 * a time, and each tap reports that item's fid to an ItemClickListener. setData creates the inner
 * LinearLayout and then one TextView per entry; currentSelectedBtn holds the selected child index,
 * which each button also stores in its tag. The listener must be set before setData to receive the
 * initial callback for the second button.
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

import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadBtnGroupBar extends HorizontalScrollView {
	private Context mContext;
	private LinearLayout layout;
	private int currentSelectedBtn = 1;
	private ItemClickListener itemClickListener;
	public boolean isSetData = false;

	public HeadBtnGroupBar(Context context) {
		super(context);
		this.mContext = context;
	}

	public HeadBtnGroupBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public HeadBtnGroupBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * HorizontalScrollView accepts a single direct child and initLayout adds a new one, so setData
	 * is meant to be called once per bar. Example: deviceHeight 1920 gives buttons 384 px wide
	 * with 38 px margins on each side.
	 */
	public void setData(int deviceHeight, JSONArray jsonArray)
			throws JSONException {
		initLayout();
		int itemWidth = deviceHeight / 5;
		initLayoutBtnGroup(itemWidth, jsonArray);
	}

	private void initLayout(){
		layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		HeadBtnGroupBar.this.addView(layout);
	}
	/**
	 * 
	 * @param width
	 *            每个按钮的宽度
	 * @param jsonArray
	 *            需要的数据json数组
	 * @throws JSONException
	 */
	private void initLayoutBtnGroup(final int width, JSONArray jsonArray)
			throws JSONException {
		// Each entry needs string fields name and fid. getString throws JSONException otherwise,
		// and the buttons added before that entry stay in place.
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			final int id = i;
			final TextView tv = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(width/10, 0, width/10, 0);
			// 设置风格
			tv.setTextAppearance(mContext, R.style.header_btn_group_item_text);
			// Index 0 is a placeholder: it keeps the default look, shows two spaces and can never
			// become selected.
			if (i!=0) {
				tv.setBackgroundResource(R.drawable.head_btngroupbar_bg);
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.headbtngroupbar_text_color));
			}
			float scale;
			scale = mContext.getResources().getDisplayMetrics().density;
			// Converts 3 dp to pixels with rounding; at density 2.0 this is (int) 6.5 = 6 px of
			// top and bottom padding.
			int tvPadding = (int) (3 * scale + 0.5f);
			tv.setPadding(0, tvPadding, 0, tvPadding);
			// 设置选中状态
			if (id == 1) {
				tv.setSelected(true);
			} else {
				tv.setSelected(false);
			}
			tv.setLayoutParams(lp);
			tv.setTag(id);
			tv.setGravity(Gravity.CENTER);
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			final String name = jsonObject.getString("name");
			final String fid = jsonObject.getString("fid");
			// The second entry starts selected and its fid is reported at once, matching
			// currentSelectedBtn's start value of 1. With fewer than two entries nothing is
			// selected or reported.
			if (id == 1) {
				// 刚开始第二个高亮
				if (itemClickListener == null) {
					Log.e("log", "ItemClickListener is null");
				} else {
					itemClickListener.onclick(fid);
				}
			}
			if (id == 0) {
				tv.setText("  ");

			} else {
				tv.setText(name);
			}

			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 点了新的按钮,需要换掉旧的toggle
					int mid = (Integer) tv.getTag();
					// The old button is found by child index, which equals its tag because buttons
					// are added in array order to a fresh layout. The listener fires on every tap,
					// including on the placeholder and on the button already selected.
					if (mid != currentSelectedBtn && mid != 0) {
						tv.setSelected(true);
						TextView tvOld = (TextView) layout
								.getChildAt(currentSelectedBtn);
						if (tvOld != null) {
							tvOld.setSelected(false);
						}
						currentSelectedBtn = mid;
					}
					if (itemClickListener == null) {
						Log.e("log", "ItemClickListener is null");
					} else {
						itemClickListener.onclick(fid);
					}
				}
			});
			layout.addView(tv);
		}
		Log.e("log", "layoutBtnGroup child size2:"+layout.getChildCount());
	}

	public void setItemClickListener(ItemClickListener i) {
		this.itemClickListener = i;
	}

	interface ItemClickListener {
		public void onclick(String fid);
	}
}
