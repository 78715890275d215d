package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * Description : 我物流搜到详情实体类
 * 
 */
public class Orderstate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Differs from OrderDetails.t_State, where 0 is cancelled and 4 shipped.
	 */
	public String t_State;// 状态：1待付款 2 已下单 3待发货 4 已取消 5待收货 6待签收 7已签收 8已退款"
	public String t_AddDate;// : "2015-12-01 10:29:54" 时间}
}
