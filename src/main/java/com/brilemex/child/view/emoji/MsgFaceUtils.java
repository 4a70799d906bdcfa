/*
 * Turns a face mode into the list of face codes and the regular expression that matches them, and
 * shows text with the matching codes drawn as images. getFaceCodes and getFacePattern must agree
 * on the set of codes. Both map MODE_BRIEF_FACE to the first 30 codes and any other mode value to
 * all 108. So a picker built from the code list only ever produces codes that the pattern
 * recognises.
 */
package com.brilemex.child.view.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import com.brilemex.child.helper.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces of comments and messages. MODE_BRIEF_FACE is the short set (f000 to f029) of the
 * comment boxes; the forum's picker offers all faces (f000 to f107).
 */
public class MsgFaceUtils {

    public static final int MODE_ALL_FACE = 0;
    public static final int MODE_BRIEF_FACE = 1;

    private static final int BRIEF_FACE_COUNT = 30;
    private static final int ALL_FACE_COUNT = 108;

    /**
     * The codes of the faces of a mode, in picker order.
     */
    public static List<String> getFaceCodes(int mode) {
        // Any value other than MODE_BRIEF_FACE falls back to the full set, not just MODE_ALL_FACE.
        int count = mode == MODE_BRIEF_FACE ? BRIEF_FACE_COUNT : ALL_FACE_COUNT;
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // The number is zero-padded to three digits, so i = 7 gives f007 and i = 107 gives
            // f107, the same form the patterns below expect.
            codes.add(String.format("f%03d", i));
        }
        return codes;
    }

    /**
     * The pattern of the face codes of a mode.
     */
    public static String getFacePattern(int mode) {
        // The full pattern has two alternatives: f0 followed by any two digits covers f000 to
        // f099, and f10[0-7] covers f100 to f107.
        return mode == MODE_BRIEF_FACE ? "f0[0-2][0-9]" : "f0[0-9]{2}|f10[0-7]";
    }

    /**
     * Shows content in textView with the faces of mode as images, and style (when given) over
     * the characters start to end.
     */
    public static void handlerEmojiText(TextView textView, String content, int mode, Context context,
            CharacterStyle style, int start, int end) {
        SpannableString text = ExpressionUtil.getExpressionString(context, content, getFacePattern(mode));
        // The style is added only for a non-empty range that ends inside the rendered text;
        // otherwise the text is shown without it.
        if (style != null && start < end && end <= text.length()) {
            text.setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }
}
