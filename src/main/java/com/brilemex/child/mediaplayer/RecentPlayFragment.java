/*
 * Each tab queries play_record through MyDatabaseDao, builds ResultSchoolMediaInfo.Data objects
 * and feeds them to RecentPlayAdapter. Every change, whether a pull to refresh or a delete,
 * reloads through getData, so the adapter's data source is always the latest query result. Edit
 * mode, the choose-all label and the checked positions are kept in step with the adapter through
 * its CheckboxHandler and ShowOrHideListener callbacks. TextValueListener tells the hosting page
 * the edit state. Tapping a row hands the whole list to MediaApplication and opens
 * MediaPlayerActivity as a new playback.
 */
package com.brilemex.child.mediaplayer;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 最近播放的一个标签: 媒体类型 1 最近听(音频), 2 最近看(视频), 4 最近查看(媒体秀), read from the
 * player's play_record table, newest first. Editing shows the check boxes with choose-all and
 * delete; a row's omit symbol opens a bottom view that deletes that one record.
 */
public class RecentPlayFragment extends BaseFragment {
	private static final String TAG = "childedu.RecentPlayFragment";

	public interface ShowOrHideListener {
		void operate(int id);
	}

	/**
	 * The order here must match the row.get indices in getData; a row whose size differs from this
	 * array is skipped.
	 */
	private static final String[] COLUMNS = {"media_id", "media_name", "is_audio", "is_favorite", "type_id",
			"path", "seconds", "thumb_img", "parent_type_id", "is_from_media_show"};

	private PullToRefreshListView mListView;
	private RecentPlayAdapter mAdapter;
	private TextView mTipsTv;
	private LinearLayout mEditLL;
	private DrawableCenterTextView mChooseTv;
	private DrawableCenterTextView mDeleteTv;
	private LinearLayout mBottomLL;
	private TextView mBottomNameTv;

	/**
	 * 4 queries media show records and 2 queries video; any other value, including 1, queries
	 * audio.
	 */
	private int mMediaType;
	private boolean mIsFromKindergarten;
	private boolean mIsEditShow;
	/**
	 * -1 means no bottom view is open; otherwise it is the adapter index of the row it acts on.
	 */
	private int mBottomPosition = -1;
	/**
	 * mCheckSum and mPositionList are filled by the adapter's CheckboxHandler and reset after
	 * every delete.
	 */
	private int mCheckSum;
	private List<Integer> mPositionList;
	private TextValueListener mTextValueListener;
	private RecentPlayActivity.MediaInfoListener mMediaInfoListener;

	/**
	 * The framework recreates the fragment through this; the type then comes from the arguments.
	 */
	public RecentPlayFragment() {
	}

	/**
	 * These values live only in fields. After the framework recreates the fragment through the
	 * empty constructor, only the media_type and is_from_kindergarten arguments restore them (see
	 * onCreate).
	 */
	public RecentPlayFragment(int mediaType, boolean isFromKindergarten) {
		mMediaType = mediaType;
		mIsFromKindergarten = isFromKindergarten;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Arguments win over the constructor values; a missing key keeps the constructor
			// value.
			mMediaType = bundle.getInt("media_type", mMediaType);
			mIsFromKindergarten = bundle.getBoolean("is_from_kindergarten", mIsFromKindergarten);
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_recent_play;
	}

	public void setmMediaInfoListener(RecentPlayActivity.MediaInfoListener listener) {
		mMediaInfoListener = listener;
	}

	public void setTextValueListener(TextValueListener listener) {
		mTextValueListener = listener;
	}

	public void showOrHideComponent(boolean isShow) {
		// The state is recorded even before init has created the views, so onHiddenChanged can
		// report it to the title button.
		mIsEditShow = isShow;
		if (mEditLL != null && mAdapter != null) {
			mEditLL.setVisibility(isShow ? View.VISIBLE : View.GONE);
			mAdapter.showOrHidenCheckBox(isShow);
		}
	}

	public void setBottomGone() {
		// Resetting the position means the next omit tap on the same row opens the view again
		// instead of closing it.
		mBottomPosition = -1;
		if (mBottomLL != null) {
			mBottomLL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 切回本标签时，标题右侧按钮跟随本标签的编辑状态
		if (!hidden && mTextValueListener != null) {
			mTextValueListener.onTextValueChanged(mIsEditShow);
		}
	}

	@Override
	public void init() {
		View v = mRootView;
		mListView = (PullToRefreshListView) v.findViewById(R.id.fragment_recent_play_listview);
		mTipsTv = (TextView) v.findViewById(R.id.fragment_recent_play_tip_tv);
		mEditLL = (LinearLayout) v.findViewById(R.id.fragment_recent_play_edit_ll);
		mChooseTv = (DrawableCenterTextView) v.findViewById(R.id.fragment_recent_play_choose_tv);
		mDeleteTv = (DrawableCenterTextView) v.findViewById(R.id.fragment_recent_play_delete_tv);
		mBottomLL = (LinearLayout) v.findViewById(R.id.fragment_recent_play_bottom_ll);
		mBottomNameTv = (TextView) v.findViewById(R.id.fragment_recent_play_bottom_name_tv);

		// Only pulling down from the top reloads the list.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new RecentPlayAdapter(b);
		mListView.setAdapter(mAdapter);
		addListener();
		getData();
	}

	private void addListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// getData queries synchronously, so the refresh can be marked complete straight
				// away.
				getData();
				mListView.onRefreshComplete();
			}
		});

		mAdapter.setmShowOrHideListener(new ShowOrHideListener() {
			@Override
			public void operate(int id) {
				// Tapping the omit symbol of the row already shown closes the view; tapping
				// another row moves the view to that row and shows its name.
				if (mBottomLL.getVisibility() == View.VISIBLE && mBottomPosition == id) {
					setBottomGone();
				} else {
					mBottomPosition = id;
					mBottomNameTv.setText(Util.nullAsNil(mAdapter.getDataSource().get(id).getName()));
					mBottomLL.setVisibility(View.VISIBLE);
				}
			}
		});

		mRootView.findViewById(R.id.fragment_recent_play_bottom_delete_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list may have been reloaded since the view opened, so the index is checked
				// again before deleting.
				if (mBottomPosition >= 0 && mBottomPosition < mAdapter.getDataSource().size()) {
					delete(Collections.singletonList(mBottomPosition));
				}
				setBottomGone();
			}
		});

		mChooseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own text decides the action. If it reads choose all, every box is
				// checked and the label becomes cancel; otherwise every box is cleared and the
				// label returns to choose all.
				boolean chooseAll = mChooseTv.getText().toString().equals(b.getString(R.string.choose_all));
				mAdapter.chooseCheckBox(chooseAll);
				mChooseTv.setText(chooseAll ? R.string.cancel : R.string.choose_all);
			}
		});

		mDeleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is checked, or the adapter has not yet reported an index list, so only a
				// hint is shown.
				if (mCheckSum == 0 || mPositionList == null) {
					Utilities.showShortToast(b, R.string.please_choose_file);
					return;
				}
				CustomDialog.Builder builder = new CustomDialog.Builder(b);
				builder.setMessage(b.getString(R.string.delete_confirm_tips));
				builder.setTitle("");
				builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// After deleting, edit mode is left and the hosting page's title button is
						// told.
						delete(mPositionList);
						showOrHideComponent(false);
						if (mTextValueListener != null) {
							mTextValueListener.onTextValueChanged(false);
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});

		mAdapter.setCheckboxHandler(new CheckboxHandler() {
			@Override
			public void onReceivedSum(int checkedSum) {
				mCheckSum = checkedSum;
			}

			@Override
			public void onReceivedCheckedInfo(List<Integer> indexList) {
				if (indexList != null) {
					// A copy is kept, so later changes to the adapter's list do not alter the
					// positions about to be deleted.
					mPositionList = new ArrayList<Integer>(indexList);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉刷新的头部占第0行
				int p = position - 1;
				// e.g. the first record is list row 1, so p is 0. Taps outside the data rows are
				// ignored.
				if (p < 0 || p >= mAdapter.getDataSource().size()) {
					return;
				}
				// The whole recent list and the tapped index go to MediaApplication before the
				// player page opens, because the page reads its list from there. key_is_play_new
				// makes the page treat this as a new playback.
				MediaApplication.getInstance(b).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mAdapter.getDataSource(), p);
				Intent intent = new Intent(b, MediaPlayerActivity.class);
				intent.putExtra("is_from_kindergarten", mIsFromKindergarten);
				intent.putExtra("key_is_play_pos", p);
				intent.putExtra("key_is_play_new", true);
				// Media show records are flagged, so the player knows where the item came from.
				if (mMediaType == 4) {
					intent.putExtra("is_from_media_show", true);
				}
				b.startActivity(intent);
			}
		});
	}

	/**
	 * 读最近播放记录: audio (1) and video (2) are the player's own media, 4 the media show's.
	 */
	private void getData() {
		String selection;
		String[] selectionArgs;
		// Example: type 1 gives is_from_media_show = 0 and is_audio = 1; type 2 gives 0 and 0;
		// type 4 ignores is_audio.
		if (mMediaType == 4) {
			selection = "is_from_media_show = ?";
			selectionArgs = new String[] {"1"};
		} else {
			selection = "is_from_media_show = ? and is_audio = ?";
			selectionArgs = new String[] {"0", mMediaType == 2 ? "0" : "1"};
		}
		List<List<Object>> result = new MyDatabaseDao(b).queryRecords(DBConstants.DB_USER_SEPERATE, "play_record",
				COLUMNS, selection, selectionArgs, null, null, "last_play_time desc");
		ArrayList<ResultSchoolMediaInfo.Data> list = new ArrayList<ResultSchoolMediaInfo.Data>();
		if (result != null) {
			for (List<Object> row : result) {
				if (row != null && row.size() == COLUMNS.length) {
					ResultSchoolMediaInfo.Data media = new ResultSchoolMediaInfo.Data();
					// Numeric columns are parsed from their string form. Column 8, parent_type_id,
					// is stored as the resource type.
					media.setMedia_id(Integer.valueOf(Util.nullAsNil(row.get(0))));
					media.setName(Util.nullAsNil(row.get(1)));
					media.setIs_audio(Integer.valueOf(Util.nullAsNil(row.get(2))));
					media.setIs_favorite(Integer.valueOf(Util.nullAsNil(row.get(3))));
					media.setType_id(Integer.valueOf(Util.nullAsNil(row.get(4))));
					media.setPath(Util.nullAsNil(row.get(5)));
					media.setSeconds(Integer.valueOf(Util.nullAsNil(row.get(6))));
					media.setThumb_img(Util.nullAsNil(row.get(7)));
					media.setResource_type(Integer.valueOf(Util.nullAsNil(row.get(8))));
					media.setIs_from_media_show(Integer.valueOf(Util.nullAsNil(row.get(9))));
					list.add(media);
				}
			}
		}
		Log.i(TAG, "getData media_type %s, %s records", mMediaType, list.size());
		mAdapter.clear();
		mAdapter.addData(list);
		mAdapter.initData();
		mAdapter.notifyDataSetChanged();
		mTipsTv.setText(R.string.no_recent_play);
		// The no-records tip is shown only when the query returned nothing.
		mTipsTv.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		if (mMediaInfoListener != null) {
			// 底部显示最近播放的一个
			mMediaInfoListener.updateMediaInfo(list, 0);
		}
	}

	/**
	 * 删除所选的播放记录
	 */
	private void delete(List<Integer> positions) {
		MyDatabaseDao dao = new MyDatabaseDao(b);
		// All positions are resolved against the current data source before getData replaces it,
		// so the indices stay valid throughout the loop. Null or out-of-range positions are
		// skipped.
		for (Integer position : positions) {
			if (position != null && position >= 0 && position < mAdapter.getDataSource().size()) {
				ResultSchoolMediaInfo.Data media = mAdapter.getDataSource().get(position);
				// Matching on both media_id and is_from_media_show keeps a player record and a
				// media show record with the same id apart.
				dao.delete(DBConstants.DB_USER_SEPERATE, "play_record", "media_id = ? and is_from_media_show = ?",
						new String[] {"" + media.getMedia_id(), "" + media.getIs_from_media_show()});
			}
		}
		mPositionList = null;
		mCheckSum = 0;
		getData();
	}
}
