/*
 * Serializable wrapper for a single count, which is held as a string.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class Count implements Serializable {
	private static final long serialVersionUID = 1L;
	public String counts;
}
