/*
 * Selectable forum entry with owner, name, cover picture, creation status and type.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class ChooseBBSList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_UserGuid;
	public String t_Name;
	public String t_ConverPic;
	public String t_CreateStatus; // 创建状态：0为所有用户都可以用，1只当前用户可用
	public String t_Type;
	/**
	 * Holds the entry's selection state, which defaults to false.
	 */
	public boolean isSelected;
}
