/*
 * Runs a page-by-page recording session over one picture book. The images and texts from the
 * extras fix the page count, and every per-page array is indexed by page. mRecorder is non-null
 * only while a recording runs; during that time paging is refused, so a recording always belongs
 * to mCurrentPage. Stopping a recording starts an asynchronous score: a speech recognizer reads
 * the saved file, and the recognized text is then sent for scoring. upload collects paths,
 * durations and whatever scores have arrived, and hands them to the upload page, whose RESULT_OK
 * closes this page too.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.audio.helper.HVoiceRecordHelper;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 给绘本配音：一页一页看图读字并录音（WAV），每页录完经语音识别按本页文字评分（getDubbingScore），
 * 录完后进入上传页（DrawBooksDubbingUploadActivity，key_typeid 33，带各页得分score和总分total_score）；
 * 上传成功即以RESULT_OK返回打开它的页面。
 * extras：msg_id、key_name（书名）、image_urls、texts（都以“|”分隔，一页一项）。
 */
public class DrawBooksDubbingActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.DrawBooksDubbingActivity";

	/**
	 * Lets onActivityResult tell the upload page's result apart from others.
	 */
	private static final int REQUEST_CODE_UPLOAD = 1001;
	/**
	 * Sample rate in Hz given to the WAV recorder.
	 */
	private static final int SAMPLE_RATE = 16000;

	private Context mContext;
	private int mMsgId;
	private String[] mImageUrls;
	private String[] mTexts;
	/**
	 * Boxed so that null means not scored yet: showPage then shows no score, and upload counts the
	 * page as 0.
	 */
	private Integer[] mScores;

	private int mCurrentPage;
	/**
	 * A null path means the page was never recorded, and that blocks upload.
	 */
	private String[] mRecordPaths;
	/**
	 * Duration of each page's last recording in milliseconds, summed by upload.
	 */
	private int[] mRecordMillis;
	/**
	 * Taken from elapsedRealtime, so changes to the wall clock don't skew durations.
	 */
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
		// image_urls sets the page count. String.split drops trailing empty items, so "a|b|" gives
		// two pages.
		mImageUrls = Util.nullAsNil(getIntent().getStringExtra("image_urls")).split("\\|");
		// texts may have fewer items than images; pageText returns an empty string past its end.
		mTexts = Util.nullAsNil(getIntent().getStringExtra("texts")).split("\\|");
		setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra("key_name")));

		// All per-page arrays are sized by the image count, so every page index used by showPage
		// is valid in each of them.
		mRecordPaths = new String[mImageUrls.length];
		mRecordMillis = new int[mImageUrls.length];
		mScores = new Integer[mImageUrls.length];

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
		// For example, index 2 of 5 pages shows 3/5, followed by the formatted score once one has
		// arrived.
		mPageTv.setText((page + 1) + "/" + mImageUrls.length
				+ (mScores[page] == null ? "" : getString(R.string.draw_books_dubbing_score, mScores[page])));
		mTextTv.setText(pageText(page));
		// The button says record for a page with no path and re-record once a path exists.
		mRecordBtn.setText(getString(mRecordPaths[page] == null ? R.string.draw_books_dubbing_record : R.string.draw_books_dubbing_rerecord));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.draw_books_dubbing_record_btn) {
			// One button toggles: it stops a running recording and otherwise starts one for the
			// current page.
			if (mRecorder != null && mRecorder.isRecording()) {
				stopRecord();
			} else {
				startRecord();
			}
		} else if (v.getId() == R.id.draw_books_dubbing_prev_btn) {
			// Paging is refused while recording, so the file and the duration always go to the
			// page that is shown.
			if (mRecorder == null && mCurrentPage > 0) {
				showPage(mCurrentPage - 1);
			}
		} else if (v.getId() == R.id.draw_books_dubbing_next_btn) {
			if (mRecorder == null && mCurrentPage < mImageUrls.length - 1) {
				showPage(mCurrentPage + 1);
			}
		} else if (v.getId() == R.id.draw_books_dubbing_finish_btn) {
			// A running recording is stopped first so that its duration counts. Its score is still
			// pending when upload reads mScores right after, so that page then counts as 0.
			if (mRecorder != null) {
				stopRecord();
			}
			upload();
		}
	}

	private void startRecord() {
		// The file name depends on the message and the page, so re-recording a page reuses the
		// same path in the cache folder.
		File file = new File(getCacheDir(), "dubbing_" + mMsgId + "_" + mCurrentPage + HVoiceRecordHelper.VOICE_SUFFIX_WAV);
		mRecorder = HVoiceRecordHelper.createVoiceRecorder(HVoiceRecordHelper.VOICE_TYPE_WAV);
		mRecorder.initRecorder(file.getAbsolutePath(), SAMPLE_RATE);
		// On a failed start the recorder is dropped and the page keeps any earlier path, so an
		// earlier take still counts.
		if (!mRecorder.startRecord()) {
			Log.e(TAG, "startRecord failed, page=%s", mCurrentPage);
			mRecorder = null;
			Utilities.showShortToast(mContext, R.string.record_failed);
			return;
		}
		// The path is stored only after a successful start, and that is what marks the page as
		// recorded for upload.
		mRecordPaths[mCurrentPage] = file.getAbsolutePath();
		mRecordStart = SystemClock.elapsedRealtime();
		mRecordBtn.setText(R.string.draw_books_dubbing_stop);
	}

	private void stopRecord() {
		mRecorder.stopRecord();
		mRecorder = null;
		// Milliseconds from start to stop, e.g. 12345. An int holds recordings up to about 24
		// days.
		mRecordMillis[mCurrentPage] = (int) (SystemClock.elapsedRealtime() - mRecordStart);
		mRecordBtn.setText(R.string.draw_books_dubbing_rerecord);
		// The old score is cleared, so the page shows none until the new take has been scored.
		mScores[mCurrentPage] = null;
		score(mCurrentPage);
	}

	private String pageText(int page) {
		return page < mTexts.length ? mTexts[page] : "";
	}

	/**
	 * 识别这一页的录音，再按本页文字评分；得分（0到100）显示在页码旁。
	 */
	private void score(final int page) {
		// A new recognizer is made for each scoring run, and its listener unregisters itself on
		// asr.exit.
		final EventManager asr = EventManagerFactory.create(this, "asr");
		asr.registerListener(new EventListener() {
			@Override
			public void onEvent(String name, String params, byte[] data, int offset, int length) {
				// Partial events count only when their JSON params contain final_result;
				// best_result from that event is taken as the recognized text.
				if (name.equals("asr.partial") && params.contains("final_result")) {
					String recognized = Util.nullAsNil(JSON.parseObject(params).getString("best_result"));
					String auth = ApplicationHolder.getInstance().getACache().getAsString("baidu_auth_token");
					// Whitespace is removed from the expected page text before it is sent with the
					// recognized text and the token from ACache.
					API.getDubbingScore(pageText(page).replaceAll("\\s", ""), recognized, auth, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							// The returned fraction is scaled to 0 to 100 and truncated, e.g.
							// 0.876 becomes 87.
							mScores[page] = (int) (JSON.parseObject(t).getDoubleValue("score") * 100);
							// Redraws only if the page is still shown; otherwise the stored score
							// appears when the user pages back to it.
							if (page == mCurrentPage) {
								showPage(page);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							// The page keeps a null score, which upload counts as 0.
							Log.e(TAG, "getDubbingScore failure, page=%s, %s", page, strMsg);
						}
					});
				} else if (name.equals("asr.exit")) {
					asr.unregisterListener(this);
				}
			}
		});
		JSONObject params = new JSONObject();
		params.put("accept-audio-volume", false);
		// The recognizer reads the saved WAV file through infile instead of the microphone.
		params.put("infile", mRecordPaths[page]);
		asr.send("asr.start", params.toJSONString(), null, 0, 0);
	}

	/**
	 * 每页都录过才能上传。
	 */
	private void upload() {
		ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> list = new ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>();
		int totalTime = 0;
		int totalScore = 0;
		StringBuilder score = new StringBuilder();
		// Pages are checked in order. The first unrecorded page is shown and upload stops there,
		// so the user lands on what is missing.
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
			totalTime += mRecordMillis[i];
			// For example, scores 80, null and 95 give total_score 175 and a score string of
			// "80,0,95".
			int pageScore = mScores[i] == null ? 0 : mScores[i];
			totalScore += pageScore;
			score.append(i == 0 ? "" : ",").append(pageScore);
		}
		Intent intent = new Intent(mContext, DrawBooksDubbingUploadActivity.class);
		intent.putExtra("msg_id", mMsgId);
		// The list goes in as a Serializable ArrayList, so ImageAndSound must be serializable for
		// the extra to be written.
		intent.putExtra("item", list);
		intent.putExtra("time", totalTime);
		intent.putExtra("score", score.toString());
		intent.putExtra("total_score", totalScore);
		intent.putExtra("key_typeid", 33);
		startActivityForResult(intent, REQUEST_CODE_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful upload closes this page with RESULT_OK. Any other result leaves the
		// recordings in place for another try.
		if (requestCode == REQUEST_CODE_UPLOAD && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen closes is stopped so the recorder is released.
		if (mRecorder != null) {
			mRecorder.stopRecord();
		}
		super.onDestroy();
	}
}
