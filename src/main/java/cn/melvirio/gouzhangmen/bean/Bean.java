/*
 * Response envelope with a numeric code, a message and a list of data items. The DataBean entries
 * carry no fields.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
	public List<DataBean> data;

	public Bean() {
	}

	/**
	 * The data list stays null with this constructor.
	 */
	public Bean(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
	}
}
