/*
 * Holds one province with its list of cities and a selection flag that starts false.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class ProviceList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ProvinceID;
	public String ProvinceName;
	public String DateCreated;
	public String DateUpdated;

	public List<CityList> city;

	public boolean isSelected;// 是否是选中状态
}
