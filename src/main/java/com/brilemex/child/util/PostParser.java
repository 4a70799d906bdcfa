/*
 * Splits post text into a sequence of tags and the text around them, reporting each piece to a
 * listener in document order. The caller supplies the regex that finds tags; each match is
 * classified with PostUtil.getTagType. Smiley images are left in place inside the text, attach
 * tags are removed silently, and every other tag is reported with its capture groups and the text
 * before it. A last callback with a null tag delivers whatever text remains.
 */
package com.brilemex.child.util;

import android.text.TextUtils;

import com.brilemex.child.sdk.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostParser {
	public static final String TAG = "childedu.PostParser";
	// matches smiley image tags
	Pattern smileyPattern = Pattern.compile("<img src=\".*?static/image/smiley/(.*?)/(.*?)\".*?/>");
	private Matcher matcher;
	private OnParseListener listener;
	private Pattern pattern;

	public PostParser(String regex, OnParseListener listener) {
		this.listener = listener;
		pattern = Pattern.compile(regex);
	}

	public void parse(String content) {
		// Unescapes the entity-encoded angle brackets and quotes first, so the tag regex can match
		// real markup.
		String s = content.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
		Log.d(TAG, "parse content[%s]", s);
		// The matcher keeps scanning this unescaped copy even though s is reassigned below, so
		// later matches come from the full text.
		matcher = pattern.matcher(s);
		while (matcher.find()) {
			String tag = matcher.group();
			if (!isFace(tag)) {

				int tagType = PostUtil.getTagType(tag);
				List<String> values;
				String text;
				switch (tagType) {
				case PostUtil.TYPE_ATTACH:
					// Removes every copy of the attach tag from the remaining text without calling
					// the listener.
					text = s.replace(matcher.group(), "").trim();
					s = text;
					break;

				default:
					values = new ArrayList<>();
					// Only non-empty capture groups are kept, so the list can be shorter than
					// groupCount.
					for (int i = 1; i <= matcher.groupCount(); i++) {
						if (!TextUtils.isEmpty(matcher.group(i))) {
							values.add(matcher.group(i));
						}
					}

					// Cuts s at this tag, e.g. with an img regex, "a<img src=\"x.png\" />b"
					// reports values [x.png], text "a" and rest "b", and s becomes "b".
					int index = s.indexOf(tag);
					String beforeTagText = s.substring(0, index);
					s = s.substring(index + tag.length(), s.length());
					listener.onParse(tag, tagType, values, beforeTagText, s);
					break;
				}
			}
		}
		// Final call passes the trailing text after the last reported tag, or the whole text when
		// nothing was reported.
		listener.onParse(null, 0, null, null, s);
	}

	private boolean isFace(String img) {
		Matcher m = smileyPattern.matcher(img);
		return m.find();
	}

	/**
	 * Receives one call per reported tag, then one with a null tag, 0 type and null values for the
	 * remaining text.
	 */
	public static interface OnParseListener {
		public void onParse(String tag, int tagType, List<String> values, String text, String rest);
	}
}
