package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * Description : 消息列表店铺消息实体类
 * 
 */
public class MessageShopList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_AssociateGuid;// id
	public String t_Alert;// 角标 增加一条或n条
	public String t_UserGuid;// 用户id
	public String t_IfRead;// 1 未读 2 已读
	public String t_Title;// 标题
	public String t_OrderGuid;// 订单ID
	public String t_Type;// 1商品，2拼单
	public String t_TogetherBuyState;// 2 待退款 4 待发货 5 待收货 6 待签收 7
										// 待评价，3已取消，4已发货，5待收货，6已签收，7已评价，0拼单待付款
	public String t_Date;// 时间

	// 系统消息

	public String Guid;
	/**
	 * Fields from here down belong to system, chat and friend messages; for a shop message they
	 * stay null.
	 */
	public String name;
	public String pic;
	public String price;
	public String type;
	public String date;

	// 聊天

	public String talktype;

	// 朋友

	public String nickname;
	public String userpic;
}
