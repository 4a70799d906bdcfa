/*
 * Lists the downloaded files of one media type that the local download table marks finished and
 * that still exist on disk, and lets the user open, play or batch-delete them. init picks views by
 * type, builds the adapter, loads rows through getData, wires the listeners and registers a
 * receiver that reloads the list on each download-finish broadcast; onDestroy unregisters it. The
 * adapter reports checked counts and positions through a handler into mCheckSum and mPositionList,
 * which the delete dialog then reads. getData builds mTargetMediaList and mMediaList in the same
 * order, so one click position indexes both.
 */
package com.brilemex.child.mediaplayer;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.audio.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaDownloadFragment extends BaseFragment {
	private static final String TAG = "childedu.MediaDownloadFragment";

	private PullToRefreshListView mListView;
	private MediaDownloadAdatper mAdapter;
	private LinearLayout mBottomLL;
	private DrawableCenterTextView mChooseTv;
	private DrawableCenterTextView mDeleteTv;
	private TextView mTipsTv;

	/**
	 * Bottom-bar visibility saved when the fragment is hidden, replayed to the listener when it is
	 * shown again.
	 */
	private boolean mIsBottomLLShow;
	private TextValueListener mTextValueListener;
	private int mType; // 1-音频 2-视频 3-文档 4-媒体秀
	/**
	 * Checked-row count last reported by the adapter; the delete handler decrements it per
	 * successful deletion.
	 */
	private int mCheckSum;
	/**
	 * Sorted copy of the checked adapter positions, replaced on each report from the adapter.
	 */
	private List<Integer> mPositionList;
	private View.OnClickListener mChooseClickListener;
	private View.OnClickListener mDeleteClickListener;
	/**
	 * Player-ready list built from mTargetMediaList by generateMediaList, index for index.
	 */
	private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
	private List<DownloadTask> mTargetMediaList;
	private DownloadReceiver mDownloadReceiver;
	private String mDownloadDirStr;
	/**
	 * Type download directory set by getData; deletion looks up files here by name rather than in
	 * each row's file_dir.
	 */
	private File mDownloadDir;
	private boolean mIsFromKindergarten;

	@Override
	public int getLayoutID() {
		// Any type outside 1 to 4 yields layout id 0.
		return (mType == 1 ? R.layout.fragment_collection_audio
				: (mType == 2 ? R.layout.fragment_collection_video
						: (mType == 3 ? R.layout.fragment_downloaded_document
								: (mType == 4 ? R.layout.fragment_collection_media_show
										: 0))));
	}

	public void setTextValueListener(TextValueListener listener) {
		mTextValueListener = listener;
	}

	public void showOrHideComponent(boolean isShow) {
		// mType 1-音频 2-视频 3-文档 4-媒体秀
		if (mBottomLL != null && mAdapter != null) {
			int visibility = isShow ? View.VISIBLE : View.GONE;
			mBottomLL.setVisibility(visibility);
			mAdapter.showOrHidenCheckBox(isShow);
		}
	}

	public MediaDownloadFragment() {

	}

	/**
	 * Values set here are overwritten in init when arguments are present.
	 */
	public MediaDownloadFragment(int type, boolean isFromKindergarten) {
		mType = type;
		mIsFromKindergarten = isFromKindergarten;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mBottomLL != null && mTextValueListener != null) {
			if (hidden) {
				// Remember edit-bar state on hide and report it on show, so the host can restore
				// its matching control.
				mIsBottomLLShow = mBottomLL.getVisibility() == View.VISIBLE;
			} else {
				mTextValueListener.onTextValueChanged(mIsBottomLLShow);
			}
		}
	}

	@Override
	public void init() {
		// Arguments take precedence over the constructor values and also select the layout ids
		// below.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mType = bundle.getInt("media_type");
			mIsFromKindergarten = bundle.getBoolean("is_from_kindergarten");
		}

		if (mType == 1) {
			mListView = (PullToRefreshListView) b.findViewById(R.id.fragment_collection_audio_listview);
			mBottomLL = (LinearLayout) b.findViewById(R.id.mine_collection_bottom_audio_ll);
			mChooseTv = (DrawableCenterTextView) b.findViewById(R.id.mine_collection_choose_audio_tv);
			mDeleteTv = (DrawableCenterTextView) b.findViewById(R.id.mine_collection_delete_audio_tv);
			mTipsTv = (TextView) b.findViewById(R.id.fragment_collection_audio_tip_tv);
			mTipsTv.setText("亲，您暂时无音频下载信息");
		} else if (mType == 2) {
			mListView = (PullToRefreshListView) b.findViewById(R.id.fragment_collection_video_listview);
			mBottomLL = (LinearLayout) b.findViewById(R.id.mine_collection_bottom_video_ll);
			mChooseTv = (DrawableCenterTextView) b.findViewById(R.id.mine_collection_choose_video_tv);
			mDeleteTv = (DrawableCenterTextView) b.findViewById(R.id.mine_collection_delete_video_tv);
			mTipsTv = (TextView) b.findViewById(R.id.fragment_collection_video_tip_tv);
			mTipsTv.setText("亲，您暂时无视频下载信息");
		} else if (mType == 3) {
			mListView = (PullToRefreshListView) b.findViewById(R.id.fragment_downloaded_document_listview);
			mBottomLL = (LinearLayout) b.findViewById(R.id.mine_downloaded_document_bottom_ll);
			mChooseTv = (DrawableCenterTextView) b.findViewById(R.id.mine_downloaded_document_choose_tv);
			mDeleteTv = (DrawableCenterTextView) b.findViewById(R.id.mine_downloaded_document_delete_tv);
			mTipsTv = (TextView) b.findViewById(R.id.fragment_downloaded_document_tip_tv);
			mTipsTv.setText("亲，您暂时无文档下载信息");
		} else if (mType == 4) {
			mListView = (PullToRefreshListView) b.findViewById(R.id.fragment_collection_media_show_listview);
			mBottomLL = (LinearLayout) b.findViewById(R.id.mine_collection_bottom_media_show_ll);
			mChooseTv = (DrawableCenterTextView) b.findViewById(R.id.mine_collection_choose_media_show_tv);
			mDeleteTv = (DrawableCenterTextView) b.findViewById(R.id.mine_collection_delete_media_show_tv);
			mTipsTv = (TextView) b.findViewById(R.id.fragment_collection_media_show_tip_tv);
			mTipsTv.setText("亲，您暂时无媒体秀下载信息");
		}

		// 禁用下拉刷新
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// The adapter must exist before getData, which clears and fills it.
		mAdapter = new MediaDownloadAdatper(b, mType);
		mListView.setAdapter(mAdapter);

		getData();
		addListener();

		// Registration here pairs with the unregister call in onDestroy.
		mDownloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("childedu.action.ACTION_DOWNLOAD_FINISH");
		b.registerReceiver(mDownloadReceiver, filter);
	}

	private void addListener() {

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mTipsTv.setVisibility(View.GONE);
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		mChooseClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text decides the action, and setChooseTv flips it, so the same button
				// alternates between select all and select none.
				if (mChooseTv.getText().toString().equals(b.getResources().getString(R.string.choose_all))) {
					mAdapter.chooseCheckBox(true);
					setChooseTv(false); // 反向
				} else if (mChooseTv.getText().toString().equals(b.getResources().getString(R.string.choose_none))) {
					mAdapter.chooseCheckBox(false);
					setChooseTv(true); // 反向
				}
			}
		};

		mDeleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCheckSum comes from the adapter's onReceivedSum callback, so zero means nothing
				// is checked.
				if (mCheckSum == 0) { // 如果删除0项则提示
					Utilities.showShortToast(b, R.string.please_choose_file);
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(b);
					builder.setMessage(b.getString(R.string.delete_confirm_tips));
					builder.setTitle("");
					builder.setPositiveButton(R.string.delete, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 排序position
							if (mPositionList != null && mTargetMediaList != null) {
								// Ascending order walked from the end lets higher positions be
								// handled before lower ones.
								Collections.sort(mPositionList);
								String deleteInfo = "";
								for (int i = mPositionList.size() - 1; i >= 0; i--) { // positon必须逆向移除
									// Any entry that is out of range or lacks a file name or show
									// name ends the whole handler, skipping the toast and the
									// reload below.
									if (mTargetMediaList.size() > mPositionList.get(i)
											&& mTargetMediaList.get(mPositionList.get(i)) != null
											&& mTargetMediaList.get(mPositionList.get(i)).getFileName() != null
											&& mTargetMediaList.get(mPositionList.get(i)).getShowName() != null) {
										File file = new File(mDownloadDir, mTargetMediaList.get(mPositionList.get(i))
												.getFileName()); // 定位删除文件
										int id = mTargetMediaList.get(mPositionList.get(i)).getId(); // 定位数据库记录id
										// deleteRecord runs first; the file is only deleted when
										// exactly one row was removed, and only a full success is
										// named in the toast and counted off mCheckSum.
										if (file != null && deleteRecord(id) && file.delete()) {
											deleteInfo = deleteInfo + mTargetMediaList.get(mPositionList.get(i)).getShowName() + ",";
											mCheckSum--;
										}
										mTargetMediaList.remove(mPositionList.get(i));
									} else {
										return;
									}
								}

								if (deleteInfo.length() != 0) {
									// Drops the trailing comma, so names "a," and "b," become
									// "a,b".
									deleteInfo = deleteInfo.substring(0, deleteInfo.length() - 1);
									Utilities.showShortToast(b, "删除 " + deleteInfo + " 文件成功");

									if (mCheckSum == 0) {
										setChooseTv(true); // 重置TextView为全选
									}
								}

								// Reload rebuilds the adapter, both lists and the empty tip from
								// the database.
								getData();
							}
						}
					});
					builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					CustomDialog dialog = builder.create();
					// Only the buttons can close the dialog.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		};

		mAdapter.setCheckboxHandler(new CheckboxHandler() {
			@Override
			public void onReceivedSum(int checkedSum) {
				// A full selection switches the button to select none, an empty one to select all;
				// a partial count keeps the current label and only colours the delete button
				// brown.
				mCheckSum = checkedSum;
				if (mAdapter.getDataSource() != null) {
					if (checkedSum == mAdapter.getDataSource().size()) {
						setChooseTv(false);
					} else if (checkedSum == 0) {
						setChooseTv(true);
					}
					if (checkedSum != 0) {
						mDeleteTv.setBackgroundColor(b.getResources().getColor(R.color.brown));
					}
				}
			}

			@Override
			public void onReceivedCheckedInfo(List<Integer> indexList) {
				if (indexList != null) {
					// Copied into a new list so the later sort does not reorder the adapter's own
					// list.
					mPositionList = new ArrayList<Integer>();
					mPositionList.addAll(indexList);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header as row 0, so click position 1 maps to
				// data index 0.
				int p = position - 1;
				if (mType == 3) {
					DownloadTask data = mAdapter.getDataSource().get(p);
					openApplication(data);
				} else {
					// mMediaList is in the same order as the adapter data, so p selects the same
					// item in the player.
					MediaApplication.getInstance(b).setMediaListAndPlayPos(mMediaList, p);
					Intent openPlayerIntent = new Intent(b, MediaPlayerActivity.class);
					openPlayerIntent.putExtra("key_is_play_pos", p);
					openPlayerIntent.putExtra("key_is_play_new", true);
					if (mType == 4) { // 如果是从媒体秀下载列表进入
						openPlayerIntent.putExtra("is_from_media_show", true); // 是否从媒体秀进入
					}
					openPlayerIntent.putExtra("is_from_kindergarten", mIsFromKindergarten); // 是否从“幼儿园”进入
					b.startActivity(openPlayerIntent);
				}
			}
		});

		mChooseTv.setOnClickListener(mChooseClickListener);
		mDeleteTv.setOnClickListener(mDeleteClickListener);
	}

	/**
	 * 按文件后缀用对应程序打开已下载的文档
	 */
	private void openApplication(DownloadTask dt) {
		// Missing record, directory or name silently does nothing; a missing file shows a toast.
		if (dt == null || Util.isNullOrNil(dt.getFileDir()) || Util.isNullOrNil(dt.getFileName())) {
			return;
		}

		File file = new File(dt.getFileDir(), dt.getFileName());
		if (!file.exists()) {
			Utilities.showShortToast(b, "文件不存在");
			return;
		}

		String fileNameWithSuffix = dt.getFileName();
		int cutIndex = fileNameWithSuffix.lastIndexOf(".");
		if (cutIndex < 0) {
			return;
		}
		// The suffix keeps its dot and is lower-cased, so "Plan.PDF" gives ".pdf" and type
		// application/pdf.
		String fileSuffix = dt.getFileName().substring(cutIndex, fileNameWithSuffix.length()).toLowerCase();

		if (Util.isNullOrNil(fileSuffix)) {
			return;
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(file);
		// Suffixes not listed below, such as ".docx", keep this text/plain default.
		String type = "text/plain";
		if (fileSuffix.equals(".doc")) {
			type = "application/msword";
		} else if (fileSuffix.equals(".xls") || fileSuffix.equals(".xlsx")) {
			type = "application/vnd.ms-excel";
		} else if (fileSuffix.equals(".ppt") || fileSuffix.equals(".pptx")) {
			type = "application/vnd.ms-powerpoint";
		} else if (fileSuffix.equals(".pdf")) {
			type = "application/pdf";
		} else if (fileSuffix.equals(".txt")) {
			type = "text/plain";
		} else if (fileSuffix.equals(".mp3")) {
			type = "audio/mp3";
		} else if (fileSuffix.equals(".mp4")) {
			type = "video/mp4";
		}
		intent.setDataAndType(uri, type);
		try {
			// With no app able to handle the type, a toast replaces the crash.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Utilities.showShortToast(b, "没有可打开此文件的应用");
		}
	}

	/**
	 * 删除数据库记录
	 * 
	 * @param id
	 *            - 记录
	 */
	private boolean deleteRecord(int id) {
		// Id 0 is rejected without a query; success means exactly one row was deleted.
		if (id == 0) {
			return false;
		}

		MyDatabaseDao myDao = new MyDatabaseDao(b);
		String downloadTable = "download_file";
		String deleteWhereClause = "id = ?";
		String[] deletewhereArgs = { id + "" };
		if (myDao.delete(DBConstants.DB_USER_COMMON, downloadTable, deleteWhereClause, deletewhereArgs) == 1) {
			return true;
		}

		return false;
	}

	private boolean queryFileExists(DownloadTask data) {
		if (data == null) {
			return false;
		}

		// The path comes from the row's own file_dir and file_name, not from mDownloadDir.
		File file = new File(data.getFileDir(), data.getFileName());
		if (file.exists()) {
			return true;
		}

		return false;
	}

	private void getData() {
		// The directory is the type's download path, which already ends in the kindergarten or
		// childedu subdirectory. Type 3, or any unlisted type, uses the document path.
		if (mType == 1) {
			mDownloadDirStr = Utils.DOWNLOAD_AUDIO_DIR;
		} else if (mType == 2) {
			mDownloadDirStr = Utils.DOWNLOAD_VIDEO_DIR;
		} else if (mType == 4) {
			mDownloadDirStr = Utils.DOWNLOAD_MEDIA_SHOW_DIR;
		} else {
			mDownloadDirStr = Utils.DOWNLOAD_DOCUMENT_DIR;
		}
		mDownloadDir = new File(mDownloadDirStr);

		MyDatabaseDao mDao = new MyDatabaseDao(b);
		String table = "download_file";
		String[] columns = { "id", "media_id", "show_name", "file_type", "thumb_img", "download_url", "file_dir",
				"file_name" };
		String whereClause = "file_type = ? and download_state = ?";
		// Only rows of this fragment's type with download_state 3 are read.
		String[] whereArgs = { mType + "", "3" };
		List<List<Object>> data = mDao.queryRecords(DBConstants.DB_USER_COMMON, table, columns, whereClause, whereArgs,
				null, null, null);

		// Assemble DownloadTask
		List<DownloadTask> dataSource = new ArrayList<DownloadTask>();
		if (dataSource != null) {
			for (int i = 0; i < data.size(); i++) {
				List<Object> dataRaw = data.get(i);
				if (dataRaw != null) {
					DownloadTask dt = new DownloadTask();
					// Column indexes follow the order of the columns array above.
					dt.setId(Integer.valueOf(dataRaw.get(0).toString()));
					dt.setMediaId(Integer.valueOf(dataRaw.get(1).toString()));
					dt.setShowName(Util.nullAsNil(dataRaw.get(2).toString()));
					dt.setFileType(Integer.valueOf(dataRaw.get(3).toString()));
					dt.setThumbImg(Util.nullAsNil(dataRaw.get(4).toString()));
					dt.setDownloadUrl(Util.nullAsNil(dataRaw.get(5).toString()));
					dt.setFileDir(Util.nullAsNil(dataRaw.get(6).toString()));
					dt.setFileName(Util.nullAsNil(dataRaw.get(7).toString()));

					// Rows whose file was removed outside the app are dropped from the list but
					// stay in the table.
					if (queryFileExists(dt)) { // 如果文件存在, 则显示条目
						dataSource.add(dt);
					}
				}
			}
		}

		// The adapter is cleared and refilled on every call, so repeated broadcasts do not
		// duplicate rows.
		mAdapter.clear();
		mAdapter.addData(dataSource);
		mTargetMediaList = dataSource;
		mAdapter.initData();
		generateMediaList(mTargetMediaList);

		// The empty tip shows only when no existing file remains.
		if (dataSource.size() == 0) {
			mTipsTv.setVisibility(View.VISIBLE);
		} else {
			mTipsTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 生成媒体列表
	 */
	private void generateMediaList(List<DownloadTask> data) {
		// A null list leaves the previous mMediaList in place; each task maps its type to is_audio
		// and its download URL to path.
		if (data != null) {
			mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
			for (int i = 0; i < data.size(); i++) {
				ResultSchoolMediaInfo.Data media = new ResultSchoolMediaInfo.Data();
				media.setMedia_id(data.get(i).getMediaId());
				media.setName(Util.nullAsNil(data.get(i).getShowName()));
				media.setIs_audio(data.get(i).getFileType());
				media.setThumb_img(Util.nullAsNil(data.get(i).getThumbImg()));
				media.setPath(data.get(i).getDownloadUrl());
				mMediaList.add(media);
			}
		}
	}

	/**
	 * true shows select all with the tick icon and a grey delete button; false shows select none
	 * with the wrong icon and a brown one.
	 */
	private void setChooseTv(boolean isChooseAllOrNone) {
		if (isChooseAllOrNone) {
			mChooseTv.setText(b.getResources().getString(R.string.choose_all));
			Drawable drawable = getResources().getDrawable(R.drawable.tick);
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mChooseTv.setCompoundDrawables(drawable, null, null, null);
			mDeleteTv.setBackgroundColor(b.getResources().getColor(R.color.light_gray)); // 未选中时删除按钮为灰色
		} else {
			mChooseTv.setText(b.getResources().getString(R.string.choose_none));
			Drawable drawable = getResources().getDrawable(R.drawable.wrong);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mChooseTv.setCompoundDrawables(drawable, null, null, null);
			mDeleteTv.setBackgroundColor(b.getResources().getColor(R.color.brown));
		}
	}

	@Override
	public void onDestroy() {
		// 释放广播接收器
		if (mDownloadReceiver != null) {
			// Unregistering stops broadcasts from calling getData on a destroyed fragment.
			b.unregisterReceiver(mDownloadReceiver);
		}

		super.onDestroy();
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads on each finished download so new files appear without a manual refresh.
			if (intent.getAction().equals("childedu.action.ACTION_DOWNLOAD_FINISH")) {
				// 下载完成后刷新列表
				getData();
			}
		}
	}

}
