/*
 * Carries a shop's summary figures (today's orders, points, total orders, total sales and
 * group-buy count), each kept as a String.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class ShopStatistic implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ordercount;//今日订单
	public String userstarcount;//积分
	public String sumordercount;//累计订单
	public String sumsalemoney;//累计销售额
	public String groupbuycount;//团购数
}
