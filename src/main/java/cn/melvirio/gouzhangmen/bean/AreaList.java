/*
 * Three-level region tree: provinces hold cities, and cities hold districts. Every level
 * implements Serializable, so the whole tree can be serialized together.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class AreaList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ProvinceID;// 省ID
	public String ProvinceName;// 省名称
	public String DateCreated;
	public String DateUpdated;
	public List<CityListChildren> city;

	/**
	 * The nested types are static, so a city or district can be created without an enclosing
	 * province object.
	 */
	public static class CityListChildren implements Serializable {
		private static final long serialVersionUID = 1L;
		public String CityID;// 市ID
		public String CityName;// 市名称
		public String ZipCode;// 邮编
		public String ProvinceID;// 所属省
		public String t_ParentCityName;
		public String DateCreated;
		public String DateUpdated;
		public List<CityListChildrenChildren> district;

		public static class CityListChildrenChildren implements Serializable {
			private static final long serialVersionUID = 1L;
			public String DistrictID;// 区ID
			public String DistrictName;// 区名称
			public String DateUpdated;
		}
	}
}
