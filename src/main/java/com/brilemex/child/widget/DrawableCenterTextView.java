/*
 * Centres the text and its left compound drawable as one block by shifting the canvas before the
 * normal TextView drawing runs.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with its left drawable, the two centred together in the view (the choose-all and delete
 * bars of the lists).
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + left.getBounds().width() + getCompoundDrawablePadding();
			canvas.save();
			// Shifts the block so it starts at (width - bodyWidth) / 2; the left padding is
			// subtracted because super already draws from it. For example, width 300, body 130 and
			// padding 0 give a shift of 85.
			canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
