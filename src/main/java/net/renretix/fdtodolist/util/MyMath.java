package net.renretix.fdtodolist.util;

/**
 * 提供数字计算函数，主要分离出数字四舍五入或修剪的功能
 * 
 *
 */
public class MyMath {
	
	
	/**
	 * 保留指定小数点位数封装的方法（向上取整）
	 * 
	 * @param org 待处理的数
	 * @param num 保留小数点后几位
	 * @return 保留指定位数小数后的数
	 */
	public static float getDecimals(float org, int num) {
		int div=(int) Math.pow(10, num);
		// Rounds up, e.g. 1.231 with num 2: 123.1 → 124 → 1.24. Negatives move toward zero: -1.239
		// → -1.23.
		float result=(float) (Math.ceil(div*org)/div);
		return result;
	}
	
	/**
	 * 保留两位小数封装的方法
	 * 
	 * @param org 待保留的数
	 * @return 保留两位小数后的数
	 */
	public static float getDecimalMoney(float org) {
		return getDecimals(org,2);
	}
}
