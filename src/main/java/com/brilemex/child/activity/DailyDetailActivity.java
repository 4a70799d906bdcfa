/*
 * Shows the title and body of one daily item passed in the launching intent, under a header chosen
 * by its type.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

public class DailyDetailActivity extends NewBaseActivity {

	private final static String TAG = "childedu.DailyDetailActivity";
	private ResultDailyMsg.DailyContentMsg.ClassContentMsg msg;
	private String dailyType;
	private TextView titleTv;
	private TextView contentTv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_daily_detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		dailyType = this.getIntent().getStringExtra("daily_type");
		// daily_type must be present, since equals is called on it; any value other than
		// daily_read gets the story header.
		if (dailyType.equals("daily_read")) {
			setHeaderTitle(R.string.daily_read);
		} else {
			setHeaderTitle(R.string.daily_story);
		}
		// The item extra must be present; a null title or content shows as empty text.
		msg = (ResultDailyMsg.DailyContentMsg.ClassContentMsg) this.getIntent().getSerializableExtra("item");
		titleTv = (TextView) this
				.findViewById(R.id.daily_read_detail_title);
		contentTv = (TextView) this
				.findViewById(R.id.daily_read_detail_content);
		titleTv.setText(Util.nullAsNil(msg.getTitle()));
		contentTv.setText(Util.nullAsNil(msg.getContent()));
	}

}
