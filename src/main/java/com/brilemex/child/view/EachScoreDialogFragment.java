/*
 * A full-screen dialog that shows one image, whose drawable resource id is passed through
 * newInstance and read back in onCreateDialog. A tap on the content area or outside the dialog
 * closes it.
 */
package com.brilemex.child.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.lib.R;

public class EachScoreDialogFragment extends DialogFragment {
	
	public static EachScoreDialogFragment newInstance(int drawableInt) {
		EachScoreDialogFragment frag = new EachScoreDialogFragment();
        Bundle b = new Bundle();
        // The id goes into the arguments bundle, which the framework restores when it recreates
        // the fragment, so onCreateDialog can still read it.
        b.putInt("drawable", drawableInt);
        frag.setArguments(b);
        return frag;
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogFragment);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.view_dialogfragment_eachday_score, null, false);
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.score_content);
		
		int drawableInt = getArguments().getInt("drawable");
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_dialog_score);
		imageView.setBackgroundResource(drawableInt);
		
		imageView.requestLayout();
		
		// Tapping anywhere on the content layout dismisses the dialog, as does a touch outside it
		// (set below).
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		  
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
    }
}
