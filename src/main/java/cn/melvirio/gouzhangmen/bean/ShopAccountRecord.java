package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * Description : 收益记录实体类
 * 
 */
public class ShopAccountRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;// 用户收益自增ID
	public String t_UserMobile;// 用户手机
	public String t_UserPic;// 用户头像
	public String t_NickName;// 用户昵称
	public String t_AccountNO;// 交易流水号
	public String t_AddDate;// 添加日期
	/**
	 * Type codes are text: "0", "1" or "2"; compare with equals.
	 */
	public String t_UserAccountType;// 流水类型0 ：红包 1 ：打赏 2 ：提现
	public String t_UserGuid;// 用户自动ID
	public String t_ReduceReward;// 提现金额
	public String t_Reward;// 收益 这个余额
	/**
	 * Amounts arrive as text; parse before summing.
	 */
	public String t_AddReward;// 加的余额
	public String t_DelState;// 删除状态 0 正常 1 删除
	public String t_Remark;// 备注
}
