/*
 * Shows a personal score page and a score shop page in a ViewPager, with two radio buttons acting
 * as tabs. Button clicks move the pager through showFragment. After each pager update,
 * finishUpdate checks the radio button for the current page, so swipes also update the tabs.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.brilemex.child.fragment.MyScoreFragment;
import com.brilemex.child.fragment.ScoreShopFragment;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreExchangeActivity extends NewBaseActivity implements View.OnClickListener {
    private final static String TAG = "childedu.ScoreExchangeActivity";

    private RadioButton mLeftBtn;
    private RadioButton mRightBtn;
    private ViewPager mViewPager;

    private MyScoreFragment mMyScoreFragment;
    private ScoreShopFragment mScoreShopFragment;
    private List<Fragment> mFragmentList;
    
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_viewpager_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHeaderTitle(R.string.score_exchange);
        
        mLeftBtn = (RadioButton) findViewById(R.id.activity_viewpager_fragment_left_btn);
        mRightBtn = (RadioButton) findViewById(R.id.activity_viewpager_fragment_right_btn);
        mViewPager = (ViewPager) findViewById(R.id.activity_viewpager_fragment_viewpager);

        mLeftBtn.setText(R.string.my_integral);
        mRightBtn.setText(R.string.score_shop);

        mMyScoreFragment = new MyScoreFragment();
        mScoreShopFragment = new ScoreShopFragment();
        // List order fixes the page indexes: 0 is the score page and 1 is the shop page.
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mMyScoreFragment);
        mFragmentList.add(mScoreShopFragment);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // No starting page is set, so the pager opens on item 0 and the first finishUpdate checks
        // the left button.
        mViewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
    }

    class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            return mFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Runs after every pager update, including swipes, so the checked button always
            // follows the page shown.
            int currentItem = mViewPager.getCurrentItem();
            showRadioButton(currentItem);
        }
    }

    private void showRadioButton(int showButton) {
        // Only indexes 0 and 1 are handled; any other value is ignored.
        if (showButton > 1 || showButton < 0) {
            return;
        }
        if (showButton == 0) {
            mLeftBtn.setChecked(true);
        } else if (showButton == 1) {
            mRightBtn.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_viewpager_fragment_left_btn) {
            showFragment(0);
        } else if (v.getId() == R.id.activity_viewpager_fragment_right_btn) {
            showFragment(1);
        }
    }

    private void showFragment(int pos) {
        // Smooth-scrolls to the page; the button state follows from finishUpdate rather than from
        // this call.
        mViewPager.setCurrentItem(pos, true);
    }
}
