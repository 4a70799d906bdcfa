/*
 * Builds a three-tab screen in which three radio buttons switch between three fragments stacked in
 * one container. onCreate creates the fragments, adds them all in a single transaction, then calls
 * showFragment to leave only the first visible. After that, onClick maps each button to the same
 * index in mFragmentList. Tab switches hide and show fragments rather than replacing them, so each
 * fragment stays attached for the life of the activity.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.brilemex.child.fragment.MyScoreFragment;
import com.brilemex.child.fragment.ScoreShopFragment;
import com.brilemex.child.fragment.TaskRewardFragment;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreRewardActivity extends NewBaseActivity implements View.OnClickListener{
	
	private static final String TAG = "childedu.ScoreRewardActivity";
	private ScoreShopFragment mScoreShopFragment;
	private MyScoreFragment mMyScoreFragment;
	private TaskRewardFragment mTaskRewardFragment;
	private RadioButton mFirstBtn;
	private RadioButton mSecondBtn;
	private RadioButton mThirdBtn;
	/**
	 * Index order is the tab order: 0 is the score shop, 1 is my score, 2 is task reward. onClick
	 * and the first showFragment call rely on this order.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentTransaction mTransaction;
	private FragmentManager mFragmentManager;
	/**
	 * Holds the index last accepted by showFragment; it starts at 0 to match the first tab.
	 */
	private int mCurrentFragmentId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("\u79ef\u5206\u548c\u5956\u52b1");
		mFirstBtn=(RadioButton)findViewById(R.id.activity_viewpager_fragment_first_btn);
		mSecondBtn=(RadioButton)findViewById(R.id.activity_viewpager_fragment_second_btn);
		mThirdBtn=(RadioButton)findViewById(R.id.activity_viewpager_fragment_third_btn);
		mFirstBtn.setText(getResources().getString(R.string.score_shop));
		mSecondBtn.setText(getResources().getString(R.string.my_integral));
		mThirdBtn.setText(getResources().getString(R.string.task_reward));
		
		mScoreShopFragment=new ScoreShopFragment();
		mMyScoreFragment=new MyScoreFragment();
		mTaskRewardFragment=new TaskRewardFragment();
		mFragmentList.add(mScoreShopFragment);
		mFragmentList.add(mMyScoreFragment);
		mFragmentList.add(mTaskRewardFragment);
		mFragmentManager=getSupportFragmentManager();
		mTransaction=mFragmentManager.beginTransaction();
		// Fragments restored after a recreate are removed, so only the new ones show.
		for (Fragment restored : mFragmentManager.getFragments()) {
			mTransaction.remove(restored);
		}
		// All three go into the same FrameLayout, added in reverse order so that index 0 is added
		// last and sits on top. Visibility is then set by showFragment.
		mTransaction.add(R.id.activity_viewpager_fragment_framelayout, mFragmentList.get(2));
		mTransaction.add(R.id.activity_viewpager_fragment_framelayout, mFragmentList.get(1));
		mTransaction.add(R.id.activity_viewpager_fragment_framelayout, mFragmentList.get(0));
		mTransaction.commit();
		// This runs as a separate transaction, committed after the add transaction on the same
		// manager, so the hide and show apply to fragments already added. Without it, all three
		// fragments would be visible and overlap.
		showFragment(0);
		
		mFirstBtn.setOnClickListener(this);
		mSecondBtn.setOnClickListener(this);
		mThirdBtn.setOnClickListener(this);
		
	}

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_score_reward;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.activity_viewpager_fragment_first_btn){
			showFragment(0);
		}else if(v.getId()==R.id.activity_viewpager_fragment_second_btn){
			showFragment(1);
		}else if(v.getId()==R.id.activity_viewpager_fragment_third_btn){
			showFragment(2);
		}
	}
	
	/**
	 * Out-of-range ids are ignored: showFragment(3) or showFragment(-1) returns with nothing
	 * changed. showFragment(1) hides fragments 0 and 2 and shows 1. Hidden fragments are not
	 * removed, so their views and state survive tab switches.
	 */
	private void showFragment(int fragmentId) {
		if (mFragmentList == null || fragmentId < 0
				|| fragmentId >= mFragmentList.size()) {
			return;
		}
		mCurrentFragmentId = fragmentId;
		// A fresh transaction is begun on each call because a FragmentTransaction can only be
		// committed once.
		mTransaction = mFragmentManager.beginTransaction();
		for (int i = 0; i < mFragmentList.size(); i++) {
			if (i != fragmentId) {
				mTransaction.hide(mFragmentList.get(i));
			}
		}
		mTransaction.show(mFragmentList.get(fragmentId));
		mTransaction.commit();
	}
	
}
