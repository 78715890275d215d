/*
 * Adds nothing to ShopGoodsEvaluate; it only gives evaluation details a separate type.
 */
package cn.melvirio.gouzhangmen.bean;

/**
 * Description : 商品评价实体类
 * 
 */
public class ShopGoodsEvaluateDetails extends ShopGoodsEvaluate {

	private static final long serialVersionUID = 1L;

}
