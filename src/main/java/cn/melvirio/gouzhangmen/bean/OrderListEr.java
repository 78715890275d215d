package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 我的二手列表实体类
 * 
 */
public class OrderListEr implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;
	/**
	 * Lower-case key without the t_ prefix.
	 */
	public String sendmethod;
	public String orderguid;
	/**
	 * Order state is plain text here, not the Orderstate list used in OrderDetails.
	 */
	public String orderstate;

	public String t_ConverPic;// 主图
	public String t_Title;// 名称
	public String t_Price;// 案例价格
	public String t_StyleName;// 风格
	public String t_UserGuid;// id
	public String t_AddDate;// 添加时间
	public String t_NickName;// 昵称
	public String t_UserPic;// 头像
	public String t_UserMobile;// 电话
	public String t_Address;// 地址

	public List<PicBean> pic;// 细节图数组
}
