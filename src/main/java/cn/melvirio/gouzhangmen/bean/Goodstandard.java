/*
 * Serializable product specification made of an id and a text.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class Goodstandard implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_Standard;
}
