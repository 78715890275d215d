package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 我的创建的社区实体类
 * 
 */
public class MyCreateCommunity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String isJoin;// 1 进入社区 2 加入社区
	public String t_UserGuid;// 创建人用户ID
	public String t_Contents;// 描述
	public String t_ConverPic;// 封面主图
	public String t_Name;// 社区名称
	public List<Pic> pic;
	public String ProvinceName;// 省名称
	public String CityName;// 市名称
	public String DistrictName;// 区名称
	public String t_Street;// 左侧文字
	public String Guid;// 社区自动id
	public String t_UserPic;// 创建人头像
	public String t_UserMobile;// 创建人手机号
	public String t_NickName;// 创建人昵称
	public String t_Type;// 1自动创建 2用户创建
	public String t_AddDate;// 创建时间
	public String t_Audit;// 是否审核 0 审核中 1 审核通过 -1审核未通过
	public String t_CreateStatus;// 创建类型
	public List<Communityuser> communityuser;
	public String userCount;

	/**
	 * A non-static inner class: each instance needs an enclosing MyCreateCommunity to be created
	 * and keeps a reference to it.
	 */
	public class Communityuser implements Serializable {

		private static final long serialVersionUID = 1L;

		public String t_UserMobile;// 手机号
		public String t_NickName;// 昵称
		public String t_UserPic;// 头像

	}

	/**
	 * Same fields as PicBean and Note.Pic but a separate type, so lists of them are not
	 * interchangeable.
	 */
	public class Pic implements Serializable {

		private static final long serialVersionUID = 1L;

		public String t_Remark;// 图片描述
		public String t_PicUrl;// 图片地址
	}
}
