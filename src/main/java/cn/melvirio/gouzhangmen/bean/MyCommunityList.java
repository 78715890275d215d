/*
 * Holds one entry of the user's community list: text, picture and type strings plus a list of
 * tags.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 我的社区列表实体类
 * 
 */
public class MyCommunityList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String t_title;// 标题
	public String t_detail;// 内容
	public String t_pic;// 大图片地址
	public String t_addtype;// 消息类型
	public List<TagString> t_TagStrings;

	/**
	 * Static nested, so it serializes without needing an outer instance.
	 */
	public static class TagString implements Serializable {

		private static final long serialVersionUID = 1L;

		public String t_tag;// 标签名称
	}
}
