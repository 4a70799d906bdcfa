/*
 * The framework calls initialize with the view's current size before the first frame.
 * applyTransformation then sets the layout params each frame, so the layout itself resizes rather
 * than the drawing being scaled.
 */
package com.brilemex.child.model;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把 view 的宽高从开始时的尺寸渐变到目标尺寸（像素）。
 */
public class ViewSizeChangeAnimation extends Animation {
    private final View mView;
    private final int mTargetWidth;
    private final int mTargetHeight;
    private int mStartWidth;
    private int mStartHeight;

    public ViewSizeChangeAnimation(View view, int targetWidth, int targetHeight) {
        mView = view;
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mStartWidth = width;
        mStartHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend from the start size to the target; e.g. a start of 100, a target of 300 and
        // interpolatedTime 0.5 give 100 + 200 * 0.5 = 200.
        mView.getLayoutParams().width = mStartWidth + (int) ((mTargetWidth - mStartWidth) * interpolatedTime);
        mView.getLayoutParams().height = mStartHeight + (int) ((mTargetHeight - mStartHeight) * interpolatedTime);
        // Without requestLayout the new size would not take effect until some other layout pass.
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework this animation changes the view's bounds.
        return true;
    }
}
