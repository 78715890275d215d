/*
 * Holds a single count string for the second-hand search.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * Description : 二手搜索实体类
 * 
 */
public class SecondSearchCounts implements Serializable {

	private static final long serialVersionUID = 1L;

	/*
	 * 数量 counts：数量
	 */

	public String counts;
}
