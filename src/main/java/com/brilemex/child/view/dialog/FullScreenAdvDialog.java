/*
 * Shows a dialog holding a single image loaded from a source string, plus a close icon. The nested
 * Builder collects the source and an optional click listener. Its create() method inflates the
 * layout, starts loading the image through the shared ImageLoader with the app's display options,
 * and makes the close icon dismiss the dialog. When a listener was given, create() also makes a
 * tap on the image report a negative-button click. Callers must still show the dialog that
 * create() returns.
 */
package com.brilemex.child.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FullScreenAdvDialog extends Dialog {

    private final String TAG = "childedu.FullScreenAdvDialog";

    public FullScreenAdvDialog(@NonNull Context context) {
        super(context);
    }

    public FullScreenAdvDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    public static class Builder {
        private Context context;
        private String source;
        private String link;
        private View contentView;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context, String source, String link) {
            this.context = context;
            this.source = source;
            this.link = link;
        }

        /**
         * Returns the builder so calls can be chained. It must be called before create(), which
         * reads the listener only once.
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public FullScreenAdvDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final FullScreenAdvDialog dialog = new FullScreenAdvDialog(context, R.style.Dialog);

            View layout = inflater.inflate(R.layout.view_full_screen_adv_dialog, null);

            // The width fills the dialog window, and the height follows the image content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView advIv = (ImageView) layout.findViewById(R.id.f_adv_iv);
            // The load runs asynchronously, so the dialog can appear before the image arrives.
            ImageLoader.getInstance().displayImage(source, advIv, Utilities.getOptions());
            layout.findViewById(R.id.f_adv_close_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Without a listener the image ignores taps. With one, a tap reports BUTTON_NEGATIVE
            // but leaves the dialog open, so the listener decides whether to dismiss it.
            if (negativeButtonClickListener != null) {
                ((ImageView) layout.findViewById(R.id.f_adv_iv))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            return dialog;
        }
    }
}
