/*
 * Serializable favourite entry for a post. It has the same fields as the other favourite records,
 * plus two count fields kept as strings.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class CollectTieZiList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String type;
	public String date;
	public String name;
	public String pic;
	public String price;
	public String t_AssociateGuid;
	public String t_Type;
	public String t_UserGuid;
	public String t_UserMobile;
	public String t_NickName;
	public String t_Remark;
	public String t_UserPic;
	public String talkcount;
	public String parisecount;
}
