/*
 * Lays out the adapter's views in one horizontal LinearLayout inside the scroll view and rebuilds
 * them all on notifyDataSetChanged. setAdapter links the adapter back to this view and does the
 * first build. Each child's click handler reports its own position to both listeners.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brilemex.child.adapter.HorizontalScrollViewAdapter;

/**
 * A row of the pictures picked for a post or a reply, drawn by a HorizontalScrollViewAdapter. A
 * tapped picture goes to the OnItemClickListener and the CurrentImageChangeListener.
 */
public class PhotoHorizontalScrollView extends HorizontalScrollView {

	public interface CurrentImageChangeListener {
		void onCurrentImgChanged(int position, View viewIndicator);
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	/**
	 * This is the scroll view's only direct child, as HorizontalScrollView allows just one, and
	 * every picture goes inside it.
	 */
	private final LinearLayout container;
	private HorizontalScrollViewAdapter adapter;
	private CurrentImageChangeListener currentImageChangeListener;
	private OnItemClickListener onItemClickListener;

	public PhotoHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
		this.currentImageChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setAdapter(HorizontalScrollViewAdapter adapter) {
		this.adapter = adapter;
		// The adapter receives this view before the first build.
		adapter.setSuperScrollview(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Every child is removed and recreated with a null convertView, so no views are reused; n
		// pictures make n new views on every call.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into finals so each handler keeps its own index; for example, the third view
			// always reports 2.
			final int position = i;
			final View view = adapter.getView(i, null, container);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The change listener runs before the click listener, and either may be null.
					if (currentImageChangeListener != null) {
						currentImageChangeListener.onCurrentImgChanged(position, view);
					}
					if (onItemClickListener != null) {
						onItemClickListener.onClick(view, position);
					}
				}
			});
			container.addView(view);
		}
	}
}
