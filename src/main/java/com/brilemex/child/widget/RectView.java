/*
 * Draws a green square outline, 72 dp across, centred on a point that is set from outside.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus frame of the video recorder: a square outline around the point last touched.
 */
public class RectView extends View {
	private float mCenterX;
	private float mCenterY;
	private Paint mPaint;
	private float mHalfSide;

	public RectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		// This is half the side; at density 2.0 the square spans 144 pixels.
		mHalfSide = 36 * getResources().getDisplayMetrics().density;
	}

	/**
	 * Setting the centre does not redraw. The caller must invalidate after setting both
	 * coordinates for the frame to move.
	 */
	public void setmCenterX(float centerX) {
		this.mCenterX = centerX;
	}

	public void setmCenterY(float centerY) {
		this.mCenterY = centerY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(mCenterX - mHalfSide, mCenterY - mHalfSide, mCenterX + mHalfSide, mCenterY + mHalfSide, mPaint);
	}
}
