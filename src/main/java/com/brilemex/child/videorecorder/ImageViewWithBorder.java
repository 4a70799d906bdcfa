/*
 * Draws a rectangular stroke on top of the image after ImageView has drawn. The setters store the
 * width in a field and the colour in the one Paint, then invalidate, and onDraw reads them back on
 * the next pass.
 */
package com.brilemex.child.videorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws a border of the given width and colour inside its edges; reset takes
 * the border away.
 */
public class ImageViewWithBorder extends ImageView {
    private static final String TAG = "childedu.ImageViewWithBorder";

    /**
     * 0 means no border. reset returns to 0 but keeps the colour already set.
     */
    private int mBorderWidth = 0;
    private final Paint mPaint = new Paint();

    public ImageViewWithBorder(Context context) {
        super(context);
    }

    public ImageViewWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void reset() {
        mBorderWidth = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBorderWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on the rectangle's edge, so insetting by half the width keeps it
            // inside the view. For example, width 4 on a 100 by 100 view puts the edges at 2 and
            // 98, and the ink covers 0 to 100.
            canvas.drawRect(mBorderWidth / 2f, mBorderWidth / 2f, getWidth() - mBorderWidth / 2f, getHeight() - mBorderWidth / 2f, mPaint);
        }
    }
}
