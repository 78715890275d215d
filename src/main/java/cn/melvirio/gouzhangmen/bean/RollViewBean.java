/*
 * Holds one rolling-view entry as strings; the two-argument constructor sets only Guid and t_Pic
 * and leaves the rest null.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class RollViewBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String Guid;
	public String t_Pic;
	public String t_Title;
	public String t_Contents;
	public String t_Associate;
	public String t_Location;
	public String t_Type;
	
	public RollViewBean() {
	}

	public RollViewBean(String guid, String t_Pic) {
		Guid = guid;
		this.t_Pic = t_Pic;
	}
}
