/*
 * Serializable favourite entry for a shop. It has the same fields as the product favourite: name,
 * picture, price, type, date, linked id and user details.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class CollectShopList implements Serializable {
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
}
