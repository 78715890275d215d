/*
 * Pairs an int icon id with a tool name; the no-argument constructor leaves 0 and null, and the
 * other sets both at once.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class UserTools implements Serializable {
	private static final long serialVersionUID = 1L;
	public int toolLogo;// 图标id
	public String toolName;// 工具名称

	public UserTools() {

	}

	public UserTools(int toolLogo, String toolName) {
		this.toolLogo = toolLogo;
		this.toolName = toolName;
	}
}
