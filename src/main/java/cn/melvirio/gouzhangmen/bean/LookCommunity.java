/*
 * Carries one community list entry as public string fields, in a Serializable class so an instance
 * can be written out whole.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * Description : 查看所有社区列表实体类
 * 
 */
public class LookCommunity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;// "1",
	public String t_Name;// 社区名称
	public String t_Type;// "-1",
	public String t_CommunityGuid;// "1",
	public String t_CreateStatus;// "是否创建社区 -1 全部 ",
	public String t_ConverPic;// 封面图地址
}
