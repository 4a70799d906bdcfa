/*
 * onCreate reads the code and makes either the date picker with its OK button or the grade list
 * visible. The cancel button and any other code finish without setting a result.
 */
package com.brilemex.child.activity.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ConstantModel;
import com.brilemex.child.sdk.Log;

/**
 * The picker panel, chosen by the "module_code" extra: 6 picks a date and returns "birthdate"
 * as {year, month, day}; 9 picks a grade and returns it as "child_grade".
 */
public class AlertPickerActivity extends BaseActivity {
	private static final String TAG = "childedu.AlertPickerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_picker);
		findViewById(R.id.alert_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so the caller sees RESULT_CANCELED.
				finish();
			}
		});

		int moduleCode = getIntent().getIntExtra("module_code", 0);
		Log.i(TAG, "onCreate module_code=%s", moduleCode);
		switch (moduleCode) {
		case 6: // 出生日期
			final DatePicker datePicker = (DatePicker) findViewById(R.id.alert_picker_date);
			datePicker.setVisibility(View.VISIBLE);
			findViewById(R.id.alert_picker_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// DatePicker counts months from 0, so one is added: a getMonth of 2 is
					// returned as month 3, and the year and day are returned unchanged.
					int[] birthdate = { datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth() };
					setResult(RESULT_OK, new Intent().putExtra("birthdate", birthdate));
					finish();
				}
			});
			break;
		case 9: // 年级
			// The list answers on a tap, so the OK button is hidden when picking a grade.
			findViewById(R.id.alert_picker_ok).setVisibility(View.GONE);
			ListView listView = (ListView) findViewById(R.id.alert_picker_list);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					ConstantModel.CHILD_GRADE));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grade's own text is returned, read from the same array at the tapped
					// position, so the result always matches the row that was shown.
					setResult(RESULT_OK, new Intent().putExtra("child_grade", ConstantModel.CHILD_GRADE[position]));
					finish();
				}
			});
			break;
		default:
			Log.w(TAG, "no picker for module_code %s", moduleCode);
			finish();
			break;
		}
	}
}
