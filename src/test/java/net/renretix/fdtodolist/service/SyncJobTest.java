/*
 * Drives sync end to end: a task saved locally is pushed to the server and then pulled onto a
 * second, empty install of the same account. Progress is tracked by counting the sync_exit
 * broadcasts that JobSupport.listen collects. An empty record table is asserted once the runs have
 * ended. The second test hooks the sync_enter broadcast so that a task is saved while a sync is
 * under way, and it waits for one more run after it.
 */
package net.renretix.fdtodolist.service;

import static net.renretix.fdtodolist.service.JobSupport.count;
import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.util.UserTeamSync;

/** A task made on one device reaches another device of the same account through the server. */
public class SyncJobTest extends AppTestCase {

    @Before
    public void newProcess() throws Exception {
        JobSupport.newProcess();
    }

    @Test
    public void taskMadeOnOneDeviceReachesTheOther() throws Exception {
        AppStart.signIn("two.devices@example.com");
        AppStart.launch();
        List<Intent> exits = JobSupport.listen("net.renretix.fdtodolist.sync_exit");
        // The launch itself starts a sync; waiting for its exit first ties the second exit to the
        // announced save.
        runUntil(() -> exits.size() >= 1);

        String name = "Buy stamps";
        JobSupport.saveTask(name, TimeUtil.nowSeconds(), -1);
        JobSupport.announceTaskSaved();
        runUntil(() -> exits.size() >= 2);
        // No record rows remain after the second run.
        assertEquals(0, count("select * from record"));

        // The second device: a new install that logs in to the same account.
        TodoDatabase.getInstance().close();
        AppStart.reset();
        newProcess();
        RuntimeEnvironment.getApplication().deleteDatabase("gxtodo_v6.db");
        new TodoDatabase(RuntimeEnvironment.getApplication());
        // Logs in through the server API with a different dev_id, then applies the reply and the
        // login preferences directly instead of going through the login screen.
        String reply = AppStart.post("/api/v6/user/login", "email=two.devices@example.com&password=secret1&dev_id=second&_data={}");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginStatus, 0);
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyFirstOpen, 0);
        UserTeamSync.applyServerData(reply, false, false);
        AppPrefs.getInstance().loadTeams(false);
        // Before any sync the new install holds no copy of the task.
        assertEquals(0, count("select * from task where name=?", name));

        Main main = AppStart.launch().get();
        // Only the sync started from the drawer brings the task down.
        JobSupport.syncFromDrawer(main);
        assertEquals(1, count("select * from task where name=?", name));
    }

    @Test
    public void aTaskSavedWhileASyncRunsIsSentWhenItEnds() throws Exception {
        AppStart.signIn("busy.sync@example.com");
        AppStart.launch();
        List<Intent> exits = JobSupport.listen("net.renretix.fdtodolist.sync_exit");
        // The launch sync must end first so that it is not counted among the runs below.
        runUntil(() -> exits.size() >= 1);
        List<Intent> enters = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // List.add always returns true, so the save runs only on the first sync_enter and
                // lands in the middle of that sync.
                if (enters.add(intent) && enters.size() == 1) {
                    JobSupport.saveTask("Post the letter", TimeUtil.nowSeconds(), -1);
                    JobSupport.announceTaskSaved();
                }
            }
        }, new IntentFilter("net.renretix.fdtodolist.sync_enter"));

        JobSupport.saveTask("Buy stamps", TimeUtil.nowSeconds(), -1);
        JobSupport.announceTaskSaved();
        // Three exits are expected: the launch sync, the sync for the first save and one more for
        // the task saved during it.
        runUntil(() -> exits.size() >= 3);
        assertEquals(0, count("select * from record"));
    }
}
