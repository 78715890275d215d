/*
 * Holds one order-list entry tied to a together-buy through t_TogetherBuyGuid and t_OrderGuid,
 * with its counts, state codes and leader flag as strings.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class OrderListHe implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_AddDate;
	public String t_ConverPic;
	public String t_Title;
	public String joincount;
	public String t_State;// 1 进行中 2已取消 3已成功 4已退款
	public String t_UserGuid;
	public String t_Counts;
	public String t_TogetherCounts;
	public String Guid;
	public String t_Price;
	public String t_OrderState;
	public String t_TogetherBuyGuid;
	public String t_OrderGuid;
	public String t_IsLeader;
}
