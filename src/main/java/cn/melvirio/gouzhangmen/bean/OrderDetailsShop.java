package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 我的店铺订单详情实体类
 * 
 */
public class OrderDetailsShop implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Repeats the OrderDetails fields, bar orderdate and baiscdate, but does not extend it, so
	 * changes to one are not carried to the other.
	 */
	public String t_Integral;// 积分消费支付的积分
	public String t_NickName;// 用户昵称
	public String t_UserMobile;// 用户手机号码
	public String t_UserGuid;// 商户
	public String t_OrderType;// : "0" 0 实物 1现场消费 2预约消费 3预约消费到店属性
	/**
	 * Same state table as OrderDetails, which differs from Orderstate.t_State.
	 */
	public String t_State;// : "1" //订单状态：待付款:1, 已取消:0, 已付款:2, 待发货:3, 已发货:4，待收货:5，待签收:6, 已签收:7,
	public String t_AddDate;// : "2016/8/1 0:00:00" //下单时间}
	public String t_AddressGuid;// : "D0AD4029-234A-432B-863E-9FBC0C4AFA55"
								// //地址唯一Guid
	public String t_DelState;// : 0 //删除状态 0 正常 1 删除
	public String t_OrderNo;// : "20160006" //订单编号
	public String t_LinkMan;// 收货联系人
	public String t_LinkPhone;// : "11111111" //联系人电话
	public String t_OrderMoney;// : 1 //订单金额
	public String t_PayMoney;// : 1274.0 //支付金额
	public String t_Street;// 详细地址

	public String t_SendMethod;// 发货方式 1 快递 2 自提
	public String t_Freight;// 运费
	public String Guid;// 订单guid
	public String t_Remark;// 订单备注

	public String shopname;// 店铺名称
	public String shoppic;// 店铺主图
	public String shopguid;// 店铺guid
	public String linkPhone;// 商家电话
	public String t_Courier;// : 1 //快递公司
	public String t_CourierNO;// 快递单号
	public String t_IntegralToMoney;// 积分折现

	public String CityName;
	public String ProvinceName;
	public String DistrictName;

	public List<OrderGood> OrderGoods;// 商品列表

	public List<Orderstate> orderstate;
}
