/*
 * Builds a two-list screen. init inflates the layout, fills a KnowledgeLeftListAdapter with eight
 * fixed category titles and attaches it to the left list. The right list is injected but gets no
 * adapter in this class.
 */
package com.brilemex.child.activity2;

import android.os.Bundle;
import android.widget.ListView;

import com.brilemex.child.R;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.adapter2.KnowledgeLeftListAdapter;

import java.util.Arrays;

import net.tsz.afinal.annotation.view.ViewInject;

public class KnowledgeActivity extends BaseActivity{

	@ViewInject(id=R.id.left)
	private ListView listViewLeft;
	@ViewInject(id=R.id.right)
	private ListView listViewRight;
	
	private KnowledgeLeftListAdapter leftListAdapter;
	
	@Override
	protected String getPageName() {
		return "KnowledgeActivity";
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_knowledge);
		
		leftListAdapter = new KnowledgeLeftListAdapter(mContext);
		
		// The titles are handed to the adapter in this array order.
		String[] titles = new String[]{"推荐","备孕","胎教","婴儿","幼儿","小学","初中","高中"};
		leftListAdapter.addData(Arrays.asList(titles));
		listViewLeft.setAdapter(leftListAdapter);
	}

}
