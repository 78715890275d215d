/*
 * Pairs a standard label with a guid; the no-argument constructor leaves both null, and the other
 * sets both at once.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class ShopGoodsStandard implements Serializable {
	public String standard;//商品颜色
	public String guid;//默认选中项的guid
	
	public ShopGoodsStandard(){
		
	}
	
	public ShopGoodsStandard(String standard, String guid){
		this.standard = standard;
		this.guid = guid;
	}
}
