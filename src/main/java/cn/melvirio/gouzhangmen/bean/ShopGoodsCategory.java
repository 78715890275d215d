/*
 * Pairs a goods category id and name with a selection flag that starts false.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class ShopGoodsCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;
	public String t_Name;// 类目名称

	public boolean isSelected;// 是否是选中状态
}
