/*
 * Draws a horizontal row of equal segments, one per step set through setmMaxSize. Each segment is
 * filled in the normal or selected color according to its boolean flag, and the segment at
 * mCurrentIndex is outlined with a stroke on top. Setters update the state or paint colors and
 * call invalidate. onDraw derives the geometry from the measured width on every pass.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ProgressStateView extends View {
	private static final String TAG = "childedu.ProgressStateView";

	private int mMaxSize = 0;
	private int mCurrentIndex = -1;
	private List<Boolean> mIndexList;

	/**
	 * Default colors are read through ApplicationHolder's context in field initializers, which run
	 * before the constructor body and its init call.
	 */
	private int mNormalColor = ApplicationHolder.getInstance().getContext()
			.getResources().getColor(R.color.bisque);
	private int mSelectedColor = ApplicationHolder.getInstance().getContext()
			.getResources().getColor(R.color.mediumblue);
	private int mCurrentBorderColor = ApplicationHolder.getInstance()
			.getContext().getResources().getColor(R.color.white);

	private Paint mNormalPaint;
	private Paint mSelectedPaint;
	private Paint mCurrentPaint;
	/**
	 * These sizes start in dp and are converted to pixels in place by init, so afterwards they
	 * hold pixel values.
	 */
	private int mGapDistance = 3;
	private int mStrokeWidth = 3;
	private int mMarginWidth = 5;
	private int mHeight = 10;

	public ProgressStateView(Context context) {
		super(context);
		init(context);
	}

	public ProgressStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Out-of-range positions are ignored, as in removeSelected.
	 */
	public void setSelected(int pos) {
		if (mIndexList != null && pos >= 0 && pos < mIndexList.size()) {
			mIndexList.set(pos, true);
			invalidate();
		}
	}

	public void removeSelected(int pos) {
		if (mIndexList != null && pos >= 0 && pos < mIndexList.size()) {
			mIndexList.set(pos, false);
			invalidate();
		}
	}

	/**
	 * Rebuilds the flag list with every segment unselected; a zero or negative size leaves it
	 * empty, and onDraw then draws nothing.
	 */
	public void setmMaxSize(int mMaxSize) {
		this.mMaxSize = mMaxSize;
		mIndexList = new ArrayList<Boolean>();
		if (mMaxSize > 0) {
			for (int i = 0; i < mMaxSize; i++) {
				mIndexList.add(false);
			}
		}
		invalidate();
	}

	/**
	 * Any index is stored; onDraw only outlines it when it falls inside the list.
	 */
	public void setmCurrentIndex(int mCurrentIndex) {
		this.mCurrentIndex = mCurrentIndex;
		invalidate();
	}

	public void setmNormalColor(int mNormalColor) {
		this.mNormalColor = mNormalColor;
		mNormalPaint.setColor(mNormalColor);
		invalidate();
	}

	public void setmSelectedColor(int mSelectedColor) {
		this.mSelectedColor = mSelectedColor;
		mSelectedPaint.setColor(mSelectedColor);
		invalidate();
	}

	public void setmCurrentBorderColor(int mCurrentBorderColor) {
		this.mCurrentBorderColor = mCurrentBorderColor;
		mCurrentPaint.setColor(mCurrentBorderColor);
		invalidate();
	}

	private void init(Context context) {
		// mMaxSize is still 0 here, so the list starts empty until setmMaxSize is called.
		mIndexList = new ArrayList<Boolean>();
		if (mMaxSize > 0) {
			for (int i = 0; i < mMaxSize; i++) {
				mIndexList.add(false);
			}
		}

		mGapDistance = dpToPixels(mGapDistance);
		mStrokeWidth = dpToPixels(mStrokeWidth);
		mMarginWidth = dpToPixels(mMarginWidth);
		mHeight = dpToPixels(mHeight);
		setPaint();
	}

	private void setPaint() {
		mNormalPaint = new Paint();
		mNormalPaint.setColor(mNormalColor);
		mNormalPaint.setStyle(Paint.Style.FILL);
		mSelectedPaint = new Paint();
		mSelectedPaint.setColor(mSelectedColor);
		mSelectedPaint.setStyle(Paint.Style.FILL);
		mCurrentPaint = new Paint();
		mCurrentPaint.setColor(mCurrentBorderColor);
		mCurrentPaint.setStyle(Paint.Style.STROKE);
		mCurrentPaint.setStrokeWidth(mStrokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mIndexList == null || mIndexList.size() == 0) {
			return;
		}

		// Example: a width of 300 px at density 1 with 4 segments gives 300 - 10 - 9 = 281, so
		// each segment is 70 px by integer division and segment i spans 5 + 73i to 75 + 73i. The
		// top edge sits mStrokeWidth down so the outline stroke is not clipped.
		int mRectTotalWidth = getMeasuredWidth() - mMarginWidth * 2
				- (mMaxSize - 1) * mGapDistance;
		if (mRectTotalWidth > 0) {
			int mRectEachWidth = mRectTotalWidth / mMaxSize;
			for (int i = 0; i < mMaxSize; i++) {
				if (!mIndexList.get(i)) {
					canvas.drawRect(mMarginWidth + (mGapDistance + mRectEachWidth) * i, mStrokeWidth,
							mMarginWidth + (mGapDistance + mRectEachWidth) * i + mRectEachWidth, mStrokeWidth + mHeight,
							mNormalPaint);
				} else {
					canvas.drawRect(mMarginWidth + (mGapDistance + mRectEachWidth) * i, mStrokeWidth,
							mMarginWidth + (mGapDistance + mRectEachWidth) * i + mRectEachWidth,  mStrokeWidth + mHeight,
							mSelectedPaint);
				}
			}

			if (mCurrentIndex >= 0 && mCurrentIndex < mIndexList.size()) {
				canvas.drawRect(mMarginWidth + mCurrentIndex * (mGapDistance + mRectEachWidth), mStrokeWidth, 
						mMarginWidth + mCurrentIndex * (mGapDistance + mRectEachWidth) + mRectEachWidth, 
						mStrokeWidth + mHeight,
						mCurrentPaint);
			}
		}

	}

	protected int dpToPixels(int dp) {
		// The cast truncates, so 3 dp at density 1.5 becomes 4 px rather than 5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
