/*
 * Shows a list of up to three text rows and returns the tapped row's value to the activity that
 * started it. onCreate chooses the result key and the value and label pairs from the module_code
 * extra, writes them onto fixed row views with each value stored in the view's tag, and hides any
 * row past the last value. onClick reads that tag back and finishes with RESULT_OK and one string
 * extra under the key.
 */
package com.brilemex.child.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.R;
import com.brilemex.child.activity.BaseActivity;

/**
 * The option menu of a list's title. module_code 22 (a board's threads) answers the order or
 * filter as "subforum_option": lastpost, reply or digest; module_code 23 (a thread's posts)
 * answers "detail": all or author (only the thread starter's posts).
 */
public class SubForumPopActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.SubForumPopActivity";

	/**
	 * Set in onCreate before any row gets a listener, so onClick always finds it set.
	 */
	private String key;
	private String[] values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_forum_pop);
		String[] names;
		// Any other module_code takes the board branch, including a missing extra, which defaults
		// to 22.
		if (getIntent().getIntExtra("module_code", 22) == 23) {
			key = "detail";
			values = new String[] { "all", "author" };
			names = new String[] { "全部", "只看楼主" };
		} else {
			key = "subforum_option";
			values = new String[] { "lastpost", "reply", "digest" };
			names = new String[] { "最新发表", "最新回复", "精华" };
		}
		int[] ids = { R.id.tv_pop_option_1, R.id.tv_pop_option_2, R.id.tv_pop_option_3 };
		for (int i = 0; i < ids.length; i++) {
			TextView tv = (TextView) findViewById(ids[i]);
			// With two values (the 23 case) the third row is hidden, so only rows carrying a tag
			// ever get this listener.
			if (i < values.length) {
				tv.setText(names[i]);
				tv.setTag(values[i]);
				tv.setOnClickListener(this);
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// The tag holds the value string set in onCreate; for example, tapping the second row of
		// the board menu returns subforum_option=reply.
		data.putExtra(key, (String) v.getTag());
		setResult(RESULT_OK, data);
		finish();
	}
}
