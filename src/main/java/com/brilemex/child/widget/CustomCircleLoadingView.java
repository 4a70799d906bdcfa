/*
 * Draws a progress ring that turns into a play button. setmArcAngle and setStatus store their
 * value and invalidate, and onDraw reads both. While the status is Loading, a white arc over a
 * grey circle grows clockwise from the top. At End the arc is dropped and a filled triangle is
 * drawn instead.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The play button of the video screens: a ring whose arc shows the download progress, with a
 * play triangle inside once the status is End.
 */
public class CustomCircleLoadingView extends View {

	public enum Status {
		Loading, End
	}

	private Status mStatus = Status.Loading;
	/**
	 * Progress from 0 to 1.
	 */
	private float mArcAngle;
	private Paint mRingPaint;
	private Paint mArcPaint;
	private Paint mPlayPaint;

	public CustomCircleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke width is 3 dp. It is shared by the grey ring and the white arc, since the arc
		// paint copies this one.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(stroke);
		mRingPaint.setColor(Color.LTGRAY);
		mArcPaint = new Paint(mRingPaint);
		mArcPaint.setColor(Color.WHITE);
		mPlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPlayPaint.setColor(Color.WHITE);
	}

	public void setStatus(Status status) {
		this.mStatus = status;
		invalidate();
	}

	public void setmArcAngle(float arcAngle) {
		this.mArcAngle = arcAngle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mRingPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// The oval is inset by the stroke width so the stroke is not clipped at the edges. Drawing
		// uses the smaller side, so in a non-square view the ring sits in the top-left square.
		RectF oval = new RectF(stroke, stroke, size - stroke, size - stroke);
		canvas.drawOval(oval, mRingPaint);
		if (mStatus == Status.End) {
			Path triangle = new Path();
			triangle.moveTo(size * 0.4f, size * 0.3f);
			triangle.lineTo(size * 0.7f, size * 0.5f);
			triangle.lineTo(size * 0.4f, size * 0.7f);
			triangle.close();
			canvas.drawPath(triangle, mPlayPaint);
		} else {
			// The arc starts at -90 degrees, the top. Progress 0.25 sweeps 90 degrees, ending at
			// the three o'clock point.
			canvas.drawArc(oval, -90, 360 * mArcAngle, false, mArcPaint);
		}
	}
}
