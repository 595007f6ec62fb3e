/*
 * Converts Chinese text to pinyin for sorting cities. A single lazily created instance shares one
 * output format, lowercase without tones. getSelling maps each char to its first pinyin reading
 * and keeps any char that pinyin4j gives no reading for.
 */
package com.ixnerio.cityutil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：每个汉字取第一个读音（小写、无声调），其他字符原样保留。读音来自 pinyin4j。
 */
public class CharacterParser {

	private static CharacterParser instance;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** "北京" → "beijing"; "A城" → "Acheng". */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// Works char by char, so a char outside the Basic Multilingual Plane is looked up as two
		// separate surrogate chars.
		for (char c : chs.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			// A null or empty result means the char has no Hanyu reading, e.g. a Latin letter or
			// digit, so it is appended unchanged. For a char with several readings, only the first
			// is used.
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
