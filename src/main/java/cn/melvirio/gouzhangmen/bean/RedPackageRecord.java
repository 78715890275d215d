/*
 * Holds one grabbed red-packet entry: amount, title, time and the grabbing user's nickname, mobile
 * and picture.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class RedPackageRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_Money;// 金额
	public String t_NickName;// 昵称
	public String t_Title;// 标题
	public String t_UserMobile;// 手机号
	public String t_UserPic;// 头像
	public String t_AddDate;// 抢包时间

	public String style;
}
