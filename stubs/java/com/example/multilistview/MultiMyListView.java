// Stand-in for multilistview's MultiMyListView (the library is not served), written for this
// project: a plain ListView, the lists of the two-level forum picker.
package com.example.multilistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MultiMyListView extends ListView {

    public MultiMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
