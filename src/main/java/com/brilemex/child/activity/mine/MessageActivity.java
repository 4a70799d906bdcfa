/*
 * Hosts three swipeable message pages, built here as three inflated copies of one list layout and
 * handed to MessageViewPagerAdapter, which fills them and sets the loaded flags. The tab labels
 * jump straight to their page. The page-change listener ends any edit mode and hides a page's
 * badge once that page is both loaded and selected. The header's edit button shows or hides the
 * bottom bar of the current page, except page 0, and mEditing is the shared flag that lets a page
 * change undo it.
 */
package com.brilemex.child.activity.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter.home.MessageViewPagerAdapter;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：好友动态、私信、通知三页，由 MessageViewPagerAdapter 载入。标签旁的小红点在那一页载入了内容、又正显示着时消失；
 * 右上角“编辑”在私信和通知页显示全选和删除。
 */
public class MessageActivity extends NewBaseActivity {
	private static final String TAG = "childedu.MessageActivity";

	/** 第 0（动态）、1（私信）、2（通知）页是否已载入内容，由 MessageViewPagerAdapter 设置 */
	public boolean loaded0, loaded1, loaded2;
	public ViewPager vPager_message_threeview;
	public TextView tv_message_notify, tv_message_notify2, tv_message_notify3;

	private MessageViewPagerAdapter mAdapter;
	/**
	 * True while the bottom bar of page 1 or 2 is shown; flipped by the header button and cleared
	 * on any page change.
	 */
	private boolean mEditing;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("消息");
		vPager_message_threeview = (ViewPager) findViewById(R.id.vPager_message_threeview);
		tv_message_notify = (TextView) findViewById(R.id.tv_message_notify);
		tv_message_notify2 = (TextView) findViewById(R.id.tv_message_notify2);
		tv_message_notify3 = (TextView) findViewById(R.id.tv_message_notify3);

		int[] tabIds = {R.id.tv_message_feed, R.id.tv_message_pm, R.id.tv_message_system};
		List<View> listViews = new ArrayList<View>();
		// Tab i and page i share one index, so the order in tabIds must match the page order that
		// the adapter and the loaded flags use.
		for (int i = 0; i < tabIds.length; i++) {
			listViews.add(getLayoutInflater().inflate(R.layout.view_message_list, null));
			// Copied into a final local so that each listener keeps its own index rather than the
			// loop variable.
			final int page = i;
			findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vPager_message_threeview.setCurrentItem(page);
				}
			});
		}
		mAdapter = new MessageViewPagerAdapter(this, vPager_message_threeview, listViews, this);
		vPager_message_threeview.setAdapter(mAdapter);
		vPager_message_threeview.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Hides the bar on both editable pages rather than only the one just left, because
				// the selection has already changed when this runs.
				if (mEditing) {
					mEditing = false;
					for (int i = 1; i < 3; i++) {
						mAdapter.setBottomVisible(false, i);
					}
				}
				// If a page is selected before its content loads, its badge stays visible; this
				// listener does not run again until the next page change.
				if (position == 0 && loaded0) {
					tv_message_notify.setVisibility(View.GONE);
				} else if (position == 1 && loaded1) {
					tv_message_notify2.setVisibility(View.GONE);
				} else if (position == 2 && loaded2) {
					tv_message_notify3.setVisibility(View.GONE);
				}
			}
		});

		setHeaderRightButton(R.string.edit, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = vPager_message_threeview.getCurrentItem();
				// Page 0 has no edit mode; on pages 1 and 2 each tap flips mEditing and shows or
				// hides that page's bar to match.
				if (position != 0) {
					mEditing = !mEditing;
					mAdapter.setBottomVisible(mEditing, position);
				}
			}
		});
	}
}
