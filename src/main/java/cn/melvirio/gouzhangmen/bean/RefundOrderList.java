package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class RefundOrderList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Guid;
	public String t_OrderNo;
	public String t_Name;
	public String t_PayMoney;
	public String t_GoodsStandard;
	public String t_Pic;
	public String t_GoodsGuid;
	public String t_Price;
	/**
	 * Held as a String, though the note below lists it as integer; parse before arithmetic.
	 */
	public String t_Count;
	public String t_Type;
	public String t_LinkPhone;
	public String t_AddDate;
	public String t_ShopPhone;
	/**
	 * Compare with equals; "-1" marks a failed refund per the note below.
	 */
	public String t_State;
	
	/*
	 * Guid (string, optional): 自增ID ,
	       t_Name (string, optional): 商品名称 ,
	       t_GoodsStandard (string, optional): 商品规格 ,
	       t_Pic (string, optional): 图片地址 ,
	       t_Price (string, optional): 商品单价 ,
	       t_Count (integer, optional): 数量 ,
	       t_State (string, optional): 状态 （0 申请退款 1 待确定 2 退款成功 -1 退款失败）,
	       t_PayMoney (string, optional): 支付金额
	 * */
}
