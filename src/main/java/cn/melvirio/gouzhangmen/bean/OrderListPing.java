/*
 * Holds one group order list entry: goods, group price, counts, state and leader flag.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class OrderListPing implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;
	public String t_AddDate;
	public String t_GroupPrice;
	public String t_Name;
	public String t_GroupCounts;
	public String t_UserGuid;
	public String t_GoodGuid;
	public String t_State;
	public String t_OrderGuid;
	public String t_GoodPic;
	public String joincount;
	public String t_Counts;
	public String t_IsLeader;

	/**
	 * The member's nickname, picture and mobile sit in the same flat object as the order fields.
	 */
	public String t_NickName;
	public String t_UserPic;
	public String t_UserMobile;
}
