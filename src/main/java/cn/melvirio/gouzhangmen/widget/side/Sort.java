package cn.melvirio.gouzhangmen.widget.side;

/**
 * 按字母索引排列的一项（城市列表中 word 为城市名，spell 为城市 id）
 */
public class Sort {

	public String word;
	public String spell;
	/** 索引字母（拼音首字母大写） */
	public String sortLetters;
	public String ProvinceID;

	public Sort(String word, String spell, String sortLetters, String ProvinceID) {
		this.word = word;
		this.spell = spell;
		this.sortLetters = sortLetters;
		this.ProvinceID = ProvinceID;
	}
}
