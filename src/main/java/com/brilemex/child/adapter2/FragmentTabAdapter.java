/*
 * Ties a RadioGroup to a list of fragments placed in one container, matching them by index, so the
 * group's child order must follow the list. The constructor adds the starting fragment, checks its
 * button and only then listens. Each later check is mapped to a child index, and showTab hides
 * every other added fragment and shows, or first adds, the chosen one in a single transaction
 * before recording currentTab. The optional extra listener hears of each switch, or of a tap on
 * the publish button.
 */
package com.brilemex.child.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilemex.child.sdk.Log;

import java.util.List;

/**
 * 底部标签切换碎片：RadioGroup 的第 i 个按钮对应 fragments 的第 i 个碎片，选中时隐藏其他碎片，显示（第一次时加入）它。
 * 有发布按钮时（hasPublish），正中的按钮不切换碎片，而是交给 onPublishClick，选中的标签不变。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "childedu.FragmentTabAdapter";

	private FragmentActivity fragmentActivity;
	private List<Fragment> fragments;
	private int fragmentContentId;
	private RadioGroup rgs;
	private boolean hasPublish;
	/**
	 * Index of the fragment now shown. onCheckedChanged ignores a check of this index, so setting
	 * the check back to it causes no switch.
	 */
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
			RadioGroup rgs, boolean hasPublish, int currentTab) {
		this.fragmentActivity = fragmentActivity;
		this.fragments = fragments;
		this.fragmentContentId = fragmentContentId;
		this.rgs = rgs;
		this.hasPublish = hasPublish;
		this.currentTab = currentTab;

		// Only the starting fragment is added here. The others are added by showTab the first time
		// their tab is picked.
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(currentTab));
		ft.commit();
		((RadioButton) rgs.getChildAt(currentTab)).setChecked(true);
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Looks for the child whose id was checked and returns at the first match. A check that
		// matches no child, or matches the current tab, does nothing.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() != checkedId || i == currentTab) {
				continue;
			}
			// With a publish button, the middle index is fragments.size() / 2; for example, 5
			// fragments give index 2. That button shows no fragment. The check returns to
			// currentTab, and this nested onCheckedChanged call is skipped by the currentTab test,
			// before onPublishClick runs.
			if (hasPublish && i == fragments.size() / 2) {
				// 发布按钮：回到当前标签
				((RadioButton) rgs.getChildAt(currentTab)).setChecked(true);
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.onPublishClick();
				}
				return;
			}
			showTab(i);
			if (onRgsExtraCheckedChangedListener != null) {
				onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
			}
			return;
		}
	}

	private void showTab(int index) {
		Log.i(TAG, "showTab %s", index);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// Other fragments are hidden rather than removed, so they stay added and a later showTab
		// only has to show them again.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					ft.add(fragmentContentId, fragment);
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// Recorded as soon as the commit is queued. The transaction itself runs later on the main
		// thread.
		currentTab = index;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);

		void onPublishClick();
	}
}
