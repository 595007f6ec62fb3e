/*
 * Orders cities by their sort letter first, then by full pinyin of the name within the same
 * letter.
 */
package com.ixnerio.cityutil;

import java.util.Comparator;

/**
 * 按首字母A-Z排列城市，"#"排在最后；同一字母内按拼音排列。
 */
public class PinyinComparator implements Comparator<CityModel> {

	@Override
	public int compare(CityModel o1, CityModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		// "#" is handled before the string compare because '#' sorts before 'A' in char order; for
		// example "#" against "A" returns 1, so "#" goes last.
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int byLetter = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (byLetter != 0) {
			return byLetter;
		}
		CharacterParser parser = CharacterParser.getInstance();
		// Ties within a letter go by full pinyin, e.g. "保定" ("baoding") comes before "北京"
		// ("beijing").
		return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
