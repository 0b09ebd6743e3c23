/*
 * Time helpers that work in epoch milliseconds with the default Calendar. They truncate a time to
 * midnight, pad the day of month, compute alert and repeat times for schedule entries, and round
 * to the nearest half hour. getRepeatInterval and getNewRepeatBeginTime share repeat mode numbers:
 * 1 is daily, 5 monthly, 6 yearly, and 10 and up weekly.
 */
package net.renretix.olddatatrans;

import java.text.DecimalFormat;
import java.util.Calendar;

import net.renretix.olddatatrans.dbold.DSchedule;

public class DateTool {
	//get that time's beginning: 00:00:00.000
	public static long getDayInTimeMillis(long time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	//get the day of the month.
	public static String getDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		String temp = "00";
		// The pattern "00" pads to two digits, so the 5th gives "05" and the 25th gives "25".
		DecimalFormat decimal = new DecimalFormat(temp);
		String result = decimal.format(day);
		return result;
	}
	
	//get the alert time before beginTime for the alertMode, or 9:00 of the day (or some days before it) if it is all day event.
	public static long getAlertTime(long beginTime, int alertMode, int isAllDay) {
		long alertTime = 0;
		final long time5Min = 5 * 60 * 1000;
		final long time10Min = 10 * 60 * 1000;
		final long time15Min = 15 * 60 * 1000;
		final long time30Min = 30 * 60 * 1000;
		final long time1Hour = 60 * 60 * 1000;
		final long timeDayBase = 24 * 60 * 60 * 1000;
		final long time9AM = 9 * 60 * 60 * 1000;

		// All-day alerts fire at 9:00 on the event's day or one to three days before it. Mode 0
		// and any unlisted mode return 0.
		if (isAllDay == DSchedule.Value_AllDayEventTrue) {
			long dayTime = getDayInTimeMillis(beginTime);
			switch (alertMode) {
			case 0:
				alertTime = 0;
				break;
			case 12:
				// Example: an event on day D gives midnight of D minus 24 h plus 9 h, which is
				// 9:00 on the day before.
				alertTime = dayTime - timeDayBase + time9AM;
				break;
			case 13:
				alertTime = dayTime - 2 * timeDayBase + time9AM;
				break;
			case 14:
				alertTime = dayTime - 3 * timeDayBase + time9AM;
				break;
			case 11:
				alertTime = dayTime + time9AM;
				break;
			default:
				break;
			}
		} else {
			switch (alertMode) {
			case 0:
				alertTime = 0;
				break;
			case 1:
				alertTime = beginTime;
				break;
			case 2:
				alertTime = beginTime - time5Min;
				break;
			case 3:
				alertTime = beginTime - time10Min;
				break;
			case 4:
				alertTime = beginTime - time15Min;
				break;
			case 5:
				alertTime = beginTime - time30Min;
				break;
			case 6:
				alertTime = beginTime - time1Hour;
				break;
			default:
				break;
			}
		}
		return alertTime;
	}

	// 返回重复间隔的时间
	public static long getRepeatInterval(int repeatMode) {
		long interval = 0;
		final long timeDayBase = 24 * 60 * 60 * 1000;
		// modes from 10 up repeat weekly
		if (repeatMode >= 10) {
			interval = 7 * timeDayBase;
		} else {
			switch (repeatMode) {
			case 0:
				interval = 0;
				break;
			case 1:
				interval = 1 * timeDayBase;
				break;
			case 5:
				// Mode 5 uses a fixed 30 days here, while getNewRepeatBeginTime steps by calendar
				// months.
				interval = 30 * timeDayBase;
				break;
			case 6:
				interval = 365 * timeDayBase;
				break;
			default:
				break;
			}
		}
		return interval;
	}

	// 返回当下的下一次重复提醒事件的日期
	public static long getNewRepeatBeginTime(int repeatMode, long beginTime) {
		// curTime is midnight today. The do-while below always steps at least once, even from a
		// future beginTime, then keeps stepping until the result is at or after midnight today.
		// Example for a daily repeat: a start three days ago at 8:00 steps to two days ago, then
		// yesterday, then today at 8:00, which is returned.
		Calendar cur = Calendar.getInstance();
		cur.set(Calendar.HOUR_OF_DAY, 0);
		cur.set(Calendar.MINUTE, 0);
		cur.set(Calendar.SECOND, 0);
		cur.set(Calendar.MILLISECOND, 0);
		long curTime = cur.getTimeInMillis();

		long newBeginTime = beginTime;
		final long repeatDayBase = 24 * 60 * 60 * 1000;
		if (repeatMode == 1) {
			do {
				newBeginTime += repeatDayBase;
			} while (newBeginTime < curTime);
		} else if (repeatMode == 5) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(newBeginTime);
			do {
				// Calendar.add clamps the day to the month's length, so a Jan 31 start becomes Feb
				// 28 or 29, and later steps continue from that clamped day.
				c.add(Calendar.MONTH, 1);
				newBeginTime = c.getTimeInMillis();
			} while (newBeginTime < curTime);

		} else if (repeatMode == 6) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(newBeginTime);
			do {
				c.add(Calendar.YEAR, 1);
				newBeginTime = c.getTimeInMillis();
			} while (newBeginTime < curTime);
		} else if (repeatMode >= 10) {
			do {
				newBeginTime += 7 * repeatDayBase; // 把旧的时间加上重复间隔时间
			} while (newBeginTime < curTime);
		}

		// Mode 0 and unlisted modes return beginTime unchanged.
		return newBeginTime;
	}
	
	public static long getRoundHalfHour(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int min = c.get(Calendar.MINUTE);
		// Example: 14 minutes gives round(0.47)=0, so :00; 44 gives 30; 45 gives round(1.5)=2, so
		// 60.
		min = Math.round(min/30.0f)*30;
		c.set(Calendar.MINUTE, 0);
		// Adding rather than setting lets a result of 60 roll into the next hour, so 10:50 becomes
		// 11:00.
		c.add(Calendar.MINUTE, min);
		return c.getTimeInMillis();
	}
}
