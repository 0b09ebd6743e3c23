/*
 * Classifies a repeat rule held as a string map into one of six mode codes, computes the next
 * occurrence of that rule in epoch seconds, and builds a localized text describing it.
 * getRepeatMode and getNextRepeatTime test the same keys in the same priority order (day, then
 * week, then month with year, then year alone), so a rule normally lands in matching branches of
 * both. The trailing Calendar helpers take epoch milliseconds, while getNextRepeatTime takes and
 * returns seconds.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class Repeat {

	/**
	 * Mode codes returned by getRepeatMode and compared by getRepeatDescribe.
	 */
	public static final int RepeatMode_None = 0;
	public static final int RepeatMode_Day = 1;
	public static final int RepeatMode_Month = 2;
	public static final int RepeatMode_Year = 3;
	public static final int RepeatMode_Week = 4;
	public static final int RepeatMode_WorkDay = 5;

	/**
	 * Returns RepeatMode_None for a null map or when no start key parses to a positive number; a
	 * missing or non-numeric value is caught and leaves that field at zero.
	 */
	public static int getRepeatMode(Map<String, String> repeat) {
		int repeatmode = RepeatMode_None;
		if (repeat != null) {
			long RepeatStartDay = 0;
			long RepeatStartWeek = 0;
			int RepeatStartMonth = 0;
			int RepeatStartYear = 0;

			try {
				RepeatStartDay = Long.parseLong(repeat.get("repeat_start_day"));
			} catch (Exception e) {

			}
			try {
				RepeatStartWeek = Long
						.parseLong(repeat.get("repeat_start_week"));
			} catch (Exception e) {

			}
			try {
				RepeatStartMonth = Integer.parseInt(repeat
						.get("repeat_start_month"));
			} catch (Exception e) {

			}
			try {
				RepeatStartYear = Integer.parseInt(repeat
						.get("repeat_start_year"));
			} catch (Exception e) {

			}

			// Priority decides mixed maps: with repeat_start_day "5" and repeat_start_month "3"
			// the result is Day, and the month value is never looked at.
			if (RepeatStartDay > 0) {
				repeatmode = RepeatMode_Day;
			} else if (RepeatStartWeek > 0) {
				// Requires "weekday" to hold at least seven characters, Sunday first; otherwise
				// substring throws. Each position holds "0" when that day is off, or else a
				// Calendar day number.
				String weekday = repeat.get("weekday");
				String sun = weekday.substring(0, 1);
				String mon = weekday.substring(1, 2);
				String tus = weekday.substring(2, 3);
				String wes = weekday.substring(3, 4);
				String thu = weekday.substring(4, 5);
				String fri = weekday.substring(5, 6);
				String sat = weekday.substring(6, 7);
				// Only the pattern "0234560" (Monday to Friday, weekend off) counts as WorkDay;
				// any other pattern, such as "0200000", is Week.
				if (sun.equals("0") && sat.equals("0") && mon.equals("2")
						&& tus.equals("3") && wes.equals("4")
						&& thu.equals("5") && fri.equals("6")) {
					repeatmode = RepeatMode_WorkDay;
				} else {
					repeatmode = RepeatMode_Week;
				}
			} else if (RepeatStartMonth > 0 && RepeatStartYear > 0) {
				repeatmode = RepeatMode_Month;
			} else if (RepeatStartYear > 0 && RepeatStartMonth == 0) {
				repeatmode = RepeatMode_Year;
			}
		}
		return repeatmode;
	}

	/**
	 * Takes sourcetime in epoch seconds and returns 0 when no branch matches, including for a null
	 * map, whose NullPointerException is caught. Each try parses a start and its interval
	 * together, so a missing interval leaves the start set and the interval at zero:
	 * repeat_start_day "5" without day_interval returns sourcetime unchanged.
	 */
	public static long getNextRepeatTime(long sourcetime, Map<String, String> repeat) {
		long next_remind_time = 0;

		long RepeatStartDay = 0;
		long DayInterval = 0;
		long RepeatStartWeek = 0;
		long WeekInterval = 0;
		int RepeatStartMonth = 0;
		int MonthInterval = 0;
		int RepeatStartYear = 0;
		int YearInterval = 0;
		try {
			RepeatStartDay = Long.parseLong(repeat.get("repeat_start_day"));
			DayInterval = Long.parseLong(repeat.get("day_interval"));
		} catch (Exception e) {

		}
		try {
			RepeatStartWeek = Long.parseLong(repeat.get("repeat_start_week"));
			WeekInterval = Long.parseLong(repeat.get("week_interval"));
		} catch (Exception e) {

		}
		try {
			RepeatStartMonth = Integer.parseInt(repeat
					.get("repeat_start_month"));
			MonthInterval = Integer.parseInt(repeat.get("month_interval"));
		} catch (Exception e) {

		}
		try {
			RepeatStartYear = Integer
					.parseInt(repeat.get("repeat_start_year"));
			YearInterval = Integer.parseInt(repeat.get("year_interval"));
		} catch (Exception e) {

		}

		if (RepeatStartDay > 0) {
			// day_interval is added as-is, so it must already be in seconds (86400 for one day).
			next_remind_time = sourcetime + DayInterval;
		} else if (RepeatStartWeek > 0 && WeekInterval > 0) {
			String weekday = repeat.get("weekday");
			// Also seconds; WeekInterval is added to it after each round, so it must be in seconds
			// too.
			long start_date_time = RepeatStartWeek;

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(sourcetime * 1000);
			// Keeps the clock time of sourcetime so every candidate falls at the same hour, minute
			// and second.
			int hour_of_sourcetime = calendar.get(Calendar.HOUR_OF_DAY);
			int minute_of_sourcetime = calendar.get(Calendar.MINUTE);
			int second_of_sourcetime = calendar.get(Calendar.SECOND);

			boolean should_add = true;

			int weekRound = 0;
			// Caps the search; if no candidate beats sourcetime within 10000 rounds, the last
			// candidate computed is returned even though it is not later.
			int max_test_times = 10000;
			// Step through the repeat weeks until a selected weekday lies after sourcetime
			while (true) {
				weekRound++;
				for (int i = 0; i < weekday.length(); i++) {
					if (weekday.substring(i, i + 1).equals("0")) {
						continue;
					}

					// Moves to the day named by the digit (1 is Sunday, 7 Saturday) inside the
					// week containing start_date_time; "0200000" yields that week's Monday.
					calendar.setTimeInMillis(start_date_time * 1000);
					calendar.set(Calendar.DAY_OF_WEEK,
							Integer.parseInt(weekday.substring(i, i + 1)));
					calendar.set(Calendar.HOUR_OF_DAY, hour_of_sourcetime);
					calendar.set(Calendar.MINUTE, minute_of_sourcetime);
					calendar.set(Calendar.SECOND, second_of_sourcetime);
					next_remind_time = calendar.getTimeInMillis() / 1000;

					// Only a time strictly after sourcetime wins, so an occurrence equal to
					// sourcetime does not return itself.
					if (next_remind_time <= sourcetime) {
						continue;
					} else {
						should_add = false;
						break;
					}

				}
				start_date_time += WeekInterval;
				if (!should_add || weekRound >= max_test_times) {
					break;
				}
			}
		} else if (RepeatStartMonth > 0 && RepeatStartYear > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(sourcetime * 1000);
			// Calendar clamps the day: January 31 plus one month gives the last day of February.
			calendar.add(Calendar.MONTH, MonthInterval);
			next_remind_time = calendar.getTimeInMillis() / 1000;
		} else if (RepeatStartYear > 0 && RepeatStartMonth == 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(sourcetime * 1000);
			// Clamped the same way: February 29 plus one year gives February 28.
			calendar.add(Calendar.YEAR, YearInterval);
			next_remind_time = calendar.getTimeInMillis() / 1000;
		}

		return next_remind_time;
	}

	/**
	 * Uses "start_at" as the base; if it is missing or non-numeric the base is 0, the epoch.
	 */
	public static long getNextRepeatTime(Map<String, String> repeat) {
		long curtime = 0;
		try {
			curtime = Long.parseLong(repeat.get("start_at"));
		} catch (Exception e) {
		}

		return getNextRepeatTime(curtime, repeat);
	}

	/**
	 * For any mode other than None, "repeat_end" must parse as a number; parseLong is not guarded
	 * here and throws otherwise.
	 */
	public static String getRepeatDescribe(Map<String, String> repeatdata,
			Context context) {
		String dis = "";
		int repeatmode = getRepeatMode(repeatdata);

		if (repeatmode == Repeat.RepeatMode_None) {
			dis = context.getString(R.string.label_repeat_none);
		} else if (repeatmode == Repeat.RepeatMode_Day) {
			dis = context.getString(R.string.label_repeat_day);
		} else if (repeatmode == Repeat.RepeatMode_Week) {
			String day = repeatdata.get("weekday");
			String weekdis = getRepeatWeekDays(day);
			dis = context.getString(R.string.label_repeat_week, weekdis);
		} else if (repeatmode == Repeat.RepeatMode_WorkDay) {
			dis = context.getString(R.string.label_repeat_weekday);
		} else if (repeatmode == Repeat.RepeatMode_Month) {
			String day = repeatdata.get("day");
			dis = context.getString(R.string.label_repeat_month, day);
		} else if (repeatmode == Repeat.RepeatMode_Year) {
			String month = repeatdata.get("month");
			String day = repeatdata.get("day");
			dis = context.getString(R.string.label_repeat_year, month, day);
		}

		if (repeatmode != Repeat.RepeatMode_None) {
			// Seconds since the epoch, where 0 means the rule never ends; formatted in the default
			// time zone.
			Long endtime = Long.parseLong(repeatdata.get("repeat_end"));
			if (endtime == 0) {
				dis += ", " + context.getString(R.string.label_repeat_neverend);
			} else {
				String endstr = new SimpleDateFormat("yyyy-MM-dd")
						.format(endtime * 1000);
				dis += ", "
						+ context.getString(R.string.label_repeat_end, endstr);
			}
		}

		return dis;
	}

	/**
	 * Position i maps to weeks[i + 1] because the short weekday array leaves index 0 empty and
	 * starts Sunday at 1; "0200000" gives the Monday short name. At least one non-"0" character is
	 * required, or substring(0, -1) throws on the empty result.
	 */
	public static String getRepeatWeekDays(String daystr) {
		String ret = "";

		DateFormatSymbols dateF = new DateFormatSymbols();
		String[] weeks = dateF.getShortWeekdays();
		for (int i = 0; i < daystr.length(); i++) {
			if (!daystr.substring(i, i + 1).endsWith("0")) {
				ret += weeks[i + 1] + ",";
			}
		}

		return ret.substring(0, ret.length() - 1);
	}

	/**
	 * Goes back to Sunday (DAY_OF_WEEK 1) whatever the locale's first day: a Wednesday (4) moves
	 * back 3 days, then the time is set to local midnight.
	 */
	public static long getWeekFirstDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.add(Calendar.DAY_OF_WEEK, -(cal.get(Calendar.DAY_OF_WEEK) - 1));

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	public static int getYear(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		return cal.get(Calendar.YEAR);
	}

	public static int getRealMonth(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		// Calendar months run 0 to 11, so 1 is added to give 1 to 12.
		return cal.get(Calendar.MONTH) + 1;
	}

	public static int getDayofMonth(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public static int getDayofWeek(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);

		return cal.get(Calendar.DAY_OF_WEEK);
	}
}
