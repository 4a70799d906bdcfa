package com.brilemex.child.view.builder;

import android.content.Context;

import com.brilemex.child.lib.R;

/**
 * The forum's scrolling ads above its first list: the hot pane's scrolling pictures, whose bar of
 * title and dots can be hidden.
 */
public class ForumScrollAdBuilder extends HotScrollAdBuilder {

	public ForumScrollAdBuilder(Context context) {
		super(context);
	}

	public void setNavBarVisible(int visibility) {
		getView().findViewById(R.id.viewpager_title).setVisibility(visibility);
		getView().findViewById(R.id.viewpager_with_dot_group).setVisibility(visibility);
	}
}
