/*
 * Serializable popular city made of an id, province id, city id and name.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class HotCity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String ProvinceID;
	public String CityID;
	public String CityName;
}
