/*
 * Shows a two-page screen with a course media list and a forum thread list in a ViewPager, and
 * keeps a RadioGroup in step with the pager in both directions. Course data is looked up in the
 * in-memory field data1 first, then in an ACache entry keyed by type id, and last from the network
 * through API.schoolGetTypeInfoWithMedias. A network result is written back to that cache. Forum
 * threads come through ForumBusiness: changeForumList loads page 1 and replaces the list, a
 * pull-up appends the page held in forumPage, and the three filter tabs reload page 1 with a new
 * sort. Tapping a course item opens a lock screen, opens the media player, or first asks for
 * confirmation when the device is not on WIFI.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.adapter.SubForumListAdapter;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its whole UI in onCreate and initViewPager; the forum and course halves share the
 * activity but use separate adapters, lists and state fields.
 */
public class ForumAndCourseActivity extends NewBaseActivity {
	
	private static final String TAG = "childedu.ForumAndCourseActivity";
	
	/**---------------ForumAndCourseActivity变量区------------------*/
	private static final String CACHE_KEY_COURSE = "ForumAndCourseActivity_cache_course";
	private ImageView courseBannerIv, courseBannerSmallIv;
    private MediaInfoListAdapter adapter1;
    private Context mContext;
    /**
     * Sent as the type id in the course request and appended to CACHE_KEY_COURSE, so each type id
     * gets its own cache entry.
     */
    private String mMediaTypeId = "36";
	/**
	 * Read from the intent with a default of 10; updateCourseHeader shows the large banner only
	 * for 10 and the small banner for any other value.
	 */
	private int courseMediaShowType;
	/**
	 * Last course result held in memory; getCourse reuses it without touching the cache or network
	 * unless forceRefresh is true.
	 */
	private ResultSchoolTypeInfoWithMedias data1;
	
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * listView1用于显示课程
	 */
	private PullToRefreshListView listView1;
	
	/**---------------ForumActivity变量区------------------*/
	private SubForumListAdapter adapter2;
	private ImageView forumUserAvatar;
	/**
	 * 版块帖子主题数
	 */
	private TextView forumSubjectNum;
	/**
	 * 版块帖子回复数
	 */
	private TextView forumReplayNum;
	/**
	 * subForumList用于显示主题列表
	 */
	private PullToRefreshListView subForumList;
	
	/**
	 * Recreated by each changeForumList call; the pull-up handler reuses that object, so the
	 * initial changeForumList in initViewPager must run before any pull-up.
	 */
	private ApiSubForum apiSubForum;
	private ForumBusiness forumBusiness;
	/**
	 * Starting forum id; loadForumData overwrites it with the "fid" of each response, and search
	 * and new-post screens receive the current value.
	 */
	private String mFid = "194";
	/**
	 * Next page to fetch on pull-up. Page 1 comes from changeForumList, so this starts at 2, goes
	 * back to 2 when page 1 loads, and is increased only after a successful pull-up.
	 */
	private int forumPage = 2;
	/**
	 * One of "lastpost", "reply" or "digest"; changeForumData compares against it to skip
	 * reloading the tab that is already shown.
	 */
	private String forumFilter = "lastpost";
	private ImageView iv_arrow_last_post;
	private ImageView iv_arrow_digest;
	private ImageView iv_arrow_reply;
	/**
	 * 记录上一次成功触发论坛主题列表下拉刷新的时间戳
	 */
	private long lastRefreshTime=0;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_forum_and_course;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeaderAreaGone();
		
		mContext = this;
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		//设置RadioGroup监听器(监听radiobutton切换viewpage)
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 点击某个RadioButton时，把对应页设为当前页
				if(checkedId == R.id.radiobutton1){
					viewPager.setCurrentItem(0);
				}else if(checkedId == R.id.radiobutton2){
					viewPager.setCurrentItem(1);
				}
			}
		});
		//默认RadioButton1默认被选中
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		// Runs after the first radio button is checked, so both pages are built and their
		// cache-first loads start once the initial selection is set.
		initViewPager();
	}

	/**
	 * Inflates the course page and the forum page, wires their listeners, starts a cache-first
	 * load for each, and gives both views to the pager. Course goes in at index 0 and forum at
	 * index 1, which matches the radiobutton1 and radiobutton2 handling in onCreate.
	 */
	private void initViewPager() {
		
		/**----------------------初始化视图（课程）--------------------------------*/
		View courseView = getLayoutInflater().inflate(R.layout.activity_media_type, null);
		listView1 = (PullToRefreshListView) courseView.findViewById(R.id.media_list_lv);
		courseBannerIv = (ImageView) courseView.findViewById(R.id.media_banner_iv);
		courseBannerSmallIv = (ImageView) courseView.findViewById(R.id.media_banner_small_iv);
		
		//不加载头
		courseView.findViewById(R.id.layout_forum_detail_header).setVisibility(View.GONE);
		
		adapter1 = new MediaInfoListAdapter(this, 2, true);
	    // The same value 13 is sent as "school_links_type_ids" in every player and lock-screen
	    // intent built in addListener.
	    adapter1.setmParentTypeId(13);
	    listView1.setAdapter(adapter1);
	    
	    courseMediaShowType = getIntent().getIntExtra("school_show_type_banner", 10);
	    
	    //先刷Cache
	    getCourse(false, null);
		
		/**----------------------初始化视图（论坛）--------------------------------*/
		View forumView = getLayoutInflater().inflate(R.layout.activity_sub_forum, null);
		forumSubjectNum = (TextView) forumView.findViewById(R.id.tv_subforum_subject);
		forumReplayNum = (TextView) forumView.findViewById(R.id.tv_subforum_reply);
		forumUserAvatar = (ImageView) forumView.findViewById(R.id.img_subforum_avatar);
		iv_arrow_last_post =(ImageView)forumView.findViewById(R.id.view_last_post_bottom_img);
		iv_arrow_digest =(ImageView)forumView.findViewById(R.id.view_digest_bottom_img);
		iv_arrow_reply =(ImageView)forumView.findViewById(R.id.view_reply_bottom_img);
		
		forumView.findViewById(R.id.title).setVisibility(View.GONE);
		forumView.findViewById(R.id.ll_subforum_state).setVisibility(View.GONE);
		forumView.findViewById(R.id.tv_subforum_name).setVisibility(View.GONE);//隐藏名称
		
		forumView.findViewById(R.id.sub_forum_latest_post_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewLastPost(v);
				
			}
		});
		
		forumView.findViewById(R.id.sub_forum_essence_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewDigest(v);
			}
		});
		forumView.findViewById(R.id.sub_forum_last_reply_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewReply(v);
			}
		});
		
		//返回按钮
		forumView.findViewById(R.id.btn_subforum_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//发帖按钮
		forumView.findViewById(R.id.sub_forum_post_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goPost(v);
			}
		});
		
		//前往搜索页面
		forumView.findViewById(R.id.tv_subforum_title).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goSearch(v);
			}
		});
		
		// Must exist before changeForumList is called at the end of this setup, because that call
		// uses it right away.
		forumBusiness = new ForumBusiness(this);
		
		subForumList =  (PullToRefreshListView) forumView.findViewById(R.id.list_subforum);
		adapter2 = new SubForumListAdapter(this);
		subForumList.setAdapter(adapter2);
		
		// Pull-down reloads page 1 and pull-up appends the next page, so both ends of the list are
		// active.
		subForumList.setMode(PullToRefreshBase.Mode.BOTH);
		subForumList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				long currentRefreshTime=System.currentTimeMillis();
				Log.e(TAG, "触发下拉，lastRefreshTime："+lastRefreshTime);
				Log.e(TAG, "触发下拉，currentRefreshTime："+currentRefreshTime);
				// Drops a pull-down that comes within 1500 ms of the last accepted one. Example:
				// lastRefreshTime 10000 and now 11200 gives 1200, so the spinner is just closed;
				// now 11600 gives 1600, so page 1 loads and lastRefreshTime becomes 11600.
				if((currentRefreshTime-lastRefreshTime)>1500){
					lastRefreshTime=currentRefreshTime;
					Log.e(TAG, "下拉成功，加载");
					changeForumList(true, 1);
				}else{
					Log.e(TAG, "下拉失败，下拉消失");
					onList2RefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Updates the shared request with the current fid, filter and next page, then asks
				// network-first (true).
				apiSubForum.fid = mFid;
				apiSubForum.filter = forumFilter;
				apiSubForum.page = forumPage;
				
				forumBusiness.getSubForumData(apiSubForum, true, new DataResponseCallBack() {
					
					@Override
					public void onSuccess(JSONObject subForum) {
						onList2RefreshComplete();
						forumPage ++;
						// Appends instead of clearing, unlike the success path in changeForumList.
						appendForumData(subForum);
					}
					
					@Override
					public void onNetworkError(Context context) {
						onList2RefreshComplete();
					}
					
					@Override
					public void onServerError(Context context,
							JSONObject resultObject) {
						onList2RefreshComplete();
					}
				});
			}
		});
		changeForumList(false, 1);//默认取cache，无论如何刷新都是取新的
		
		List<View> views = new ArrayList<View>();
		views.add(courseView);
		views.add(forumView);
		
		//设置ViewPager适配器
		viewPager.setAdapter(new MyViewPagerAdapter(null, views));

		// Mirrors page swipes back onto the radio buttons; checking a button also fires the
		// RadioGroup listener, which sets the pager to the page it is already on.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 把当前页对应的RadioButton设为选中
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					// Child index i is treated as page index i, so the order of the radio buttons
					// must match the order of the views list.
					if (arg0 == i) {
						((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
					} else {
						((RadioButton) radioGroup.getChildAt(i)).setChecked(false);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Called last because it uses listView1 and adapter1, which are created above.
		addListener();
	}
	
	/**
	 * Adds the course list handlers. A pull-down forces a network reload, and pull-up does
	 * nothing. An item tap decides between the lock screen, direct play and a mobile-data prompt.
	 */
	private void addListener() {
			/**----------------------课程--------------------------------*/
			listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Passing true skips both data1 and the cache; the callback's end() closes
					// this spinner because refreshView is not null here.
					refreshView.setRefreshing();
					getCourse(true, refreshView);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				}
			});
	 	
		    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					// 列表前两项为头部，需减去偏移
					final int pos = position - 2;
				
					// Positions 0 and 1 map to negative pos and are ignored; for example position
					// 5 opens adapter item 3.
					if(pos >= 0){
						ResultSchoolMediaInfo.Data mediaData = (ResultSchoolMediaInfo.Data)adapter1.getItem(pos);
						if(mediaData != null){
							// A share-locked item opens ShowLockActivity with the whole list and
							// the tapped position instead of starting playback.
							if(mediaData.isShareLocked()){
								Intent intent = new Intent(mContext,ShowLockActivity.class);
								intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
								intent.putExtra("key_is_play_pos", pos);
						 	    intent.putExtra("key_is_play_new", true);
						 		intent.putExtra("item", (ArrayList)adapter1.getDataSource());
						 		intent.putExtra("school_links_type_ids", 13);
								startActivity(intent);
								
							}else{
								int netType = com.brilemex.child.util.Util.getNetworkType(mContext);
								// 1 表示 WIFI 网络
								if(netType == 1){						 	
									// The play list and position are set on MediaApplication
									// before the player starts, and the same pos also goes into
									// the intent.
									MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList)adapter1.getDataSource(), pos);
									
									Intent intent = new Intent(mContext, MediaPlayerActivity.class);
									intent.putExtra("key_is_play_pos", pos);
									intent.putExtra("key_is_play_new", true);
									intent.putExtra("school_links_type_ids", 13);
									intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
									startActivity(intent);
								}else{
									// Any non-WIFI type shows this prompt. "继续播放" repeats the WIFI
									// path, and "取消" only closes the dialog.
									CustomDialog.Builder builder = new CustomDialog.Builder(ForumAndCourseActivity.this.mContext);
									builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
									builder.setTitle("提示");
									builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
										
										/**
										 * When yes, to enter to player
										 */
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Log.e(TAG, "onClick play");
											MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList)adapter1.getDataSource(), pos);
											
											Intent intent = new Intent(mContext, MediaPlayerActivity.class);
											intent.putExtra("key_is_play_pos", pos);
											intent.putExtra("key_is_play_new", true);
											intent.putExtra("school_links_type_ids", 13);
											intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
											startActivity(intent);
										}
									});
									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									CustomDialog dialog = builder.create();
									// With cancel disabled, the back key cannot close the prompt,
									// so the user must pick one of the two buttons.
									dialog.setCancelable(false);
									dialog.show();
								}
							}
							
						}
					}
				}
			});
	}
	
	/**
	 * 
	 * @param forceRefresh true 忽略内存和缓存，直接从网络获取
	 * @param refreshView
	 */
	private void getCourse(boolean forceRefresh, final PullToRefreshBase<ListView> refreshView) {
		// Checks three sources in order: memory (data1), then the ACache entry, then the network.
		// Only the memory branch passes media_show_type to the adapter. Each branch clears the
		// adapter and refills it, so the list is replaced, not merged.
		if(data1 != null && data1.getData() != null && data1.getData().getMedias() != null && !forceRefresh){
			//有缓存，刷新
			if(data1.getData().getType() != null){
				adapter1.setMediaShowType(data1.getData().getType().getMedia_show_type());
			}
			updateCourseHeader(data1.getData());

			adapter1.clear();
			adapter1.addData(data1.getData().getMedias());
			adapter1.notifyDataSetChanged();
			
		}else{
			
			ResultSchoolTypeInfoWithMedias cache = null;
			try {
				// Any read error, including a failed cast of the cached object, is caught and
				// leaves cache null, which sends the call on to the network.
				cache = (ResultSchoolTypeInfoWithMedias) ApplicationHolder.getInstance().getACache()
						.getAsObject(CACHE_KEY_COURSE + mMediaTypeId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A forced refresh ignores a valid cache entry as well as data1.
			if (!forceRefresh && cache != null && cache.getData() != null
					&& cache.getData().getMedias() != null) {
				Log.i(TAG, "getCourse hit cache");
				data1 = (cache);
				updateCourseHeader(data1.getData());

				adapter1.clear();
				adapter1.addData(data1.getData().getMedias());
				adapter1.notifyDataSetChanged();
				
			} else {
				Log.i(TAG, "getCourse from net");

				API.schoolGetTypeInfoWithMedias(mMediaTypeId, 0, new CallBack<ResultSchoolTypeInfoWithMedias>(){
					
					@Override
					public void prepare(String url, AjaxParams params) {
					}
	
					@Override
					public void success(ResultSchoolTypeInfoWithMedias t) {
						Log.i(TAG, "getCourse success refreshView=%s", Boolean.valueOf(refreshView != null));
						// A response with null data changes nothing: the list keeps its old rows
						// and nothing is cached. Only a usable result replaces data1 and is stored
						// for 15*60 seconds.
						if (t != null && t.getData() != null) {
							data1 = t;
							updateCourseHeader(data1.getData());

							adapter1.clear();
							adapter1.addData(data1.getData().getMedias());
							adapter1.notifyDataSetChanged();
						
							ApplicationHolder.getInstance().getACache()
									.put(CACHE_KEY_COURSE + mMediaTypeId, t, 15*60);//15min
						}
					}
	
					@Override
					public void failure(int errorNo, AppException error) {
						// A failure is only logged; the course list keeps what it already showed.
						Log.i(TAG, "getCourse failure %s", error.getMessage());
					}
	
					@Override
					public void end() {
						 // refreshView is null on the initial load from initViewPager, so only a
						 // pull-down has a spinner to close here.
						 if(refreshView != null){
				    	 	refreshView.onRefreshComplete();
				    	 }
					}
				});
			}
		}
	}
	
	/**---------------ForumAndCourseActivity方法区------------------*/
	/**
	 * 加载亲教-论坛-版块列表项
	 * 
	 * @param isNetworkFirst
	 *            true 先调用网络，失败后再调用缓存 false 先调用缓存，失败后再调用网络
	 * @param page
	 */
	private void changeForumList(boolean isNetworkFirst, int page) {

		// Builds a fresh request for the given page, shows the forum spinner, and fetches through
		// ForumBusiness. On success the adapter is cleared before loadForumData adds rows, and
		// forumPage becomes page + 1, so after page 1 the next pull-up asks for page 2. Network
		// and server errors only close the spinner and leave the old rows.
		Log.i(TAG, "switchDataOption %s, %s", isNetworkFirst, page);

		apiSubForum = new ApiSubForum();
		apiSubForum.fid = mFid;
		apiSubForum.filter = forumFilter;
		apiSubForum.page = page;

		setList2Refreshing();

		forumBusiness.getSubForumData(apiSubForum, isNetworkFirst,
				new DataResponseCallBack() {

					@Override
					public void onSuccess(JSONObject subForum) {
						onList2RefreshComplete();
						adapter2.clear();
						forumPage = page + 1;
						loadForumData(subForum, forumFilter);
					}

					@Override
					public void onNetworkError(Context context) {
						onList2RefreshComplete();
					}

					@Override
					public void onServerError(Context context,
							JSONObject resultObject) {
						onList2RefreshComplete();
					}
				});
	}
	
	/**
	 * Stores the filter, updates the tab arrows, then reads inf.forum and inf.threadlist. A
	 * missing key throws JSONException, which is logged, and any values set before that point
	 * stay.
	 */
	public void loadForumData(JSONObject subForum, String filter) {
		this.forumFilter = filter;
		setForumTitle(filter);

		try {
			JSONObject inf = subForum.getJSONObject("inf");
			JSONObject json = inf.getJSONObject("forum");
			mFid = json.getString("fid");
			int tCount = json.getInt("threads");
			int rCount = json.getInt("posts");
			// The displayed counts are scaled and truncated by the int cast: threads 10 gives
			// 37.0, shown as "37"; posts 3 gives 20.1, shown as "20".
			forumSubjectNum.setText(""+(int)(tCount * 3.7));
			forumReplayNum.setText(""+(int)(rCount * 6.7));
			String avatarUrl = json.getString("icon");
			Utilities.imageLoader.displayImage(avatarUrl, forumUserAvatar,
					Utilities.getAvatarOptions(true));

			JSONArray jsonArr = inf.getJSONArray("threadlist");
			if (jsonArr != null){
				// fastjson turns the org.json array into ThreadData objects by serializing it back
				// to text first.
				List<ThreadData> list = JSON.parseArray(jsonArr.toString(), ThreadData.class);
				if(list != null){
					Log.i(TAG, "loadData %s", jsonArr != null);
					adapter2.addData(list);
					adapter2.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "ex in loadData, %s", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * An empty threadlist shows the all_load_done toast and adds nothing. The pull-up caller has
	 * already raised forumPage before this runs, so an empty page still moves the counter on.
	 */
	private void appendForumData(JSONObject subForum) {
		try {
			JSONArray array;
			array = subForum.getJSONObject("inf").getJSONArray("threadlist");
			int length = array.length();
			if (length == 0)
				Utilities.showShortToast(this, getString(R.string.all_load_done));
			else {
				List<ThreadData> datas = JSON.parseArray(array.toString(),ThreadData.class);
				adapter2.addData(datas);
				adapter2.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows one arrow under the tab that matches a known filter and hides the other two. INVISIBLE
	 * keeps their space in the layout. An unknown filter leaves all three unchanged.
	 */
	public void setForumTitle(String filter){
		if(filter.equals("lastpost")){
			iv_arrow_last_post.setVisibility(View.VISIBLE);
			iv_arrow_digest.setVisibility(View.INVISIBLE);
			iv_arrow_reply.setVisibility(View.INVISIBLE);
			
		}else if(filter.equals("reply")){
			iv_arrow_last_post.setVisibility(View.INVISIBLE);
			iv_arrow_digest.setVisibility(View.INVISIBLE);
			iv_arrow_reply.setVisibility(View.VISIBLE);
			
		}else if(filter.equals("digest")){
			iv_arrow_last_post.setVisibility(View.INVISIBLE);
			iv_arrow_digest.setVisibility(View.VISIBLE);
			iv_arrow_reply.setVisibility(View.INVISIBLE);
		}
	}
	
	/** -----------------切换菜单点击事件---------------------*/	
	private void viewDigest(View view) {
		changeForumData("digest");
	}
	/** 最新发表 */
	private void viewLastPost(View view) {
		changeForumData("lastpost");
	}

	/** 最新回复 */
	private void viewReply(View view) {
		changeForumData("reply");
	}
	
	/**
	 * Tapping the tab that is already active does nothing; otherwise the filter changes first, so
	 * the network-first reload of page 1 uses it.
	 */
	private void changeForumData(String filter){
		if (!forumFilter.equals(filter)) {
			forumFilter = filter;
			setList2Refreshing();
			changeForumList(true, 1);
		}
	}

	/**----------------------listtview刷新相关---------------------------*/
	private void setList2Refreshing() {
		// The refresh state change goes through MyHandlerThread.postToMainThread, so callers in
		// data callbacks can use it too.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				subForumList.setRefreshing();
			}
		});
	}

	private void onList2RefreshComplete() {
		// Posts the completion only if the list is refreshing at the moment of the check.
		if (subForumList.isRefreshing())
			MyHandlerThread.postToMainThread(new Runnable() {
				@Override
				public void run() {
					subForumList.onRefreshComplete();
				}
			});
	}
	/**---------------------切换菜单项点击事件 end--------------------------*/
	
	/**
	 * 导航到版块搜索页
	 * 
	 * @param view
	 */
	private void goSearch(View view) {
		// Passes the current mFid, which may be the server-supplied value set by loadForumData
		// instead of the starting one.
		Intent i = new Intent(this, ForumSearchActivity.class);
		i.putExtra("fid", mFid);
		startActivity(i);
	}
	
	/** -----------------点击发帖---------------------*/
	private void goPost(View view) {
		// A logged-out user gets a broadcast with the action "show_linshiRegBroadcastReceiver". A
		// logged-in user opens ForumNewPostActivity with the current fid and this class's TAG as
		// "from".
		if(!Utilities.getLoginStatus(this)){
			sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
		}else{
			if(Utilities.getLoginStatus(this)){
				Intent i = new Intent(this, ForumNewPostActivity.class);
				i.putExtra("fid", mFid);
				i.putExtra("from", "childedu.ForumAndCourseActivity");
				startActivity(i);
			}else{
				Utilities.showShortToast(this, getString(R.string.need_login_first));
				ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
			}
		}
		
	}
	
	
	/**
	 * 对头进行单独加载
	 * @param tm
	 */
	private void updateCourseHeader(ResultSchoolTypeInfoWithMedias.TypeWithMedias tm){
		// The header is updated only when medias and a type are present and the banner URL is not
		// empty. Otherwise the banner views keep their previous state.
		if(tm.getMedias() != null && tm.getType() != null){
			if(!Util.isNullOrNil(tm.getType().getBanner_img())){
				Log.i(TAG, "getTypeInfo Banner_img = %s", tm.getType().getBanner_img());
				ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), courseBannerIv, Utilities.getOptions());
				// The default show type 10 shows the large banner and hides the small one; every
				// other value does the reverse.
				if(courseMediaShowType == 10){
					courseBannerIv.setVisibility(View.VISIBLE);
					courseBannerSmallIv.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), courseBannerIv, Utilities.getOptions());
				}else{
					courseBannerIv.setVisibility(View.GONE);
					courseBannerSmallIv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), courseBannerSmallIv, Utilities.getOptions());
				}
			}
		}
	}
}
