/*
 * A horizontally scrolling strip of numbered page buttons that reports which page was tapped.
 * setData adds a centred horizontal LinearLayout and fills it with one TextView per page, labelled
 * 1 to totalPage. Only one button is highlighted at a time: currentSelectedBtn holds its child
 * index, and a tap moves the red-on-white colours from the old button to the new one. Every tap
 * also passes the 1-based page number to the ItemClickListener.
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

import org.json.JSONException;

/**
 *
 * 分页按钮的viewGroup
 */
public class PaginationGroupBar extends HorizontalScrollView {

	private LinearLayout layout;// 存放btn的容器
	/**
	 * Child index of the highlighted button; it starts at 0 because the first button is drawn
	 * highlighted.
	 */
	private int currentSelectedBtn = 0;
	private Context mContext;

	public PaginationGroupBar(Context context) {
		super(context);
		mContext = context;
	}

	public PaginationGroupBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PaginationGroupBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Builds one page button per page; each button is a fifth of the given width.
	 *
	 * @throws JSONException
	 */
	public void setData(int screenWidth, int totalPage) throws JSONException {
		initLayout();
		// Example: a screenWidth of 1080 gives buttons 216 wide, each with 27 of margin on both
		// sides.
		initLayoutBtnGroup(screenWidth / 5, totalPage);
	}

	private void initLayout() {
		layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		Log.e("log", "width:" + this.getWidth());
		layout.setPadding(5, 0, 5, 0);
		addView(layout);

	}

	private void initLayoutBtnGroup(int shortestLen, int listSize)
			throws JSONException {
		for (int i = 0; i < listSize; i++) {
			final TextView tv = new TextView(mContext);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(shortestLen,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each side margin is one eighth of the button width.
			lp.setMargins(shortestLen / 8, 0, shortestLen / 8, 0);
			// The first button starts highlighted with red text on white, and the rest show white
			// text on a transparent background.
			if (i == 0) {
				tv.setTextColor(mContext.getResources().getColor(R.color.red));
				tv.setBackgroundColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				tv.setBackgroundColor(mContext.getResources().getColor(
						R.color.transparent_background));
			}
			tv.setLayoutParams(lp);
			tv.setPadding(10, 5, 10, 5);
			// The tag is the zero-based index, which is also the child position in layout because
			// buttons are added in loop order and nothing else is added.
			tv.setTag(i);
			tv.setGravity(Gravity.CENTER);
			// The 1-based number serves as both the label and the value given to the listener.
			final int pageIndex = i + 1;
			tv.setText(pageIndex + "");
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int mid = (Integer) tv.getTag();
					final TextView tvOld;
					// Tapping the button that is already selected skips the recolouring but still
					// notifies the listener.
					if (mid != currentSelectedBtn) {
						tv.setTextColor(mContext.getResources().getColor(
								R.color.red));
						tv.setBackgroundColor(mContext.getResources().getColor(
								R.color.white));
						tvOld = (TextView) layout.getChildAt(currentSelectedBtn);
						if (tvOld != null) {
							tvOld.setTextColor(mContext.getResources()
									.getColor(android.R.color.white));
							tvOld.setBackgroundColor(mContext.getResources()
									.getColor(R.color.transparent_background));
						}
						currentSelectedBtn = mid;
					}
					// The field is read at tap time, so the listener may be set before or after
					// setData.
					if (itemClickListener == null) {
						Log.e("log", "ItemClickListener is null");
					} else {
						itemClickListener.onclick(pageIndex);
					}
				}
			});

			layout.addView(tv);

		}

		Log.e("log", "layoutBtnGroup child size2:" + layout.getChildCount());
	}

	private ItemClickListener itemClickListener;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		public void onclick(int pageIndex);

	}

}
