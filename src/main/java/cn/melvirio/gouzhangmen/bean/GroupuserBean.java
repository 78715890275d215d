/*
 * Serializable member of a group purchase: the goods, buy number, count, order, user details and a
 * leader flag.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class GroupuserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_GoodGuid;
	public String t_BuyNO;
	public String t_Counts;
	public String t_OrderGuid;
	public String t_UserMobile;
	public String t_NickName;
	public String t_UserPic;
	public String t_UserGuid;
	public String t_IsLeader;
}
