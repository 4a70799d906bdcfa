/*
 * Lays out nine dots in a square grid sized by the view's shorter side and records the dots the
 * finger passes as a string of digits. Touches build mPattern and track the finger in mX and mY;
 * onDraw reads both to draw the links, the trailing line and the dots. When the finger lifts, the
 * string goes to the listener, which clears it through clearPattern.
 */
package com.brilemex.child.plugin.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势密码的九宫格：3x3 个点，手指依次划过的点连成图案，抬起时把点的序号（0-8）交给监听者。
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(String pattern);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder mPattern = new StringBuilder();
    private OnPatternListener mListener;
    /**
     * Finger position, set to -1 while no finger is down so that onDraw skips the trailing line.
     */
    private float mX = -1, mY = -1;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void clearPattern() {
        mPattern.setLength(0);
        mX = mY = -1;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int i) {
        // Index i maps to column i % 3 and row i / 3. For example, in a 300 px square, dot 5 sits
        // at (250, 150).
        return cellSize() * (i % 3 + 0.5f);
    }

    private float centerY(int i) {
        return cellSize() * (i / 3 + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float size = cellSize();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the old pattern and falls through to the move case, so the dot
                // under the first touch can count.
                clearPattern();
            case MotionEvent.ACTION_MOVE:
                mX = event.getX();
                mY = event.getY();
                int col = (int) (mX / size), row = (int) (mY / size);
                if (col >= 0 && col < 3 && row >= 0 && row < 3) {
                    // Example: in a 300 px view, size is 100. A touch at (160, 140) hits cell 4,
                    // whose centre is (150, 150); it is about 14 px away, under 33.3, so 4 is
                    // appended. Each index is one digit, so indexOf finds repeats.
                    int i = row * 3 + col;
                    // 只在点的中心附近才算划过，同一点只记一次
                    if (Math.hypot(mX - centerX(i), mY - centerY(i)) < size / 3
                            && mPattern.indexOf(String.valueOf(i)) < 0) {
                        mPattern.append(i);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mX = mY = -1;
                invalidate();
                // A lift that passed no dot is ignored, so the listener never gets an empty
                // string.
                if (mListener != null && mPattern.length() > 0) {
                    mListener.onPatternDetected(mPattern.toString());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        mPaint.setColor(Color.rgb(0x33, 0x99, 0xcc));
        for (int k = 1; k < mPattern.length(); k++) {
            int a = mPattern.charAt(k - 1) - '0', b = mPattern.charAt(k) - '0';
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mPaint);
        }
        if (mPattern.length() > 0 && mX >= 0) {
            int last = mPattern.charAt(mPattern.length() - 1) - '0';
            canvas.drawLine(centerX(last), centerY(last), mX, mY, mPaint);
        }
        for (int i = 0; i < 9; i++) {
            mPaint.setColor(mPattern.indexOf(String.valueOf(i)) >= 0 ? Color.rgb(0x33, 0x99, 0xcc) : Color.GRAY);
            canvas.drawCircle(centerX(i), centerY(i), size / 8, mPaint);
        }
    }
}
