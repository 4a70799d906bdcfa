/*
 * Fragment that shows a description, rendered as HTML, in one text view. init binds mDescTv, so
 * setData must be called after init or it dereferences null.
 */
package com.zennotra.kindergarten;

import android.text.Html;
import android.widget.TextView;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

public class GoldAnchorBriefIntroduceFragment extends BaseFragment{
    private static final String TAG = "childedu.GoldAnchorBriefIntroduceFragment";
    private TextView mDescTv;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_gold_anchor_brief_introduce;
    }

    @Override
    public void init() {
        mDescTv = (TextView) mRootView.findViewById(R.id.gold_anchor_desc_tv);
    }

    public void setData(String desc) {
        mDescTv.setText(Html.fromHtml(Util.nullAsNil(desc)));
    }
}
