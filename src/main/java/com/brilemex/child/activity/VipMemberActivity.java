/*
 * Hosts four fragments in one container and switches between them from the radio tabs by hiding
 * all but one. Positions 0 to 3 in mFragments match the intro, zone, open and protocol tabs. After
 * the fragments are committed, a posted call loads the intro data and spreads it, with its first
 * banner, across them. forceRefreshData is public, and its end step also completes the zone list's
 * refresh.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.fragment.VipMemberIntroFragment;
import com.brilemex.child.fragment.VipMemberOpenFragment;
import com.brilemex.child.fragment.VipMemberProtocolFragment;
import com.brilemex.child.fragment.VipMemberZoneFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;

import net.tsz.afinal.http.AjaxParams;

/**
 * VIP会员: four tabs, the introduction, the VIP zone, opening (the pay page) and the protocol. The
 * zone's data and the banners come from one request, made here.
 */
public class VipMemberActivity extends NewBaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "childedu.VipMemberActivity";

    private VipMemberIntroFragment mVipMemberIntroFragment;
    private VipMemberZoneFragment mVipMemberZoneFragment;
    private VipMemberOpenFragment mVipMemberOpenFragment;
    private VipMemberProtocolFragment mVipMemberProtocolFragment;
    /**
     * The order matters, because showFragment and onCheckedChanged address the tabs by their index
     * in this array.
     */
    private Fragment[] mFragments;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_vip_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.vip_member);

        mVipMemberIntroFragment = new VipMemberIntroFragment();
        mVipMemberZoneFragment = new VipMemberZoneFragment();
        mVipMemberOpenFragment = new VipMemberOpenFragment();
        mVipMemberProtocolFragment = new VipMemberProtocolFragment();
        mFragments = new Fragment[] {mVipMemberIntroFragment, mVipMemberZoneFragment,
                mVipMemberOpenFragment, mVipMemberProtocolFragment};

        // All four are added at once: their views are looked up through this activity.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments restored after a recreate are removed, so only the new ones show.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            transaction.remove(restored);
        }
        for (Fragment fragment : mFragments) {
            transaction.add(R.id.vip_member_container, fragment);
        }
        // commitNow applies the adds synchronously, so the fragments exist before showFragment
        // hides three of them in a later transaction.
        transaction.commitNow();
        // Tab 0 is shown directly, before the listener is set, so no checked-change event is
        // needed for it.
        showFragment(0);

        RadioGroup tabs = (RadioGroup) findViewById(R.id.vip_member_tabs);
        tabs.setOnCheckedChangeListener(this);

        // after the fragments' init, which runs once their views are in
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                forceRefreshData();
            }
        });
    }

    /**
     * Returns the same pay-tab instance that receives the banner and sits at index 2.
     */
    public VipMemberOpenFragment getmVipMemberOpenFragment() {
        return mVipMemberOpenFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the four tabs leaves the current fragment showing.
        if (checkedId == R.id.vip_member_tab_intro) {
            showFragment(0);
        } else if (checkedId == R.id.vip_member_tab_zone) {
            showFragment(1);
        } else if (checkedId == R.id.vip_member_tab_open) {
            showFragment(2);
        } else if (checkedId == R.id.vip_member_tab_protocol) {
            showFragment(3);
        }
    }

    /**
     * Every fragment is either shown or hidden in one transaction, so exactly one is visible; an
     * index outside 0 to 3 would hide all four.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        // This is an asynchronous commit, unlike the commitNow in onCreate, so the switch takes
        // effect on a later main-thread pass.
        transaction.commit();
    }

    /**
     * Reads the VIP introduction again and hands it to the introduction and the zone, and its
     * banner to the zone, opening and protocol tabs.
     */
    public void forceRefreshData() {
        API.getVipMemberIntro(Utilities.getUtypeInSchool(this), new CallBack<ResultVipMemberIntro>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                // The dialog is cancelable, so the user can dismiss it while the request is still
                // outstanding.
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultVipMemberIntro t) {
                // A null result or null data returns early, and every tab keeps what it showed
                // before.
                if (t == null || t.getData() == null) {
                    Log.v(TAG, "getVipMemberIntro success, but data null");
                    return;
                }
                mVipMemberIntroFragment.updateUIByData(t);
                mVipMemberZoneFragment.updateUIByData(t);
                // Only the first banner is used, and the intro tab never gets one; with no
                // banners, the other three keep their current image.
                if (t.getData().getBanner() != null && !t.getData().getBanner().isEmpty()) {
                    String banner = t.getData().getBanner().get(0).getImg_url();
                    mVipMemberZoneFragment.setBanner(banner);
                    mVipMemberOpenFragment.setBanner(banner);
                    mVipMemberProtocolFragment.setBanner(banner);
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getVipMemberIntro failure, code = %s; errormsg = %s", e.getCode(), e.getErrorMessage());
                Utilities.showShortToast(VipMemberActivity.this, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
                // This sits in end rather than in success, so finishing the zone list's refresh
                // does not depend on a successful load.
                mVipMemberZoneFragment.getListView().onRefreshComplete();
            }
        });
    }
}
