/*
 * Shows one media category's local play history and sends the user into playback or to the
 * category's browse screen. onCreate reads the title, and initView reads the category id and sets
 * the header icon and label. onResume calls getData on each return. It sums play time per category
 * from learn_record, loads this category's play_record rows newest first into the adapter, writes
 * the tip text and rebuilds mMediaList. A row tap passes mMediaList and the tapped index to
 * MediaApplication before opening MediaPlayerActivity, so mMediaList must match the adapter's
 * rows.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolMediaInfo.Data;
import com.brilemex.child.entity.ResultSchoolMediaInfo.DataPlus;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.LinkListTabActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayRecordByTypeIdActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.MediaPlayRecordByTypeIdActivity";
	
	private Context mContext;
	private PullToRefreshListView mListView;
	private MediaPlayRecordByTypesIdAdapter mAdapter;
	private ImageView mTypeIv;
	private TextView mTypeTv;
	private TextView mTypeTipTv;
	private RelativeLayout mTypeRL;

	private boolean mIsFromKindergarten;
	/**
	 * Category id from the "school_links_type_ids" extra, 0 when absent; it picks the header,
	 * filters the play_record query, chooses the tip text and is forwarded to both screens this
	 * activity opens.
	 */
	private int mParentTypeId;
	
	private String mTitle;
	private int mTime;
	/**
	 * Minute totals per category, set only in getPlayTimeData; a category with no learn_record
	 * rows keeps its earlier value, 0 on first load.
	 */
	private int mSongTime = 0;
	private int mAnimationTime = 0;
	private int mStoryTime = 0;
	private int mCourseTime = 0;
	private int mRecordCount;
	private String mRecordSymbol;
	
	/**
	 * Player-ready copy of the adapter's rows, rebuilt by generateMediaList after each reload and
	 * handed to MediaApplication on a row tap.
	 */
	private ArrayList<Data> mMediaList;
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_media_play_record_by_type_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTitle = getIntent().getStringExtra("title");
		mTime = getIntent().getIntExtra("time", 0);
		setHeaderTitle(Util.nullAsNil(mTitle));
		
		initView();
		addListener();
		
	}

	private void initView() {
		mContext = this;
		mIsFromKindergarten = Util.isKindergarten(mContext);

		mParentTypeId = getIntent().getIntExtra("school_links_type_ids", 0);
		mListView = (PullToRefreshListView) findViewById(R.id.media_play_record_by_type_id_listview);
		// Pull gestures are off, so the list reloads only through onResume.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mTypeIv = (ImageView) findViewById(R.id.media_play_record_by_type_id_iv);
		mTypeTv = (TextView) findViewById(R.id.media_play_record_by_type_id_tv);
		mTypeTipTv = (TextView) findViewById(R.id.media_play_record_by_type_id_tip_tv);
		mTypeRL = (RelativeLayout) findViewById(R.id.media_play_record_by_type_id_rl);
		
		// Ids other than 1, 19, 7 and 13 leave the header icon and label as the layout defines
		// them.
		if(mParentTypeId == 1) {//歌曲
			mTypeIv.setImageResource(R.drawable.ic_learn_record_song);
			mTypeTv.setText(R.string.kindergarten_song_1);
		} else if(mParentTypeId == 19){//动画
			mTypeIv.setImageResource(R.drawable.ic_learn_record_video);
			mTypeTv.setText(R.string.kindergarten_video_show_1);
		} else if(mParentTypeId == 7){//故事
			mTypeIv.setImageResource(R.drawable.ic_learn_record_story);
			mTypeTv.setText(R.string.kindergarten_story_1);
		} else if(mParentTypeId == 13){//教育
			mTypeIv.setImageResource(R.drawable.ic_learn_record_course);
			mTypeTv.setText(R.string.kindergarten_course_1);
		}
		
		mAdapter = new MediaPlayRecordByTypesIdAdapter(mContext);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not in onCreate, lets the list and totals show plays made in the player
		// once the user comes back.
		getData();
	}
	
	private void getPlayTimeData() {
		MyDatabaseDao myDatabaseDao = new MyDatabaseDao(mContext);
		String table = "learn_record";
		String[] columns = { "parent_type_id", "sum(play_time)" };
		String groupBy = "parent_type_id";
		// Grouped sum query: one row per parent_type_id, with the id in column 0 and its total
		// play_time in column 1.
		List<List<Object>> result = myDatabaseDao.queryRecords(DBConstants.DB_USER_SEPERATE, table, columns, null, null, groupBy, null, null);
		if (result != null && result.size() != 0) {
			for (int i = 0; i < result.size(); i++) {
				List<Object> rowData = result.get(i);
				if (rowData != null) {
					// Totals become whole minutes rounded up: 150 gives ceil(2.5) = 3, 20 gives 1.
					int playTime = (int) Math.ceil(Double.parseDouble(Util.nullAsNil(rowData.get(1))) / 60);
					// A category whose summed time is 0 still shows 1 minute.
					if(playTime == 0) {
						playTime = 1;
					}
					// Each row's id picks which of the four totals it fills; rows for other ids
					// are ignored.
					if (Integer.parseInt(Util.nullAsNil(rowData.get(0))) == 1) {
						mSongTime = playTime;
					} else if(Integer.parseInt(Util.nullAsNil(rowData.get(0))) == 19) {
						mAnimationTime = playTime;
					} else if(Integer.parseInt(Util.nullAsNil(rowData.get(0))) == 7) {
						mStoryTime = playTime;
					} else if(Integer.parseInt(Util.nullAsNil(rowData.get(0))) == 13) {
						mCourseTime = playTime;
					}
				}
			}
		}
	}
	
	private void getData() {
		getPlayTimeData();
		// getMediaPlayRecordData never returns null, so the block below runs on every resume.
		List<DataPlus> data = getMediaPlayRecordData();
		if (data != null) {
			// Clearing first makes each resume replace the rows rather than append to them.
			mAdapter.clear();
			mAdapter.addData(data);
			mRecordCount = data.size();
			// With records the tip gives the count and minutes, e.g. 5 rows of type 1 with
			// mSongTime 3 give a tip with 5 and 3; with none it shows a prompt only. Other ids
			// leave the tip unchanged.
			if(data.size() != 0){
				
				if(mParentTypeId == 1){
					mTypeTipTv.setText("你目前有" + data.size() + "条磨耳朵记录，共" + mSongTime + "分钟，点击听更多儿歌让孩子磨磨耳朵吧!");
				} else if(mParentTypeId == 19){
					mTypeTipTv.setText("你目前有" + data.size() + "条看动画记录，共" + mAnimationTime + "分钟，点击看更多动画让孩子多看动画吧!");
				}else if(mParentTypeId == 7){
					mTypeTipTv.setText("你目前有" + data.size() + "条讲故事记录，共" + mStoryTime + "分钟，点击讲更多故事让孩子多听故事吧!");
				}else if(mParentTypeId == 13){
					mTypeTipTv.setText("你目前有" + data.size() + "条学知识记录，共" + mCourseTime + "分钟，点击学更多知识让孩子多学知识吧!");
				}
				
			}else {
				if(mParentTypeId == 1){
					mTypeTipTv.setText("您最近没有磨耳朵记录喔，听儿歌是孩子最好的学习方式，点击听更多儿歌让孩子磨磨耳朵吧!");
				} else if(mParentTypeId == 19){
					mTypeTipTv.setText("暂无看动画记录，点击看更多动画让孩子多看动画吧!");
				}else if(mParentTypeId == 7){
					mTypeTipTv.setText("暂无讲故事记录，点击讲更多故事让孩子多听故事吧!");
				}else if(mParentTypeId == 13){
					mTypeTipTv.setText("暂无学知识记录，点击学更多知识让孩子多学知识吧!");
				}
				
			}
			// Runs after addData so the player list is built from the rows just loaded.
			generateMediaList();
		}
	}
	
	/**
	 * 根据mParentTypeId取最近播放数据
	 */
	private List<DataPlus> getMediaPlayRecordData(){
		// Stays empty, not null, when no row matches.
		List<DataPlus> mediaInfoList = new ArrayList<ResultSchoolMediaInfo.DataPlus>();
		MyDatabaseDao myDatabaseDao = new MyDatabaseDao(this);
		String table = "play_record";
		String[] columns = {
				"media_id",
				"media_name",
				"is_audio",
				"is_favorite",
				"type_id",
				"path",
				"seconds",
				"thumb_img",
				"parent_type_id",
				"last_play_time"
				};
				
		String selection = "parent_type_id = ?";
		String[] selectionArgs = { "" + mParentTypeId };
		String orderBy = "last_play_time desc";

		// Newest plays come first, so adapter position 0 is the most recent record.
		List<List<Object>> result = myDatabaseDao.queryRecords(DBConstants.DB_USER_SEPERATE, table, columns, selection, selectionArgs, null, null, orderBy);
		if (result != null && result.size() != 0) {
			for (int i = 0; i < result.size(); i++) {
				List<Object> rowData = result.get(i);
				// Indexes below follow the order of the columns array; rows with any other column
				// count are skipped.
				if (rowData != null && rowData.size() == columns.length) {
					DataPlus mediaInfo = new DataPlus();
					mediaInfo.setMedia_id(Integer.valueOf(Util.nullAsNil(rowData.get(0))));
					mediaInfo.setName(Util.nullAsNil(rowData.get(1)));
					mediaInfo.setIs_audio(Integer.valueOf(Util.nullAsNil(rowData.get(2))));
					mediaInfo.setIs_favorite(Integer.valueOf(Util.nullAsNil(rowData.get(3))));
					mediaInfo.setType_id(Integer.valueOf(Util.nullAsNil(rowData.get(4))));
					mediaInfo.setPath(Util.nullAsNil(rowData.get(5)));
					mediaInfo.setSeconds(Integer.valueOf(Util.nullAsNil(rowData.get(6))));
					mediaInfo.setThumb_img(Util.nullAsNil(rowData.get(7)));
					mediaInfo.setResource_type(Integer.valueOf(Util.nullAsNil(rowData.get(8))));
					mediaInfo.setLastPlayTime(Long.parseLong(Util.nullAsNil(rowData.get(9))));
					mediaInfo.setResource_type(mParentTypeId);
					mediaInfoList.add(mediaInfo);
				}
			}
		}

		return mediaInfoList;
	}
	
	private void addListener() {
		findViewById(R.id.media_play_record_by_type_id_header_ll).setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh list counts its header as the first row
				position--;
				// The list and index set here are what the player reads; both follow the adapter's
				// order.
				MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList, position);
				Intent intent = new Intent(mContext, MediaPlayerActivity.class);
				intent.putExtra("is_from_kindergarten", mIsFromKindergarten);
				intent.putExtra("school_links_type_ids", mParentTypeId);
				intent.putExtra("key_is_play_pos", position);
				intent.putExtra("key_is_play_new", true);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Copies favorite flag, id, name, short description, audio flag and thumbnail from each
	 * adapter row into a Data entry; null rows are skipped.
	 */
	private void generateMediaList() {
		mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
		for (int i = 0; i < mAdapter.getDataSource().size(); i++) {
			DataPlus data = mAdapter.getDataSource().get(i);
			if (data != null) {
				Data temp = new Data();
				temp.setIs_favorite(data.getIs_favorite());
				temp.setMedia_id(data.getMedia_id());
				temp.setName(Util.nullAsNil(mAdapter.getDataSource().get(i).getName()));
				temp.setShort_desc(Util.nullAsNil(mAdapter.getDataSource().get(i).getShort_desc()));
				temp.setIs_audio(data.getIs_audio());
				temp.setThumb_img(Util.nullAsNil(data.getThumb_img()));
				mMediaList.add(temp);	
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header view is registered with this listener; other ids do nothing.
		if(v.getId() == R.id.media_play_record_by_type_id_header_ll){
			Intent intent = new Intent(mContext, LinkListTabActivity.class);
			intent.putExtra("title", Util.nullAsNil(mTitle));
			intent.putExtra("school_links_type_ids", mParentTypeId);
			intent.putExtra("is_from_kindergarten", true);
			intent.putExtra("key_show_title_back_btn", true);
			startActivity(intent);
		}
	}

}
