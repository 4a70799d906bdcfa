/*
 * Wraps a GIF from the app's assets as a drawable that the caller advances one frame at a time. A
 * listener is notified after each step.
 */
package com.brilemex.child.widget;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class AnimatedGifDrawable extends GifDrawable {
    private int mCurrentIndex = 0;
    private UpdateListener mListener;

    public interface UpdateListener {
        void update();
    }

    public AnimatedGifDrawable(AssetManager ma, String source, UpdateListener listener) throws IOException {
        super(ma, source);
        mListener = listener;
    }

    public void nextFrame() {
        // Returning early for a GIF with no frames avoids the modulo by zero below.
        if (getNumberOfFrames() == 0) {
            return;
        }
        // Increments, then wraps: with 4 frames, index 3 becomes 4 and wraps to 0, so frames cycle
        // 1, 2, 3, 0.
        mCurrentIndex = ++mCurrentIndex % getNumberOfFrames();
        seekToFrame(mCurrentIndex);
        if (mListener != null) {
            mListener.update();
        }
    }

    public int getFrameDuration() {
        return getDuration();
    }

    public Drawable getDrawable() {
        return getCurrent();
    }
}
