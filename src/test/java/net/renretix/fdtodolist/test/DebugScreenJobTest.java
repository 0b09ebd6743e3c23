/*
 * Walks from Main to the settings screen and on to TestAc, then presses its buttons in turn and
 * checks each effect. The effects are the overlay permission request, seeded rows per space, the
 * cleared stored password, the backup file and the scheduled daemon job. It ends by resetting the
 * app and running DaemonJobService.onStartJob to check that CoreService is started. All steps
 * share one signed-in state, so their order matters.
 */
package net.renretix.fdtodolist.test;

import static net.renretix.fdtodolist.service.JobSupport.count;
import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.navglobal.AcSettings;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.service.DaemonJobService;
import net.renretix.fdtodolist.service.JobSupport;

/** The debug screen, reached from the settings, seeds data, clears the password, backs up and schedules the daemon job. */
public class DebugScreenJobTest extends AppTestCase {

    @Before
    public void newProcess() throws Exception {
        JobSupport.newProcess();
    }

    @Test
    public void debugButtonsSeedResetBackUpAndScheduleTheDaemonJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("debug@example.com");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyPassword, "secret1"); // as the login page keeps it
        Main main = AppStart.launch().get();
        main.findViewById(R.id.button_setting).performClick();
        // Each screen is built from the intent its predecessor started, as the system would start
        // it.
        Intent next = shadowOf(main).getNextStartedActivity();
        AcSettings settings = Robolectric.buildActivity(AcSettings.class, next).setup().get();
        settings.findViewById(R.id.layoutSettingTest).performClick();
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(TestAc.class.getName(), next.getComponent().getClassName());
        TestAc debug = Robolectric.buildActivity(TestAc.class, next).setup().get();

        // drawing over other apps is granted only in the system's settings, which the permission check opens
        debug.findViewById(R.id.test_main_bt_test_permission).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(debug).getNextStartedActivity().getAction());

        debug.findViewById(R.id.test_main_bt_seeddata).performClick();
        // Seeding adds a fixed amount per space: 5 positions, projects and tags and 100 notes, so
        // 2 spaces give 10, 10, 10 and 200.
        int spaces = AppPrefs.getInstance().getTeamList().size();
        // Waits on the position count before the other tables are counted.
        runUntil(() -> count("select * from position") == 5 * spaces);
        assertEquals(5 * spaces, count("select * from project"));
        assertEquals(5 * spaces, count("select * from tag"));
        assertEquals(100 * spaces, count("select * from note"));

        debug.findViewById(R.id.test_main_bt_reset).performClick();
        // Reset leaves the stored password as an empty string.
        assertEquals("", AppPrefs.getInstance().getString(AppPrefs.keyPassword));

        debug.findViewById(R.id.test_main_bt_backup).performClick();
        // The backup is expected as a database file under external storage, in a folder named
        // after the package.
        File backup = new File(Environment.getExternalStorageDirectory(), "gxtodo/backup/" + app.getPackageName() + "/database/gxtodo_v6.db");
        assertTrue(backup.isFile());

        debug.findViewById(R.id.test_main_bt_start).performClick();
        // Moves the main looper 80 seconds ahead, so anything the start button posts with a delay
        // has run before the pending job is read.
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(DaemonJobService.class.getName(), job.getService().getClassName());
        // 15 * 60 * 1000 is a 15-minute repeat interval in milliseconds, and a persisted job
        // survives a reboot.
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());
        assertTrue(job.isPersisted());

        // The job run after the app's process has gone brings CoreService back.
        AppStart.reset();
        // Drains the queue of started services, so the assertion below sees only the one the job
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // onStartJob is called with null parameters on a freshly created service.
        Robolectric.buildService(DaemonJobService.class).create().get().onStartJob(null);
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
