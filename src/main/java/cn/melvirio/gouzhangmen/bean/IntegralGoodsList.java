/*
 * Serializable points-goods list entry with name, description, points, price and cover picture.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class IntegralGoodsList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_Name;
	public String t_Describe;
	public String t_Integral;
	public String t_Price;
	public String t_ConverPic;
}
