/*
 * Serializable user summary made of mobile number, nickname and avatar.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class CommunityPerson implements Serializable {
	private static final long serialVersionUID = 1L;
	public String t_UserMobile;
	public String t_NickName;
	public String t_UserPic;
}
