package com.brilemex.child.activity2.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the activity2 screens made of tabs: a screen puts its tab fragments into mFragments in
 * init and hands them to its tab adapter.
 */
public abstract class BaseTabActivity extends BaseActivity {

	/**
	 * The tab fragments, in tab order. Hides FragmentActivity's own field of the same name.
	 */
	protected List<Fragment> mFragments = new ArrayList<Fragment>();
}
