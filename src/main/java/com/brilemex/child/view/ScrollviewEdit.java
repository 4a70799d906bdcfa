/*
 * A plain ScrollView with only the attribute constructor, so it is built from layout XML.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view around the new post's text box.
 */
public class ScrollviewEdit extends ScrollView {

	public ScrollviewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
