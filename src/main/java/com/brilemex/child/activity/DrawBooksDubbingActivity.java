package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.audio.helper.HVoiceRecordHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 给绘本配音：一页一页看图读字并录音（WAV），录完后进入上传页（DrawBooksDubbingUploadActivity，
 * key_typeid 33）；上传成功即以RESULT_OK返回打开它的页面。
 * extras：msg_id、key_name（书名）、image_urls（以“|”分隔）、texts。
 */
public class DrawBooksDubbingActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.DrawBooksDubbingActivity";

	private static final int REQUEST_CODE_UPLOAD = 1001;
	private static final int SAMPLE_RATE = 16000;

	private Context mContext;
	private int mMsgId;
	private String[] mImageUrls;
	private String mTexts;

	private int mCurrentPage;
	private String[] mRecordPaths;
	private int[] mRecordSeconds;
	private long mRecordStart;
	private HVoiceRecordHelper.IHVoiceRecorder mRecorder;

	private ImageView mPageIv;
	private TextView mPageTv;
	private TextView mTextTv;
	private Button mRecordBtn;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_draw_books_dubbing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mMsgId = getIntent().getIntExtra("msg_id", 0);
		mImageUrls = Util.nullAsNil(getIntent().getStringExtra("image_urls")).split("\\|");
		mTexts = Util.nullAsNil(getIntent().getStringExtra("texts"));
		setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra("key_name")));

		mRecordPaths = new String[mImageUrls.length];
		mRecordSeconds = new int[mImageUrls.length];

		mPageIv = (ImageView) findViewById(R.id.draw_books_dubbing_iv);
		mPageTv = (TextView) findViewById(R.id.draw_books_dubbing_page_tv);
		mTextTv = (TextView) findViewById(R.id.draw_books_dubbing_text_tv);
		mRecordBtn = (Button) findViewById(R.id.draw_books_dubbing_record_btn);
		mRecordBtn.setOnClickListener(this);
		findViewById(R.id.draw_books_dubbing_prev_btn).setOnClickListener(this);
		findViewById(R.id.draw_books_dubbing_next_btn).setOnClickListener(this);
		findViewById(R.id.draw_books_dubbing_finish_btn).setOnClickListener(this);
		showPage(0);
	}

	private void showPage(int page) {
		mCurrentPage = page;
		ImageLoader.getInstance().displayImage(mImageUrls[page], mPageIv, Utilities.getOptions());
		mPageTv.setText((page + 1) + "/" + mImageUrls.length);
		mTextTv.setText(mTexts);
		mRecordBtn.setText(getString(mRecordPaths[page] == null ? R.string.draw_books_dubbing_record : R.string.draw_books_dubbing_rerecord));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.draw_books_dubbing_record_btn) {
			if (mRecorder != null && mRecorder.isRecording()) {
				stopRecord();
			} else {
				startRecord();
			}
		} else if (v.getId() == R.id.draw_books_dubbing_prev_btn) {
			if (mRecorder == null && mCurrentPage > 0) {
				showPage(mCurrentPage - 1);
			}
		} else if (v.getId() == R.id.draw_books_dubbing_next_btn) {
			if (mRecorder == null && mCurrentPage < mImageUrls.length - 1) {
				showPage(mCurrentPage + 1);
			}
		} else if (v.getId() == R.id.draw_books_dubbing_finish_btn) {
			if (mRecorder != null) {
				stopRecord();
			}
			upload();
		}
	}

	private void startRecord() {
		File file = new File(getCacheDir(), "dubbing_" + mMsgId + "_" + mCurrentPage + HVoiceRecordHelper.VOICE_SUFFIX_WAV);
		mRecorder = HVoiceRecordHelper.createVoiceRecorder(HVoiceRecordHelper.VOICE_TYPE_WAV);
		mRecorder.initRecorder(file.getAbsolutePath(), SAMPLE_RATE);
		if (!mRecorder.startRecord()) {
			Log.e(TAG, "startRecord failed, page=%s", mCurrentPage);
			mRecorder = null;
			Utilities.showShortToast(mContext, R.string.record_failed);
			return;
		}
		mRecordPaths[mCurrentPage] = file.getAbsolutePath();
		mRecordStart = SystemClock.elapsedRealtime();
		mRecordBtn.setText(R.string.draw_books_dubbing_stop);
	}

	private void stopRecord() {
		mRecorder.stopRecord();
		mRecorder = null;
		mRecordSeconds[mCurrentPage] = (int) ((SystemClock.elapsedRealtime() - mRecordStart) / 1000);
		mRecordBtn.setText(R.string.draw_books_dubbing_rerecord);
	}

	/**
	 * 每页都录过才能上传。
	 */
	private void upload() {
		ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> list = new ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>();
		int totalTime = 0;
		for (int i = 0; i < mImageUrls.length; i++) {
			if (mRecordPaths[i] == null) {
				Utilities.showShortToast(mContext, R.string.draw_books_dubbing_not_finished);
				showPage(i);
				return;
			}
			ResultImageSoundData.ImageSoundData.ImageAndSound item = new ResultImageSoundData.ImageSoundData.ImageAndSound();
			item.setImage_url(mImageUrls[i]);
			item.setDubbing_link(mRecordPaths[i]);
			list.add(item);
			totalTime += mRecordSeconds[i];
		}
		Intent intent = new Intent(mContext, DrawBooksDubbingUploadActivity.class);
		intent.putExtra("msg_id", mMsgId);
		intent.putExtra("item", list);
		intent.putExtra("time", totalTime);
		intent.putExtra("key_typeid", 33);
		startActivityForResult(intent, REQUEST_CODE_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_UPLOAD && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			mRecorder.stopRecord();
		}
		super.onDestroy();
	}
}
