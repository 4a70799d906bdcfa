/*
 * Abstract LinearLayout base, horizontal by default, whose subclasses supply init() and take their
 * content as a single string through setData().
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BBSView extends LinearLayout {

    public BBSView(Context context) {
        super(context);
    }

    public BBSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setData(String data);

    public abstract void init();
}
