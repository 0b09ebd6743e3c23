package cn.fenvefen.xsqlite.util;

import app.schedule.repeat.TimeUtil;

/**
 * Day arithmetic in the default time zone. InMil and InSec name the unit of the result, FromSec the
 * unit of the argument; getNextDay0C gives the next 00:00 in milliseconds.
 */
public class MyData {
	public static long getCurTimeInSec() {
		return TimeUtil.nowSeconds();
	}

	public static long getDayBeginInMil() {
		return TimeUtil.todayStartMillis();
	}

	public static long getDayBeginInSec() {
		return TimeUtil.todayStart();
	}

	public static long getDayBeginInSecFromSec(long timeInSec) {
		return TimeUtil.toDaySeconds(timeInSec);
	}

	public static long getNextDay0C() {
		return TimeUtil.tomorrowStartMillis();
	}

	public static long getNextDay0C(long timeInMil) {
		return TimeUtil.rangeEndFrom(timeInMil);
	}

	public static long getNextDayBeginInSec() {
		return TimeUtil.todayEnd();
	}

	public static long getNextDayBeginInSecFromSec(long timeInSec) {
		return TimeUtil.nextDay(timeInSec);
	}

	public static long getPreDayBeginInSecFromSec(long timeInSec) {
		return TimeUtil.previousDay(timeInSec);
	}

	public static boolean isSameDayInMil(long time1InMil, long time2InMil) {
		return TimeUtil.isSameDay(time1InMil, time2InMil);
	}

	public static boolean isSameDayInSec(long time1InSec, long time2InSec) {
		return TimeUtil.isSameDay(time1InSec * 1000L, time2InSec * 1000L);
	}

	public static boolean isTodayInSec(long timeInSec) {
		return TimeUtil.isToday(timeInSec);
	}
}
