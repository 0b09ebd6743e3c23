/*
 * Classifies a repeat rule stored as a string map and renders it as localized text, plus Calendar
 * helpers for day, month, year and week start. describeRepeat gets the rule kind from
 * getRepeatType and weekday lists from getShortWeekdayNames, then appends the end date from
 * "repeat_end". All time helpers use Calendar.getInstance(), so results follow the device's
 * default time zone and locale.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class RepeatUtils {

	// 0: none, 1: daily, 2/3: by repeat_start_month and repeat_start_year,
	// 4: chosen weekdays, 5: Monday to Friday
	public static int getRepeatType(Map<String, String> map) {
		if (map == null)
			return 0;

		// Each field is parsed on its own; a missing or non-numeric value stays 0 and so fails its
		// test below.
		long repeat_start_day = 0;
		try {
			repeat_start_day = Long.parseLong(map.get("repeat_start_day"));
		            } catch (Exception ex) {

		            }
		long repeat_start_week = 0;
		try {
			                    repeat_start_week = Long.parseLong(map.get("repeat_start_week"));
		            } catch (Exception ex) {

		            }
		int repeat_start_month = 0;
		try {
			                    repeat_start_month = Integer.parseInt(map
		                                    .get("repeat_start_month"));
		            } catch (Exception ex) {

		            }
		int repeat_start_year = 0;
		try {
			                    repeat_start_year = Integer.parseInt(map
		                                    .get("repeat_start_year"));
		            } catch (Exception ex) {

		            }

		int item = 0;

		// The tests run in order, so a positive repeat_start_day wins even if week, month or year
		// are also set.
		if (repeat_start_day > 0) {
			item = 1;
                    } else if (repeat_start_week > 0) {
                        // "weekday" must hold at least seven characters, otherwise substring
                        // throws to the caller.
                        String s = map.get("weekday");
                        String t0 = s.substring(0, 1);
                        String t1 = s.substring(1, 2);
                        String t2 = s.substring(2, 3);
                        String t3 = s.substring(3, 4);
                        String t4 = s.substring(4, 5);
                        String t5 = s.substring(5, 6);
			String t6 = s.substring(6, 7);

			// Example: "0234560" gives 5, while "1000000" or "0234567" gives 4.
			if (t0.equals("0") && t6.equals("0") && t1.equals("2")
			                    && t2.equals("3") && t3.equals("4")
			                    && t4.equals("5") && t5.equals("6")) {
				item = 5;
			} else {
				item = 4;
			}
                    } else if (repeat_start_month > 0 && repeat_start_year > 0) {
			item = 2;
                    } else if (repeat_start_month == 0 && repeat_start_year > 0) {
			item = 3;
		}

		return item;
	}

	/**
	 * Position i of the string maps to getShortWeekdays()[i + 1]. That array follows Calendar's
	 * SUNDAY=1 to SATURDAY=7, so position 0 is Sunday. Positions holding "0" are skipped; for
	 * example, "0234560" yields the short names Monday through Friday, separated by commas. At
	 * most seven characters fit the array, and at least one must be nonzero, or the trailing-comma
	 * trim gets a negative index.
	 */
	public static String getShortWeekdayNames(String weekdayString) {
		String shortName = "";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String weekdays[] = dfs.getShortWeekdays();
		for (int i = 0; i < weekdayString.length(); i++) {
			String s = weekdayString.substring(i, i + 1);
			if (s.endsWith("0")) {
				continue;
			}

			shortName = shortName + weekdays[i + 1] + ",";
		}
		shortName = shortName.substring(0, shortName.length() - 1);
		return shortName;
	}

	public static int getDayOfWeek(long t) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(t);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static int getMonth(long t) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(t);
		// Calendar.MONTH is zero-based, so January returns 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static int getYear(long t) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(t);
		return calendar.get(Calendar.YEAR);
	}

	public static int getDayOfMonth(long t) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(t);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static String describeRepeat(Map<String, String> map, Context activity) {
		int rt = getRepeatType(map);
		String s = "";
		if (rt == 0) {
			s = activity.getString(R.string.rs_none);
                    } else if (rt == 1) {
			s = activity.getString(R.string.rs_d);
                    } else if (rt == 4) {
			s = activity.getString(R.string.rs_w,
		                    RepeatUtils.getShortWeekdayNames(map
		                                    .get("weekday")));
                    } else if (rt == 5) {
			s = activity.getString(R.string.rs_week);
                    } else if (rt == 2) {
			// Monthly rules show the map's "day" value; yearly rules show "month" then "day",
			// passed as strings.
			s = activity.getString(R.string.rs_m, map.get("day"));
                    } else if (rt == 3) {
			s = activity.getString(R.string.rs_y, map.get("month"),
		                    map.get("day"));
		}

		if (rt != 0) {
			// For any repeating type, "repeat_end" must be present and numeric, otherwise
			// parseLong throws to the caller. It is stored in seconds, hence the multiplication by
			// 1000, and 0 means no end date.
			Long enddate_long = Long.parseLong(map.get("repeat_end"));
			if (enddate_long == 0) {
				s = s + ", " + activity.getString(R.string.rs_nil);
                        } else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d = new Date(enddate_long * 1000);
				String sEnd = sdf.format(d);
				s = s
                                        + ", "
                                        + activity.getString(R.string.rs_end,
                                                    sEnd);
			}
		}

		return s;
	}

	public static long getStartOfWeek(long t) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(t);
		// DAY_OF_WEEK minus one gives 0 for Sunday up to 6 for Saturday; for example, Wednesday
		// (4) steps back 3 days. The result is midnight at the start of that week's Sunday.
		int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		calendar.add(Calendar.DAY_OF_WEEK, -(today));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}	
}
