// Stand-in for html-textview's HtmlTextView (as the app's copy of it had it), written for this
// project: a TextView showing HTML through android.text.Html; a picture (<img src=...>) is asked of
// the listener's onFace (a forum face, static/image/smiley/<set>/<file>, by its file), a tapped link
// goes to its onLinkClick.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlTextView extends TextView {

    public interface HtmlTextListener {
        void onLinkClick(String url);

        DynamicDrawableSpan onFace(HtmlTextView view, String code);
    }

    private static final Pattern FACE = Pattern.compile("static/image/smiley/[^/]+/([^/]+)$");

    private HtmlTextListener listener;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlTextListener(HtmlTextListener listener) {
        this.listener = listener;
    }

    /**
     * @param useLocalDrawables whether pictures are asked of the listener
     */
    public void setHtmlFromString(String html, boolean useLocalDrawables) {
        Html.ImageGetter imageGetter = null;
        if (useLocalDrawables && listener != null) {
            imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    Matcher face = FACE.matcher(source);
                    DynamicDrawableSpan span = listener.onFace(HtmlTextView.this, face.find() ? face.group(1) : source);
                    return span == null ? null : span.getDrawable();
                }
            };
        }
        // No tag handler is passed, so tags that android.text.Html lacks, such as lists, are not
        // laid out the way the library's handler lays them out. When useLocalDrawables is false no
        // getter is set, so pictures are not downloaded as the library's remote getter would
        // download them.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, imageGetter, null));
        if (listener != null) {
            for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(link);
                int end = text.getSpanEnd(link);
                text.removeSpan(link);
                text.setSpan(new URLSpan(link.getURL()) {
                    @Override
                    public void onClick(View widget) {
                        listener.onLinkClick(getURL());
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
