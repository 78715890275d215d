package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class MyAddressList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;// 用户地址自增ID
	public String t_UserGuid;// 用户自增ID
	public String t_LinkMan;// 收货人姓名
	public String t_LinkPhone;// 收货人电话
	public String t_ProvinceId;// 省份
	public String t_CityId;// 市区
	public String t_DistrictId;// 区县
	public String t_Street;// 详细地址
	public String t_Default;// 默认地址 0非默认地址 1 默认地址

	/**
	 * Names matching the ids above. edit_type below defaults to 0, which none of its listed cases
	 * use.
	 */
	public String ProvinceName;
	public String CityName;
	public String DistrictName;

	// 修改跳转使用的

	public int edit_type; // 1 修改下单时候的地址 2 修改地址列表默认地址 3修改地址列表普通地址

}
