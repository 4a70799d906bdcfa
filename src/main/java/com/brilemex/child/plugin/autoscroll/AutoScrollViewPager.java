/*
 * Turns pages on a timer driven by a main-looper Handler: each delayed message turns one page and
 * queues the next, so only one message is pending at a time. stopAutoScroll and a touch remove the
 * pending message, and the isAutoScroll flag turns any message already delivered into a no-op.
 * ScrollHandler holds the pager only weakly, so queued messages don't keep a detached pager alive.
 */
package com.brilemex.child.plugin.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * 自动翻页的ViewPager：startAutoScroll后每隔interval毫秒翻到下一页，最后一页之后回到第一页。
 * A touch pauses the turning until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int DEFAULT_INTERVAL = 1500;
	private static final int SCROLL_WHAT = 0;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private final Handler handler = new ScrollHandler(this);

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始自动翻页，第一次翻页在interval毫秒之后
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	/**
	 * 翻页间隔（毫秒），下一次翻页起生效
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Dropping the pending message first keeps a single timer, so repeated starts never speed
		// up the turning.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int totalCount;
		// With no adapter or only one page nothing moves, but the handler still queues the next
		// tick.
		if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
			return;
		}
		int nextItem = getCurrentItem() + 1;
		// Example: with 3 pages on item 2, nextItem 3 reaches totalCount and the pager wraps to 0.
		if (nextItem >= totalCount) {
			setCurrentItem(0, true);
		} else {
			setCurrentItem(nextItem, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (isAutoScroll) {
				// Records that the touch, not the caller, stopped scrolling, so only in that case
				// does lifting the finger restart it with a full interval.
				isStopByTouch = true;
				stopAutoScroll();
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
			isStopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	private static class ScrollHandler extends Handler {
		private final WeakReference<AutoScrollViewPager> pagerRef;

		ScrollHandler(AutoScrollViewPager pager) {
			super(Looper.getMainLooper());
			pagerRef = new WeakReference<AutoScrollViewPager>(pager);
		}

		@Override
		public void handleMessage(Message msg) {
			AutoScrollViewPager pager = pagerRef.get();
			if (msg.what == SCROLL_WHAT && pager != null && pager.isAutoScroll) {
				pager.scrollOnce();
				pager.sendScrollMessage(pager.interval);
			}
		}
	}
}
