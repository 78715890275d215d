/*
 * Serializable order summary for delivery. It holds the contact, the region names, the street,
 * freight, shipping method, courier and tracking number, the order and paid amounts, the count,
 * the state and a remark.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class HeOrderlinkBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserMobile;
	public String t_NickName;
	public String t_LinkMan;
	public String CityName;
	public String DistrictName;
	public String ProvinceName;
	public String t_Street;
	public String t_Freight;
	public String t_SendMethod;
	public String t_LinkPhone;
	public String t_Courier;
	public String t_CourierNO;
	public String t_OrderMoney;
	public String t_PayMoney;
	public String counts;
	public String t_State;
	public String t_Remark;
}
