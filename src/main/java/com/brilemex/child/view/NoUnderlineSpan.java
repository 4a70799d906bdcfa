/*
 * Keeps UnderlineSpan's type but turns the underline off in updateDrawState, leaving the rest of
 * the paint as it was.
 */
package com.brilemex.child.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Takes the underline off the text it covers (a topic's "#...#" link in a title).
 */
public class NoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
