/*
 * Opens the reminder settings as a signed-in user through the settings hub, then works its
 * controls and checks both the stored preferences and the scheduled alarms. The switches write the
 * ring and vibrate flags, and the ringtone picker's result is saved as a URI string. Each time row
 * opens a ReminderTimeDialog; pickTime sets its checkbox and number pickers and then confirms.
 * systemAlarms gathers the AlarmManager alarms whose action is system_alert, keyed by their mode
 * extra, so the test can look each one up by mode.
 */
package net.renretix.fdtodolist.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.d.b.ReminderTimeDialog;
import net.renretix.fdtodolist.nav.FgNav;
import net.renretix.fdtodolist.navglobal.AcSettings;
import net.renretix.fdtodolist.util.AlertHelper;

/** Reminder settings from the settings hub: ring switch, ringtone, vibrate, and the morning, evening and weekly times. */
public class AlertSettingsJobTest extends AppTestCase {

    /**
     * Each activity is built from the intent its predecessor started, so the chain is Main, then
     * AcSettings, then AcSettingAlert.
     */
    private static AcSettingAlert openAlertSettings() throws Exception {
        AppStart.signIn("alerts@example.com");
        Main main = AppStart.launch().get();
        FgNav nav = (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
        nav.getView().findViewById(R.id.button_setting).performClick();
        AcSettings settings = Robolectric.buildActivity(AcSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.layoutSettingAlert).performClick();
        return Robolectric.buildActivity(AcSettingAlert.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Opens a time row's dialog, turns the reminder on at the time (or off with hour -1) and confirms. */
    private static void pickTime(AcSettingAlert screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is taken as the screen's first fragment, so the screen must hold no other
        // fragment when a row opens it.
        ReminderTimeDialog dialog = (ReminderTimeDialog) screen.getSupportFragmentManager().getFragments().get(0);
        ((CheckBox) dialog.getDialog().findViewById(R.id.id_7f080088)).setChecked(hour >= 0);
        // With the checkbox off, the pickers are left as they are.
        if (hour >= 0) {
            ((NumberPicker) dialog.getDialog().findViewById(R.id.hour)).setValue(hour);
            ((NumberPicker) dialog.getDialog().findViewById(R.id.min)).setValue(minute);
        }
        // rightButton confirms. The idle lets the save and the alarm set-up run before the caller
        // checks.
        dialog.getDialog().findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The repeating alarms set for CoreService's system alerts, by their mode. */
    private static Map<Integer, ShadowAlarmManager.ScheduledAlarm> systemAlarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("net.renretix.fdtodolist.system_alert".equals(intent.getAction())) {
                // An alarm with a mode already in the map replaces the earlier one, so the map's
                // size counts distinct modes.
                alarms.put(intent.getIntExtra(AlertHelper.systemAlertModeKey, 0), alarm);
            }
        }
        return alarms;
    }

    private static Calendar at(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar c = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, which is the one the hour and day
        // checks below read.
        c.setTimeInMillis(alarm.getTriggerAtMs());
        return c;
    }

    @Test
    public void switchesAndTimesAreSavedAndAlarmsSet() throws Exception {
        AcSettingAlert screen = openAlertSettings();

        ((SwitchButton) screen.findViewById(R.id.switch_notify)).setChecked(false);
        ((SwitchButton) screen.findViewById(R.id.switch_alarm)).setChecked(false);
        // Calling setChecked alone is enough: these asserts show that the screen's listeners write
        // both flags.
        assertFalse(AppPrefs.getInstance().getBoolean(AppPrefs.keyAlertRing));
        assertFalse(AppPrefs.getInstance().getBoolean(AppPrefs.keyAlertVibrate));

        screen.findViewById(R.id.alert_ringpick_layout).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri bell = Uri.parse("content://media/internal/audio/media/7");
        // The picker's result is delivered by hand, as the system would deliver it after the user
        // chose a ringtone.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
        assertEquals(bell.toString(), AppPrefs.getInstance().getAlertRingUri());

        pickTime(screen, R.id.alert_st_layout, 7, 45);
        // Times are stored as minutes after midnight: 7:45 becomes 7 * 60 + 45 = 465, and the row
        // shows it as "07:45".
        assertEquals(7 * 60 + 45, AppPrefs.getInstance().getAlertMorningArrangeTime());
        assertEquals("07:45", ((TextView) screen.findViewById(R.id.tv_alert_st)).getText().toString());
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms = systemAlarms();
        // After the morning time is set, three system alarm modes are scheduled; only the daily
        // and weekly ones are checked by mode.
        assertEquals(3, alarms.size());
        Calendar morning = at(alarms.get(AlertHelper.modeDaily));
        assertEquals(7, morning.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, morning.get(Calendar.MINUTE));
        // The trigger must lie in the future, so if 7:45 has already passed today, the alarm must
        // fall on the next day.
        assertTrue(morning.getTimeInMillis() > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(AlertHelper.modeDaily).getIntervalMs());

        pickTime(screen, R.id.alert_nt_layout, -1, 0);
        // Switching the evening reminder off stores -2, not the -1 given to pickTime, and the row
        // then shows setting_alert_invalid.
        assertEquals(-2, AppPrefs.getInstance().getAlertNightReviewTime());
        assertEquals(screen.getString(R.string.setting_alert_invalid),
                ((TextView) screen.findViewById(R.id.tv_alert_nt)).getText().toString());

        pickTime(screen, R.id.alert_wt_layout, 20, 15);
        // 20:15 is stored as 20 * 60 + 15 = 1215. The row names the day, Sunday, which the weekly
        // alarm must also fall on.
        assertEquals(20 * 60 + 15, AppPrefs.getInstance().getAlertWeekReviewTime());
        assertEquals("Sundays 20:15", ((TextView) screen.findViewById(R.id.tv_alert_wt)).getText().toString());
        Calendar weekly = at(systemAlarms().get(AlertHelper.modeWeekly));
        assertEquals(Calendar.SUNDAY, weekly.get(Calendar.DAY_OF_WEEK));
        assertEquals(20, weekly.get(Calendar.HOUR_OF_DAY));
        // systemAlarms builds a fresh map on each call, so this lookup reads the alarms as they
        // are after the weekly change.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, systemAlarms().get(AlertHelper.modeWeekly).getIntervalMs());
    }
}
