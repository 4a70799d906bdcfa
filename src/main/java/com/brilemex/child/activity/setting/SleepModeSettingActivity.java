/*
 * Lets the user pick one sleep limit for audio playback: either a play time (10 to 60 minutes,
 * held in seconds) or a number of items (2 to 6), spread over four radio groups that behave as one
 * choice. initView reads the static MediaApplication fields to check the matching button, and
 * addListener attaches one shared click listener that writes the new choice straight back into
 * those fields. clearCheck keeps the groups mutually exclusive. The save button then sends an
 * extra-free broadcast to the app's own package and closes the screen, so the fields are already
 * updated before save is pressed.
 */
package com.brilemex.child.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 休眠模式设置
 */
public class SleepModeSettingActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.SleepModeSettingActivity";

	private Context mContext;

	// view
	private RadioGroup mSleepMode1Rg;
	private RadioGroup mSleepMode2Rg;
	private RadioGroup mSleepMode3Rg;
	private RadioGroup mSleepMode4Rg;
	private RadioButton mMinutes10Rb;
	private RadioButton mMinutes20Rb;
	private RadioButton mMinutes30Rb;
	private RadioButton mMinutes40Rb;
	private RadioButton mMinutes50Rb;
	private RadioButton mMinutes60Rb;
	private RadioButton mAmount2Rb;
	private RadioButton mAmount3Rb;
	private RadioButton mAmount4Rb;
	private RadioButton mAmount5Rb;
	private RadioButton mAmount6Rb;

	private Intent mIntent;

	/**
	 * Index order matters: 0 is the 10 to 30 minute group, 1 the 40 to 60 minute group, 2 the 2 to
	 * 4 item group and 3 the 5 to 6 item group; every clearCheck index relies on it.
	 */
	private List<RadioGroup> mRadioGroupList;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_sleep_mode_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderAreaGone();
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(
				getResources().getColor(R.color.black_translucent));
		// initView must run before addListener, because addListener sets tags and listeners on the
		// buttons that initView finds.
		initView();
		addListener();
	}

	private void initView() {
		// view initialise
		mSleepMode1Rg = (RadioGroup) findViewById(R.id.setting_sleep_1_rg);
		mSleepMode2Rg = (RadioGroup) findViewById(R.id.setting_sleep_2_rg);
		mSleepMode3Rg = (RadioGroup) findViewById(R.id.setting_sleep_3_rg);
		mSleepMode4Rg = (RadioGroup) findViewById(R.id.setting_sleep_4_rg);

		mMinutes10Rb = (RadioButton) findViewById(R.id.setting_sleep_10_minutes_rb);
		mMinutes20Rb = (RadioButton) findViewById(R.id.setting_sleep_20_minutes_rb);
		mMinutes30Rb = (RadioButton) findViewById(R.id.setting_sleep_30_minutes_rb);
		mMinutes40Rb = (RadioButton) findViewById(R.id.setting_sleep_40_minutes_rb);
		mMinutes50Rb = (RadioButton) findViewById(R.id.setting_sleep_50_minutes_rb);
		mMinutes60Rb = (RadioButton) findViewById(R.id.setting_sleep_60_minutes_rb);
		mAmount2Rb = (RadioButton) findViewById(R.id.setting_sleep_2_amount_rb);
		mAmount3Rb = (RadioButton) findViewById(R.id.setting_sleep_3_amount_rb);
		mAmount4Rb = (RadioButton) findViewById(R.id.setting_sleep_4_amount_rb);
		mAmount5Rb = (RadioButton) findViewById(R.id.setting_sleep_5_amount_rb);
		mAmount6Rb = (RadioButton) findViewById(R.id.setting_sleep_6_amount_rb);

		mRadioGroupList = new ArrayList<RadioGroup>();
		mRadioGroupList.add(mSleepMode1Rg);
		mRadioGroupList.add(mSleepMode2Rg);
		mRadioGroupList.add(mSleepMode3Rg);
		mRadioGroupList.add(mSleepMode4Rg);

		// A button is checked only when exactly one of the two flags is set; when both or neither
		// are set, the last branch calls clearCheck(-1), which clears all four groups.
		if (MediaApplication.mIsAudioTimeLimit
				&& !MediaApplication.mIsAudioAmountLimit) {
			// The time limit is in seconds, so 10 * 60 = 600 means ten minutes; any value not in
			// the six shown, such as 900, falls to clearCheck(-1) and nothing is checked.
			if (MediaApplication.mAudioTimeLimit == 10 * 60) {
				// This clears groups 1 to 3 but leaves group 0, which owns the button checked
				// next.
				clearCheck(0);
				mMinutes10Rb.setChecked(true);
			} else if (MediaApplication.mAudioTimeLimit == 20 * 60) {
				clearCheck(0);
				mMinutes20Rb.setChecked(true);
			} else if (MediaApplication.mAudioTimeLimit == 30 * 60) {
				clearCheck(0);
				mMinutes30Rb.setChecked(true);
			} else if (MediaApplication.mAudioTimeLimit == 40 * 60) {
				clearCheck(1);
				mMinutes40Rb.setChecked(true);
			} else if (MediaApplication.mAudioTimeLimit == 50 * 60) {
				clearCheck(1);
				mMinutes50Rb.setChecked(true);
			} else if (MediaApplication.mAudioTimeLimit == 60 * 60) {
				clearCheck(1);
				mMinutes60Rb.setChecked(true);
			} else {
				clearCheck(-1);
			}
		} else if (!MediaApplication.mIsAudioTimeLimit
				&& MediaApplication.mIsAudioAmountLimit) {
			// The amount is a plain count, for example 4 checks the 4-item button in group 2 after
			// clearing groups 0, 1 and 3.
			if (MediaApplication.mAudioAmountLimit == 2) {
				clearCheck(2);
				mAmount2Rb.setChecked(true);
			} else if (MediaApplication.mAudioAmountLimit == 3) {
				clearCheck(2);
				mAmount3Rb.setChecked(true);
			} else if (MediaApplication.mAudioAmountLimit == 4) {
				clearCheck(2);
				mAmount4Rb.setChecked(true);
			} else if (MediaApplication.mAudioAmountLimit == 5) {
				clearCheck(3);
				mAmount5Rb.setChecked(true);
			} else if (MediaApplication.mAudioAmountLimit == 6) {
				clearCheck(3);
				mAmount6Rb.setChecked(true);
			} else {
				clearCheck(-1);
			}
		} else {
			clearCheck(-1);
		}
	}

	/**
	 * One listener instance is shared by all eleven choice buttons and tells them apart by view
	 * id.
	 */
	private View.OnClickListener mChooseListener;

	private void addListener() {
		// Click listener for the time and amount choices
		mChooseListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The casts assume the listener is attached only to RadioButtons that sit directly
				// inside a RadioGroup.
				RadioButton rb = (RadioButton) v;
				RadioGroup parent = (RadioGroup) v.getParent();
				int resId = v.getId();
				// A RadioButton is already checked when its click reaches onClick, and clicking a
				// checked one keeps it checked, so re-clicking rewrites the same values.
				if (rb.isChecked()) {
					if (resId == R.id.setting_sleep_10_minutes_rb
							|| resId == R.id.setting_sleep_20_minutes_rb
							|| resId == R.id.setting_sleep_30_minutes_rb) {
						clearCheck(0);
						// The tag set in addListener is unboxed, for example 1200 for the
						// 20-minute button, so the tags must be set before any click.
						MediaApplication.mAudioTimeLimit = (Integer) v.getTag();
						// Setting one flag true and the other false keeps exactly one mode active;
						// mAudioAmountLimit keeps its old value but is ignored while its flag is
						// false.
						MediaApplication.mIsAudioTimeLimit = true;
						MediaApplication.mIsAudioAmountLimit = false;

					} else if (resId == R.id.setting_sleep_40_minutes_rb
							|| resId == R.id.setting_sleep_50_minutes_rb
							|| resId == R.id.setting_sleep_60_minutes_rb) {
						clearCheck(1);
						MediaApplication.mAudioTimeLimit = (Integer) v.getTag();
						MediaApplication.mIsAudioTimeLimit = true;
						MediaApplication.mIsAudioAmountLimit = false;

					} else if (resId == R.id.setting_sleep_2_amount_rb
							|| resId == R.id.setting_sleep_3_amount_rb
							|| resId == R.id.setting_sleep_4_amount_rb) {
						clearCheck(2);
						// Here the tag holds an item count, for example 3, not seconds.
						MediaApplication.mAudioAmountLimit = (Integer) v
								.getTag();
						MediaApplication.mIsAudioTimeLimit = false;
						MediaApplication.mIsAudioAmountLimit = true;

					} else if (resId == R.id.setting_sleep_5_amount_rb
							|| resId == R.id.setting_sleep_6_amount_rb) {
						clearCheck(3);
						MediaApplication.mAudioAmountLimit = (Integer) v
								.getTag();
						MediaApplication.mIsAudioTimeLimit = false;
						MediaApplication.mIsAudioAmountLimit = true;
					}
				}
			}
		};

		// Tags are in seconds so they compare equal to the values initView tests, for example 10 *
		// 60 = 600.
		mMinutes10Rb.setTag(10 * 60);
		mMinutes10Rb.setOnClickListener(mChooseListener);
		mMinutes20Rb.setTag(20 * 60);
		mMinutes20Rb.setOnClickListener(mChooseListener);
		mMinutes30Rb.setTag(30 * 60);
		mMinutes30Rb.setOnClickListener(mChooseListener);

		mMinutes40Rb.setTag(40 * 60);
		mMinutes40Rb.setOnClickListener(mChooseListener);
		mMinutes50Rb.setTag(50 * 60);
		mMinutes50Rb.setOnClickListener(mChooseListener);
		mMinutes60Rb.setTag(60 * 60);
		mMinutes60Rb.setOnClickListener(mChooseListener);

		// Amount tags are the bare counts that initView compares against mAudioAmountLimit.
		mAmount2Rb.setTag(2);
		mAmount2Rb.setOnClickListener(mChooseListener);
		mAmount3Rb.setTag(3);
		mAmount3Rb.setOnClickListener(mChooseListener);
		mAmount4Rb.setTag(4);
		mAmount4Rb.setOnClickListener(mChooseListener);
		mAmount5Rb.setTag(5);
		mAmount5Rb.setOnClickListener(mChooseListener);
		mAmount6Rb.setTag(6);
		mAmount6Rb.setOnClickListener(mChooseListener);

		// The save button is handled by the activity's own onClick, not by mChooseListener.
		findViewById(R.id.sleep_mode_setting_save_btn).setOnClickListener(this);
	}

	/**
	 * Clears every group except targetIndex; since no index equals -1, passing -1 clears all four,
	 * and the null check covers a call before initView has built the list.
	 */
	private void clearCheck(int targetIndex) {
		if (mRadioGroupList != null) {
			for (int i = 0; i < mRadioGroupList.size(); i++) {
				if (i != targetIndex) {
					mRadioGroupList.get(i).clearCheck();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sleep_mode_setting_save_btn) {
			// The broadcast goes out before finish, and it carries no extras, because the choice
			// already lives in the MediaApplication fields.
			sendSleepModeBroadcast();
			finish();
		}
	}

	private void sendSleepModeBroadcast() {
		mIntent = new Intent("childedu.action.AUDIO_SLEEP_MODE_SETTING");
		// setPackage limits delivery to receivers in the package named by the application holder.
		mIntent.setPackage(ApplicationHolder.getInstance().getIApp()
				.getAppPackageName());
		sendBroadcast(mIntent);
	}
}
