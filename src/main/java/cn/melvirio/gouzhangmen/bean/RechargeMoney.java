/*
 * Pairs one recharge amount with a selection flag that starts false.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * Description : 充值金额实体类
 * 
 */
public class RechargeMoney implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isSelected;// 是否是选中状态

	public String amount;// 充值金额
}
