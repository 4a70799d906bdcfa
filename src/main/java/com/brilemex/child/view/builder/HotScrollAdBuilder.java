/*
 * Builds an auto-scrolling carousel of images with a title line and a row of indicator dots. The
 * constructor inflates the layout and sizes the pager from the screen width. It casts the context
 * to Activity, so it must be given one. loadData then installs the adapter, three dots, a 4000 ms
 * interval and a starting page, and its page listener keeps the selected dot and the title in step
 * with the current page. startChange and stopChange let an owner pause and resume scrolling
 * through the PageAutoChangeListener interface.
 */
package com.brilemex.child.view.builder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.adapter.HotScrollViewPagerAdapter;
import com.brilemex.child.lib.R;
import com.brilemex.child.plugin.autoscroll.AutoScrollViewPager;
import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotScrollAdBuilder implements PageAutoChangeListener {
	private Context mContext;
	
	private static final String TAG = "HotScrollAdBuilder";
	
	private TextView tvPageTitle;
	
	private LinearLayout mainLayout;
	
	private AutoScrollViewPager viewPager;
	private int currentPageIndex;
	private int pageSize;
	private LinearLayout layoutDotGroup;
	/**
	 * Index of the dot drawn as selected; it starts at 0 to match the dot that initDot marks
	 * selected.
	 */
	private int currentDotIndex = 0;
	
	private TextView indexText;
	
	public HotScrollAdBuilder(Context context) {
		mContext = context;
		initView();
	}
	
	private void initView() {
		mainLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.viewpager_forum_scroll_ad, null);
		viewPager = (AutoScrollViewPager)mainLayout.findViewById(R.id.vp_viewpager_with_dot);
		
		WindowManager wm = ((Activity) mContext).getWindowManager();
		// Display width in pixels from the default display.
		int width = wm.getDefaultDisplay().getWidth();
		
		// The pager spans the full width, and its height follows the width by 318/721, truncated:
		// a 1080-pixel width gives 1080 × 318 / 721 ≈ 476.3, so 476.
		viewPager.getLayoutParams().width = width;
		//高为宽的44%，实际长宽比为721:318
		viewPager.getLayoutParams().height = (int) (width * 318.0/721.0);
		
		tvPageTitle = (TextView)mainLayout.findViewById(R.id.viewpager_title);
		layoutDotGroup = (LinearLayout)mainLayout.findViewById(R.id.viewpager_with_dot_group);
	}
	
	public void loadData(final JSONArray picArray) {		
		// The title is set from the first item before any page change has fired.
		tvPageTitle.setText(getTitle("hot_pane", picArray, 0));
		viewPager.setAdapter(new HotScrollViewPagerAdapter(mContext, picArray).setInfiniteLoop(true));
		// The dot count is fixed at 3 rather than taken from picArray.
		int length = 3;
		initDot(length);
		//设置切换间隔
		viewPager.setInterval(4000);
		//开始自动切换，无限滚动，setCurrentItem
		viewPager.startAutoScroll();
		// Starting at Integer.MAX_VALUE / 2, which is 1073741823, leaves room to page backward as
		// well as forward under the infinite-loop setting.
		viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
		
		//添加切换监听事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				//当前position为点的位置，设置选中状态
				final ImageView imgPreDot = (ImageView)layoutDotGroup.getChildAt(currentDotIndex);
				final ImageView imgNextDot = (ImageView)layoutDotGroup.getChildAt(position);
				// The swap runs only when both dot views exist, so currentDotIndex always names a
				// real child of the dot group.
				if(imgNextDot != null && imgPreDot != null) {
					imgPreDot.setImageResource(R.drawable.ic_dot_n);
					imgNextDot.setImageResource(R.drawable.ic_dot_p);
					currentDotIndex = position;
				}
				tvPageTitle.setText(getTitle("hot_pane", picArray, position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void initDot(int length) {
		//初始化点
		for(int i = 0; i < length; i++) {
			ImageView imgDot = new ImageView(mContext);
			// Sizes are raw pixels: each dot is 18 by 18 with a 10-pixel left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
			params.setMargins(10, 0, 0, 0);
			imgDot.setLayoutParams(params);
			
			if(i==0) {
				imgDot.setImageResource(R.drawable.ic_dot_p);
			} else {
				imgDot.setImageResource(R.drawable.ic_dot_n);
			}
			layoutDotGroup.addView(imgDot);
		}
	}
	
	@Override
	public void startChange() {
		viewPager.startAutoScroll();
	}

	@Override
	public void stopChange() {
		viewPager.stopAutoScroll();
	}
	
	/**
	 * The model string picks the key: "hot_pane" reads "hot_title" and "forum_ad" reads "title".
	 * Any other model, a missing index or a missing key returns null, and the exception is only
	 * printed.
	 */
	private String getTitle(String model,JSONArray array,int i) {
		String title = null;
		try {
			JSONObject json = array.getJSONObject(i);
			if("hot_pane".equals(model)) {
				title = json.getString("hot_title");
			} else if ("forum_ad".equals(model)) {
				title = json.getString("title");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
	}
	
	public View getView() {
		return mainLayout;
	}
}
