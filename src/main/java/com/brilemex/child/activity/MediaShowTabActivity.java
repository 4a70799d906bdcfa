/*
 * Builds a tabbed media-show screen on BaseTabActivity. getTabData fetches tab definitions for the
 * type id passed in "key_typeid". getTabDataCache reads a copy cached under the same type id.
 * getTabList turns each tab item into one fragment and one TabCode at the same index, and
 * getTabFragments hands those fragments back to the base class. Three sources ask for a refresh: a
 * RESULT_OK for REQUEST_CODE_MEDIA_SHOW, the update broadcast, and a fragment's AcacheListener
 * callback. All three go through updateFragments. The broadcast receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.BaseTabActivity;
import com.zennotra.kindergarten.TabCode;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MediaShowTabActivity extends BaseTabActivity<MediaShowFragment, ResultShowTab> {
    private static final String TAG = "childedu.MediaShowTabActivity";

    private Context mContext;

    /**
     * Rebuilt by getTabList; entry i is the fragment for tab i in the tab list.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * The full item list; each fragment gets all of it plus its own item and index.
     */
    private ArrayList<ResultShowTab.TabMediaShow> mLists;
    private boolean mIsSelfPublish;//是否是自己上传的媒体

    /**
     * The type id is appended so each type has its own entry; for example, type 33 is stored under
     * "cache_key_media_show_tab_33".
     */
    private static final String CACHE_KEY_MEDIA_SHOW_TAB = "cache_key_media_show_tab_";

    /**
     * When a result arrives with this code and RESULT_OK, every fragment is cleared and reloaded
     * (see onActivityResult).
     */
    public static final int REQUEST_CODE_MEDIA_SHOW = 34;//刷新列表的请求码

    private int mTypeId;//绘本:33
    private boolean mIsHideHeader;//隐藏选择控件

    private TextView mTitleTv;
    private String mTitle;//title

    private UpdateBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mIsSelfPublish = getIntent().getBooleanExtra("is_self_publish", false);
        mIsHideHeader = getIntent().getBooleanExtra("is_hide_header_part", false);
        mTitle = getIntent().getStringExtra("title");

        mTitleTv = (TextView) findViewById(R.id.head_title);
        // Defaults to 1 when the extra is missing. 2 selects StoryShowFragment, 33 and 17 select
        // DrawBooksDubbingShowFragment, and any other value selects MediaShowFragment.
        mTypeId = getIntent().getIntExtra("key_typeid", 1);

        mBroadcastReceiver = new UpdateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("childedu.action.ACION_UPDATE_MEDIA_SHOW");
        // Must be balanced by the unregisterReceiver call in onDestroy.
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void getTabData(boolean forceRefresh, final boolean isRefreshBtnClick) {
        API.getMediaShowTabInfo(Utilities.getUtypeInSchool(this),
                Util.isKindergarten(this), mTypeId, new CallBack<ResultShowTab>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultShowTab t) {
                        if (t == null || t.getData() == null) {
                            Log.e(TAG, "getMediaShowTabInfo success, but data null");
                            return;
                        }
                        Log.i(TAG, "getMediaShowTabInfo success ");
                        // The response is cached, with 180 as its save time, only when
                        // updateViewByTabData reports true, so a response it rejects never
                        // replaces the cached copy.
                        if (updateViewByTabData(getTabList(t), false)) {
                            ApplicationHolder.getInstance().getACache().put(CACHE_KEY_MEDIA_SHOW_TAB + mTypeId,
                                    t, 180);
                            if (isRefreshBtnClick) {
                                // Jumps back to the selected tab only when the refresh button was
                                // pressed, not on automatic loads.
                                scrollToSelectedTab();
                            }
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "getMediaShowTabInfo failure %s", e.getErrorMessage());
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        // Refresh is enabled again after both success and failure.
                        setRefreshEnabled(true);
                    }
                });
    }

    @Override
    public ArrayList<TabCode> getTabList(ResultShowTab resultData) {
        // Returning null here leaves mFragments, mLists and the tab adapter as they were.
        if (resultData == null || resultData.getData() == null) {
            return null;
        }

        // Cleared so that loading from the cache and then from the network does not pile up
        // duplicate fragments.
        if (mFragments != null) {
            mFragments.clear();
        }

        mLists = resultData.getData();

        ArrayList<TabCode> list = new ArrayList<TabCode>();
        for (int i = 0; i < mLists.size(); i++) {
            ResultShowTab.TabMediaShow item = mLists.get(i);
            // A null item gets neither a fragment nor a tab, which keeps the two lists aligned.
            // The position i passed on is still the index in mLists, so after a skipped null it
            // differs from the tab index.
            if (item == null) {
                continue;
            }
            Fragment fragment = null;
            // The third branch is the complement of the second, so every type id assigns a
            // fragment before setArguments is called.
            if (mTypeId == 2) {
                fragment = new StoryShowFragment(item, mLists,
                        mIsSelfPublish, i);
                ((StoryShowFragment) fragment).setmAcacheListener(new AcacheListener() {
                    @Override
                    public void clearAcache(boolean isFirstTab) {
                        // Asks for the other tabs to reload: when isFirstTab is true, every tab
                        // except index 0; otherwise only index 0.
                        updateFragments(false, isFirstTab);
                    }
                });
            } else if (mTypeId == 33 || mTypeId == 17) {
                //绘本
                if (item.getIs_video_dubbing() == 1) {
                    // Decided per item: dubbing items force the header to be hidden, and others
                    // read the intent extra again. Each fragment gets its own value, and the field
                    // keeps the value of the last item.
                    mIsHideHeader = true;//不需要筛选项
                } else {
                    mIsHideHeader = getIntent().getBooleanExtra("is_hide_header_part", false);
                }
                fragment = new DrawBooksDubbingShowFragment(item, mLists, i, mIsHideHeader);
                // Set again for each picture-book item; each call replaces the previous listener,
                // so a single listener opens the search screen.
                searchBtn.setVisibility(View.VISIBLE);
                searchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaShowTabActivity.this, MediaShowSearchActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (mTypeId != 17
                    && mTypeId != 33) {
                fragment = new MediaShowFragment(mTypeId, item, mLists,
                        mIsSelfPublish, i);
                ((MediaShowFragment) fragment).setmAcacheListener(new AcacheListener() {
                    @Override
                    public void clearAcache(boolean isFirstTab) {
                        updateFragments(false, isFirstTab);
                    }
                });
            }

            // The values passed to the constructor are also stored in the argument bundle under
            // these keys.
            Bundle bundle = new Bundle();
            bundle.putInt("key_typeid", mTypeId);
            bundle.putSerializable("item", item);
            bundle.putSerializable("item_list", mLists);
            bundle.putBoolean("is_self_publish", mIsSelfPublish);
            bundle.putInt("position", i);
            bundle.putBoolean("is_hide_header_part", mIsHideHeader);

            fragment.setArguments(bundle);
            mFragments.add(fragment);
            TabCode childItem = new TabCode();
            childItem.setCode(item.getCode());
            childItem.setName(Util.nullAsNil(item.getName()));
            list.add(childItem);
        }

        // The new tab names are added to the inherited adapter, and tabList is replaced with this
        // list.
        tabNameAdapter.addData(list);
        tabList = list;
        mTitleTv.setText(Util.nullAsNil(mTitle));
        return list;
    }

    @Override
    public List<Fragment> getTabFragments() {
        return mFragments;
    }

	@Override
	public ResultShowTab getTabDataCache() {
		ResultShowTab result = null;
        try {
            // Any read or cast failure is caught and reported as no cache, which returns null.
            result = (ResultShowTab) ApplicationHolder.getInstance().getACache().getAsObject(
                    CACHE_KEY_MEDIA_SHOW_TAB + mTypeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Only RESULT_OK with REQUEST_CODE_MEDIA_SHOW triggers a refresh; every other result is
	    // ignored.
	    if (resultCode == Activity.RESULT_OK) {
    	    switch (requestCode) {
            case REQUEST_CODE_MEDIA_SHOW:
                updateFragments(true, true);
                break;

            default:
                break;
            }
	    }
	}
	
	/**
	 * Applies one rule to each fragment type. Example with three tabs: with isRefreshAll, all
	 * three are cleared and reloaded; with isFirstTab true, tabs 1 and 2 are; with isFirstTab
	 * false, only tab 0 is, and then the loop stops.
	 */
	private void updateFragments(boolean isRefreshAll, boolean isFirstTab) {
        if (mFragments != null) {
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);
                
                if (fragment instanceof MediaShowFragment) {
                    MediaShowFragment mFragment = (MediaShowFragment) mFragments.get(i);
                    if (mFragment == null) {
                        continue;
                    }
                    
                    if (isRefreshAll) {
                        mFragment.clearCache();
                        mFragment.refreshData();
                        // The continue also skips the remaining instanceof checks for this index.
                        continue;
                    }
                    
                    if (isFirstTab && i == 0) {
                        continue;
                    } else if (!isFirstTab && i == 0) {
                        mFragment.clearCache();
                        mFragment.refreshData();
                        // The break ends the whole loop after the first tab, so no later tab is
                        // touched.
                        break;
                    } else {
                        mFragment.clearCache();
                        mFragment.refreshData();
                    }
                }
                
                if (mFragments.get(i) instanceof StoryShowFragment) {
                    StoryShowFragment mFragment = (StoryShowFragment) mFragments.get(i);
                    if (mFragment == null) {
                        continue;
                    }
                    
                    if (isRefreshAll) {
                        mFragment.clearCache();
                        mFragment.refreshData();
                        continue;
                    }
                    
                    if (isFirstTab && i == 0) {
                        continue;
                    } else if (!isFirstTab && i == 0) {
                        mFragment.clearCache();
                        mFragment.refreshData();
                        break;
                    } else {
                        mFragment.clearCache();
                        mFragment.refreshData();
                    }
                }
                
                if (mFragments.get(i) instanceof DrawBooksDubbingShowFragment) {
                    DrawBooksDubbingShowFragment mFragment = (DrawBooksDubbingShowFragment) mFragments.get(i);
                    if (mFragment == null) {
                        continue;
                    }
                    
                    if (isRefreshAll) {
                        mFragment.clearCache();
                        mFragment.refreshData();
                        continue;
                    }
                    
                    if (isFirstTab && i == 0) {
                        continue;
                    } else if (!isFirstTab && i == 0) {
                        mFragment.clearCache();
                        mFragment.refreshData();
                        break;
                    } else {
                        mFragment.clearCache();
                        mFragment.refreshData();
                    }
                }
            }
        }
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
	    // The shared ImageLoader is stopped only for type ids 3 and 4.
	    if (mTypeId == 3) {
            ImageLoader.getInstance().stop();
        }
        if (mTypeId == 4) {
            ImageLoader.getInstance().stop();
        }
	}
	
	public int getmTypeId() {
        return mTypeId;
    }
	
	private class UpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the only action that the filter in onCreate registers.
            if (intent.getAction().equals("childedu.action.ACION_UPDATE_MEDIA_SHOW")) {
                updateFragments(true, true);
            }
        }   
    }
	
	/**
	 * Implemented in getTabList; fragments call clearAcache to have the activity reload tabs
	 * through updateFragments.
	 */
	public interface AcacheListener {
        public void clearAcache(boolean isFirstTab);
    }
}
