/*
 * A fragment whose init does nothing and which only reports empty_fragment as its layout id.
 */
package com.brilemex.child.fragment;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;

public class EmptyFragment extends BaseFragment {


    @Override
    public void init() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.empty_fragment;
    }
}
