/*
 * Builds a SpannableString from a text and a pattern the caller supplies. Each match is covered
 * with an ImageSpan whose drawable is looked up using the match text as a resource name.
 * getExpressionString scans for matches and asks getFaceSpan for each one. getFaceSpan resolves,
 * sizes and wraps one drawable.
 */
package com.brilemex.child.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.brilemex.child.sdk.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the face codes in a text (f000 to f107, the names of the face drawables) into images.
 */
public class ExpressionUtil {
	private static final String TAG = "childedu.ExpressionUtil";

	/**
	 * The text with every match of zhengze that names a face drawable shown as that face; other
	 * matches stay text.
	 */
	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		// A null text becomes empty, so the result is never null and the loop simply finds
		// nothing.
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		// CASE_INSENSITIVE lets F012 match as well as f012. getFaceSpan lowercases the code
		// because resource names are lowercase.
		Matcher matcher = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE).matcher(spannableString);
		while (matcher.find()) {
			ImageSpan span = getFaceSpan(context, matcher.group());
			if (span != null) {
				spannableString.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * The face of a code as a span about one line of text high, or null when no drawable has
	 * that name.
	 */
	public static ImageSpan getFaceSpan(Context context, String code) {
		// getIdentifier returns 0 when no resource has the name, and that 0 is what leaves the
		// match as plain text.
		int resId = context.getResources().getIdentifier(code.toLowerCase(), "drawable", context.getPackageName());
		if (resId == 0) {
			Log.w(TAG, "no face %s", code);
			return null;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		// 20 density-independent pixels: at a density of 2.0 this gives 40 pixels, and at 1.5 it
		// gives 30. The cast truncates any fraction.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
