/*
 * One participant entry for a group buy: who joined (guid, nickname, picture), the order and goods
 * it belongs to, two dates, and the counts for completing the group.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class TuanMessageList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String orderdate;
	public String t_UserGuid;//用户guid
	public String t_BuyNO;//购买数量
	public String t_NickName;
	public String t_OrderGuid;
	public String baiscdate;
	public String t_GoodGuid;//商品guid
	public String t_UserPic;
	public String groupcount;//还差数量
	public String t_GroupCounts;
}
