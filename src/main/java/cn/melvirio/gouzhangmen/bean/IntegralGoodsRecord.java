/*
 * Holds one points-exchange record as public string fields, with a nested list of the goods
 * exchanged in it; both classes are Serializable.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class IntegralGoodsRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String Guid;// 验证积分自增ID
	public String t_AddDate;// 兑换日期
	/**
	 * One entry per exchanged good; null until assigned.
	 */
	public List<OrderGoodsBean> OrderGoods;

	public static class OrderGoodsBean implements Serializable {

		private static final long serialVersionUID = 1L;

		public String t_ConverPic;// 商品图片数组
		public String t_Name;// 商品名称
		public String t_Price;// 商品价格(积分)
		public String t_AssociateGuid;// 关联商品自动ID
		public String t_Integral;// 消费积分
	}
}
