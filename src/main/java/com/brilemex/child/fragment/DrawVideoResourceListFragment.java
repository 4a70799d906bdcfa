/*
 * Gives BaseFragment the activity_draw_books_story_show layout through getLayoutID; init and
 * onClick have empty bodies, so no views are bound and no taps are handled.
 */
package com.brilemex.child.fragment;

import android.view.View;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DrawVideoResourceListFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView mListView;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void init() {
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_draw_books_story_show;
    }
}
