/*
 * Loads one category of the user's favourites from the server into a pull-to-refresh list. The
 * layout and view IDs are picked by data type and, for plain media, by media type. The adapter
 * reports the checked count and positions through a CheckboxHandler, and these drive the
 * choose-all label, the delete button colour and deleteChosen. deleteChosen sends one collection
 * request per selected row and reloads the list after the last reply. Tapping a row plays media
 * through MediaApplication or opens a web view for the other types.
 */
package com.brilemex.child.mediaplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的收藏的一个标签：按数据类型（1多媒体,2图片,3文章,4文档,5媒体展播）和媒体类型（1音频,2视频）
 * 从服务器读收藏列表。编辑时显示选择框和底部的全选、删除，删除即对选中项再次收藏（服务器取消收藏）。
 */
public class MediaCollectionFragment extends BaseFragment {
	private static final String TAG = "childedu.MediaCollectionFragment";

	private PullToRefreshListView mListView;
	private MediaCollectionAdatper mAdapter;
	private LinearLayout mBottomLL;
	private DrawableCenterTextView mChooseTv;
	private DrawableCenterTextView mDeleteTv;
	private TextView mTipsTv;

	/**
	 * Set by the two-argument constructor or by the arguments. mMediaType matters only when
	 * mDataType falls to the default branches, where 2 means video and any other value means
	 * audio.
	 */
	private int mDataType;
	private int mMediaType;
	/**
	 * Edit state saved while the tab is hidden. It starts false, so a tab shown before it was ever
	 * hidden reports not-editing.
	 */
	private boolean mIsBottomLLShow;
	private TextValueListener mTextValueListener;
	/**
	 * Checked count and positions from the adapter; both are reset after every successful load.
	 */
	private int mCheckSum;
	private List<Integer> mPositionList;

	/**
	 * The framework recreates the fragment through this; the types then come from the arguments.
	 */
	public MediaCollectionFragment() {
	}

	public MediaCollectionFragment(int dataType, int mediaType) {
		mDataType = dataType;
		mMediaType = mediaType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments override the constructor values. A missing key reads as 0, which lands in the
		// default branches of getLayoutID and init.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mDataType = bundle.getInt("data_type");
			mMediaType = bundle.getInt("media_type");
		}
	}

	@Override
	public int getLayoutID() {
		switch (mDataType) {
		case MediaCollectionInfo.DATA_TYPE_PIC:
			return R.layout.fragment_collection_pic;
		case MediaCollectionInfo.DATA_TYPE_ARTICLE:
			return R.layout.fragment_collection_article;
		case MediaCollectionInfo.DATA_TYPE_DOCUMENT:
			return R.layout.fragment_collection_document;
		case MediaCollectionInfo.DATA_TYPE_MEDIA_SHOW:
			return R.layout.fragment_collection_media_show;
		// Covers DATA_TYPE_MEDIA and any unrecognised type; mediaType 2 gives the video layout,
		// and every other value gives the audio one.
		default:
			return mMediaType == 2 ? R.layout.fragment_collection_video : R.layout.fragment_collection_audio;
		}
	}

	public void setTextValueListener(TextValueListener listener) {
		mTextValueListener = listener;
	}

	public void showOrHideComponent(boolean isShow) {
		// Until init has run both fields are null, so the call does nothing.
		if (mBottomLL != null && mAdapter != null) {
			mBottomLL.setVisibility(isShow ? View.VISIBLE : View.GONE);
			mAdapter.showOrHidenCheckBox(isShow);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mBottomLL != null && mTextValueListener != null) {
			// 切回本标签时，标题右侧按钮跟随本标签的编辑状态
			if (hidden) {
				mIsBottomLLShow = mBottomLL.getVisibility() == View.VISIBLE;
			} else {
				mTextValueListener.onTextValueChanged(mIsBottomLLShow);
			}
		}
	}

	@Override
	public void init() {
		View v = mRootView;
		// These branches must pick the same case as getLayoutID, because each ID set exists only
		// in its matching layout. A mismatch leaves the fields null, and mTipsTv.setText fails.
		if (mDataType == MediaCollectionInfo.DATA_TYPE_PIC) {
			findViews(v, R.id.fragment_collection_pic_listview, R.id.mine_collection_bottom_pic_ll,
					R.id.mine_collection_choose_pic_tv, R.id.mine_collection_delete_pic_tv, R.id.fragment_collection_pic_tip_tv);
		} else if (mDataType == MediaCollectionInfo.DATA_TYPE_ARTICLE) {
			findViews(v, R.id.fragment_collection_article_listview, R.id.mine_collection_bottom_article_ll,
					R.id.mine_collection_choose_article_tv, R.id.mine_collection_delete_article_tv, R.id.fragment_collection_article_tip_tv);
		} else if (mDataType == MediaCollectionInfo.DATA_TYPE_DOCUMENT) {
			findViews(v, R.id.fragment_collection_document_listview, R.id.mine_collection_bottom_document_ll,
					R.id.mine_collection_choose_document_tv, R.id.mine_collection_delete_document_tv, R.id.fragment_collection_document_tip_tv);
		} else if (mDataType == MediaCollectionInfo.DATA_TYPE_MEDIA_SHOW) {
			findViews(v, R.id.fragment_collection_media_show_listview, R.id.mine_collection_bottom_media_show_ll,
					R.id.mine_collection_choose_media_show_tv, R.id.mine_collection_delete_media_show_tv, R.id.fragment_collection_media_show_tip_tv);
		} else if (mMediaType == 2) {
			findViews(v, R.id.fragment_collection_video_listview, R.id.mine_collection_bottom_video_ll,
					R.id.mine_collection_choose_video_tv, R.id.mine_collection_delete_video_tv, R.id.fragment_collection_video_tip_tv);
		} else {
			findViews(v, R.id.fragment_collection_audio_listview, R.id.mine_collection_bottom_audio_ll,
					R.id.mine_collection_choose_audio_tv, R.id.mine_collection_delete_audio_tv, R.id.fragment_collection_audio_tip_tv);
		}
		mTipsTv.setText("亲，您暂时没有收藏");

		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Created before addListener, which attaches the CheckboxHandler to it, and before getData
		// fills it.
		mAdapter = new MediaCollectionAdatper(b, mDataType);
		mListView.setAdapter(mAdapter);

		addListener();
		getData();
	}

	private void findViews(View v, int listId, int bottomId, int chooseId, int deleteId, int tipsId) {
		mListView = (PullToRefreshListView) v.findViewById(listId);
		mBottomLL = (LinearLayout) v.findViewById(bottomId);
		mChooseTv = (DrawableCenterTextView) v.findViewById(chooseId);
		mDeleteTv = (DrawableCenterTextView) v.findViewById(deleteId);
		mTipsTv = (TextView) v.findViewById(tipsId);
	}

	private void addListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		mChooseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current label decides the action. While it reads choose_all, every box is
				// checked and the label flips to choose_none; otherwise every box is cleared and
				// the label flips back.
				boolean chooseAll = mChooseTv.getText().toString().equals(b.getString(R.string.choose_all));
				mAdapter.chooseCheckBox(chooseAll);
				setChooseTv(!chooseAll);
			}
		});

		mDeleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPositionList stays null until the adapter first reports checked positions, so
				// after a fresh load both guards are needed.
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
						deleteChosen();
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
				// Only the extremes change the label: with 5 rows, 5 checked shows choose-none, 0
				// shows choose-all, and 3 leaves the label as it is. mCheckSum is stored first
				// because setChooseTv reads it for the delete colour.
				if (checkedSum == mAdapter.getDataSource().size()) {
					setChooseTv(false);
				} else if (checkedSum == 0) {
					setChooseTv(true);
				}
			}

			@Override
			public void onReceivedCheckedInfo(List<Integer> indexList) {
				if (indexList != null) {
					// Copied so later changes to the adapter's list don't alter the selection; a
					// null report keeps the previous positions.
					mPositionList = new ArrayList<Integer>(indexList);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉刷新的头部占第0行
				int p = position - 1;
				// Position 0 is the header and gives -1, position 1 gives item 0, and indexes past
				// the data are ignored.
				if (p < 0 || p >= mAdapter.getDataSource().size()) {
					return;
				}
				MediaCollectionInfo info = mAdapter.getDataSource().get(p);
				if (mDataType == MediaCollectionInfo.DATA_TYPE_MEDIA || mDataType == MediaCollectionInfo.DATA_TYPE_MEDIA_SHOW) {
					play(info, p);
				} else {
					// Pictures open their image URL, and other types open their path; a null or
					// empty link opens nothing.
					String link = mDataType == MediaCollectionInfo.DATA_TYPE_PIC ? info.getImage_url() : info.getPath();
					if (!Util.isNullOrNil(link)) {
						UIUtil.openWebView(b, Util.nullAsNil(info.getMedia_name()), link);
					}
				}
			}
		});
	}

	/**
	 * 会员或单独购买的音视频先要开通或购买，其余从该条开始播放整个列表
	 */
	private void play(MediaCollectionInfo info, int position) {
		// A nonzero flag blocks playback. A flag of 1 shows the single-purchase tip and any other
		// nonzero value shows the membership tip; either way AlertButtonActivity opens with the
		// item.
		int flag = Utilities.judgeMediaCanPlay(info);
		if (flag != 0) {
			Utilities.showShortToast(b, flag == 1 ? R.string.single_buy_to_watch_tip : R.string.open_vip_to_watch_tip);
			Intent intent = new Intent(b, AlertButtonActivity.class);
			intent.putExtra("module_code", 85);
			intent.putExtra("item", info);
			startActivity(intent);
			return;
		}
		// The whole list goes to MediaApplication along with the tapped index, and the same index
		// goes in the intent, so the player starts at that row.
		MediaApplication.getInstance(b).setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), position);
		Intent intent = new Intent(b, MediaPlayerActivity.class);
		intent.putExtra("key_is_play_pos", position);
		intent.putExtra("key_is_play_new", true);
		if (mDataType == MediaCollectionInfo.DATA_TYPE_MEDIA_SHOW) {
			intent.putExtra("is_from_media_show", true);
		}
		b.startActivity(intent);
	}

	private void getData() {
		API.GetMediaCollectionList(Utilities.getUtypeInSchool(b), mDataType, mMediaType, false,
				new CallBack<ResultMediaCollectionList>() {
					@Override
					public void prepare(String url, AjaxParams params) {
					}

					@Override
					public void success(ResultMediaCollectionList t) {
						// Success replaces the rows, clears the selection and restores the
						// choose-all label. A null result leaves the list empty, so the empty tip
						// shows.
						mAdapter.clear();
						if (t != null) {
							mAdapter.addData(t.getData());
						}
						mAdapter.initData();
						mCheckSum = 0;
						mPositionList = null;
						setChooseTv(true);
						mTipsTv.setVisibility(mAdapter.getDataSource().size() == 0 ? View.VISIBLE : View.GONE);
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "GetMediaCollectionList failure, dataType=%s, mediaType=%s, %s", mDataType, mMediaType, e.getErrorMessage());
						Utilities.showShortToast(b, e.getErrorMessage());
					}

					@Override
					public void end() {
						// Stopping the refresh spinner in end rather than in success covers the
						// failure case too.
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * 对选中项逐个再次收藏，服务器即取消收藏；都答复后重新读取列表
	 */
	private void deleteChosen() {
		// Works on a sorted copy, so checkbox changes made while requests are in flight don't
		// change which rows are sent; requests go from the highest position to the lowest.
		List<Integer> positions = new ArrayList<Integer>(mPositionList);
		Collections.sort(positions);
		// A one-element array, because the anonymous callbacks can capture only effectively final
		// locals yet must share one counter. With 3 rows selected it starts at 3, and only the
		// third end call triggers the reload.
		final int[] left = { positions.size() };
		for (int i = positions.size() - 1; i >= 0; i--) {
			MediaCollectionInfo info = mAdapter.getDataSource().get(positions.get(i));
			boolean isPic = mDataType == MediaCollectionInfo.DATA_TYPE_PIC;
			// Pictures send an empty media id and name, so the image URL identifies them. Other
			// types send the id as a string and the name with null turned into an empty string.
			API.handleCollection(Utilities.getUtypeInSchool(b), mDataType, mMediaType,
					isPic ? "" : "" + info.getMedia_id(), isPic ? "" : Util.nullAsNil(info.getMedia_name()),
					info.getIs_audio(), info.getImage_url(), "", new CallBack<ResultShare>() {
						@Override
						public void prepare(String url, AjaxParams params) {
						}

						@Override
						public void success(ResultShare t) {
						}

						@Override
						public void failure(int retCode, AppException e) {
							Utilities.showShortToast(b, e.getErrorMessage());
						}

						@Override
						public void end() {
							// The count drops in end rather than in success, so failed rows still
							// count toward the reload.
							if (--left[0] == 0) {
								UIUtil.judgeAndGetMediaCollectionList(b, mDataType, mMediaType, true);
								getData();
							}
						}
					});
		}
	}

	/**
	 * true：全选（勾）和灰色的删除；false：全不选（叉）和棕色的删除
	 */
	private void setChooseTv(boolean isChooseAll) {
		mChooseTv.setText(isChooseAll ? R.string.choose_all : R.string.choose_none);
		Drawable drawable = getResources().getDrawable(isChooseAll ? R.drawable.tick : R.drawable.wrong);
		// setCompoundDrawables draws nothing without explicit bounds, so the drawable's minimum
		// size is used.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mChooseTv.setCompoundDrawables(drawable, null, null, null);
		// The delete button is gray only when the label reads choose-all and nothing is checked.
		// For example, after choose-all is tapped the label reads choose-none and the button turns
		// brown.
		mDeleteTv.setBackgroundColor(getResources().getColor(isChooseAll && mCheckSum == 0 ? R.color.light_gray : R.color.brown));
	}
}
