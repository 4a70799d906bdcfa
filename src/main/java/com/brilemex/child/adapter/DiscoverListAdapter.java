/*
 * Supplies the discover page's four fixed rows, each built by its own pane or grid builder that is
 * created lazily on first need and cached in a field. Every position has its own view type, so the
 * list only recycles a row back into the same position, and a recycled row is returned unchanged
 * without calling a builder. getPageAutoChangeListener exposes the listener of the row 0 builder.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;
import com.brilemex.child.view.builder.DigestPaneBuilder;
import com.brilemex.child.view.builder.GridItemBuilder;
import com.brilemex.child.view.builder.HotPaneBuilder;
import com.brilemex.child.view.builder.PicPaneBuilder;

/**
 * 发现页面列表Adapter
 */
public class DiscoverListAdapter extends BaseAdapter {

	private static final String TAG = "child.DiscoverListAdapter";

	private Context mContext;
	private HotPaneBuilder hotPaneBuilder;

    private PicPaneBuilder picPaneBuilder;
	private DigestPaneBuilder digestPaneBuilder;
	private GridItemBuilder teacherItemBuilder;
    private GridItemBuilder parentItemBuilder;
    private GridItemBuilder nearItemBuilder;
    private GridItemBuilder expertItemBuilder;

	public DiscoverListAdapter(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Types 0 to 3 fit the count of 4 returned by getViewTypeCount, keeping the differently built
	 * rows from being swapped during recycling.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null){
			// Only positions 0 to 3 are handled; any other position would return null.
			switch(position){
			case 0:
				if(hotPaneBuilder == null){
					hotPaneBuilder = new HotPaneBuilder(mContext);
				}
				view = hotPaneBuilder.getView();
				break;
			case 1:
				if(picPaneBuilder == null){
                    picPaneBuilder = new PicPaneBuilder(mContext);
                }
				view = picPaneBuilder.getView();
				break;
			case 2:
				if(teacherItemBuilder == null){
                    teacherItemBuilder = new GridItemBuilder(mContext, 12220);
                }
				view = teacherItemBuilder.getView();
				break;
            case 3:
                if(parentItemBuilder == null){
                    parentItemBuilder = new GridItemBuilder(mContext, 12221);
                }
                view = parentItemBuilder.getView();
                break;
			}
		}
		return view;
	}

	public PageAutoChangeListener getPageAutoChangeListener(){
		// Returns null until row 0 has been built by getView.
		if(hotPaneBuilder!=null)
			return hotPaneBuilder.getPageAutoChangeListener();
		return null;
	}
}
