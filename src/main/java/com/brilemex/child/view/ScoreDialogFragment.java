/*
 * Shows a drawable chosen by the caller in a dialog that closes when its content area or the space
 * outside it is tapped. newInstance stores the drawable id in the fragment arguments, and
 * onCreateDialog reads it back when it builds the view.
 */
package com.brilemex.child.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.lib.R;

public class ScoreDialogFragment extends DialogFragment {

    public static ScoreDialogFragment newInstance(int drawableInt){
        ScoreDialogFragment frag = new ScoreDialogFragment();
        Bundle b = new Bundle();
        // Keeping the id in the arguments instead of a field lets it be read again if the system
        // recreates the fragment.
        b.putInt("drawable", drawableInt);
        frag.setArguments(b);
        return frag;
    }
	@Override  
    public Dialog onCreateDialog(Bundle savedInstanceState) {  
        
        final Dialog dialog = new Dialog(getActivity(), R.style.ScoreDialogFragment);  
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = null;
        // If inflation fails, the error is logged and the dialog is returned with no content.
        try{
        	 view  = inflater.inflate(R.layout.view_dialogfragment_score, null, false); 
        }catch(InflateException e){
        	Log.e("ScoreDialogFragment", e.getLocalizedMessage());
        }

        if(view != null){
	        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.score_content);
	        int drawableInt = getArguments().getInt("drawable");
	        ImageView imageView = (ImageView) view.findViewById(R.id.iv_dialog_score);
	        imageView.setBackgroundResource(drawableInt);
	        imageView.requestLayout();
	 
	        // Tapping the content area dismisses the dialog, and setCanceledOnTouchOutside below
	        // handles taps outside it.
	        relativeLayout.setOnClickListener(new View.OnClickListener() {  
	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();  
	            }  
	        });  
	 
	        dialog.setContentView(view);  
	        dialog.setCanceledOnTouchOutside(true);  
        }
        return dialog;  
    }  	
		
}
