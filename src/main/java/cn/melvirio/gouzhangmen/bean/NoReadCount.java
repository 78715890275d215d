/*
 * Holds an unread summary as two strings: the type code and a message.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class NoReadCount implements Serializable {

	private static final long serialVersionUID = 1L;

	public String count;// 未读类型（0 数组为空，1通知列表，2订单列表，3朋友圈列表，4其他组合）
	public String mess;
}
