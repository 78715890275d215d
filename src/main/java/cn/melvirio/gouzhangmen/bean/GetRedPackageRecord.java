/*
 * Serializable entry for one received red packet. style distinguishes money (1) from points (2),
 * as its field comment says.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class GetRedPackageRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	public String t_Money;// "1.500",
	public String t_AddDate;// "2017-10-16 11:29",
	public String t_Title;
	public String t_UserPic;
	public String style; // 1钱 2积分
	public String t_NickName;
	public String t_UserMobile;

	public GetRedPackageRecord() {
	}

	/**
	 * Copies all seven arguments, in parameter order, into the matching fields.
	 */
	public GetRedPackageRecord(String t_Money, String t_AddDate, String t_Title, String t_UserPic, String style,
			String t_NickName, String t_UserMobile) {
		super();
		this.t_Money = t_Money;
		this.t_AddDate = t_AddDate;
		this.t_Title = t_Title;
		this.t_UserPic = t_UserPic;
		this.style = style;
		this.t_NickName = t_NickName;
		this.t_UserMobile = t_UserMobile;
	}

}
