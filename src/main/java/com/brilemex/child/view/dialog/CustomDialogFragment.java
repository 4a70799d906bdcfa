/*
 * Builds a two-button confirmation dialog from a message and two button labels, and reports which
 * button was pressed through a callback. newInstance stores the strings in the fragment's argument
 * Bundle under fixed keys and records the listener. onCreateDialog reads the same keys back, fills
 * the inflated layout, and wires both buttons to dismiss the dialog before calling the listener.
 */
package com.brilemex.child.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilemex.child.lib.R;

public class CustomDialogFragment extends DialogFragment {

    /**
     * Static, so it is shared by every instance: each newInstance call replaces it, and the
     * buttons of any dialog still showing call whichever listener was set last.
     */
    private static DialogClickListener mListener;

    public interface DialogClickListener {
        public void PositiveOnClick();

        public void NegativeOnClick();
    }

    public static CustomDialogFragment newInstance(String message, String tv_p, String tv_n, final DialogClickListener listener) {
        CustomDialogFragment frag = new CustomDialogFragment();
        Bundle b = new Bundle();
        b.putString("message", message);
        b.putString("PositiveText", tv_p);
        b.putString("NegativeText", tv_n);
        frag.setArguments(b);

        mListener = listener;

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogFragment);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.view_dialogfragment_custom, null, false);

        String message = getArguments().getString("message");
        String Ptext = getArguments().getString("PositiveText");
        String Ntext = getArguments().getString("NegativeText");

        // A null or empty message leaves the content view with whatever text the layout already
        // holds.
        if (message != null && message.length() > 0) {
            TextView m = (TextView) view.findViewById(R.id.tv_dialog_content);
            m.setText(message);
        }

        Button button_p = (Button) view.findViewById(R.id.tv_dialog_button_p);
        Button button_n = (Button) view.findViewById(R.id.tv_dialog_button_n);

        button_p.setText(Ptext);
        button_n.setText(Ntext);

        button_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs with the dialog already
                // closing.
                dialog.dismiss();
                if (mListener != null)
                    mListener.PositiveOnClick();
            }
        });

        button_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null)
                    mListener.NegativeOnClick();
            }
        });

        dialog.setContentView(view);
        // Taps outside do not close the dialog, so the user leaves through a button or the back
        // key, and the back key calls neither listener method.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
