/*
 * Checks that RepeatScheduler.expandOccurrences turns a stored repeat-rule map into the right
 * occurrence start times. The at helper builds epoch seconds in the default time zone. The rule
 * helper fills the keys every rule shares and adds extra key and value pairs, and weekly adds the
 * weekly keys on top of it. The starts helper expands a rule over a time window and collects each
 * start. Each test builds a rule, sometimes pins its type code with getRepeatType, and compares
 * the starts with a fixed list.
 */
package net.renretix.fdtodolist.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import app.schedule.repeat.RepeatScheduler;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.util.RepeatUtils;

/** The repeat rules the time screens save, expanded into occurrences as the lists and alarms read them. */
public class RepeatRuleTest extends AppTestCase {

    /**
     * Returns seconds, not milliseconds, because the rule maps store times in seconds. For
     * example, at(2027, 3, 1, 7, 30) sets Calendar month 2, since Calendar months count from zero.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds that getInstance took from the
        // current time, so equal arguments always give equal results.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis() / 1000;
    }

    /** A rule as EzAcTaskRepeat and TaskDbWriter store it for a task starting at start, lasting an hour. */
    private static Map<String, String> rule(long start, long end, String... fields) {
        Map<String, String> r = new HashMap<>();
        r.put("start_at", "" + start);
        // Every occurrence lasts 3600 seconds, which is one hour, and starts checks that each
        // expanded occurrence keeps that length.
        r.put("end_at", "" + (start + 3600));
        r.put("repeat_start", "" + TimeUtil.toDaySeconds(start));
        r.put("repeat_end", "" + end);
        // The extra fields come as key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException when it reads the last key's value.
        for (int i = 0; i < fields.length; i += 2) {
            r.put(fields[i], fields[i + 1]);
        }
        return r;
    }

    private static List<Long> starts(Map<String, String> r, long from, long until) {
        List<Long> starts = new ArrayList<>();
        for (Map<String, String> occurrence : RepeatScheduler.expandOccurrences(r, from, until, false)) {
            starts.add(Long.parseLong(occurrence.get("start_at")));
            assertEquals(Long.parseLong(occurrence.get("start_at")) + 3600, Long.parseLong(occurrence.get("end_at")));
        }
        return starts;
    }

    private static Map<String, String> weekly(long start, long end, String weekdays) {
        // The start is scaled to milliseconds for getStartOfWeek and back to seconds for the map;
        // 604800 is seven days of 86400 seconds.
        return rule(start, end, "repeat_start_week", "" + RepeatUtils.getStartOfWeek(start * 1000) / 1000,
                "week_interval", "604800", "weekday", weekdays);
    }

    @Test
    public void aWeeklyRuleFallsOnItsWeekdaysUntilItsEnd() {
        long monday = at(2027, 3, 1, 7, 30);
        Map<String, String> r = weekly(monday, at(2027, 3, 12, 23, 59), "0200060");
        // Pins the type code these fields produce, so a change in how the rule is classified fails
        // here before the expansion is checked.
        assertEquals(4, RepeatUtils.getRepeatType(r));
        // With weekday "0200060" the expected starts are Mondays 1 and 8 March and Fridays 5 and
        // 12 March, all at 7:30. The end at 23:59 on 12 March excludes any later week, even though
        // the window runs to 22 March.
        assertEquals(List.of(monday, at(2027, 3, 5, 7, 30), at(2027, 3, 8, 7, 30), at(2027, 3, 12, 7, 30)),
                starts(r, at(2027, 3, 1, 0, 0), at(2027, 3, 22, 0, 0)));
    }

    @Test
    public void aWeeklyRuleWithSundayKeepsItsOtherDaysWhereWeeksStartOnMonday() {
        Locale locale = Locale.getDefault();
        // Locale.UK starts weeks on Monday, so Sunday 7 March falls at the end of the week that
        // begins on Monday 1 March. The finally block restores the global default so later tests
        // keep their own locale.
        Locale.setDefault(Locale.UK);
        try {
            long monday = at(2027, 3, 1, 9, 0);
            Map<String, String> r = weekly(monday, 0, "1200000");
            assertEquals(List.of(monday, at(2027, 3, 7, 9, 0), at(2027, 3, 8, 9, 0), at(2027, 3, 14, 9, 0)),
                    starts(r, at(2027, 3, 1, 0, 0), at(2027, 3, 15, 0, 0)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aMonthlyRuleOnThe31stFallsOnTheLastDayOfShorterMonths() {
        long start = at(2027, 1, 31, 9, 0);
        Map<String, String> r = rule(start, 0, "repeat_start_year", "2027", "repeat_start_month", "1",
                "month_interval", "1", "day", "31");
        assertEquals(2, RepeatUtils.getRepeatType(r));
        // A 31st that a month lacks moves to that month's last day: 28 February and 30 April,
        // while 31 March stays. The window ends at 1 May 0:00, so 31 May is not included.
        assertEquals(List.of(start, at(2027, 2, 28, 9, 0), at(2027, 3, 31, 9, 0), at(2027, 4, 30, 9, 0)),
                starts(r, at(2027, 1, 31, 0, 0), at(2027, 5, 1, 0, 0)));
    }

    @Test
    public void aDailyRuleStopsAfterItsEndDay() {
        long start = at(2027, 6, 1, 18, 0);
        Map<String, String> r = rule(start, at(2027, 6, 3, 23, 59), "repeat_start_day", "" + at(2027, 6, 1, 0, 0),
                "day_interval", "86400");
        // The end at 23:59 on 3 June still admits 18:00 that day, and nothing after it even though
        // the window runs to 10 June.
        assertEquals(List.of(start, at(2027, 6, 2, 18, 0), at(2027, 6, 3, 18, 0)),
                starts(r, at(2027, 6, 1, 0, 0), at(2027, 6, 10, 0, 0)));
    }

    @Test
    public void aWeeklyRuleWithNoWeekdayGivesNoOccurrence() throws InterruptedException {
        long monday = at(2027, 3, 1, 7, 30);
        Map<String, String> r = weekly(monday, 0, "0000000");
        List<List<Long>> result = new ArrayList<>();
        // The expansion runs on a daemon thread with a 10-second join. If it has not returned by
        // then, result is still empty and the assert fails, and the leftover thread does not keep
        // the JVM alive.
        Thread expand = new Thread(() -> result.add(starts(r, at(2027, 3, 1, 0, 0), at(2027, 3, 22, 0, 0))));
        expand.setDaemon(true);
        expand.start();
        expand.join(10000);
        // A finished expansion adds exactly one list, so the only passing outcome is a single
        // empty list.
        assertEquals(List.of(List.of()), result);
    }

    @Test
    public void aYearlyRuleOnFebruary29thSearchedFromThe31stFallsOnFebruary28th() {
        long start = at(2028, 2, 29, 9, 0);
        Map<String, String> r = rule(start, 0, "repeat_start_year", "2028", "repeat_start_month", "0",
                "year_interval", "1", "month", "2", "day", "29");
        // The search starts on 31 January 2029. 2029 is not a leap year, so the only occurrence
        // before 1 April is 28 February at 9:00.
        assertEquals(List.of(at(2029, 2, 28, 9, 0)), starts(r, at(2029, 1, 31, 0, 0), at(2029, 4, 1, 0, 0)));
    }
}
