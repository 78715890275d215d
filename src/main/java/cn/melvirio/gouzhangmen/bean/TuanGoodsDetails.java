/*
 * Detailed record of one group-buy goods item. It has the same fields as ShopGoodsList except
 * isSelected, and adds t_OnOff plus the shop-wide shopgoodcount and shopsalecount. Prices, counts
 * and flags all arrive as Strings, and the picture and standard lists reuse PicBean and
 * Goodstandard.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class TuanGoodsDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserGuid;
	public String t_Name;//商品名称
	public String t_OnOff;
	public String t_ShopRecommend;
	public String t_LinkMan;
	public String t_LinkPhone;
	public String t_LogoPic;
	public String t_GoodPic;//首图
	public String t_Price;//价格
	public String t_Freight;//运费
	public String t_SendMethod;
	public String t_ShopGuid;
	public String t_Describe;
	public String t_StyleId;
	public String t_StyleName;
	public String t_GroupPrice;//团购价
	public String t_GroupCounts;
	public String shopName;
	public String t_Street;
	public String DistrictName;
	public String CityName;
	public String ProvinceName;
	public String iscollection;//是否收藏
	public String shopgoodcount;//商品数量
	public String shopsalecount;//店铺销量
	public String salecount;
	public String t_Mobile;
	public List<PicBean> detailpic;//商品详情图
	public List<PicBean> pics;//商品规格图
	public List<Goodstandard> goodstandard;//商品规格
	
}
