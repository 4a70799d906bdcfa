/*
 * Makes a LinearLayout measure to the full height of its children, whatever height its parent
 * offers, by swapping the height spec for an unspecified one; the width spec passes through
 * unchanged.
 */
package com.brilemex.child.view.UC_weather_pull_animation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutForScrollView extends LinearLayout {

	private final static String TAG = "childedu.LinearLayoutForScrollView";
	
	public LinearLayoutForScrollView(Context context) {
		super(context);
	}
	
	public LinearLayoutForScrollView(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	public LinearLayoutForScrollView(Context context, AttributeSet attrs, int defStyle){
		super( context, attrs, defStyle );
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is the largest size that fits below the two mode bits of a
		// MeasureSpec, so it works as an effectively unbounded height hint.
		int height = View.MeasureSpec.makeMeasureSpec( 
		             Integer.MAX_VALUE >> 2,View.MeasureSpec.UNSPECIFIED );

		Log.e( TAG, "重写该方法，达到使LinearLayout适应ScrollView的效果:" + widthMeasureSpec + ",h:" + height);
		
		super.onMeasure(widthMeasureSpec, height);
	}

}
