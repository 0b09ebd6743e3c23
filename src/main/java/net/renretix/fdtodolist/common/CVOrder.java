/*
 * Integer codes for an order's payment state: 0 means paid, 1 means not paid.
 */
package net.renretix.fdtodolist.common;

//订单的常量
public class CVOrder {
	public static final int Order_Payed = 0;//已支付
	public static final int Order_NotPayed = 1;//未支付
}
