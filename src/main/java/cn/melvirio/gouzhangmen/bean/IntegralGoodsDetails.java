/*
 * Serializable points-goods detail. It has the list record's fields plus shipping method, freight
 * and a list of pictures.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;
import java.util.List;

public class IntegralGoodsDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Guid;
	public String t_Name;
	public String t_Describe;
	public String t_Integral;
	public String t_Price;
	public String t_ConverPic;
	public String t_SendMethod;
	public String t_Freight;
	public List<PicBean> AssociatePic;
}
