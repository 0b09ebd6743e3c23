/*
 * Checks that a launch replaces a stored server-clock offset with a freshly measured one. The test
 * seeds the preference with 3600000 ms (one hour) and waits until the value changes. It then
 * measures the offset itself, as the server's time minus the device's, and accepts a difference
 * under 2000 ms.
 */
package net.renretix.fdtodolist.util;

import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.service.JobSupport;

/** On start CoreService measures the server clock against the device's and keeps the offset. */
public class ServerClockJobTest extends AppTestCase {

    @Before
    public void newProcess() throws Exception {
        // Resets the service's shared state, so this launch starts as in a new process.
        JobSupport.newProcess();
    }

    @Test
    public void startReplacesTheStoredOffsetWithTheMeasuredOne() throws Exception {
        new TodoDatabase(RuntimeEnvironment.getApplication());
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyTimeDif, 3600000L);

        AppStart.launch();

        // A measured offset is unlikely to be exactly one hour, so any change shows the start-up
        // job has written its value.
        runUntil(() -> AppPrefs.getInstance().getTimeDif() != 3600000L);
        // The server time is read after the app's own measurement, so the 2000 ms margin absorbs
        // the time between the two requests.
        long offset = Long.parseLong(AppStart.post("/api/v6/time.php", "").trim()) - TimeUtil.nowMillis();
        assertTrue(Math.abs(AppPrefs.getInstance().getTimeDif() - offset) < 2000);
    }
}
