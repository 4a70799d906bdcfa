/*
 * A TextView with a nested LinkMovementMethod subclass that adds only its own lazily created
 * shared instance.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title whose "#topic#" part is a ClickableSpan. LocalLinkMovementMethod delivers the taps to
 * the span.
 */
public class TextViewFixTouchConsume extends TextView {

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			// Created on the first call and then reused by every caller.
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}
	}
}
