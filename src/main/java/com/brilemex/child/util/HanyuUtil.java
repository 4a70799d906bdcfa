/*
 * Converts a string to toneless lowercase pinyin one character at a time, replacing each common
 * Chinese ideograph with its first listed reading and copying every other character unchanged.
 */
package com.brilemex.child.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanyuUtil {
	public static String toHanYuPinYin(String str) {
		String pinyinStr = "";
		// A null or zero-length input skips the loop and returns an empty result.
		if (str != null && str.length() > 0) {
			for (int i = 0; i < str.length(); i++) {
				char newChar = str.charAt(i);
				HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
				defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
				defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
				defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
				// Only the basic CJK ideograph range U+4E00 to U+9FA5 is converted, so digits,
				// Latin letters and punctuation pass through as they are.
				if (newChar >= '\u4e00' && newChar <= '\u9fa5') { // 匹配汉字
					try {
						String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i), defaultFormat);
						// For characters with several readings only the first is used, so the
						// output has no separators, e.g. two ideographs give two syllables joined
						// together.
						pinyinStr += pinyinArray[0];
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						// If the format is rejected, this character adds nothing to the result and
						// the loop goes on.
						e.printStackTrace();
					}
				} else {
					pinyinStr += String.valueOf(newChar);
				}
			}
		} else {
			pinyinStr = "";
		}
		return pinyinStr;
	}
}
