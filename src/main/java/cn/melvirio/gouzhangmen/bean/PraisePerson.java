/*
 * Holds one like entry, recording who liked, when, and the id of the liked item, all as strings.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class PraisePerson implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;
	public String t_Remark;// 备注
	public String t_AddDate;// 点赞时间
	public String t_UserPic;// 点赞人头像
	public String t_UserMobile;// 点赞人手机号
	public String t_AssociateGuid;// 关联的id
	public String t_NickName;// 点赞人昵称
}
