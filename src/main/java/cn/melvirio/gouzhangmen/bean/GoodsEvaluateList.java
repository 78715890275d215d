/*
 * Serializable product review with the reviewer's details, date, text, star rating as a string,
 * the shop's reply and a list of pictures.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsEvaluateList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserGuid;
	public String t_UserMobile;
	public String t_NickName;
	public String t_UserPic;
	public String t_AssociateGuid;
	public String t_Date;// "2017-10-14T17:09:02",
	public String t_Contents;// "还不错",
	public String t_Star;// "5"
	public String t_ShopReply;
	public List<PicBean> pics;
}
