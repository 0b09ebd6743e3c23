package net.renretix.fdtodolist.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.data.TodoDatabase;
import app.core.data.request.Schedule;
import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.util.UserTeamSync;

/** J41: a task made on one device reaches another device of the same account through the server. */
public class SyncJobTest extends AppTestCase {
    private int syncExits;

    @Before
    public void newProcess() throws Exception {
        Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        syncExits = 0;
    }

    @Test
    public void taskMadeOnOneDeviceReachesTheOther() throws Exception {
        AppStart.signIn("two.devices@example.com");
        AppStart.launch();
        countSyncExits();
        runUntil(() -> syncExits >= 1);

        String name = "Buy stamps";
        saveNewTask(name);
        runUntil(() -> syncExits >= 2);
        assertEquals(0, count("select * from record", null));

        // The second device: a new install that logs in to the same account.
        TodoDatabase.getInstance().close();
        AppStart.reset();
        newProcess();
        RuntimeEnvironment.getApplication().deleteDatabase("gxtodo_v6.db");
        new TodoDatabase(RuntimeEnvironment.getApplication());
        String reply = AppStart.post("/api/v6/user/login", "email=two.devices@example.com&password=secret1&dev_id=second&_data={}");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginStatus, 0);
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyFirstOpen, 0);
        UserTeamSync.applyServerData(reply, false, false);
        AppPrefs.getInstance().loadTeams(false);
        assertEquals(0, count("select * from task where name=?", new String[]{name}));

        Main main = AppStart.launch().get();
        countSyncExits();
        main.findViewById(R.id.button_sync).performClick();
        runUntil(() -> syncExits >= 1);
        assertEquals(1, count("select * from task where name=?", new String[]{name}));
    }

    /** Saves a new task the way the task editor does, and tells CoreService of the change. */
    private static void saveNewTask(String name) {
        String teamId = AppPrefs.getInstance().getCurrentTeamId();
        String userId = AppPrefs.getInstance().getLocalUserId();
        Map<String, String> task = new HashMap<>();
        task.put("uid", new TaskScheduleQuery(teamId).generateId());
        task.put("name", name);
        task.put("rank", "1");
        task.put("privacy", "6728");
        task.put("team_id", teamId);
        task.put("user_id", userId);
        Map<String, String> schedule = new HashMap<>();
        schedule.put("uid", new Schedule(teamId).generateId());
        schedule.put("is_all_day", "0");
        long start = TimeUtil.nowSeconds();
        schedule.put("start_at", "" + start);
        schedule.put("end_at", "" + (start + 3600));
        TaskInfo info = new TaskInfo(null, 0, 0, task, schedule, null, new HashMap<>());
        SQLiteDatabase db = TodoDatabase.getInstance().getDatabase();
        db.beginTransaction();
        try {
            TaskDbWriter.insertTask(teamId, userId, task.get("uid"), schedule.get("uid"), info, db);
            TaskDbWriter.insertSchedule(teamId, userId, task.get("uid"), schedule.get("uid"), info, db);
            TaskDbWriter.addTaskUsers(teamId, userId, task.get("uid"), schedule.get("uid"), null, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Intent changed = new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
        changed.putExtra("tableid", 89);
        changed.putExtra("editmode", 1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(changed);
    }

    private void countSyncExits() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncExits++;
            }
        }, new IntentFilter("net.renretix.fdtodolist.sync_exit"));
    }

    private static int count(String sql, String[] args) {
        Cursor c = TodoDatabase.getInstance().rawQuery(sql, args);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Lets the app's clock run, half a second a step, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
