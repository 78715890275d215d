/*
 * Holds the three map-search counts as strings.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

/**
 * 地图搜索实体类
 * 
 */
public class SearchCounts implements Serializable {

	private static final long serialVersionUID = 1L;

	public String shopcount;// 门店的搜索记录
	public String counts;// 好货和团购的搜索记录
	public String goodcount;// 展示好货的
}
