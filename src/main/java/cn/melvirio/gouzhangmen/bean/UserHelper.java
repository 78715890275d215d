/*
 * Help entry holding only a guid and a title.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class UserHelper implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_Title;
}
