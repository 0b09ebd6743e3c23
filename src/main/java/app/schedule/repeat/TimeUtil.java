package app.schedule.repeat;

import java.util.Calendar;

/**
 * Day and period arithmetic in the default time zone. Names ending in Millis take or give epoch
 * milliseconds; the others work in epoch seconds, except where a parameter says ms. Day ends are
 * the last second (or millisecond) of the day; today's end and period ends are the next start,
 * to be used as exclusive bounds.
 */
public class TimeUtil {
    /** Ahead of now, the window in which alarms are armed: 4 days, as AlertHelper scans. */
    private static final long ALARM_WINDOW_MILLIS = 345600L * 1000L;

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long nowSeconds() {
        return nowMillis() / 1000L;
    }

    private static Calendar dayOf(long ms) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /** 00:00 of the day holding ms, in ms. */
    public static long startOfDayMillis(long ms) {
        return dayOf(ms).getTimeInMillis();
    }

    /** The last millisecond of the day holding ms. */
    public static long endOfDayMillis(long ms) {
        return rangeEndFrom(ms) - 1L;
    }

    /** 00:00 of the day after the one holding ms, in ms. */
    public static long rangeEndFrom(long ms) {
        Calendar cal = dayOf(ms);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    public static long todayStartMillis() {
        return startOfDayMillis(nowMillis());
    }

    public static long tomorrowStartMillis() {
        return rangeEndFrom(nowMillis());
    }

    /** Alarms later than this time (ms) are not armed yet. */
    public static long alarmLimit() {
        return nowMillis() + ALARM_WINDOW_MILLIS;
    }

    public static long toSeconds(long ms) {
        return ms / 1000L;
    }

    /** 00:00 of the day holding ms, in seconds. */
    public static long toDayStartSeconds(long ms) {
        return startOfDayMillis(ms) / 1000L;
    }

    /** The last second of the day holding ms. */
    public static long toDayEndSeconds(long ms) {
        return rangeEndFrom(ms) / 1000L - 1L;
    }

    /** 00:00 of the day holding sec, in seconds. */
    public static long toDaySeconds(long sec) {
        return toDayStartSeconds(sec * 1000L);
    }

    /** 00:00 of the day after the one holding sec, in seconds. */
    public static long nextDay(long sec) {
        return rangeEndFrom(sec * 1000L) / 1000L;
    }

    /** 00:00 of the day before the one holding sec, in seconds. */
    public static long previousDay(long sec) {
        Calendar cal = dayOf(sec * 1000L);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTimeInMillis() / 1000L;
    }

    public static long todayStart() {
        return todayStartMillis() / 1000L;
    }

    public static long todayEnd() {
        return tomorrowStartMillis() / 1000L;
    }

    public static boolean isSameDay(long ms1, long ms2) {
        return startOfDayMillis(ms1) == startOfDayMillis(ms2);
    }

    public static boolean isToday(long sec) {
        return isSameDay(sec * 1000L, nowMillis());
    }

    /** A timeline period runs one month from its first day: the start of the next period. */
    public static long periodEnd(long sec) {
        Calendar cal = dayOf(sec * 1000L);
        cal.add(Calendar.MONTH, 1);
        return cal.getTimeInMillis() / 1000L;
    }

    public static long previousPeriodStart(long sec) {
        Calendar cal = dayOf(sec * 1000L);
        cal.add(Calendar.MONTH, -1);
        return cal.getTimeInMillis() / 1000L;
    }

    /** Start and end (seconds) of a new task: from now, one hour long. */
    public static long[] getDefaultRange() {
        long start = nowSeconds();
        return new long[]{start, start + 3600L};
    }

    /** A time in seconds as the decimal text that start_at extras carry. */
    public static String formatDate(long sec) {
        return String.valueOf(sec);
    }
}
