/*
 * Passes a text with a face code to handlerEmojiText in brief-face mode, and expects the code to
 * stay in the text under one ImageSpan drawn from the matching face resource.
 */
package com.brilemex.child.view.emoji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.brilemex.child.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgFaceUtilsTest {

    @Test
    public void faceCodeShowsAsItsFace() {
        Context context = RuntimeEnvironment.getApplication();
        TextView tv = new TextView(context);
        MsgFaceUtils.handlerEmojiText(tv, "好f012棒", MsgFaceUtils.MODE_BRIEF_FACE, context,
                new ForegroundColorSpan(0xff0000cd), 0, 0);

        Spanned text = (Spanned) tv.getText();
        assertEquals("好f012棒", text.toString());
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        // The span covers the four characters "f012" right after the first character: start 1, end
        // 5 exclusive.
        assertEquals(1, text.getSpanStart(faces[0]));
        assertEquals(5, text.getSpanEnd(faces[0]));
        // The shadow records which resource made the drawable, which ties the span to the f012
        // face.
        assertEquals(R.drawable.f012, shadowOf(faces[0].getDrawable()).getCreatedFromResId());
    }
}
