/*
 * Adds no fields; gives OrderDetails a distinct type for second-hand orders.
 */
package cn.melvirio.gouzhangmen.bean;

/**
 * Description : 我的二手订单详情实体类
 * 
 */
public class OrderDetailsEr extends OrderDetails {

	private static final long serialVersionUID = 1L;

}
