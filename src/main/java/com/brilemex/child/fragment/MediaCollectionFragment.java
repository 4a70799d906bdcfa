/*
 * Supplies the collection tab's screen by inflating its layout; it keeps no state and adds nothing
 * to activity setup beyond the superclass call.
 */
package com.brilemex.child.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilemex.child.R;

public class MediaCollectionFragment  extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot lets the fragment manager attach the view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_media_collection, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


}
