/*
 * Pairs a picture address with its remark.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class PicBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_PicUrl;
	public String t_Remark;
	
	/**
	 * Leaves both fields null for later assignment.
	 */
	public PicBean() {
	}

	public PicBean(String t_PicUrl, String t_Remark) {
		this.t_PicUrl = t_PicUrl;
		this.t_Remark = t_Remark;
	}
}
