package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 商品评价实体类
 * 
 */
public class ShopGoodsEvaluate implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_AssociateGuid;
	public String Guid;
	public String goodpic;// 商品图片
	public String goodprice;// 商品价格
	public String goodname;// 商品名称
	public String t_UserGuid;// 评价用户ID
	public String t_UserMobile;// 评价用户电话
	public String orderno;// 订单编号
	public String t_NickName;// 评价用户昵称
	public String t_UserPic;// 评价用户头像
	/**
	 * Only three grades are noted, stored as text with no codes given here.
	 */
	public String t_Star;// 评分三个等级（一般 好评 差评）
	public String t_Contents;// 评价内容
	public String t_Date;// 评价时间
	public String t_ShopReply;// 店铺回复评价内容

	// 细节评价
	public List<PicBean> pics;
}
