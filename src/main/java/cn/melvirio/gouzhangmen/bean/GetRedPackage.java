/*
 * Serializable red packet with its type, how it is claimed, money, count, title, end date and
 * command, plus the sender's user details.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class GetRedPackage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserGuid;
	public String t_Type;
	public String t_GetMethod;
	public String t_Money;
	public String t_Counts;
	public String t_Title;
	public String t_EndDate;
	public String t_Command;
	public String t_UserMobile;
	public String t_NickName;
	public String t_UserPic;
}
