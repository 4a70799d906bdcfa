/*
 * Shows a focusable popup holding a white ListView whose ArrayAdapter reads straight from the
 * items list, so addItems appends names and refreshes the rows in place. Callers add items and a
 * listener, then show the popup under an anchor view and dismiss it when done.
 */
package com.brilemex.child.business;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A drop-down menu of text items under a view; a tapped item goes to the OnItemClickListener with
 * its position in the order the items were added.
 */
public class PopMenu {

	private final List<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final ListView listView;
	private final PopupWindow popupWindow;

	public PopMenu(Context context) {
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
		listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
		// Width is fixed at 300 pixels and height wraps the rows; passing true makes the popup
		// focusable.
		popupWindow = new PopupWindow(listView, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addItems(String[] names) {
		// New names go after earlier ones, so positions keep counting from the first name ever
		// added; an empty array adds no rows.
		items.addAll(Arrays.asList(names));
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
