package cn.melvirio.gouzhangmen.widget.side;

import java.util.Comparator;

/**
 * 按索引字母排序（A-Z 在前，其他字符在后），同一字母内按拼音排序
 */
public class PinyinComparator implements Comparator<Sort> {

	@Override
	public int compare(Sort o1, Sort o2) {
		boolean letter1 = isLetter(o1.sortLetters);
		boolean letter2 = isLetter(o2.sortLetters);
		if (letter1 != letter2) {
			return letter1 ? -1 : 1;
		}
		int result = o1.sortLetters.compareTo(o2.sortLetters);
		if (result != 0) {
			return result;
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.word).compareTo(parser.getSelling(o2.word));
	}

	private boolean isLetter(String s) {
		return s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z';
	}
}
