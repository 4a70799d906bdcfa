/*
 * Draws a mirrored bar waveform from the integer list handed to setmWaveList. Each onDraw fills
 * the view white, then draws one vertical line per element, mDivider pixels apart, symmetric about
 * the horizontal middle. Samples after the first are blended with the previous one. Nothing is
 * drawn while the list is null.
 */
package com.zennotra.kindergarten.audio.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brilemex.child.lib.R;

import java.util.List;

/**
 * 波形
 */
public class DrawingWaveView extends View {
    private List<Integer> mWaveList;
    private Paint mPaint;
    /**
     * Horizontal spacing in pixels between bars; at zero or below, the loop still runs but draws
     * nothing.
     */
    private int mDivider = 6;

    public DrawingWaveView(Context context) {
        super(context);
    }

    public DrawingWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 注意mWaveList里面的元素，应该已经是控制过大小：比如0-height，或者转化为dp为单位的数
     * @return
     */
    public List<Integer> getmWaveList() {
        return mWaveList;
    }

    /**
     * Only stores the reference and does not request a redraw.
     */
    public void setmWaveList(List<Integer> mWaveList) {
        this.mWaveList = mWaveList;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (null != mWaveList) {
            // The paint is built lazily on the first draw that has a list, then reused.
            if (null == mPaint) {
                mPaint = new Paint();
                mPaint.setStrokeWidth(2);
                mPaint.setAntiAlias(false);
                mPaint.setColor(getResources().getColor(R.color.waveform_selected));
            }
            //先填充背景
            canvas.drawColor(getResources().getColor(R.color.white));

            int baseLine = getHeight() / 2;
            int py = baseLine;//以中线为波形图的参考
            // Seeding py with the first sample makes bar 0 show that sample rather than a
            // zero-height bar at the middle.
            if (mWaveList.size() > 0) {
                py += mWaveList.get(0);//得到上一次的离中点的距离偏移，避免默认值（两点都是0）时画出元素
            }
            for (int i = 0; i < mWaveList.size(); i++) {
                int y;
                // Any value below 4, negative included, becomes a fixed 4-pixel bar (baseLine + 2
                // mirrored to baseLine - 2).
                if (mWaveList.get(i) < 4) {
                    y = baseLine + 2;
                } else {
                    y = mWaveList.get(i) + baseLine;
                }

                //这个案例中，由于瞬时值得变化也比较大，需要进行插值，
                if (i > 0) {
                    // For example, with height 100, samples [10, 20] give bar 1 y = 70 * 0.65 + 60
                    // * 0.35 = 66.5, truncated to 66.
                    y = (int) ((y * 0.65 + py * 0.35));
                }

                if (mDivider > 0) {
                    // The bar at index i uses py, the previous smoothed y, mirrored about the
                    // middle as baseLine * 2 - py.
                    canvas.drawLine(mDivider * i, py, mDivider * i, baseLine * 2 - py, mPaint);
                }
                py = y;
            }
        }
        super.onDraw(canvas);
    }
}
