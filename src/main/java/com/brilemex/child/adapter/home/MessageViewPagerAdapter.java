/*
 * Drives a three-page pager of message lists, where position 0 is the feed list, 1 the pm list and
 * 2 the notify list. When a page is instantiated, its widgets are looked up and stored in
 * string-keyed maps under its position, pull-to-refresh is wired, and page 1 is requested through
 * MineBusiness. The response callbacks build a new CommonListAdapter or append to the existing
 * one, and they advance the next page number kept in indexMap. On the pm and notify pages, the
 * adapter reports checkbox counts and checked ids through a CheckboxHandler into per-list fields.
 * The choose-all and delete buttons read those fields, and a confirmed delete sends a comma-joined
 * id string and then reloads page 1. The load callbacks also set loaded flags and hide notice
 * views on the owning MessageActivity.
 */
package com.brilemex.child.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.MineFeedAdapter2;
import com.brilemex.child.adapter.MineNotifyAdapter;
import com.brilemex.child.adapter.MinePmListAdapter;
import com.brilemex.child.api.callback.CheckboxHandler;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.widget.DrawableCenterTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each page is the view at the same index of listViews. showContentByDiff loads data only for
 * positions 0, 1 and 2, so any extra page gets widgets and listeners but no content.
 */
public class MessageViewPagerAdapter extends PagerAdapter {

	private static final String TAG = "childedu.MessageViewPagerAdapter";
	private int currentIndex = 0;
	/**
	 * Counts how many more getItemPosition calls should return POSITION_NONE. It is set to the
	 * page count in notifyDataSetChanged.
	 */
	private int mChildCount = 0;
	private Context mContext;
	private Activity currentActivity;
	private List<View> listViews;

	/**
	 * Every per-page map below is keyed by the position written as a decimal string, for example
	 * "1" for the pm page. findViewById fills the view maps, and the load callbacks fill the
	 * adapter map.
	 */
	private Map<String, CommonListAdapter> messageAdapterMap;
	private Map<String, PullToRefreshListView> messageListMap;
	private Map<String, TextView> tvListNothingMap;
	private Map<String, ImageView> reImageMap;
	private Map<String, ProgressBar> progressBarMap;
	/**
	 * Holds the next page number to request for each position, stored as a string. initModel sets
	 * it to "1", and a non-empty load of page n sets it to n+1.
	 */
	private Map<String, String> indexMap;
	private Map<String, LinearLayout> mBottomLLMap;
	private Map<String, DrawableCenterTextView> mChooseAllTvMap;
	private Map<String, DrawableCenterTextView> mDeleteTvMap;

	private ViewPager viewPager;
	private MineBusiness mineBusiness;
	public JSONArray jsonArray;
	
	/**
	 * Holds the latest checked-row count reported by the pm adapter. The pm delete button refuses
	 * to act while it is zero; mNotifyCheckSum plays the same role for the notify list.
	 */
	private int mPmCheckSum;
	private int mNotifyCheckSum;

	/**
	 * Each of these lists is replaced by a fresh copy on every checked-ids report. The delete
	 * listeners join its elements into the id string they send.
	 */
	private List<Integer> mPmIdsList;
	private List<Integer> mNotifyIdsList;

	/**
	 * The load callbacks set this activity's loaded flags and read its pager's current item to
	 * decide whether to hide a notice view.
	 */
	MessageActivity messageActivity;
	
	public MessageViewPagerAdapter(Context context, ViewPager viewPager, List<View> listViews, MessageActivity messageActivity) {
		this.mContext = context;
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		this.currentActivity = (Activity) context;
		this.listViews = listViews;
		this.viewPager = viewPager;
		this.messageActivity=messageActivity;
		mineBusiness = new MineBusiness(currentActivity);
		messageAdapterMap = new HashMap<String, CommonListAdapter>();
		messageListMap = new HashMap<String, PullToRefreshListView>();
		tvListNothingMap = new HashMap<String, TextView>();
		reImageMap = new HashMap<String, ImageView>();
		progressBarMap = new HashMap<String, ProgressBar>();
		indexMap = new HashMap<String, String>();
		
		mBottomLLMap = new HashMap<>();
		mChooseAllTvMap = new HashMap<>();
		mDeleteTvMap = new HashMap<>();
	}

	/**
	 * The page count is stored before calling super so that the getItemPosition calls triggered by
	 * super can see it. With three pages, the first three such calls return POSITION_NONE.
	 */
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	// Forces the pager to recreate each page once after notifyDataSetChanged
	public int getItemPosition(Object object) {
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		// Once the counter reaches zero, the default result from PagerAdapter, POSITION_UNCHANGED,
		// is returned.
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough here.
		return view == o;
	}

	/**
	 * Detaches the page view from the pager. The per-position map entries are kept until the next
	 * instantiateItem for that position overwrites them.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		Log.e(TAG, "___________destroyItem__________________:" + position);
		((ViewPager) container).removeView(listViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		currentIndex = position;
		ViewPager vp = (ViewPager) container;
		// The view is inserted at child index 0, and only while the pager holds fewer than three
		// children.
		if (vp.getChildCount() < 3) {
			((ViewPager) container).addView(listViews.get(position), 0);
		}
		Log.e(TAG, "_________初始化position位置的界面:" + position);
		View currentView = listViews.get(position);
		// These calls must run in this order. initController and the load callbacks read the list,
		// empty-text and progress views that findViewById stores, so running them earlier would
		// dereference null map entries on a page's first instantiation.
		initModel(position);
		findViewById(currentView, position);
		initController(position);
		// Every instantiation reloads page 1 with network first, whatever page number indexMap
		// holds for this position.
		showContentByDiff(position, true, 1);
		return currentView;
	}

	/**
	 * Only a missing entry is set to "1", so an index already advanced by earlier loads survives
	 * re-instantiation of the page.
	 */
	private void initModel(int position) {
		if (!indexMap.containsKey(position + "")) {
			indexMap.put(position + "", "1");
		}
	}

	private void initController(final int position) {
		
		// BOTH enables pull-down refresh as well as pull-up loading of the next page.
		messageListMap.get(position + "").setMode(PullToRefreshBase.Mode.BOTH);
		messageListMap.get(position + "").setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// While the index is still "1", no non-empty page has loaded, so page 1 is
						// requested with isNetWorkFirst false. Otherwise the index is reset to "1"
						// and page 1 is refetched network first. Of the three loaders, only
						// getPmList passes this flag on to MineBusiness.
						if (indexMap.get(position + "").equals("1")) {
							showContentByDiff(position, false, 1);
						} else {
							Log.e(TAG, "下拉刷新开始");
							indexMap.put(position + "", "1");
							showContentByDiff(position, true, 1);
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Requests the page stored in indexMap. For each list this is "3" once a
						// request for page 2 has returned items.
						showContentByDiff(position, true,Util.getInt(indexMap.get(position + "")));
					}
				});

	}

	/**
	 * Looks up the page's widgets and stores them under this position, replacing any earlier
	 * entries. Clicking the reload image hides it, shows the progress bar and requests page 1
	 * again.
	 */
	private void findViewById(View currentView, final int position) {
		TextView tvListNothing = (TextView) currentView.findViewById(R.id.tv_message_list_nothing);
		ProgressBar blogContentPro = (ProgressBar) currentView.findViewById(R.id.blogContentPro);
		ImageView reLoadImage = (ImageView) currentView.findViewById(R.id.reLoadImage);
		tvListNothingMap.put(position + "", tvListNothing);
		progressBarMap.put(position + "", blogContentPro);
		reImageMap.put(position + "", reLoadImage);
		reImageMap.get(position + "").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reImageMap.get(position + "").setVisibility(View.INVISIBLE);
				progressBarMap.get(position + "").setVisibility(View.VISIBLE);
				showContentByDiff(position, true, 1);
			}
		});

		PullToRefreshListView messageListView = (PullToRefreshListView) currentView.findViewById(R.id.list_message_list);
		messageListMap.put(position + "", messageListView);
		
		LinearLayout mBottomLL = (LinearLayout) currentView.findViewById(R.id.message_view_bottom_ll);
		DrawableCenterTextView mChooseAllTv = (DrawableCenterTextView) currentView.findViewById(R.id.message_view_choose_all_tv);
		DrawableCenterTextView mDeleteTv = (DrawableCenterTextView) currentView.findViewById(R.id.message_view_delete_tv);
		
		mBottomLLMap.put(position + "", mBottomLL);
		mChooseAllTvMap.put(position + "", mChooseAllTv);
		mDeleteTvMap.put(position + "", mDeleteTv);
		
		// The position is stored as the tag so that the single shared choose listener can tell
		// which page's adapter and button to use.
		mChooseAllTv.setTag(position);
		mChooseAllTv.setOnClickListener(mChooseClickListener);
		
		// Only the pm and notify pages get a delete handler; the feed page's delete view gets no
		// listener here.
		if (position == 1) {
			mDeleteTv.setOnClickListener(mPmDeleteClickListener);
		} else if (position == 2) {
			mDeleteTv.setOnClickListener(mNotifyDeleteClickListener);
		}
	}

	/**
	 * Shows or hides the bottom bar and switches the adapter's checkboxes to match. Nothing
	 * happens if this position has no bar yet. If the list has no adapter yet, only the bar
	 * changes.
	 */
	public void setBottomVisible(boolean isVisible, int position) {

		if (mBottomLLMap != null) {
			LinearLayout bottomLL = mBottomLLMap.get(position + "");

			if (bottomLL != null) {
				if (isVisible) {
					bottomLL.setVisibility(View.VISIBLE);
				} else {
					bottomLL.setVisibility(View.GONE);
				}

				CommonListAdapter adapter = messageAdapterMap.get(position + "");
				if (adapter != null) {
					adapter.setCheckboxVisible(isVisible);
				}
			}
		}
	}

	private View.OnClickListener mChooseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer position stored in findViewById.
			int position = (Integer) v.getTag();

			if (mChooseAllTvMap != null && messageAdapterMap != null) {
				DrawableCenterTextView mChooseTv = mChooseAllTvMap.get(position + "");
				CommonListAdapter mAdapter = messageAdapterMap.get(position + "");

				if (mChooseTv != null && mAdapter != null) {
					// The current state is read from the button's own text. With choose_all shown,
					// every box is checked and the text switches to choose_none; with choose_none
					// shown, every box is cleared and it switches back. Any other text does
					// nothing.
					if (mChooseTv.getText().toString().equals(mContext.getResources().getString(R.string.choose_all))) {
						mAdapter.chooseCheckBox(true);
						setChooseTv(false, position);
					} else if (mChooseTv.getText().toString().equals(mContext.getResources().getString(R.string.choose_none))) {
						mAdapter.chooseCheckBox(false);
						setChooseTv(true, position);
					}
				}
			}
		}
	};

	/**
	 * Passing true shows choose_all with the tick icon and a light gray delete background. Passing
	 * false shows choose_none with the wrong icon and a brown delete background.
	 */
	private void setChooseTv(boolean isChooseAllOrNone, int position) {

		if (mChooseAllTvMap != null && mDeleteTvMap != null && messageAdapterMap != null) {
			DrawableCenterTextView mChooseTv = mChooseAllTvMap.get(position + "");
			DrawableCenterTextView mDeleteTv = mDeleteTvMap.get(position + "");
			CommonListAdapter mAdapter = messageAdapterMap.get(position + "");
			Drawable drawable;

			if (mChooseTv != null && mAdapter != null) {
				if (isChooseAllOrNone) {
					mChooseTv.setText(mContext.getResources().getString(R.string.choose_all));
					drawable = mContext.getResources().getDrawable(R.drawable.tick);
					// setCompoundDrawables draws with the drawable's bounds, so bounds are set
					// from the intrinsic minimum size first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mChooseTv.setCompoundDrawables(drawable, null, null, null);
					mDeleteTv.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
				} else {
					mChooseTv.setText(mContext.getResources().getString(R.string.choose_none));
					drawable = mContext.getResources().getDrawable(R.drawable.wrong);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mChooseTv.setCompoundDrawables(drawable, null, null, null);
					mDeleteTv.setBackgroundColor(mContext.getResources().getColor(R.color.brown));
				}
			}
		}
	}

	private View.OnClickListener mPmDeleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A toast asks the user to choose first when nothing is checked. A non-empty list here
			// also keeps the trailing-comma trim below from running on an empty string.
			if (mPmCheckSum == 0 || mPmIdsList.size() == 0) {
				Utilities.showShortToast(mContext, R.string.please_choose_file);
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
				builder.setTitle("");
				builder.setPositiveButton(R.string.delete,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The ids are joined with commas and the last comma is cut off, so
								// [4, 9] becomes "4,9," and then "4,9".
								String ids = "";
								for (int i = 0; i < mPmIdsList.size(); i++) {
									ids = ids + mPmIdsList.get(i) + ",";
								}
								ids = ids.substring(0, ids.length() - 1);
								mineBusiness.delPmsInfo(ids, new DataResponseCallBack() {
											@Override
											public void onSuccess(JSONObject json) {
												super.onSuccess(json);
												Log.v("childedu.DataResponseCallBack", "delPmsInfo success");
												
												Utilities.showShortToast(mContext, "删除成功");
												// The adapter is emptied right away so the deleted
												// rows disappear, and then page 1 is requested.
												// Because getPmList returns at once and fills the
												// list in its callback, the count, the ids, the
												// adapter's check state and the bottom bar are all
												// reset before fresh rows arrive.
												messageAdapterMap.get("1").setJsonArray(new JSONArray());
												messageAdapterMap.get("1").notifyDataSetChanged();
												getPmList(1, true, 1);
												
												mPmCheckSum = 0;
												mPmIdsList.clear();
												messageAdapterMap.get("1").initData();
												setBottomVisible(false, 1);
											}

											// The failure callbacks only log after the superclass
											// handling, so the checked rows and the bottom bar
											// stay as they were.
											@Override
											public void onNetworkError(Context context) {
												super.onNetworkError(context);
												Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: networkError");
											}

											@Override
											public void onServerError(Context context, JSONObject json) {
												super.onServerError(context, json);
												Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: serverError");
											}

											@Override
											public void onApiFailure(Context context) {
												super.onApiFailure(context);
												Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: apiFailure");
											}

											@Override
											public void onApiFailure(Context context, String msg) {
												super.onApiFailure(context, msg);
												Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: apiFailure");
											}

											@Override
											public void onAllError(Context context) {
												super.onAllError(context);
												Log.v("childedu.DataResponseCallBack", "delPmsInfo failure: allError");
											}
										});
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				CustomDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	};

	/**
	 * Follows the same confirm, delete and reload flow as the pm listener, but for position 2,
	 * using the notify count, the notify ids and delNotifysInfo.
	 */
	private View.OnClickListener mNotifyDeleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mNotifyCheckSum == 0 || mNotifyIdsList.size() == 0) {
				Utilities.showShortToast(mContext, R.string.please_choose_file);
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
				builder.setTitle("");
				builder.setPositiveButton(R.string.delete, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String ids = "";
						for (int i = 0; i < mNotifyIdsList.size(); i++) {
							ids = ids + mNotifyIdsList.get(i) + ",";
						}
						// The ids are joined as in the pm listener, for example [2, 7] becomes
						// "2,7"; the guard at the top keeps the list non-empty.
						ids = ids.substring(0, ids.length() - 1);
						mineBusiness.delNotifysInfo(ids, new DataResponseCallBack() {
									@Override
									public void onSuccess(JSONObject json) {
										super.onSuccess(json);
										Log.v("childedu.DataResponseCallBack", "delNotifysInfo success");
										
										Utilities.showShortToast(mContext, "删除成功");
										// The adapter is cleared, page 1 is reloaded
										// asynchronously and the selection state is reset, in the
										// same order as the pm success path.
										messageAdapterMap.get("2").setJsonArray(new JSONArray());
										messageAdapterMap.get("2").notifyDataSetChanged();
										getNotifyList(2, true, 1);
										
										mNotifyCheckSum = 0;
										mNotifyIdsList.clear();
										messageAdapterMap.get("2").initData();
										setBottomVisible(false, 2);
									}

									@Override
									public void onNetworkError(Context context) {
										super.onNetworkError(context);
										Log.v("childedu.DataResponseCallBack", "delNotifysInfo failure: networkError");
									}

									@Override
									public void onServerError(Context context, JSONObject json) {
										super.onServerError(context, json);
										Log.v("childedu.DataResponseCallBack", "delNotifysInfo failure: serverError");
									}

									@Override
									public void onApiFailure(Context context) {
										super.onApiFailure(context);
										Log.v("childedu.DataResponseCallBack", "delNotifysInfo failure: apiFailure");
									}

									@Override
									public void onApiFailure(Context context, String msg) {
										super.onApiFailure(context, msg);
										Log.v("childedu.DataResponseCallBack", "delNotifysInfo failure: apiFailure");
									}

									@Override
									public void onAllError(Context context) {
										super.onAllError(context);
										Log.v("childedu.DataResponseCallBack", "delNotifysInfo failure: allError");
									}
								});
					}
				});
				builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	};

	/**
	 * The feed response carries its rows as a JSONArray directly under "inf". isNetWorkFirst is
	 * accepted but not forwarded to getFeed.
	 */
	private void getFeedList(final int position, boolean isNetWorkFirst,
			int requestPage) {
		tvListNothingMap.get(position + "").setVisibility(View.GONE);
		// The requested page is copied into a final local so the callback can decide between
		// replacing the list and appending to it.
		final int c_index = requestPage;
		mineBusiness.getFeed(requestPage, new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						// Success ends the refresh spinner and hides the reload image and progress
						// bar before the body is parsed.
						refreshComplete(position, 1);
						if (json != null) {
							Log.e("childedu.DataResponseCallBack","indexPage :" + indexMap.get(position+ "") + "json:" + json.toString());
							try {
								JSONArray array = json.getJSONArray("inf");
								// An empty array shows the empty-list text only for page 1. For
								// later pages the index is not advanced, so the next pull-up asks
								// for the same page again.
								if (array.length() == 0) {
									if (c_index == 1) {
										tvListNothingMap.get(position + "").setVisibility(View.VISIBLE);
									}
								} else {
									
									// On a non-empty result, loaded0 is set, and the notice view
									// is hidden only if this page is the one currently shown.
									messageActivity.loaded0=true;
									if (messageActivity.vPager_message_threeview.getCurrentItem()==position) {
										messageActivity.tv_message_notify.setVisibility(View.GONE);
									}
									// Advances the index, so a non-empty page 2 result stores "3".
									int indexPage = Integer.parseInt(c_index + "");
									indexPage++;
									indexMap.put(position + "", indexPage + "");
									CommonListAdapter adapter = messageAdapterMap.get(position + "");
									
									
									// Page 1, or a list with no adapter yet, gets a new
									// MineFeedAdapter2 that replaces the list's adapter. A later
									// page is appended from the response's "inf" array instead.
									if (adapter == null || c_index == 1) {
										if (array.length() == 0) {
											tvListNothingMap.get(position+ "").setVisibility(View.VISIBLE);
											tvListNothingMap.get(position+ "").setText("暂时没有信息");
										} else {
											tvListNothingMap.get(position+ "").setVisibility(View.GONE);
											adapter = new MineFeedAdapter2(currentActivity, array);
											messageListMap.get(position+ "").setAdapter(adapter);
										}
										messageAdapterMap.put(position + "", adapter);
										
									} else {
										if(array.length() == 0){
											tvListNothingMap.get(position+"").setVisibility(View.VISIBLE);
											tvListNothingMap.get(position+"").setText("没有更多信息");
										}else{
											tvListNothingMap.get(position+"").setVisibility(View.GONE);
											dataAppendToAdapter(adapter, json,true);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// On a network or server error, the refresh ends with the failure state, so
					// the reload image shows if the adapter already has rows.
					@Override
					public void onNetworkError(Context context) {
						super.onNetworkError(context);
						refreshComplete(position, 0);
					}

					@Override
					public void onServerError(Context context, JSONObject json) {
						super.onServerError(context, json);
						refreshComplete(position, 0);
					}
				});
	}

	/**
	 * The pm response nests its rows as "inf" → "list". An empty "inf" object or an empty list on
	 * a later page only ends the refresh.
	 */
	private void getPmList(final int position,boolean isNetWorkFirst,int requestPage) {
		tvListNothingMap.get(position+"").setVisibility(View.GONE);
		final int c_index = requestPage;
		mineBusiness.getPmList(requestPage,isNetWorkFirst,new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						Log.e("childedu.DataResponseCallBack","------------私信onSuccess-------------------requestPage:" + requestPage);
						refreshComplete(position, 1);
						if (json != null) {
							try {
								JSONObject object = json.getJSONObject("inf");
								if (object.length() != 0) {
									JSONArray array = object.getJSONArray("list");
									if (array.length() == 0) {
										if (c_index == 1) {
											tvListNothingMap.get(position+"").setVisibility(View.VISIBLE);
										}
									} else {
										// Sets loaded1, and hides notify2 only when the pm page is
										// the current pager item.
										messageActivity.loaded1=true;
										if (messageActivity.vPager_message_threeview.getCurrentItem()==position) {
											messageActivity.tv_message_notify2.setVisibility(View.GONE);
										}
										CommonListAdapter messageadapter = messageAdapterMap.get(position+"");
										
										// Page 1, or a list with no adapter yet, builds a new
										// MinePmListAdapter, installs it, advances the index and
										// attaches the checkbox handler. initData is then called
										// on the stored adapter.
										if (messageadapter==null || c_index==1) {
											Log.e("childedu.DataResponseCallBack","------------(adapter == null || requestPage == 1)-------------------");
											if (object.length()==0) {
												Log.e("childedu.DataResponseCallBack","------------array等于0-------------------");
												tvListNothingMap.get(position+"").setVisibility(View.VISIBLE);
												tvListNothingMap.get(position+"").setText("暂时没有信息");
											}else{
												Log.e("childedu.DataResponseCallBack","------------装载array-------------------");
												tvListNothingMap.get(position+"").setVisibility(View.GONE);
												final MinePmListAdapter adapter = new MinePmListAdapter(currentActivity, array);
												messageListMap.get(position+"").setAdapter(adapter);
												// The index advances when page 1 builds a fresh
												// adapter and when a later page is appended.
												int indexPage = Integer.parseInt(c_index + "");
												indexPage++;
												indexMap.put(position + "", indexPage + "");
												
												// Every count report updates mPmCheckSum. With 5
												// rows and all 5 checked, the button switches to
												// choose_none; with 0 checked, it switches to
												// choose_all. With 3 checked, the label is left
												// unchanged but the delete background turns brown.
												adapter.setCheckboxHandler(new CheckboxHandler() {

													@Override
													public void onReceivedSum(int pmSum) {
														mPmCheckSum = pmSum;

														if (pmSum == adapter.getCount()) {
															setChooseTv(false, 1);
														} else if (pmSum == 0) {
															setChooseTv(true, 1);
														}
														
														if (pmSum != 0) {
															mDeleteTvMap.get("1").setBackgroundColor(mContext.getResources().getColor(R.color.brown));
														}
													}

													@Override
													public void onReceivedCheckedInfo(List<Integer> pmIdsList) {
														if (pmIdsList != null) {
															mPmIdsList = new ArrayList<Integer>();
															mPmIdsList.addAll(pmIdsList);
														}
													}
												});
												
												messageadapter=adapter;
											}
											messageAdapterMap.put(position+"", messageadapter);
											messageadapter.initData();
										}else{
											Log.e("childedu.DataResponseCallBack","------------!(adapter == null || requestPage == 1)-------------------");
											if (object.length()==0) {
												tvListNothingMap.get(position+"").setVisibility(View.VISIBLE);
												tvListNothingMap.get(position+"").setText("没有更多信息");
											}else{
												tvListNothingMap.get(position+"").setVisibility(View.GONE);
												// A later page is appended from the "list" array
												// inside the "inf" object, and the index becomes the
												// requested page plus one.
												dataAppendToAdapter(messageadapter,object,false);
												indexMap.put(position + "", (c_index + 1) + "");
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onNetworkError(Context context) {
						super.onNetworkError(context);
						refreshComplete(position, 0);
					}

					@Override
					public void onServerError(Context context, JSONObject json) {
						super.onServerError(context, json);
						refreshComplete(position, 0);
					}
				});
	}

	/**
	 * Parses "inf" → "list" like the pm loader. Here, though, the index is advanced before the
	 * branch, so it moves for both replaced and appended pages.
	 */
	private void getNotifyList(final int position,boolean isNetWorkFirst,int requestPage) {
		tvListNothingMap.get(position+"").setVisibility(View.GONE);
		final int c_index = requestPage;
		mineBusiness.getNotifyList(requestPage, new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						refreshComplete(position, 1);
						if (json != null) {
							try {
								JSONObject object = json.getJSONObject("inf");
								if (object.length() != 0) {
									JSONArray array = object.getJSONArray("list");
									if (array.length() == 0) {
										if (c_index == 1) {
											tvListNothingMap.get(position+"").setVisibility(View.VISIBLE);
										}
									} else {
										// Sets loaded2, and hides notify3 only when the notify
										// page is the current pager item.
										messageActivity.loaded2=true;
										if (messageActivity.vPager_message_threeview.getCurrentItem()==position) {
											messageActivity.tv_message_notify3.setVisibility(View.GONE);
										}
										CommonListAdapter messageadapter = messageAdapterMap.get(position+"");
										
										// As in the pm list, the index advances on every
										// non-empty page, including appended ones.
										int indexPage = Integer.parseInt(c_index + "");
										indexPage++;
										indexMap.put(position + "", indexPage + "");
										
										// In this branch the inf object is non-empty, so a new
										// MineNotifyAdapter is always built. The handler is
										// attached after initData, which makes the cast to
										// MineNotifyAdapter below hold.
										if (messageadapter==null || c_index==1) {
											if (object.length()==0) {
												tvListNothingMap.get(position+"").setVisibility(View.VISIBLE);
												tvListNothingMap.get(position+"").setText("暂时没有信息");
											}else{
												tvListNothingMap.get(position+"").setVisibility(View.GONE);
												messageadapter = new MineNotifyAdapter(currentActivity, array);
												messageListMap.get(position+"").setAdapter(messageadapter);
											}
											messageAdapterMap.put(position+"", messageadapter);
											messageadapter.initData();
											final MineNotifyAdapter adapter = (MineNotifyAdapter) messageadapter;
											
											adapter.setCheckboxHandler(new CheckboxHandler() {
												@Override
												public void onReceivedSum(int notifySum) {
													// The handler follows the same rules as the pm
													// handler, but stores into mNotifyCheckSum and
													// updates the position 2 buttons.
													mNotifyCheckSum = notifySum;

													if (notifySum == adapter.getCount()) {
														setChooseTv(false, 2);
													} else if (notifySum == 0) {
														setChooseTv(true, 2);
													}
													
													if (notifySum != 0) {
														mDeleteTvMap.get("2").setBackgroundColor(mContext.getResources().getColor(R.color.brown));
													}
												}

												@Override
												public void onReceivedCheckedInfo(List<Integer> notifyIdsList) {
													// A null report leaves the previous notify ids; a
													// non-null one replaces them with a copy.
													if (notifyIdsList != null) {
														mNotifyIdsList = new ArrayList<Integer>();
														mNotifyIdsList.addAll(notifyIdsList);
													}
												}
											});
										}else{
											if (object.length()==0) {
												tvListNothingMap.get(position+"").setVisibility(View.VISIBLE);
												tvListNothingMap.get(position+"").setText("没有更多信息");
											}else{
												tvListNothingMap.get(position+"").setVisibility(View.GONE);
												// A later page is appended from the "list" array
												// inside the "inf" object. The index was already
												// advanced above.
												dataAppendToAdapter(messageadapter, object, false);
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onNetworkError(Context context) {
						super.onNetworkError(context);
						refreshComplete(position, 0);
					}

					@Override
					public void onServerError(Context context, JSONObject json) {
						super.onServerError(context, json);
						refreshComplete(position, 0);
					}
				});
	}
	
	/**
	 * Routes a load request to the loader for the given position; positions other than 0, 1 and 2
	 * load nothing.
	 */
	private void showContentByDiff(int position, boolean isNetWorkFirst,int requestPage){
		Log.e(TAG,"刷新："+position+","+requestPage);
		switch (position) {
		case 0:
			getFeedList(position, isNetWorkFirst,requestPage);
			break;
		case 1:
			getPmList(position, isNetWorkFirst,requestPage);
			break;
		case 2:
			getNotifyList(position, isNetWorkFirst,requestPage);
			break;
		}
	}
	
	/**
	 * isINF picks the key, "inf" for the feed response or "list" for the inner pm and notify
	 * object. Each row is put onto the adapter's own jsonArray in response order, then the adapter
	 * is notified once.
	 */
	private void dataAppendToAdapter(CommonListAdapter messageAdapter,JSONObject json,boolean isINF){
		try {
			JSONArray addArray = null;

			if (isINF) {
				addArray = json.getJSONArray("inf");
			} else {
				addArray = json.getJSONArray("list");
			}
			int addLength = addArray.length();
			// An empty array shows the all_load_done toast and leaves the adapter untouched.
			if (addLength == 0) {
				Utilities.showShortToast(currentActivity, currentActivity
						.getString(R.string.all_load_done));
			} else {
				for (int i = 0; i < addLength; i++) {
					JSONObject j = addArray.getJSONObject(i);
					messageAdapter.jsonArray.put(j);
				}
				messageAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The pull-to-refresh state is ended 200 ms later on the list's own thread via postDelayed.
	 * succ_error 1 means success, and any other value means failure.
	 */
	private void refreshComplete(final int position, int succ_error) {
		final PullToRefreshListView listView = messageListMap.get(position + "");
		if (listView != null) {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 200);
		}
		CommonListAdapter commonListAdapter = messageAdapterMap.get(position + "");
		String index = indexMap.get(position + "");
		Log.e(TAG, "index:" + index + ",commonListAdapter:" + commonListAdapter);
		// On success, the reload image and progress bar are both hidden. On failure with no
		// adapter yet, both are left as they are.
		if (succ_error == 1) {
			reImageMap.get(position + "").setVisibility(View.INVISIBLE);
			progressBarMap.get(position + "").setVisibility(View.INVISIBLE);
		} else {
			if (commonListAdapter != null) {
				// On failure, an adapter with no rows hides both views. An adapter with rows shows
				// the reload image so the user can retry page 1.
				if (commonListAdapter.jsonArray.length() == 0 ) {
					reImageMap.get(position+ "").setVisibility(View.INVISIBLE);
					progressBarMap.get(position+ "").setVisibility(View.INVISIBLE);
				} else {
					reImageMap.get(position+ "").setVisibility(View.VISIBLE);
					progressBarMap.get(position+ "").setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private void onRefreshComplete(final PullToRefreshListView listView) {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 200);
	}
	
	private void setRefreshing(final PullToRefreshListView listView) {
		if (listView != null) {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setRefreshing();
				}
			}, 200);
		} else {
			this.notifyDataSetChanged();
			Log.e(TAG, "————————空值——————————" + listView);
		}
	}
}
