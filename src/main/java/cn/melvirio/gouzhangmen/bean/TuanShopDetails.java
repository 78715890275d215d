/*
 * Full profile of a group-buy shop: owner and contact details, street and the province, city and
 * district ids and names, several picture fields, audit state, business scope, goods and sales
 * counts, and the collection and praise flags. Every field is a String with no logic attached.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class TuanShopDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserGuid;
	public String t_Mobile;
	public String t_Name;
	public String t_LogoPic;
	public String t_Street;
	public String t_ConverPic;
	public String t_DoorPic;
	public String t_Content;
	public String t_OfficePic;
	public String t_PlacePic;
	public String t_LicensePic;
	public String t_Audit;
	public String t_ProvinceId;
	public String t_CityId;
	public String t_DistrictId;
	public String goodcount;
	public String salecount;
	public String t_LinkMan;
	public String t_LinkPhone;
	public String t_AddDate;
	public String t_BusinessScope;
	public String iscollection;
	public String DistrictName;
	public String CityName;
	public String ProvinceName;
	public String ispraise;
}
