/*
 * Turns on text selection in the constructor. The one-argument constructor routes through the
 * two-argument one, so both get it.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of CollapsibleTextView: a TextView whose text can be selected (and copied) like an
 * edit box's.
 */
public class EditTextView extends TextView {

	public EditTextView(Context context) {
		this(context, null);
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextIsSelectable(true);
	}

}
