package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * Description : 我的店铺实体类
 * 
 */
public class MyShopDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_UserGuid;// 店铺用户自动id
	/**
	 * Codes are strings, so compare with "0", "1" or "-1" using equals, not ==.
	 */
	public String t_Audit;// 0 审核中，1审核通过，-1审核未通过
	public String t_DoorPic;// 门头照片
	public String t_OfficePic;// 营业执照
	public String t_LicensePic;// 申请人手持营业执照
	public String t_PlacePic;// 店铺环境照
	public String t_LinkMan;// 联系人真实姓名
	public String t_LinkPhone;// 班里人联系电话
	public String t_Content;// 店铺简介
	public String t_BusinessScope;// 经营范围
	public String t_BackgroundPic;// 背景图
	public String t_Name;// 店铺名称
	public String t_LogoPic;// 店铺LOGO
	public String t_Street;// 店铺地址
	/**
	 * Province, city and district ids; the matching names are in ProvinceName, CityName and
	 * DistrictName below.
	 */
	public String t_ProvinceId;// 省
	public String t_CityId;// 市
	public String t_DistrictId;// 区
	public String t_Mobile;// 店铺手机号
	public String t_ConverPic;// 代表图
	public String Guid;
	public String ProvinceName;
	public String CityName;
	public String DistrictName;
	public String t_AddDate;// 申请时间
	public String iscollection;
	public String ispraise;// 是否点赞
}
