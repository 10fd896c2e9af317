/*
 * Turns Chinese text into a string of pinyin initials and turns letters into phone keypad digits.
 * Both methods read one static output format, which the static initializer builds once through the
 * private constructor.
 */
package com.raltetec.contacted;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字取拼音首字母和拼音内各个字母对应的数字
 * 
 */
public class PinyinUtil {
	/**
	 * Set only by the constructor: lowercase, no tone marks, and ü written as v.
	 */
	private static HanyuPinyinOutputFormat fmt = null;

	static {
		// Creating the instance is what fills fmt; until this runs, fmt is null.
		new PinyinUtil();
	}

	private PinyinUtil() {
		fmt = new HanyuPinyinOutputFormat();
		fmt.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		fmt.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		fmt.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 获得一个汉字对应拼音
	 * 
	 * @param hanzi
	 * @return 拼音的首字母
	 */
	public static String getFirstLetters(String hanzi) {
		if (hanzi == null || hanzi.length() == 0) {
			return "";
		}
		StringBuilder retval = new StringBuilder();
		for (char h : hanzi.toCharArray()) {
			// Delimiter characters are dropped, not copied.
			if ( h == ContactedConfig.getCompanyDelimiter() ) {
				continue;
			}
			String[] pinyin4c = null;
			try {
				pinyin4c = PinyinHelper.toHanyuPinyinStringArray(h, fmt);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				pinyin4c = new String[0];
			}
			// A character with several readings uses only its first one. A character with no
			// reading keeps its own value.
			if (pinyin4c != null && pinyin4c.length > 0) {
				retval.append(pinyin4c[0].charAt(0));
			} else {
				retval.append(h);
			}
		}

		return retval.toString();
	}

	/**
	 * 将拼音转换为键盘数字
	 * 
	 * @param py4Name
	 * @return 键盘数字串
	 */
	static String getNum4Name(String py4Name) {
		if (py4Name == null || py4Name.length() == 0) {
			return "";
		}
		StringBuffer retval = new StringBuffer();
		for (char c : py4Name.toLowerCase().toCharArray()) {
			if (c >= 'a' && c <= 'z') {
				// For example, 's' gives 18, drops to 17, and lands on key 7, the same as 'r'. 'z'
				// gives 25, drops to 24, and 24/3+2=10 is capped to 9. Non-letters add nothing.
				int d = c - 'a';
				if (d > 17) {
					d--;
				}
				d = d / 3 + 2;
				if (d > 9) {
					d = 9;
				}
				retval.append(String.valueOf(d));
			}
		}
		return retval.toString();
	}

	public static void main(String[] args) {
		System.out
				.println(PinyinUtil.getNum4Name("acdfgijlmoprstvwyz"));
	}
}
