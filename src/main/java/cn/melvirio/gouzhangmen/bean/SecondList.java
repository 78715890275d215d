package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 二手列表实体类
 * 
 */
public class SecondList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;
	public String talkcount;// 聊天数量
	public String pic;// 主图
	public String price;// 价格
	public String address;// 地址
	public String type;// 0 原创 1 转售 2 求购
	public String date;// 时间
	public String nickname;// 昵称
	public String lat;// 纬度
	public String lng;// 经度

	public String name;// 描述
	public String community;// 社区
	public String distance;// 公里数
	public String style;// 风格

	public List<Pics> pics;// 细节图数组

	/**
	 * Same fields as PicBean but a separate non-static inner type, so an instance needs an
	 * enclosing SecondList.
	 */
	public class Pics implements Serializable {
		public String t_PicUrl;
		public String t_Remark;
	}
}
