/*
 * Hosts a task reward page and a shake draw page in a ViewPager, with two radio buttons acting as
 * tabs. Button clicks move the pager through showFragment. After every pager update, finishUpdate
 * checks the button for the shown page, so swipes keep the buttons in step. Each switch also tells
 * the shake draw fragment whether it is the page in view, through setShowValue.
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

import com.brilemex.child.fragment.ShakeDrawFragment;
import com.brilemex.child.fragment.TaskRewardFragment;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

public class RewardDrawActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.RewardDrawActivity";

    private RadioButton leftBtn;
    private RadioButton rightBtn;
    private ViewPager viewPager;

    private TaskRewardFragment taskRewardFragment;
    private ShakeDrawFragment shakeDrawFragment;
    private List<Fragment> fragmentList;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_viewpager_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeaderTitle(R.string.reward_draw);

        leftBtn = (RadioButton) findViewById(R.id.activity_viewpager_fragment_left_btn);
        rightBtn = (RadioButton) findViewById(R.id.activity_viewpager_fragment_right_btn);
        viewPager = (ViewPager) findViewById(R.id.activity_viewpager_fragment_viewpager);

        leftBtn.setText(R.string.task_reward);
        rightBtn.setText(R.string.shake_draw);

        taskRewardFragment = new TaskRewardFragment();
        shakeDrawFragment = new ShakeDrawFragment();
        // List order fixes the page indexes: 0 is task reward and 1 is shake draw.
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(taskRewardFragment);
        fragmentList.add(shakeDrawFragment);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        viewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
        // Opens on page 0, which also calls setShowValue(false) on the shake draw fragment.
        showFragment(0);
    }

    class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored by the FragmentManager instead of the
            // list's own instance. Storing it back keeps the list and both fields pointing at the
            // fragment that is actually attached, which setShowValue relies on.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (position == 0) {
                taskRewardFragment = (TaskRewardFragment) fragment;
            } else if (position == 1) {
                shakeDrawFragment = (ShakeDrawFragment) fragment;
            }
            return fragment;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // finishUpdate runs after the pager adds or removes pages, including after swipes, so
            // this re-syncs the buttons and the shake draw flag with the current page.
            int currentItem = viewPager.getCurrentItem();
            showRadioButton(currentItem);
        }

    }

    private void showRadioButton(int showButton) {

        // Only indexes 0 and 1 are handled; any other value is ignored.
        if (showButton > 1 || showButton < 0) {
            return;
        }

        if (showButton == 0) {
            leftBtn.setChecked(true);
        } else if (showButton == 1) {
            rightBtn.setChecked(true);
        }
        setShowValue(showButton);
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
        viewPager.setCurrentItem(pos, true);
        // Applies the flag right away; finishUpdate applies it again through showRadioButton once
        // the pager settles.
        setShowValue(pos);
    }

    /**
     * Only the shake draw fragment gets a flag: true when page 1 is shown, false for page 0.
     */
    private void setShowValue(int pos) {
        if (pos == 0) {
            shakeDrawFragment.setShowValue(false);
        } else if (pos == 1) {
            shakeDrawFragment.setShowValue(true);
        }
    }
}
