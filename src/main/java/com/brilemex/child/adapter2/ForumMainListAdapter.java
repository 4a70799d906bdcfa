/*
 * Gives NameListAdapter each Forum's name, so forum groups get the shared row layout and selection
 * marking.
 */
package com.brilemex.child.adapter2;

import android.content.Context;

import com.brilemex.child.entity.Forum;

/**
 * The left pane of "add more boards": the forum groups by name.
 */
public class ForumMainListAdapter extends NameListAdapter<Forum> {

	public ForumMainListAdapter(Context context) {
		super(context);
	}

	@Override
	protected String nameOf(Forum item) {
		return item.getName();
	}
}
