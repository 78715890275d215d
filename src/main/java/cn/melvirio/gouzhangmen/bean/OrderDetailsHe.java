/*
 * Adds no fields; only gives OrderDetails a separate type name.
 */
package cn.melvirio.gouzhangmen.bean;

/**
 * Description : 我的和订单详情实体类
 * 
 */
public class OrderDetailsHe extends OrderDetails {

	private static final long serialVersionUID = 1L;

}
