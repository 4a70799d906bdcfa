/*
 * Draws a given drawable inline in text. getDrawable returns that same instance every time, so
 * whatever frame the drawable currently holds is what gets drawn.
 */
package com.brilemex.child.widget;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Span of an animated face (an AnimatedGifDrawable); the drawable draws its current frame, and
 * its update listener redraws the text as the frames advance.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
	private Drawable mDrawable;

	public AnimatedImageSpan(Drawable drawable) {
		this.mDrawable = drawable;
	}

	@Override
	public Drawable getDrawable() {
		return mDrawable;
	}
}
