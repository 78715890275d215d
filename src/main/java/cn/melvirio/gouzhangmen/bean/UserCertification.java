/*
 * Real-name certification record: real name, card number, front and back card pictures and the
 * audit state, keyed by its own guid and the user's guid.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class UserCertification implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserGuid;
	public String t_RealName;
	public String t_CardNO;
	public String t_CardPic;
	public String t_BackCardPic;
	public String t_Audit;
}
