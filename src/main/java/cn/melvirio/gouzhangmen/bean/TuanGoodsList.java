/*
 * Summary row for a group-buy item: guid, name, first picture, normal and group price, and sales
 * count, all as Strings.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class TuanGoodsList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_Name;
	public String t_GoodPic;
	public String t_Price;
	public String t_GroupPrice;
	public String salecount;
}
