/*
 * Shows a pull-to-refresh list of collected media for one show category and opens the matching
 * viewer when an item is tapped. The category in mIndexParentId picks the request type codes, the
 * cache key and the click behaviour. getData reads the cached result or fetches a fresh one
 * through API.GetMediaCollectionList. updateUIByData then refills the adapter and rebuilds
 * mMediaList, a parallel list in the same order that is handed to the media player for the video
 * and story categories. refreshUI switches the category and reloads.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.DrawBooksDubbingShowActivity;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.adapter.MediaShowCollectionAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaShowCollectionFragment extends BaseFragment {
	private static final String TAG = "childedu.MediaShowCollectionFragment";
	private static final String CACHE_KEY = "cache_key_story_show_";

	private PullToRefreshListView mListView;
	private MediaShowCollectionAdapter mAdapter;
	/**
	 * Checked on pull-up; only a true value triggers another load.
	 */
	private boolean mHasNextPage;
	/**
	 * Category code compared against the MyMediaShowActivity constants; it defaults to 1 until
	 * setIndexParentId or refreshUI changes it.
	 */
	private int mIndexParentId = 1;
	private TextView mTipTv;
	private int mCurrentPage = 1;
	/**
	 * Player-ready copy of the adapter items, rebuilt on every UI update so its indexes match the
	 * adapter's rows.
	 */
	private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;

	@Override
	public void init() {
		mTipTv = (TextView) mRootView.findViewById(R.id.media_show_tip_tv);
		mListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.media_show_listview);
		// BOTH enables pull-down and pull-up, so both callbacks below fire.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter starts with show type 1; updateUIByData resets it to the current category
		// before adding rows.
		mAdapter = new MediaShowCollectionAdapter(mContext, 1);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The tip view is hidden whenever the user pulls to reload.
				mTipTv.setVisibility(View.GONE);
				getData(true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The check runs 50 ms later on the main thread. When there is nothing more,
				// onRefreshComplete is called here, because no request's end callback will stop
				// the indicator.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						if (!mHasNextPage) {
							Utilities.showShortToast(mContext, R.string.no_more_content);
							mListView.onRefreshComplete();
						} else {
							getData(true, false);
						}
					}
				}, 50);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mIndexParentId == MyMediaShowActivity.VIDEO_MEDIA_SHOW ||
						mIndexParentId == MyMediaShowActivity.STORY_MEDIA_SHOW) {//视频相声秀
					position -= 1;// 防止首部的header,系统会自动+1
					// After the header shift, position indexes mMediaList directly, because
					// generateMediaList adds entries in adapter order.
					MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList, position);
					Intent intent = new Intent(mContext, MediaPlayerActivity.class);
					intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
					intent.putExtra("key_is_play_pos", position);
					intent.putExtra("key_is_play_new", true);
					intent.putExtra("is_from_media_show", true);
					mContext.startActivity(intent);
				} else if (mIndexParentId == MyMediaShowActivity.WORK_MEDIA_SHOW
						|| mIndexParentId == MyMediaShowActivity.BABY_MEDIA_SHOW) {//风采亲子秀
					try {
						// The adapter list is indexed with position - 1 for the same header offset
						// as above; a bad index or a JSON error is caught and only printed.
						ResultMediaCollectionList.MediaCollectionInfo f = mAdapter
								.getDataSource().get(position - 1);
						if (f != null) {
							// The viewer receives a one-element array holding just the tapped
							// image, so position 0 always points at it.
							JSONArray imageArr = new JSONArray();
							String url = f.getImage_url();
							JSONObject obj = new JSONObject();
							obj.put("attachment", url);
							obj.put("summary", "");
							imageArr.put(obj);

							Intent intent = new Intent(mContext, PicViewPagerActivity.class);
							intent.putExtra("pic_urls", imageArr.toString());
							intent.putExtra("position", 0);
							mContext.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (mIndexParentId == MyMediaShowActivity.DUB_MEDIA_SHOW) {//配音秀
					// This branch has no try/catch, unlike the image branch, so an index or null
					// error here is not caught.
					ResultMediaCollectionList.MediaCollectionInfo f = mAdapter
							.getDataSource().get(position - 1);
					// A value of 1 means video dubbing and goes to the video detail screen by
					// media id; any other value is treated as picture-book dubbing.
					if (f.getIs_video_dubbing() == 1) {
						//视频配音
						Intent intent = new Intent(mContext,
								DrawVideoDetailActivity.class);
						intent.putExtra("msg_id", f.getMedia_id());
						mContext.startActivity(intent);
					} else {
						//绘本配音
						ResultDrawBooksIndex.DrawBooksData.DrawBooks d = new ResultDrawBooksIndex.DrawBooksData.DrawBooks();
						d.setMsg_id(f.getMedia_id());
						d.setTitle(f.getMedia_name());
						d.setBook_name(f.getMedia_name());
						d.setSend_time(f.getFav_time());
						d.setPlay_count(f.getPlay_count());
						d.setImage_url(f.getImage_url());
						// Any playing music is stopped before the dubbing detail screen opens.
						Utilities.stopPlayMusic(mContext);
						Intent intent = new Intent(mContext,
								DrawBooksDubbingShowActivity.class);
						intent.putExtra("msg_id", d.getMsg_id());//ID号
						intent.putExtra("key_name", d.getBook_name());
						intent.putExtra("image_urls", d.getImage_url());
						intent.putExtra("dubbing_id", f.getMedia_id());
						intent.putExtra("texts", d.getPage_text());
						intent.putExtra("item_1", d);
						intent.putExtra("is_jump_to_dubbing_page", false);// 跳转到详情界面,不必直接跳转到配音秀界面
						startActivity(intent);
					}
				}
			}
		});

		// Posting defers the first load until after init returns, so the list and listeners are
		// set up before data arrives.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(true, false);
			}
		});
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_media_show_new;
	}

	/**
	 * 获取数据的流程：有缓存且不是刷新时直接显示缓存数据，否则去服务器端拿数据来刷新界面并更新缓存
	 * */
	private void getData(final boolean isRefresh, final boolean showLoadingDlg) {
		// Defaults are data type 5 and media type 4, which is what a category matching no branch
		// sends. Example: video gives (5, 4), story (5, 5), work (2, 2), baby (2, 1), and dubbing
		// gives data type 7 while keeping media type 4.
		int mDataType = 5;
		int mediaType = 4;
		boolean isBabyOrWork = false;
		if (mIndexParentId == MyMediaShowActivity.VIDEO_MEDIA_SHOW
				|| mIndexParentId == MyMediaShowActivity.STORY_MEDIA_SHOW) {
			mDataType = 5;
			isBabyOrWork = false;
			if (mIndexParentId == MyMediaShowActivity.VIDEO_MEDIA_SHOW) {
				mediaType = 4;
			} else if (mIndexParentId == MyMediaShowActivity.STORY_MEDIA_SHOW) {
				mediaType = 5;
			}
		} else if (mIndexParentId == MyMediaShowActivity.WORK_MEDIA_SHOW
				|| mIndexParentId == MyMediaShowActivity.BABY_MEDIA_SHOW) {
			//图片相关
			mDataType = 2;
			isBabyOrWork = true;
			if (mIndexParentId == MyMediaShowActivity.WORK_MEDIA_SHOW) {
				mediaType = 2;
			} else if (mIndexParentId == MyMediaShowActivity.BABY_MEDIA_SHOW) {
				mediaType = 1;
			}
		} else if (mIndexParentId == MyMediaShowActivity.DUB_MEDIA_SHOW) {
			//配音相关
			mDataType = 7;
			isBabyOrWork = false;
		}

		ResultMediaCollectionList cacheData = null;
		try {
			// The key is the prefix, "_", the category and "_2"; category 1 gives
			// "cache_key_story_show__1_2" with a double underscore because the prefix already ends
			// in one. A failed read is printed and treated as no cache.
			cacheData = (ResultMediaCollectionList) ApplicationHolder
					.getInstance().getACache().getAsObject(CACHE_KEY+"_"+mIndexParentId+"_2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cacheData == null || cacheData.getData() == null
				|| isRefresh == true) {// 没有缓存，或者人为强制拉动刷新，需要从服务器端拉取数据来更新缓存
			API.GetMediaCollectionList(Utilities.getUtypeInSchool(mContext),
					mDataType, mediaType, isBabyOrWork,
					new CallBack<ResultMediaCollectionList>() {

						@Override
						public void prepare(String url, AjaxParams params) {
							if (showLoadingDlg) {
								showLoadingDialog("正在获取数据.....");
							}
						}

						@Override
						public void success(ResultMediaCollectionList t) {
							// A response without data only logs, so the rows already shown stay
							// unchanged and the cache is not overwritten.
							if (t != null && t.getData() != null) {
								updateUIByData(t.getData());
								// 缓存有效期为1天
								ApplicationHolder
										.getInstance()
										.getACache()
										.put(CACHE_KEY+"_"+mIndexParentId+"_2",
												t, 86400);
							} else {
								Log.i(TAG,
										"get collection list success, but data . ");
							}
						}

						@Override
						public void failure(int retCode, AppException e) {
							Log.i(TAG,
									"get collection list failure. errorMessage=%s",
									e.getErrorMessage());
							Utilities.showShortToast(mContext,e.getErrorMessage());
							// On failure the error message is shown and the list is emptied rather
							// than left with the previous category's items.
							mAdapter.clear();
						}

						@Override
						public void end() {
							dismissLoadingDialog();
							// The refresh indicator is stopped here, for requests started from a
							// pull and from code alike.
							mListView.onRefreshComplete();
						}
					});
		} else {// 从缓存中拿数据,直接显示吧...
			// The cached branch makes no request, so neither end nor onRefreshComplete is reached
			// on this path.
			updateUIByData(cacheData.getData());
		}

	}

	private void updateUIByData(
			List<ResultMediaCollectionList.MediaCollectionInfo> list) {
		// The show type must be set before rows are added, so the adapter renders them for the
		// current category.
		mAdapter.setShowTypeId(mIndexParentId);
		MediaCacheManager.getInstance().addMediaCache(CACHE_KEY+"_"+mIndexParentId+"_2");
		// Clearing before adding replaces the rows instead of appending a page.
		mAdapter.clear();
		mAdapter.addData(list);
		// true makes a new mMediaList, so entries from an earlier category or load never mix in.
		generateMediaList(true, list);
	}

	private void generateMediaList(boolean needInstantiation,
			List<ResultMediaCollectionList.MediaCollectionInfo> list) {
		// A null list leaves mMediaList as it was, which is null if it was never built.
		if (list != null) {
			if (needInstantiation) {
				mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
			}
			for (int i = 0; i < list.size(); i++) {
				ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
				data.setMedia_id(list.get(i).getMedia_id());
				data.setName(Util.nullAsNil(list.get(i).getMedia_name()));
				// The short description reuses the media name, since collection items carry no
				// separate summary.
				data.setShort_desc(Util.nullAsNil(list.get(i).getMedia_name()));
				data.setIs_from_media_show(1);// is from media show.
				data.setThumb_img(list.get(i).getImage_url());
				data.setIs_audio(list.get(i).getIs_audio());
				data.setPath(Util.nullAsNil(list.get(i).getPath()));
				data.setSeconds(list.get(i).getSeconds());
				mMediaList.add(data);
			}
		}
	}

	public void setIndexParentId(int mIndexParentId) {
		this.mIndexParentId = mIndexParentId;
	}

	/**
	 * Updates the category and reloads from the server; the load is posted to the main thread so
	 * callers on other threads don't touch the views directly.
	 */
	public void refreshUI(int showType) {
		setIndexParentId(showType);
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(true, false);
			}
		});
	}
}
