/*
 * Describes one line of an order: name, picture, unit price, count and chosen spec, all as
 * strings.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class OrderGood implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;// 商品名称
	public String pic;// 商品图片地址
	public String price;// 商品单价
	public String counts;// 商品购买件数
	public String standard;// 商品下单时选的商品规格
	public String t_AssociateGuid;// 商品id
}
