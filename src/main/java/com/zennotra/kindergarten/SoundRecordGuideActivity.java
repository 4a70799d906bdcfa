/*
 * Shows the sound-recording guide with no header, on a translucent black background, and closes
 * when its guide button is tapped.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.view.View;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.lib.R;

public class SoundRecordGuideActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.SoundRecordGuideActivity";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_sound_record_guide;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderAreaGone();
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
		findViewById(R.id.sound_record_guide_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view that uses this listener are ignored.
		if (v.getId() == R.id.sound_record_guide_btn) {
			finish();
		}
	}
}
