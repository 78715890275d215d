package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Carries the same fields as Note, but pictures are PicBean rather than Note.Pic, so the two are
 * not interchangeable.
 */
public class MyTieZiList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_UserGuid;// 用户id
	public String Guid;
	public String t_Contents;// 描述
	public String t_ConverPic;// 主图
	public String t_Title;// 名称
	public String t_Latitude;// 纬度
	public String t_Longitude;// 经度
	public String t_Address;// 地址
	public String t_NickName;// 昵称
	public String t_AddDate;// 时间
	public String t_UserPic;// 头像
	public String t_UserMobile;// 手机号

	public String talkcount;// 聊天数量
	public String parisecount;// 点赞数量
	public String iscollection;// 是否收藏

	public String ispraise;// 是否点赞

	public List<PicBean> pic;// 细节图数组

	public String t_IsRecommend;
}
