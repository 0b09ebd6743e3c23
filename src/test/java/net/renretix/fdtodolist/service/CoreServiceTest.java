/*
 * Robolectric tests of CoreService. The first checks that launching Main starts the service, opens
 * the database and sends the data-prepared broadcast once. The second saves a task and then sends
 * the manual sync command. It expects the sync to clear the record table, and it counts sync-exit
 * broadcasts to know when each sync has ended.
 */
package net.renretix.fdtodolist.service;

import static net.renretix.fdtodolist.service.JobSupport.count;
import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.data.TodoDatabase;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;

public class CoreServiceTest extends AppTestCase {

    @Before
    public void newProcess() throws Exception {
        JobSupport.newProcess();
    }

    @Test
    public void startedByMainOpensTheDatabaseAndTellsMainDataIsReady() throws Exception {
        // The listener is registered before launch, so the one broadcast sent during start is
        // caught.
        List<Intent> prepared = JobSupport.listen("net.renretix.fdtodolist.init_data_prepared");
        assertNull(TodoDatabase.getInstance());

        AppStart.launch();

        assertTrue(CoreService.isRunning());
        assertNotNull(TodoDatabase.getInstance());
        assertEquals(1, prepared.size());
    }

    @Test
    public void manualSyncCommandUploadsLocalChanges() throws Exception {
        AppStart.signIn("manual.sync@example.com");
        AppStart.launch();
        List<Intent> exits = JobSupport.listen("net.renretix.fdtodolist.sync_exit");
        // Waiting for the sync started at launch to end keeps its exit from being taken for the
        // manual one.
        runUntil(() -> exits.size() >= 1);
        JobSupport.saveTask("Water the plants", TimeUtil.nowSeconds(), -1);
        // Saving the task leaves rows in record, so the sync has changes to upload.
        assertTrue(count("select * from record") > 0);

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("net.renretix.fdtodolist.sync_command_manual"));
        runUntil(() -> exits.size() >= 2);

        // After the manual sync ends, no record rows are left.
        assertEquals(0, count("select * from record"));
    }
}
