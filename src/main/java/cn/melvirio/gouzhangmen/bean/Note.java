package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts arrive as text; parse before adding to them.
	 */
	public String talkcount;// 聊天量
	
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

	public String parisecount;// 点赞数量
	public String iscollection;// 是否收藏
	public String ispraise;// 是否点赞
	
	public String t_IsRecommend;// 是否推荐

	public List<Pic> pic;// 细节图数组
	
	/**
	 * Static nested, so it serializes without an outer Note; it mirrors PicBean's fields but is a
	 * distinct type.
	 */
	public static class Pic implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public String t_Remark;// 备注

		public String t_PicUrl;// 图片地址
	}
}
