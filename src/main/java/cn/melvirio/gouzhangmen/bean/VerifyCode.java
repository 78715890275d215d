/*
 * Holds a verification code with its state and count, all as Strings.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class VerifyCode implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String state;
	public String count;
}
