/*
 * Shows a loading dialog with a frame animation, a message line, and a row of one to three dots
 * that changes every 300 ms while the dialog is visible. show() starts the frame animation and
 * queues the first dot update. The handler then reschedules itself only while isShowing() is true,
 * and dismiss() stops the animation before closing the dialog.
 */
package com.zennotra.kindergarten.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.lib.R;

/**
 * 自定义loadingDialog<br>
 */
public class LoadingDialog extends Dialog {
	private ImageView iv_route;
	private TextView tv;
	private TextView tv_point;
	private RotateAnimation mAnim;
	private AnimationDrawable mAnimationDrawable;
	
	/**
	 * The message code, dot limit and tick interval used by the dot animation in handler.
	 */
	private static final int CHANGE_TITLE_WHAT = 1;
	private static final int MAX_SUFFIX_NUMBER = 3;
	private static final int CHNAGE_TITLE_DELAYMILLIS = 300;
	private static final char SUFFIX = '.';

	public LoadingDialog(Activity context) {
		super(context, R.style.custom_loading_dlg);
		init();
	}

	private void init() {
		if (getContext() != null) {
			View contentView = View.inflate(getContext(), R.layout.ui_custom_loding_dialog_layout, null);
			setContentView(contentView);
			this.iv_route = (ImageView) this.findViewById(R.id.custom_loading_dlg_tvroute_iv);
			this.tv = (TextView) this.findViewById(R.id.custom_loading_dlg_msg_tv);
			this.tv_point = (TextView) this.findViewById(R.id.custom_loading_dlg_msg_point_tv);
			initAnim();
		}
	}

	/**
	 * A null or empty message leaves the current text unchanged.
	 */
	public void setMessage(String msg) {
		if (this.tv != null && msg != null && msg.length() > 0) {
			this.tv.setText(msg);
		}
	}

	private void initAnim() {
	}
	
	/**
	 * Cycles the dot count 1, 2, 3, 1, and so on, because num wraps to 0 on reaching 3 before it
	 * is incremented. Each tick posts the next one 300 ms later while the dialog shows. Once the
	 * dialog is hidden the chain ends and num resets to 0, so the next show starts at one dot.
	 */
	private Handler handler = new Handler() {
		private int num = 0;

		public void handleMessage(Message msg) {
			if (msg.what == CHANGE_TITLE_WHAT) {
				StringBuilder builder = new StringBuilder();
				if (num >= MAX_SUFFIX_NUMBER) {
					num = 0;
				}
				num++;
				for (int i = 0; i < num; i++) {
					builder.append(SUFFIX);
				}

				tv_point.setText(builder.toString());

				if (isShowing()) {
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT,
							CHNAGE_TITLE_DELAYMILLIS);
				} else {
					num = 0;
				}

			}
		}
	};

	public void show() {
	    try {
		if (getContext() != null) {
			iv_route.setImageResource(R.drawable.cartoon_animation);
			mAnimationDrawable = (AnimationDrawable) iv_route.getDrawable();
			mAnimationDrawable.start();
			// The first tick is queued rather than run at once, so the chain starts before
			// super.show(); any exception from setup or show is printed and swallowed.
			handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
			super.show();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	public void dismiss() {
	    try {
		if (getContext() != null) {
			// The drawable is set only in show(), so dismissing a dialog that was never shown
			// skips the stop.
			if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
		    	    mAnimationDrawable.stop();
			}
			super.dismiss();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	@Override
	public void setTitle(CharSequence title) {
		// Titles go into the same message text view that setMessage writes.
		this.tv.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string resource and delegates to setTitle(CharSequence).
		this.setTitle(getContext().getString(titleId));
	}
}
