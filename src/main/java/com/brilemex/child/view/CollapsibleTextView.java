/*
 * Shows text with a toggle link below it that expands the text to full length or collapses it to
 * maxLineCount lines. setText resets the state and flag, the next onMeasure decides once whether
 * the toggle is needed, and each tap posts an InnerRunnable that flips between expanded and
 * collapsed. Sharing flag between onMeasure and change keeps the relayout caused by a toggle from
 * overwriting the toggle's label.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

/**
 * 可伸缩的EditTextView
 *
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private String TAG = "childedu.CollapsibleTextView";

	/**
	 * 最大显示的行数
	 */
	private int maxLineCount = 4;

	// 无需展开收起
	private static final int COLLAPSIBLE_STATE_NONE = 0;
	// 展开状态
	private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
	// 收起状态
	private static final int COLLAPSIBLE_STATE_SPREAD = 2;
	/**
	 * Starts at 0 (NONE) and is set to SPREAD by setText; InnerRunnable reads it to choose the
	 * next direction.
	 */
	private int mState;

	private EditTextView desc;
	private TextView descOp;

	private String shrinkup;
	private String shinkdown;

	/**
	 * 标记是否已处理过行数判断
	 */
	private boolean flag;

	public CollapsibleTextView(Context context) {
		this(context, null);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shrinkup = context.getString(R.string.shrink_up);
		shinkdown = context.getString(R.string.shrink_down);
		View view = inflate(context, R.layout.collapsible_textview, this);
		view.setPadding(0, -1, 0, 0); 

		desc = (EditTextView) view.findViewById(R.id.desc_tv);
		desc.setSelectAllOnFocus(true);
		descOp = (TextView) view.findViewById(R.id.desc_op_tv);
		descOp.setOnClickListener(this);
	}

	/**
	 * Use this rather than desc.setText so the toggle is checked again: clearing flag lets the
	 * next onMeasure recount the lines.
	 */
	public final void setText(CharSequence text, TextView.BufferType type) {
		desc.setText(text, type);
		desc.setTextColor(getResources().getColor(R.color.gray_font));
		mState = COLLAPSIBLE_STATE_SPREAD;
		flag = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(!flag) {
			flag = true;
			Log.v(TAG, "onMeasure descOp visible[%s], %s, %s", desc.getLineCount() > maxLineCount, desc.getLineCount(), maxLineCount);
			// Example: with maxLineCount 4, six lines show the toggle with the shinkdown label,
			// while four lines hide it.
			if(desc.getLineCount() > maxLineCount) {
				descOp.setVisibility(View.VISIBLE);
				descOp.setText(shinkdown);
			}else {
				descOp.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// change returns at once while flag is set, and onMeasure has usually set it already, so
		// it must be cleared first.
		flag = false;
		change();
	}

	/**
	 * 展开和收起文本切换
	 */
	private void change() {
		if(flag) {
			return;
		}
		flag = true;
		/*
		 * 全文未超过最大行数，无需展开收起，隐藏
		 */
		if(desc.getLineCount() <= maxLineCount) {
			descOp.setVisibility(View.GONE);
			mState = COLLAPSIBLE_STATE_NONE;
		} else {
			// The toggle runs after the click handling returns. Because flag stays true, the
			// remeasure caused by setMaxLines leaves descOp alone.
			post(new InnerRunnable());
		}
	}

	class InnerRunnable implements Runnable {

		/**
		 * From SPREAD the line limit is lifted and shrinkup is shown; from SHRINKUP maxLineCount
		 * is restored and shinkdown is shown; in NONE nothing happens.
		 */
		@Override
		public void run() {
			/*
			 * 内容展开
			 */
			if(mState == COLLAPSIBLE_STATE_SPREAD) {
				desc.setMaxLines(Integer.MAX_VALUE);
				descOp.setVisibility(View.VISIBLE);
				descOp.setText(shrinkup);
				mState = COLLAPSIBLE_STATE_SHRINKUP;
			}
			/*
			 * 内容收起
			 */
			else if(mState == COLLAPSIBLE_STATE_SHRINKUP) {
				desc.setMaxLines(maxLineCount);
				descOp.setVisibility(View.VISIBLE);
				descOp.setText(shinkdown);
				mState = COLLAPSIBLE_STATE_SPREAD;
			}
		}

	}

	/**
	 * Takes effect at the next onMeasure after setText or at the next toggle; it does not reset
	 * flag or request a remeasure itself.
	 */
	public void setMaxLineCount(int maxLineCount) {
		this.maxLineCount = maxLineCount;
	}

	public TextView getDesc() {
		return desc;
	}

}
