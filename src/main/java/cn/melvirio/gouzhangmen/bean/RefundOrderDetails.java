/*
 * Has no fields of its own, so its instances carry no data.
 */
package cn.melvirio.gouzhangmen.bean;

import java.io.Serializable;

public class RefundOrderDetails implements Serializable {

	private static final long serialVersionUID = 1L;

}
