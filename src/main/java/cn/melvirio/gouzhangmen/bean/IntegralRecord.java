package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class IntegralRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;// 验证积分自增ID
	
	public String t_AddDate;// 积分记录添加时间( 例：2016-11-08 12:00:08)

	public String t_AccountNO;// 交易流水号
	/**
	 * Held as a string, so compare with "0" or "1", not integers.
	 */
	public String t_DelState;// 删除状态 0 正常 1 删除
	public String t_UserGuid;// 用户自动ID
	public String t_ReduceIntegral;// 扣除积分
	public String t_Integral;// 用户原有积分
	public String t_AddIntegral;// 实际增加积分
	public String t_Remark;// 免费赠送
}
