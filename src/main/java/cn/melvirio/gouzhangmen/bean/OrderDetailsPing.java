/*
 * Holds one group order's details, covering price, count, delivery and shop strings, plus the
 * users taking part as GroupuserBean entries.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailsPing implements Serializable {

	private static final long serialVersionUID = 1L;

	public String baiscdate;
	public String counts;
	public String orderdate;

	public String Guid;
	public String t_ShopGuid;// 商户id
	public String t_GoodPic;// 主图
	/**
	 * Both prices are strings, so any arithmetic must parse them first.
	 */
	public String t_GroupPrice;// 单价
	public String t_Price;// 原价
	public String t_Name;// 名称
	public String t_AddDate;// 时间
	public String t_SendMethod;// 0快递 1自提 2都支持
	public String t_Freight;
	public String t_GroupCounts;
	public String t_Describe;
	public String shopName;

	public List<GroupuserBean> groupuser;
}
