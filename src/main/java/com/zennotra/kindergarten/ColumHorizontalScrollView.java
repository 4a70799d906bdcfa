/*
 * Keeps two edge shades in step with the horizontal scroll. Every scroll change calls
 * shade_ShowOrHide, which compares the content width with the visible width and the scroll offset.
 * Nothing happens until setParam supplies the content and both shades.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 标签栏的横向滚动条：内容超出屏幕时显示左右两侧的阴影，滚到头时隐藏那一侧的阴影。
 */
public class ColumHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG = "childedu.ColumHorizontalScrollView";

	private Activity mActivity;
	private int mScreenWidth;
	private View mContent;
	private ImageView mLeftShade;
	private ImageView mRightShade;
	private RelativeLayout mParentLayout;

	public ColumHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This must be called before the shades react. A screenWidth of 0 or less makes the view's own
	 * width count as the visible width.
	 */
	public void setParam(Activity activity, int screenWidth, View content, ImageView leftShade,
			ImageView rightShade, RelativeLayout parentLayout) {
		mActivity = activity;
		mScreenWidth = screenWidth;
		mContent = content;
		mLeftShade = leftShade;
		mRightShade = rightShade;
		mParentLayout = parentLayout;
	}

	public void scrollRight(int dx) {
		smoothScrollBy(dx, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		shade_ShowOrHide();
	}

	/**
	 * 内容宽于可见区时按滚动位置显示阴影，否则两侧都隐藏。
	 */
	public void shade_ShowOrHide() {
		if (mLeftShade == null || mRightShade == null || mContent == null) {
			return;
		}
		// The visible width; screenWidth is used when it is positive.
		int width = mScreenWidth > 0 ? mScreenWidth : getWidth();
		if (mContent.getWidth() <= width) {
			mLeftShade.setVisibility(View.GONE);
			mRightShade.setVisibility(View.GONE);
			return;
		}
		mLeftShade.setVisibility(getScrollX() == 0 ? View.GONE : View.VISIBLE);
		// The right shade hides once the visible area reaches the end of the content. For example,
		// content 800, width 480 and scrollX 320 give 800 <= 800, so it hides.
		mRightShade.setVisibility(mContent.getWidth() <= width + getScrollX() ? View.GONE : View.VISIBLE);
	}
}
