/*
 * Adds no fields to MessageShopList; it differs only as a type with its own serialVersionUID.
 */
package cn.melvirio.gouzhangmen.bean;

public class UserCommentsList extends MessageShopList {
	private static final long serialVersionUID = 1L;

	// 评论
}
