/*
 * Gives every fragment the host activity and root view under several alias names, and manages at
 * most one loading dialog. Android calls onAttach, then onCreateView, then onActivityCreated. Both
 * sets of aliases are therefore filled before init runs, but none of them is set in a constructor.
 * showLoadingDialog and dismissLoadingDialog share mLoadingDlg, and d cancels the pending HTTP
 * requests of the host activity.
 */
package com.brilemex.child.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.ui.LoadingDialog;

/**
 * Base of the fragments: inflates getLayoutID() as the root view c and calls init() once the
 * view is in the host activity b, so init may look views up in either.
 */
public abstract class BaseFragment extends Fragment {
	private static final String TAG = "childedu.BaseFragment";

	/**
	 * The host activity.
	 */
	protected Activity b;

	/**
	 * The root view inflated from getLayoutID().
	 */
	protected View c;

	/**
	 * The host activity and the root view under the names the fragments read them by.
	 */
	protected Activity activity;
	protected Activity mActivity;
	protected Context mContext;
	protected View rootView;
	protected View mRootView;
	protected View mFragmentView;

	private LoadingDialog mLoadingDlg;

	public abstract int getLayoutID();

	public abstract void init();

	protected String getPageName() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		b = activity;
		this.activity = activity;
		mActivity = activity;
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself. Passing true would attach the view early and make that later add fail.
		c = inflater.inflate(getLayoutID(), container, false);
		rootView = c;
		mRootView = c;
		mFragmentView = c;
		return c;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "init %s", getClass().getSimpleName());
		init();
	}

	/**
	 * Cancels the HTTP requests started for the host activity.
	 */
	protected void d() {
		// Keyed by the host activity b, not by this fragment, so what gets cancelled is whatever
		// was registered under that activity. b is still null before onAttach.
		AsyncHttpClientUsage.cancelRequests(b, true);
	}

	protected void showLoadingDialog(String message) {
		// Skips the dialog before attach and while the host is finishing, because showing a dialog
		// on a finishing activity can leak its window or throw.
		if (b == null || b.isFinishing()) {
			return;
		}
		// Closes any dialog already showing, so two calls in a row leave a single dialog and the
		// first one is never left unreachable.
		dismissLoadingDialog();
		mLoadingDlg = new LoadingDialog(b);
		mLoadingDlg.setCanceledOnTouchOutside(false);
		mLoadingDlg.setMessage(message);
		mLoadingDlg.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
			mLoadingDlg.dismiss();
		}
		// Cleared even when the dialog was no longer showing, so the next show always builds a
		// fresh dialog.
		mLoadingDlg = null;
	}
}
