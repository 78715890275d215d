/*
 * Two-level goods category tree. Each category holds an id, name, remark, sort index, parent id,
 * picture and a selection flag, plus a list of child categories. The children use the same fields
 * but have no list of their own. The constructors set only the id and name, optionally with the
 * picture, and leave the rest null.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Id;
	public String t_StyleName;
	public String t_StyleRemark;
	public String t_AddDate;
	public String t_DelState;
	public String t_SortIndex;
	public String t_fId;
	public String t_StylePic;
	public boolean isSelected;
	public List<GoodsCategoryChildren> children;

	public GoodsCategory() {
	}

	/**
	 * children stays null here. The list is set only by direct assignment.
	 */
	public GoodsCategory(String Id, String t_StyleName) {
		this.Id = Id;
		this.t_StyleName = t_StyleName;
	}

	public GoodsCategory(String Id, String t_StyleName, String t_StylePic) {
		this.Id = Id;
		this.t_StyleName = t_StyleName;
		this.t_StylePic = t_StylePic;
	}

	/**
	 * Static nested type, so a child category can be built without a parent instance. It
	 * duplicates the parent's fields instead of reusing its class.
	 */
	public static class GoodsCategoryChildren implements Serializable {
		private static final long serialVersionUID = 1L;
		public String Id;
		public String t_StyleName;
		public String t_StyleRemark;
		public String t_AddDate;
		public String t_DelState;
		public String t_SortIndex;
		public String t_fId;
		public String t_StylePic;
		public boolean isSelected;

		public GoodsCategoryChildren() {
		}

		public GoodsCategoryChildren(String Id, String t_StyleName) {
			this.Id = Id;
			this.t_StyleName = t_StyleName;
		}

		public GoodsCategoryChildren(String Id, String t_StyleName, String t_StylePic) {
			this.Id = Id;
			this.t_StyleName = t_StyleName;
			this.t_StylePic = t_StylePic;
		}
	}
}
