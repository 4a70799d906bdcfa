/*
 * Builds a vertical grid of thread-class names, three to a row, with each row inflated from one
 * layout that holds three text views. Every filled cell carries a ThreadClassTag and sends its
 * clicks back to this view. The click handler reads the tag and opens either the thread list for
 * one class or, for the optional trailing "more" cell, the full class list for the parent forum.
 * The constructor fills the grid once, and mContext and mParentFid are kept only so onClick can
 * build those intents.
 */
package com.zennotra.kindergarten.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.entity.ResultThreadClass;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.ThreadClassActivity;
import com.zennotra.kindergarten.ThreadClassThreadsActivity;

import java.util.List;

/**
 * 
 * 九宫格样式部件 <br>
 */
public class GridLinearLayout extends LinearLayout implements
	View.OnClickListener {

    private static final String TAG = "childedu.GridLinearLayout";
    
    private Context mContext;
    
    /**
     * Sent as key_fid only when the "more" cell is clicked; ordinary cells send their tag's fid
     * instead.
     */
    private String mParentFid;
    
    private boolean mOnlyShowSome = false;
    
    public GridLinearLayout(Context context, 
	    List<ResultThreadClass.ThreadClass> datas, String parentFid, String fid) {
	// Delegates with onlyShowSome false, so every item in the list gets a cell.
	this(context, datas, parentFid, fid, false);
    }
    
    public GridLinearLayout(Context context, 
	    List<ResultThreadClass.ThreadClass> datas, String parentFid, String fid, boolean onlyShowSome) {
	super(context);
	Log.i(TAG, "new GridLinearLayout %s, %s, %s", parentFid, fid, onlyShowSome);
	mContext = context;
	mParentFid = parentFid;
	mOnlyShowSome = onlyShowSome;
	// A null list leaves an empty layout with the default orientation, and an empty list adds no
	// rows.
	if (datas != null) {
	    setOrientation(LinearLayout.VERTICAL);
	    View linearLayout = null;
	    TextView tv = null, tv2 = null, tv3 = null;
	    for (int i = 0; i < datas.size(); i++) {
		// The index modulo 3 picks the column: 0 inflates a new row and fills its first cell,
		// while 1 and 2 fill the second and third cells of that row. A list of 7 gives rows of 3,
		// 3 and 1, and the unused cells keep their layout defaults.
		if (i % 3 == 0) {
		    linearLayout = inflate(context, R.layout.grid_linearlayout, null);
		    tv = (TextView) linearLayout.findViewById(R.id.grid_ll_1_tv);
		    tv2 = (TextView) linearLayout.findViewById(R.id.grid_ll_2_tv);
		    tv3 = (TextView) linearLayout.findViewById(R.id.grid_ll_3_tv);
		    tv.setText(datas.get(i).getName());
		    tv.setTag(new ThreadClassTag(fid, datas.get(i).getTypeid(), datas.get(i).getName()));
		    tv.setOnClickListener(this);
		    addView(linearLayout);
		} else if (i % 3 == 1) {
		    tv2.setText(datas.get(i).getName());
		    tv2.setTag(new ThreadClassTag(fid, datas.get(i).getTypeid(), datas.get(i).getName()));
		    tv2.setOnClickListener(this);
		} else if (i % 3 == 2) {
		    tv3.setText(datas.get(i).getName());
		    tv3.setTag(new ThreadClassTag(fid, datas.get(i).getTypeid(), datas.get(i).getName()));
		    tv3.setOnClickListener(this);
		}
		// In compact mode the grid stops at nine cells. At i = 8, which is column 2, the ninth
		// item's text is replaced by the "more" label, its tag is marked OP_MORE, and the loop
		// ends. This also happens when the list has exactly nine items.
		if (mOnlyShowSome && i >= 8) {
		    tv3.setText(R.string.more_points);
		    tv3.setTag(new ThreadClassTag(fid, datas.get(i).getTypeid(), datas.get(i).getName(), ThreadClassTag.OP_MORE));
		    tv3.setOnClickListener(this);
		    break;
		}
	    }
	}
    }

    @Override
    public void onClick(View v) {
	if (v != null && v.getTag() != null) {
	    ThreadClassTag t = (ThreadClassTag)v.getTag();
	    Log.i(TAG, "onClick typeid = %s", t.typeid);
	    // The "more" cell passes the parent fid and the tag's fid; the tag's typeid and name are
	    // not sent.
	    if (t.op == ThreadClassTag.OP_MORE) { // 显示更多
	        Intent intent = new Intent(mContext, ThreadClassActivity.class);
	        intent.putExtra("key_fid", mParentFid);
	        intent.putExtra("key_fav_sub_fid", t.fid);
	        mContext.startActivity(intent);
	    } else {
		// The typeid and name pass through Util.nullAsNil, while fid is sent as it is.
		Intent intent = new Intent(mContext,ThreadClassThreadsActivity.class);
	        intent.putExtra("key_typeid", Util.nullAsNil(t.typeid));
	        intent.putExtra("key_fid", t.fid);
	        intent.putExtra("key_name", Util.nullAsNil(t.name));
		mContext.startActivity(intent);
	    }
	} else {
	    Log.e(TAG, "onClick v tag null");
	}
    }
    
    /**
     * Click data for each cell: which forum and class the cell stands for, and whether it is an
     * ordinary cell or the "more" cell.
     */
    public static class ThreadClassTag {
	public String typeid;
	public String fid;
	public String name;
	private static final int OP_DEFAULT = 1;
	private static final int OP_MORE = 2;
	public int op;
	
	/**
	 * Marks an ordinary cell with OP_DEFAULT.
	 */
	public ThreadClassTag(String fid, String typeid, String name) {
	    this(fid, typeid, name, OP_DEFAULT);
	}
	
	public ThreadClassTag(String fid, String typeid, String name, int op) {
	    this.fid = fid;
	    this.typeid = typeid;
	    this.name = name;
	    this.op = op;
	}
    }
    
}
