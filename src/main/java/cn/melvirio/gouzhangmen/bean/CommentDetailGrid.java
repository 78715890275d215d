/*
 * Serializable holder for a single picture path, t_pic.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class CommentDetailGrid implements Serializable {
	private static final long serialVersionUID = 1L;
	public String t_pic;
}
