/*
 * Holds one system message as public string fields, including its read flag, in a Serializable
 * class.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * Description : 消息列表系统消息实体类
 * 
 */
public class MessageSystemList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;
	public String t_Title;// 消息标题
	public String t_Pic;// 消息主图
	public String t_Contents;// 消息内容
	public String t_AddDate;// 消息时间
	public String ifRead;// 是否已读
}
