/*
 * Robolectric test of a task alert from start to end. A task saved with an alert arms an alarm,
 * and the test fires it by sending its PendingIntent. It then waits for the started services to
 * open the full-screen alert and post a notification. The same alert intent is then used to build
 * three alert screens, one to snooze, one to complete and one to open the task. Each is checked
 * through the alarm, database and notification shadows.
 */
package net.renretix.fdtodolist.service;

import static net.renretix.fdtodolist.service.JobSupport.count;
import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcAlertSingle;
import net.renretix.fdtodolist.task.EzAcTask;

/** A task's alert time arms an alarm; when it goes off the full-screen alert offers snooze, complete and open. */
public class AlarmJobTest extends AppTestCase {

    /**
     * A fresh local broadcast bus and a cleared sync flag keep receivers and sync state from
     * earlier tests out of this one.
     */
    @Before
    public void newProcess() throws Exception {
        JobSupport.newProcess();
    }

    @Test
    public void alarmShowsTheAlertWhichSnoozesCompletesAndOpensTheTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("alarm@example.com");
        AppStart.launch();
        // The task starts an hour from now and alerts 600 seconds before the start.
        long start = TimeUtil.nowSeconds() + 3600;
        String taskId = JobSupport.saveTask("Call the dentist", start, 600);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger is in milliseconds: if start is 1,003,600 s, the alarm is due at (1,003,600
        // − 600) × 1000 = 1,003,000,000 ms.
        assertEquals((start - 600) * 1000, alarm.triggerAtTime);
        alarm.operation.send();
        AppStart.runStartedServices();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] alert = new Intent[1];
        runUntil(() -> (alert[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AcAlertSingle.class.getName(), alert[0].getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(titles(nm).contains("Call the dentist"));

        AcAlertSingle snoozed = Robolectric.buildActivity(AcAlertSingle.class, alert[0]).setup().get();
        snoozed.findViewById(R.id.btn_snooze).performClick();
        long before = System.currentTimeMillis();
        snoozed.findViewById(R.id.btn_15min).performClick();
        long snoozedTo = alarms.getNextScheduledAlarm().triggerAtTime;
        // The new alarm must fall 15 × 60000 = 900,000 ms after some moment between just before
        // and just after the click.
        assertTrue(snoozedTo >= before + 15 * 60000 && snoozedTo <= System.currentTimeMillis() + 15 * 60000);
        assertTrue(snoozed.isFinishing());

        AcAlertSingle completed = Robolectric.buildActivity(AcAlertSingle.class, alert[0]).setup().get();
        completed.findViewById(R.id.btn_check).performClick();
        // Completing adds a schedule_check row with status 1 for the task. That row is polled
        // because it is written after the click, and then the notification is gone.
        runUntil(() -> count("select * from schedule_check where task_id=? and status=1", taskId) == 1);
        assertFalse(titles(nm).contains("Call the dentist"));

        AcAlertSingle opened = Robolectric.buildActivity(AcAlertSingle.class, alert[0]).setup().get();
        opened.findViewById(R.id.alert_board).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent task = shadowOf(opened).getNextStartedActivity();
        assertNotNull(task);
        assertEquals(EzAcTask.class.getName(), task.getComponent().getClassName());
        // The task screen receives the task's uid in the "uid" extra.
        assertEquals(taskId, task.getStringExtra("uid"));
    }

    /**
     * These are the titles of every notification that the shadow NotificationManager holds, in its
     * order.
     */
    private static List<String> titles(NotificationManager nm) {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }
}
