/*
 * Calls TaskDbWriter directly with a hand-built TaskInfo for a weekly repeating task, then checks
 * the rows and sync records it stored. It also checks how ScheduleSync.submitSchedule records
 * checks of single occurrences. writeRepeatingTask must run first in each test because it signs in
 * and sets team, me and monday, which the tests then read.
 */
package net.renretix.fdtodolist.task;

import static net.renretix.fdtodolist.task.TaskEditorJobTest.query;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.util.RepeatUtils;
import net.renretix.fdtodolist.util.ScheduleSync;

/** The rows the task writer stores for a new repeating task and the check of its occurrences. */
public class TaskWriterRuleTest extends AppTestCase {

    /**
     * Set by writeRepeatingTask: the current team id, the local user id and the task's first start
     * in seconds.
     */
    private String team;
    private String me;
    private long monday;

    /** Writes a task repeating on Mondays and Fridays for two weeks, as EzAcTask saves it; returns its uid. */
    private String writeRepeatingTask(String email) throws Exception {
        AppStart.signIn(email);
        team = AppPrefs.getInstance().getCurrentTeamId();
        me = AppPrefs.getInstance().getLocalUserId();
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so monday is an exact minute; the date set is a
        // Monday at 7:30 local time.
        c.clear();
        c.set(2027, Calendar.MARCH, 1, 7, 30);
        monday = c.getTimeInMillis() / 1000;
        Map<String, String> task = new HashMap<>();
        task.put("uid", "task-1");
        task.put("name", "Swim");
        task.put("rank", "2");
        task.put("privacy", "6720");
        task.put("team_id", team);
        task.put("user_id", me);
        Map<String, String> schedule = new HashMap<>();
        schedule.put("uid", "schedule-1");
        schedule.put("start_at", "" + monday);
        schedule.put("end_at", "" + (monday + 3600));
        schedule.put("is_all_day", "0");
        schedule.put("is_repeat", "0");
        Map<String, String> repeat = new HashMap<>();
        repeat.put("repeat_start", "" + TimeUtil.toDaySeconds(monday));
        // The rule ends at the end of the day 11 days after the first Monday, the Friday of the
        // following week; toDayEndSeconds takes milliseconds, hence the * 1000.
        repeat.put("repeat_end", "" + TimeUtil.toDayEndSeconds((monday + 11 * 86400) * 1000));
        repeat.put("repeat_start_week", "" + RepeatUtils.getStartOfWeek(monday * 1000) / 1000);
        // 604800 seconds is 7 × 86400, one week between repeats.
        repeat.put("week_interval", "604800");
        // Seven characters from Sunday to Saturday, laid out as the time test builds them: 2 for
        // Monday and 6 for Friday, 0 elsewhere.
        repeat.put("weekday", "0200060");
        TaskInfo info = new TaskInfo(TkEmOpenMode.New, BitMask.ROLE_MASK, 1, task, schedule, repeat, new HashMap<>());
        SQLiteDatabase db = TodoDatabase.getInstance().getDatabase();
        // The four writes share one transaction, and without setTransactionSuccessful before
        // endTransaction all of them roll back.
        db.beginTransaction();
        try {
            TaskDbWriter.insertTask(team, me, "task-1", "schedule-1", info, db);
            TaskDbWriter.insertSchedule(team, me, "task-1", "schedule-1", info, db);
            TaskDbWriter.insertScheduleAlert(team, me, "task-1", "schedule-1", -1, info, db);
            TaskDbWriter.addTaskUsers(team, me, "task-1", "schedule-1", null, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return "task-1";
    }

    @Test
    public void aRepeatingTaskIsStoredWithItsRuleAndOneNewRecordPerRow() throws Exception {
        String task = writeRepeatingTask("writer@example.com");
        // The test expects 1 even though the schedule map says 0, so the stored flag follows the
        // repeat rule rather than that field.
        assertEquals("1", query("select is_repeat from schedule where uid='schedule-1'"));
        assertEquals("0200060", query("select weekday from schedule_repeat where schedule_id='schedule-1' and task_id=?", task));
        // insertScheduleAlert was given -1, and the test expects no alert row to be stored.
        assertEquals("0", query("select count(*) from schedule_alert"));
        assertEquals("" + BitMask.ROLE_MASK, query("select role from task_user_map where task_id=? and user_id=?", task, me));
        // Each of the four table ids must have exactly one record with edit_mode 1 for this team,
        // one for each row the writer inserted.
        for (int table : new int[] {89, 79, 78, 88}) {
            assertEquals("table " + table, "1", query("select count(*) from record where table_id=? and edit_mode=1 and team_id=?", "" + table, team));
        }
    }

    @Test
    public void checkingAnOccurrenceLeavesTheTaskOpenUntilItsLastOccurrence() throws Exception {
        String task = writeRepeatingTask("occurrence@example.com");
        // Each submitted item starts from the stored rule row, so it carries the repeat fields,
        // and the check fields are added on top.
        Map<String, String> rule = DbHelper.cursorToList(
                TodoDatabase.getInstance().getDatabase().rawQuery("select * from schedule_repeat", null)).get(0);
        // The last occurrence is the second Friday, 11 days after the first Monday, the same day
        // repeat_end closes.
        long last = monday + 11 * 86400;
        for (long occurrence : new long[] {monday, last}) {
            Map<String, String> item = new HashMap<>(rule);
            item.put("check_status", "1");
            item.put("uid", task);
            item.put("role", "" + BitMask.ROLE_MASK);
            item.put("schedule_id", "schedule-1");
            item.put("start_at", "" + occurrence);
            item.put("end_at", "" + (occurrence + 3600));
            item.put("is_repeat", "1");
            ScheduleSync.submitSchedule(team, me, item, false);
            assertEquals("1", query("select status from schedule_check where schedule_id='schedule-1' and start_at=?", "" + occurrence));
            // Checking the first occurrence leaves the task_user_map status at 0; only the check
            // of the last occurrence sets it to 1.
            assertEquals(occurrence == last ? "1" : "0", query("select status from task_user_map where task_id=?", task));
        }
    }
}
