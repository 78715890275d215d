/*
 * Serializable record of one account balance entry. It holds the user, the reward amount with its
 * increase and decrease, a remark, the date, the account type and number, and the user's display
 * details.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class AccountRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserGuid;
	public String t_Reward;// 赏金
	public String t_AddReward;// 添加赏金
	public String t_ReduceReward;// 减少赏金
	public String t_Remark;// "充值",
	public String t_AddDate;// "2017-10-25T11:26:17",
	public String t_DelState;// "0",
	public String t_UserAccountType;// 1：用户账户，2：系统账户
	public String t_AccountNO;// 账户的唯一标识
	public String t_UserMobile;
	public String t_NickName;
	public String t_UserPic;
}
