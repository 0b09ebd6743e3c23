/*
 * Checks TimeUtil's day, range and monthly period arithmetic with Europe/Berlin as the default
 * zone, set before each test and restored after it so other tests keep their zone. Expected
 * instants come from the local calendar through at, divided by 1000 where the method works in
 * seconds.
 */
package app.schedule.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.renretix.fdtodolist.AppTestCase;

/** The day and period bounds the lists, the summary notification, the widget and the alarms are built on. */
public class TimeUtilTest extends AppTestCase {
    private TimeZone zone;

    @Before
    public void berlin() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Clearing drops the seconds and milliseconds of the current time, so each value falls
        // exactly on the minute.
        c.clear();
        // Months are passed one-based, as written on a calendar, while Calendar counts them from
        // 0.
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void dayBoundsFollowTheLocalCalendarAcrossClockChanges() {
        // 29 March 2026 has 23 hours in Berlin.
        long noon = at(2026, 3, 29, 12, 0);
        long start = at(2026, 3, 29, 0, 0) / 1000;
        long next = at(2026, 3, 30, 0, 0) / 1000;
        assertEquals(start, TimeUtil.toDayStartSeconds(noon));
        assertEquals(next - 1, TimeUtil.toDayEndSeconds(noon));
        assertEquals(next * 1000 - 1, TimeUtil.endOfDayMillis(noon));
        // Confirms the premise: start to next start is 82800 seconds, not 86400, so a fixed
        // 24-hour step would miss.
        assertEquals(23 * 3600, next - start);
        assertEquals(next, TimeUtil.nextDay(noon / 1000));
        // nextDay returns the start of the following day, not the same time a day later: 23:59 on
        // the 28th gives 00:00 on the 29th.
        assertEquals(start, TimeUtil.nextDay(at(2026, 3, 28, 23, 59) / 1000));
        assertEquals(start, TimeUtil.previousDay(next + 60));
        assertEquals(start, TimeUtil.toDaySeconds(noon / 1000));
        assertTrue(TimeUtil.isSameDay(start * 1000, next * 1000 - 1));
        assertFalse(TimeUtil.isSameDay(start * 1000 - 1, start * 1000));
    }

    @Test
    public void todayAndTheRangesAheadEndAtTheNextDayStarts() {
        long today = TimeUtil.todayStart();
        // todayEnd is the next day's start, so the isToday checks below show the range is
        // half-open.
        assertEquals(TimeUtil.nextDay(today), TimeUtil.todayEnd());
        assertTrue(TimeUtil.isToday(TimeUtil.todayEnd() - 1));
        assertFalse(TimeUtil.isToday(TimeUtil.todayEnd()));
        // The widget shows today and tomorrow; task alarms are armed four days ahead.
        assertEquals(TimeUtil.nextDay(TimeUtil.nextDay(today)) * 1000, TimeUtil.rangeEndFrom(TimeUtil.tomorrowStartMillis()));
        long before = System.currentTimeMillis();
        long limit = TimeUtil.alarmLimit();
        // Bounds taken before and after the call allow for the clock moving during it.
        assertTrue(limit >= before + 4 * 86400000L && limit <= System.currentTimeMillis() + 4 * 86400000L);
    }

    @Test
    public void timelinePeriodsAreCalendarMonthsFromTheirFirstDay() {
        long jan15 = at(2026, 1, 15, 9, 30) / 1000;
        // A period from 15 January ends at midnight on 15 February, and the 9:30 time of day is
        // dropped.
        assertEquals(at(2026, 2, 15, 0, 0) / 1000, TimeUtil.periodEnd(jan15));
        assertEquals(at(2025, 12, 15, 0, 0) / 1000, TimeUtil.previousPeriodStart(jan15));
        // A month that crosses the March clock change is still whole days long.
        assertEquals(at(2026, 4, 15, 0, 0) / 1000, TimeUtil.periodEnd(at(2026, 3, 15, 0, 0) / 1000));
    }
}
