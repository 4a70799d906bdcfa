/*
 * Records a story as a WAV file and uploads it as a story show. A non-null mRecorder means a
 * recording is running, and the record button either starts one or stops it. Submit first stops
 * any running recording, then uploads the file at mRecordPath together with its length in whole
 * seconds. Each new take gets a new cache file and replaces the path and length of the previous
 * take.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.audio.helper.HVoiceRecordHelper;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 录一个故事（WAV）并上传到故事秀（类型2）。由StoryShowFragment打开，extras：item_list（故事秀的标签）、
 * is_from_story_show；上传成功以RESULT_OK返回。
 */
public class HomeworkRecordingActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.HomeworkRecordingActivity";

	private static final int SAMPLE_RATE = 16000;
	private static final int STORY_SHOW_TYPE_ID = 2;

	private Context mContext;
	private ArrayList<ResultShowTab.TabMediaShow> mTabList;
	private EditText mTitleEt;
	private EditText mChildNameEt;
	private Button mRecordBtn;
	private HVoiceRecordHelper.IHVoiceRecorder mRecorder;
	private String mRecordPath;
	private long mRecordStart;
	private int mRecordSeconds;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_homework_recording;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mTabList = (ArrayList<ResultShowTab.TabMediaShow>) getIntent().getSerializableExtra("item_list");
		setHeaderTitle(R.string.homework_recording);
		mTitleEt = (EditText) findViewById(R.id.homework_recording_title_et);
		mChildNameEt = (EditText) findViewById(R.id.homework_recording_child_name_et);
		mRecordBtn = (Button) findViewById(R.id.homework_recording_record_btn);
		mRecordBtn.setOnClickListener(this);
		findViewById(R.id.homework_recording_submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homework_recording_record_btn) {
			if (mRecorder != null) {
				stopRecord();
			} else {
				// Each take gets a new timestamped file, so re-recording never writes over an
				// earlier take's file.
				File file = new File(getCacheDir(), "story_" + System.currentTimeMillis() + HVoiceRecordHelper.VOICE_SUFFIX_WAV);
				mRecorder = HVoiceRecordHelper.createVoiceRecorder(HVoiceRecordHelper.VOICE_TYPE_WAV);
				mRecorder.initRecorder(file.getAbsolutePath(), SAMPLE_RATE);
				// If starting fails, the recorder is dropped so the next tap starts over.
				// mRecordPath still holds the last good take, if there is one.
				if (!mRecorder.startRecord()) {
					mRecorder = null;
					Utilities.showShortToast(mContext, R.string.record_failed);
					return;
				}
				// The path and start time are set only after a successful start.
				mRecordPath = file.getAbsolutePath();
				mRecordStart = SystemClock.elapsedRealtime();
				mRecordBtn.setText(R.string.draw_books_dubbing_stop);
			}
		} else if (v.getId() == R.id.homework_recording_submit_btn) {
			if (mRecorder != null) {
				stopRecord();
			}
			// The path is set only by a successful start, so submitting before any take shows the
			// not-finished toast.
			if (Util.isNullOrNil(mRecordPath)) {
				Utilities.showShortToast(mContext, R.string.draw_books_dubbing_not_finished);
				return;
			}
			upload();
		}
	}

	private void stopRecord() {
		mRecorder.stopRecord();
		mRecorder = null;
		// The length is in whole seconds, truncated: a 2.9 s take records as 2, and the upload
		// then sends 2000 ms.
		mRecordSeconds = (int) ((SystemClock.elapsedRealtime() - mRecordStart) / 1000);
		mRecordBtn.setText(R.string.draw_books_dubbing_rerecord);
	}

	private void upload() {
		// Uses the first tab's code, or an empty string when no tabs were passed.
		String upType = mTabList != null && mTabList.size() > 0 ? "" + mTabList.get(0).getCode() : "";
		API.uploadMediaShow(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext), STORY_SHOW_TYPE_ID, upType,
				mTitleEt.getText().toString().trim(), "", mChildNameEt.getText().toString().trim(), "", "",
				"", "", mRecordPath, 0, mRecordSeconds * 1000, "", 0, new CallBack<ResultBase>() {
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultBase t) {
				Utilities.showShortToast(mContext, R.string.upload_success);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "uploadMediaShow failure %s", e.getErrorMessage());
				// The screen stays open on failure, so the same file can be submitted again.
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			mRecorder.stopRecord();
		}
		super.onDestroy();
	}
}
