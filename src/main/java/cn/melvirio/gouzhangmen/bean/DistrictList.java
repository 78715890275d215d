/*
 * Serializable district with its id, name, parent city and dates, plus a selection flag that
 * defaults to false.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class DistrictList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String DistrictID;// 区ID
	public String DistrictName;// 区名称
	public String CityID;// 所属市
	public String DateCreated;
	public String DateUpdated;
	public boolean isSelected;

	public DistrictList() {
	}

	/**
	 * This constructor sets only the id and name. CityID and the dates stay null.
	 */
	public DistrictList(String DistrictID, String DistrictName) {
		this.DistrictID = DistrictID;
		this.DistrictName = DistrictName;
	}
}
