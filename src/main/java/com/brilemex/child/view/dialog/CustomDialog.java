/*
 * Builder collects a title, a message and two optional buttons. create inflates the custom layout
 * into a dialog with style R.style.Dialog. setButton shows a button only when it has text. Its
 * click passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, or dismisses the
 * dialog when there is none. Every create call makes a new dialog from the Builder's current
 * fields.
 */
package com.brilemex.child.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilemex.child.lib.R;

/**
 * Confirm dialog in the app's look: a title, a message and up to two buttons, built through
 * Builder. The button listeners dismiss the dialog themselves; a button without a listener just
 * closes it.
 */
public class CustomDialog extends android.app.Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Fields stay null until set and are read only in create, so the setters can be called in any
     * order and repeated calls overwrite.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The string is resolved at once with the Builder's context, then the String overload is
         * used.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflated with no parent; setContentView then gives it the dialog's window.
            View layout = LayoutInflater.from(context).inflate(R.layout.view_dialogfragment_custom, null);
            // An empty title ("" is what most callers pass) leaves only the message.
            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = (TextView) layout.findViewById(R.id.tv_dialog_title);
                titleTv.setText(title);
                // Made visible only when there is a title; otherwise the view keeps whatever
                // visibility the layout gives it.
                titleTv.setVisibility(View.VISIBLE);
            }
            ((TextView) layout.findViewById(R.id.tv_dialog_content)).setText(message);
            setButton(dialog, (Button) layout.findViewById(R.id.tv_dialog_button_p), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.tv_dialog_button_n), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(final CustomDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides a button. An empty string still shows an empty, clickable button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open unless the listener dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
