/*
 * Serializable city with its id, name, zip code, province and districts, plus a selection flag.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class CityList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String CityID;// 市ID
	public String CityName;// 市名称
	public String ZipCode;// 邮编
	public String ProvinceID;// 所属省
	public String DateCreated;
	public String DateUpdated;
	public List<DistrictList> district;
	public boolean isSelected;

	public CityList() {
	}

	/**
	 * This constructor leaves district null. Use the three-argument form to attach districts.
	 */
	public CityList(String CityID, String CityName) {
		this.CityID = CityID;
		this.CityName = CityName;
	}

	public CityList(String CityID, String CityName, List<DistrictList> district) {
		this.CityID = CityID;
		this.CityName = CityName;
		this.district = district;
	}
}
