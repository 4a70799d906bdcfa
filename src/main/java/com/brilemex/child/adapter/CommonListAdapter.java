/*
 * Holds a list's rows as one JSONArray that subclasses draw and callers may replace or append to.
 * The constructor turns a null array into an empty one. The check-box hooks do nothing here and
 * only take effect in subclasses that override them.
 */
package com.brilemex.child.adapter;

import android.content.Context;

import com.brilemex.child.api.callback.CheckboxHandler;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * Base of the list adapters whose rows are the JSON objects of one array. Subclasses draw the
 * rows; the lists that can be ticked override initData, setCheckboxVisible and chooseCheckBox.
 */
public abstract class CommonListAdapter extends BaseAdapter {

    protected Context mContext;

    /**
     * The rows. Callers append pages to it directly and then notify.
     */
    public JSONArray jsonArray;

    public CommonListAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        // setJsonArray below stores its argument as given and does not notify, so callers redraw
        // the list themselves.
        this.jsonArray = jsonArray == null ? new JSONArray() : jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void clear() {
        // Assigns a new array rather than emptying the old one, so an array a caller still holds
        // keeps its rows.
        jsonArray = new JSONArray();
        notifyDataSetChanged();
    }

    /**
     * Resets the per-row state of the rows now held.
     */
    public void initData() {
    }

    public void setCheckboxVisible(boolean visible) {
    }

    public void chooseCheckBox(boolean isAllChosen) {
    }

    public void setCheckboxHandler(CheckboxHandler checkboxHandler) {
    }
}
