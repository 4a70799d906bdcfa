/*
 * A click calls showSpinner, which builds the popup once and drops it down under the button.
 * setResIdAndViewCreatedListener must come before the first show, because the popup is kept
 * afterwards and later changes are ignored.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * A button that drops down a window of the given layout under itself. The layout is inflated once,
 * on the first showSpinner, and handed to the ViewCreatedListener to fill.
 */
public class SpinnerButton extends Button {

	public interface ViewCreatedListener {
		void onViewCreated(View v);
	}

	private int resId;
	private ViewCreatedListener viewCreatedListener;
	private PopupWindow popupWindow;

	public SpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpinner();
			}
		});
	}

	public void setResIdAndViewCreatedListener(int resId, ViewCreatedListener listener) {
		this.resId = resId;
		this.viewCreatedListener = listener;
	}

	public void showSpinner() {
		if (popupWindow == null) {
			// Inflated with a null parent, so the popup's MATCH_PARENT by WRAP_CONTENT size
			// applies. The last argument, true, makes the popup focusable.
			View view = LayoutInflater.from(getContext()).inflate(resId, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			if (viewCreatedListener != null) {
				viewCreatedListener.onViewCreated(view);
			}
		}
		// Without a window token the button isn't attached, so nothing is shown. The popup stays
		// built for the next click.
		if (getWindowToken() != null) {
			popupWindow.showAsDropDown(this);
		}
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
