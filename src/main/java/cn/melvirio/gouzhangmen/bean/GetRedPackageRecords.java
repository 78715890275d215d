/*
 * Serializable share of a red packet: the packet id, the amount taken, the date and the taker's
 * details.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class GetRedPackageRecords implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_RedBagGuid;
	public String t_PieceMoney;
	public String t_AddDate;
	public String t_UserGuid;
	public String t_UserNickName;
	public String t_UserMobile;
	public String t_Title;
	public String t_NickName;
	public String t_UserPic;
}
