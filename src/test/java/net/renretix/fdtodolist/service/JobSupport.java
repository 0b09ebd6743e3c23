package net.renretix.fdtodolist.service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.data.TodoDatabase;
import app.core.data.request.Schedule;
import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.util.SyncHelper;

/** What the service job tests share: a fresh broadcast bus, a running clock, a task saved as the editor saves it. */
public final class JobSupport {
    /** How long runUntil lets background work take: room for a loaded, shared machine. */
    private static final long RUN_UNTIL_MILLIS = 60000;

    private JobSupport() {
    }

    /**
     * Forgets what AppStart.reset leaves of an earlier program run, as a new process would: the local
     * broadcast bus with that run's receivers, and SyncHelper's mark of a sync still under way.
     */
    public static void newProcess() throws Exception {
        Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field syncing = SyncHelper.class.getDeclaredField("syncing");
        syncing.setAccessible(true);
        syncing.set(null, false);
    }

    /** Collects the local broadcasts of the given action, from now on. */
    public static List<Intent> listen(String action) {
        final List<Intent> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, new IntentFilter(action));
        return seen;
    }

    /** Presses the drawer's sync button, as a person does, and waits until that sync ends. */
    public static void syncFromDrawer(Activity main) throws InterruptedException {
        List<Intent> exits = listen("net.renretix.fdtodolist.sync_exit");
        main.findViewById(R.id.button_sync).performClick();
        // The button's sync starts after a second, well before the one CoreService plans at start.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        AppStart.waitFor(() -> exits.size() >= 1);
    }

    /** Lets the app's clock run, half a second a step, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + RUN_UNTIL_MILLIS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Saves a new one-hour task in the current space through TaskDbWriter, as the task editor saves
     * it (task, schedule, optional alert minutes before the start, owner row); returns its uid. The
     * caller sends the change broadcast when the test needs it.
     */
    public static String saveTask(String name, long startSec, long alertBeforeSec) {
        return saveTask(name, 1, startSec, alertBeforeSec);
    }

    /** The same, in the given rank quadrant (1 to 4). */
    public static String saveTask(String name, int rank, long startSec, long alertBeforeSec) {
        String teamId = AppPrefs.getInstance().getCurrentTeamId();
        String userId = AppPrefs.getInstance().getLocalUserId();
        Map<String, String> task = new HashMap<>();
        task.put("uid", new TaskScheduleQuery(teamId).generateId());
        task.put("name", name);
        task.put("rank", "" + rank);
        task.put("privacy", "6728");
        task.put("team_id", teamId);
        task.put("user_id", userId);
        Map<String, String> schedule = new HashMap<>();
        schedule.put("uid", new Schedule(teamId).generateId());
        schedule.put("is_all_day", "0");
        schedule.put("is_repeat", "0");
        schedule.put("start_at", "" + startSec);
        schedule.put("end_at", "" + (startSec + 3600));
        TaskInfo info = new TaskInfo(null, 0, 0, task, schedule, null, new HashMap<>());
        String taskId = task.get("uid");
        String scheduleId = schedule.get("uid");
        SQLiteDatabase db = TodoDatabase.getInstance().getDatabase();
        db.beginTransaction();
        try {
            TaskDbWriter.insertTask(teamId, userId, taskId, scheduleId, info, db);
            TaskDbWriter.insertSchedule(teamId, userId, taskId, scheduleId, info, db);
            TaskDbWriter.insertScheduleAlert(teamId, userId, taskId, scheduleId, alertBeforeSec, info, db);
            TaskDbWriter.addTaskUsers(teamId, userId, taskId, scheduleId, null, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return taskId;
    }

    /** The local-change broadcast the task editor sends after saving. */
    public static void announceTaskSaved() {
        Intent changed = new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
        changed.putExtra("tableid", 89);
        changed.putExtra("editmode", 1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(changed);
    }

    public static int count(String sql, String... args) {
        Cursor c = TodoDatabase.getInstance().rawQuery(sql, args);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
