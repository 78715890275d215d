/*
 * Adds no fields; gives OrderDetails a distinct type for group-buy orders.
 */
package cn.melvirio.gouzhangmen.bean;

/**
 * Description : 我的团购订单详情实体类
 * 
 */
public class OrderDetailsTuan extends OrderDetails {

	private static final long serialVersionUID = 1L;

}
