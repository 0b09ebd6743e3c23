/*
 * Turns a stored alert value and all-day flag into display text taken from string resources. The
 * string overload parses both fields and hands off to the numeric one. The numeric overload maps
 * known offsets to fixed labels and treats larger values as an absolute time.
 */
package net.renretix.fdtodolist.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.renretix.fdtodolist.R;

//提醒描述的工具类
public class MyAlert {
	
	/**
	 * 根据数据库读取的内容，翻译提醒提前量的字符串
	 */
	public static String getAlertDis(String alert, String allDay ,Context context){
		// The -1 defaults survive any parse failure, including null or non-numeric text, so bad
		// data reads as no alert.
		long tAlert = -1;
		int tAllDay = -1;
		try {
			tAlert = Long.parseLong(alert);
			tAllDay = Integer.parseInt(allDay);
		} catch (Exception e) {
		}
		// If either field is negative, whether parsed or defaulted, the no-alert label is returned
		// without calling the numeric overload.
		if (tAlert < 0 || tAllDay < 0){
			return context.getString(R.string.label_alert_no); 
		}
		return getAlertDis(tAlert, tAllDay,context);
	}
	
	/**
	 * 根据数据库读取的内容，翻译提醒提前量的字符串
	 */
	public static String getAlertDis(long alert, int isAllDay, Context context){
        String result = "";
        // Checks run in order, so alert 0 depends on the flag. 0 with flag 0 means on time, 0 with
        // flag 1 means the day itself, and 0 with any other flag, such as 2, falls through to no
        // alert. A value between the listed offsets, such as 1200, also ends in no alert.
        if ((alert == 0) && (isAllDay == 0)){
        	result = context.getString(R.string.label_alert_ontime);
        } else if (alert == 300){
        	result = context.getString(R.string.label_alert_5min_pre);
        } else if (alert == 600){
        	result = context.getString(R.string.label_alert_10min_pre);
        } else if (alert == 900){
        	result = context.getString(R.string.label_alert_15min_pre);
        } else if (alert == 1800){
        	result = context.getString(R.string.label_alert_30min_pre);
        } else if (alert == 3600){
        	result = context.getString(R.string.label_alert_60min_pre);
        } else if ((alert == 0) && (isAllDay == 1)){
        	result = context.getString(R.string.label_alert_9_theday);
        } else if (alert == 86400) {
        	result = context.getString(R.string.label_alert_9_1daypre);
        } else if (alert == 172800) {
        	result = context.getString(R.string.label_alert_9_2daypre);
        } else if (alert == 259200) {
        	result = context.getString(R.string.label_alert_9_3daypre);
        } else if (alert > 259200) {
        	result = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault()).format(alert * 1000);
		} else {
        	result = context.getString(R.string.label_alert_no);
        }
         
        return result;
	}
}
