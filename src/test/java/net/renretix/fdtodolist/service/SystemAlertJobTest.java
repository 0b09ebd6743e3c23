/*
 * Checks that after launch exactly three alarms with the system_alert action are scheduled, and
 * that firing the one whose mode extra matches today posts a notification that opens AcStat. The
 * test first moves the default time zone so that today is not Saturday. It then picks the weekly
 * mode on Sunday and the stat mode on other days, sends the matching PendingIntent, runs the
 * started services and reads the notification by its request code. TimeZone.setDefault changes the
 * whole JVM, so the zone kept in @Before is restored in @After.
 */
package net.renretix.fdtodolist.service;

import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.navglobal.AcStat;
import net.renretix.fdtodolist.util.AlertHelper;

/**
 * CoreService arms the morning, evening and weekly alarms; when one goes off it posts its
 * notification (morning and evening on weekdays, weekly on Sundays).
 */
public class SystemAlertJobTest extends AppTestCase {
    /**
     * The default zone at setup, kept so that restoreZone can undo the test's change.
     */
    private TimeZone zone;

    @Before
    public void newProcess() throws Exception {
        JobSupport.newProcess();
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void firedAlarmPostsTheNotificationOfItsMode() throws Exception {
        // On Saturdays no system notification is shown: move to a zone where today is another day.
        for (String id : new String[]{"Etc/GMT+12", "Etc/GMT-14"}) {
            // The day is checked again before each zone. Etc/GMT+12 is UTC-12 and Etc/GMT-14 is
            // UTC+14, 26 hours apart. If the first zone still gives Saturday, the second is one or
            // two days later, so one of the two always leaves Saturday.
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
            }
        }
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        int mode = sunday ? AlertHelper.modeWeekly : AlertHelper.modeStat;
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("reminders@example.com");
        AppStart.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly three system_alert alarms, one per mode; systemAlarms filters out any other
        // alarms the app schedules.
        runUntil(() -> systemAlarms(alarms).size() == 3);

        for (ShadowAlarmManager.ScheduledAlarm alarm : systemAlarms(alarms)) {
            // Only the alarm carrying today's mode is sent; an intent without the extra reads as 0
            // and matches neither mode.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlertHelper.systemAlertModeKey, 0) == mode) {
                alarm.operation.send();
            }
        }
        // The notification is read only after AppStart.runStartedServices returns.
        AppStart.runStartedServices();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(sunday ? AlertHelper.requestCodeWeekly : AlertHelper.requestCodeStat);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AcStat.class.getName(), open.getComponent().getClassName());
        // stat_type must be 2 on Sunday and 1 otherwise; an intent without the extra reads as 0
        // and fails.
        assertEquals(sunday ? 2 : 1, open.getIntExtra("stat_type", 0));
    }

    /**
     * Keeps only the scheduled alarms whose saved intent has the system_alert action, so alarms
     * set for other purposes do not affect the count of three.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> systemAlarms(ShadowAlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("net.renretix.fdtodolist.system_alert".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                list.add(alarm);
            }
        }
        return list;
    }
}
