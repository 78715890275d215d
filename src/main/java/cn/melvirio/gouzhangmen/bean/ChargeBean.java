/*
 * Serializable pair of a number and a payment amount, both strings.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class ChargeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String NO;
	public String payMoney;
}
