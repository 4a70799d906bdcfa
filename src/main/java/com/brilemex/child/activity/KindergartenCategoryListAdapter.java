/*
 * Gives NameListAdapter each category's type_name as its row text; nothing else is overridden
 * here.
 */
package com.brilemex.child.activity;

import android.content.Context;

import com.brilemex.child.adapter2.NameListAdapter;
import com.brilemex.child.entity.ResultHomePageData;

/**
 * The left pane of the category page: the categories by name.
 */
public class KindergartenCategoryListAdapter extends NameListAdapter<ResultHomePageData.Data> {

	public KindergartenCategoryListAdapter(Context context) {
		super(context);
	}

	@Override
	protected String nameOf(ResultHomePageData.Data item) {
		return item.getType_name();
	}
}
