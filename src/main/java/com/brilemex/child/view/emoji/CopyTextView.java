/*
 * An EditText subclass whose overrides either log or do nothing extra before delegating to the
 * base class. Selection, context-menu actions and drawing therefore behave as in EditText. A
 * private helper reads layout attributes into a Paint and computes the width left for text across
 * the screen.
 */
package com.brilemex.child.view.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.EditText;

//文本复制
public class CopyTextView extends EditText {

    private static final String TAG = "copyTextView";
    private String text;
    private final int MAX_ZOOM_IN_SIZE = 60;
    private final int MAX_ZOOM_OUT_SIZE = 20;
    private final int THE_SIZE_OF_PER_ZOOM = 9;
    private float mTextSize = 27;
    private float textSize;
    private int textColor;
    private float paddingLeft;
    private float paddingRight;
    private float marginLeft;
    private float marginRight;
    private float mScaleFactor = 1.0f;
    private static final int ZOOM_IN = 4;
    private static final int ZOOM_OUT = 5;
    private int mZoomMsg = -1;
    private GestureDetector mGestureDetector;
    private float textShowWidth;
    private ScaleGestureDetector mScaleDetector;
    /**
     * XML namespace for the custom attributes read in initXMl. Attributes of the same names in the
     * android namespace are not seen by those lookups.
     */
    private final String namespace = "http://www.angellecho.com/";

    private Paint paint1 = new Paint();

    public CopyTextView(Context context) {
        super(context);
        Log.e(TAG, "_____copyTextView(Context context):_____");
    }

    public CopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.e(TAG, "_____copyTextView(Context context, AttributeSet attrs, int defStyle):_____");
    }

    @Override
    public void setTextIsSelectable(boolean selectable) {
        // Logs the requested flag next to the current one, so the log shows the state before the
        // change takes effect.
        Log.e(TAG, "____selectable:" + selectable + ",isselectable:" + isTextSelectable() + ",");
        super.setTextIsSelectable(selectable);
    }

    /**
     * Requires non-null attrs. Each getAttributeIntValue call returns its default when the
     * attribute is absent, so textSize defaults to 15 pixels and the padding and margin values
     * default to 0.
     */
    private void initXMl(Context context, AttributeSet attrs) {
        text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        textSize = attrs.getAttributeIntValue(namespace, "textSize", 15);
        // The default 0xffffffff is opaque white in ARGB.
        textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xffffffff);
        paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
        paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
        marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
        marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
        paint1.setTextSize(textSize);
        paint1.setColor(textColor);
        paint1.setAntiAlias(true);
        // The cast requires an Activity context, and any other Context throws ClassCastException.
        WindowManager wm = ((Activity) context).getWindowManager();
        // For example, a 1080-pixel-wide display with both paddings at 10 and both margins at 20
        // gives 1080 - 10 - 10 - 20 - 20 = 1020.
        textShowWidth = (float) (wm.getDefaultDisplay().getWidth()) - paddingLeft - paddingRight - marginLeft - marginRight;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * id is a menu item such as android.R.id.copy. The result is the base class's, which is true
     * when the item was handled.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        Log.e(TAG, "____onTextContextMenuItem___");
        return super.onTextContextMenuItem(id);
    }

}
