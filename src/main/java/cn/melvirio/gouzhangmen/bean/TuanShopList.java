/*
 * Minimal shop entry holding only a guid, a name and a background picture.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class TuanShopList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_Name;
	public String t_BackgroundPic;
	
}
