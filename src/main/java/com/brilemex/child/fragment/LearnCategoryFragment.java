/*
 * Fragment that fetches the link subtypes for the fixed type id 392 and shows them in a
 * pull-to-refresh list. init finds the list, posts the first fetch through
 * MyHandlerThread.postToMainThread and makes a pull-down fetch again. Each successful response
 * builds a fresh adapter and installs it on the list.
 */
package com.brilemex.child.fragment;

import android.view.View;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter.LearnCategoryListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class LearnCategoryFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "childedu.LearnCategoryFragment";
	@SuppressWarnings("unused")
	private static final String CACHE_KEY = "learn_category_fragment_cache_key";
	private PullToRefreshListView mListView;
	@Override
	public void onClick(View v) {

	}

	@Override
	public void init() {
		mListView = (PullToRefreshListView) mRootView.findViewById(R.id.learn_category_list_lv);     
		
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(true, true);                            
			}
		});

		 mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	                getData(true, false);                          
	            }
	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	            }
	     }); 
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_learn_category;
	}
	
    private void getData(final boolean needCache, boolean forceRefresh) {
        API.schoolGetLinksSubTypes(392, new CallBack<ResultSchoolLinksType>() {

            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultSchoolLinksType t) {

                // A null body or missing data is only logged, and the adapter already on the list
                // stays in place.
                if (t == null || t.getData() == null) {
                    Log.e(TAG, "getTypeInfo resp error");
                    return;
                }
                Log.i(TAG, "getTypeInfo success");
                updateRecyclerViewByData(t);
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getTypeInfo failure");
            }

            @Override
            public void end() {
                // Stops the pull-down indicator started by a refresh gesture.
                mListView.onRefreshComplete();
            }
        });
    }
    /**
     * The adapter is replaced rather than appended to, so after a refresh the list shows only the
     * newest response; mContext comes from BaseFragment.
     */
    private void updateRecyclerViewByData(ResultSchoolLinksType t) {
    	LearnCategoryListAdapter adapter = new LearnCategoryListAdapter(mContext, false); 
    	adapter.addData(t.getData());
		mListView.setAdapter(adapter);
	}
}
