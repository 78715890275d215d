/*
 * Withdrawal account of a user: real name, phone, the t_ALiNO and t_WXNO account numbers and the
 * date it was added, each as a String.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class UserWithdrawalAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserGuid;
	public String t_RealName;
	public String t_Mobile;
	public String t_ALiNO;
	public String t_WXNO;
	public String t_AddDate;
}
