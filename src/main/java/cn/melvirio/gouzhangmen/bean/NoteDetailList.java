package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 拼单实体类
 * 
 */
public class NoteDetailList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;
	public String t_Describe;// 描述
	public String t_ConverPic;// 商品主图
	public String t_Price;// 案例价格
	public String t_Title;// 名称
	public String t_StyleName;// 风格
	public String t_UserGuid;// id
	public String t_Latitude;// 纬度
	public String t_Longitude;// 经度
	public String distance;// 公里数
	public String t_AddDate;// 添加时间
	public String t_NickName;// 昵称
	public String t_UserPic;// 头像
	public String t_UserMobile;// 电话
	public String t_Address;
	public String t_IsRecommend;

	public String talkcount;// 聊天数量
	public String parisecount;// 点赞数量
	public String iscollection;// 是否收藏
	public String startdate;// 开团时间
	public String baiscdate;// 截团时间
	/**
	 * Codes differ from OrderDetails.t_SendMethod, where 1 is courier and 2 pickup; check which
	 * bean you hold.
	 */
	public String t_SendMethod;// 发货方式 0自由配送 1 上门自提 2都可以
	/**
	 * Fee as text, added before arrival per the note; parse it before summing with t_Price.
	 */
	public String t_Freight;// 到货前应该加的配送费用
	public String t_TogetherCounts;// 拼团数量
	public String t_Validate;
	public String ispraise;// 是否点赞

	public String joincount;// 参与人数

	public String t_LinkPhone;// 联系电话

	public String t_TogetherDays;// 几日可拼 例如 2 这种

	public List<PicBean> pic;// 细节图数组

}
