package cn.melvirio.gouzhangmen.widget.side;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（由 pinyin4j 完成）：如“北京”得到“beijing”，多音字取第一个读音，非汉字原样保留。
 * pinyin4j 按单字取音，几个城市名的首字读音在 PHRASES 里单独给出（如“重庆”不是 zhongqing）。
 */
public class CharacterParser {

	private static CharacterParser instance = new CharacterParser();

	private static final String[][] PHRASES = { { "重庆", "chongqing" }, { "长沙", "changsha" },
			{ "长春", "changchun" }, { "长治", "changzhi" }, { "厦门", "xiamen" } };

	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/** 把一个字符串转成小写、不带声调的拼音 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (String[] phrase : PHRASES) {
			if (chs.startsWith(phrase[0])) {
				buffer.append(phrase[1]);
				chs = chs.substring(phrase[0].length());
				break;
			}
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// 格式组合固定，不会出现
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
