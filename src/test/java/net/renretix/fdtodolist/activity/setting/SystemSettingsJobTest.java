/*
 * Checks the system settings screen end to end: it reaches that screen from the navigation
 * fragment through AcSettings, changes the start page and timeline order through list dialogs,
 * toggles the summary notification, and sets an access password. A fresh Main is then shown asking
 * for that password. Each screen comes from building the intent the previous screen started, and
 * the steps depend on order: the password and start page set earlier decide what the new Main
 * shows.
 */
package net.renretix.fdtodolist.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.account.OpenProtectFragment;
import net.renretix.fdtodolist.nav.FgNav;
import net.renretix.fdtodolist.navglobal.AcSettings;
import net.renretix.fdtodolist.timeline.FgTaskTimeline;

/** System settings from the settings hub: start page, timeline order, summary notification, access password. */
public class SystemSettingsJobTest extends AppTestCase {

    /**
     * A settings row opens a list dialog; the item is chosen by its index in that dialog. Idling
     * the main looper afterwards lets the choice's callbacks run, so the preference and label are
     * already updated when the caller reads them.
     */
    private static void pick(int row, int item, AcSettingSystem screen) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the keypad buttons in the given order, so a repeated id is a repeated key press.
     */
    private static void press(AcSettingOpenPw screen, int... buttons) {
        for (int b : buttons) screen.findViewById(b).performClick();
    }

    @Test
    public void settingsTakeEffect() throws Exception {
        AppStart.signIn("system@example.com");
        Main main = AppStart.launch().get();
        FgNav nav = (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
        nav.getView().findViewById(R.id.button_setting).performClick();
        // Robolectric records an activity start but does not launch the activity, so each next
        // screen is built from the intent its caller started.
        AcSettings settings = Robolectric.buildActivity(AcSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.layoutSettingSystem).performClick();
        AcSettingSystem screen = Robolectric.buildActivity(AcSettingSystem.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        // Choosing item 1 stores 1 as the start-page preference and labels the row "Timeline". The
        // same index on the order row gives "Latest first".
        pick(R.id.btn_abstract, 1, screen);
        assertEquals(1, AppPrefs.getInstance().getMainInterfacePref());
        assertEquals("Timeline", ((TextView) screen.findViewById(R.id.label_abstract)).getText().toString());
        pick(R.id.btn_show_second, 1, screen);
        assertEquals(1, AppPrefs.getInstance().getTimeLineOrder());
        assertEquals("Latest first", ((TextView) screen.findViewById(R.id.label_show_second)).getText().toString());

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        SwitchButton summary = (SwitchButton) screen.findViewById(R.id.switch_abstract);
        // With the summary off and the queued services run, no notification with id -5 may be
        // posted.
        summary.setChecked(false);
        AppStart.runStartedServices();
        assertNull(shadowOf(notifications).getNotification(-5));
        // Turning the summary on queues a service start with this action. peekNextStartedService
        // leaves it queued, so runStartedServices below still runs it.
        summary.setChecked(true);
        assertEquals("net.renretix.fdtodolist.noti_task_abstract_setting",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
        AppStart.runStartedServices();
        AppStart.waitFor(() -> shadowOf(notifications).getNotification(-5) != null);

        ((SwitchButton) screen.findViewById(R.id.switch_open_password)).setChecked(true);
        Intent pw = shadowOf(screen).getNextStartedActivity();
        ActivityController<AcSettingOpenPw> pwControl = Robolectric.buildActivity(AcSettingOpenPw.class, pw).setup();
        AcSettingOpenPw pwScreen = pwControl.get();
        // The first four digits are the new password and the next four are its confirmation. 1234
        // followed by 4321 do not match, so nothing is stored.
        press(pwScreen, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_4, R.id.btn_3, R.id.btn_2, R.id.btn_1);
        assertTrue(TextUtils.isEmpty(AppPrefs.getInstance().getString(AppPrefs.keyAccessPassword)));
        press(pwScreen, R.id.btn_2, R.id.btn_5, R.id.btn_8, R.id.btn_0);
        // The screen is paused and resumed between the entry and its confirmation, so the stored
        // "2580" also shows that the first entry is kept across that cycle.
        pwControl.pause().resume();
        press(pwScreen, R.id.btn_2, R.id.btn_5, R.id.btn_8, R.id.btn_0);
        assertEquals("2580", AppPrefs.getInstance().getString(AppPrefs.keyAccessPassword));
        assertTrue(pwScreen.isFinishing());

        // With a password stored, the new Main shows OpenProtectFragment. Typing 2580 on it leads
        // to the timeline, because the start page was set to 1 above.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OpenProtectFragment lock = (OpenProtectFragment) again.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        for (int b : new int[] {R.id.btn_option_2, R.id.btn_option_5, R.id.btn_option_8, R.id.btn_option_0}) {
            lock.getView().findViewById(b).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(again.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container));
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container) instanceof FgTaskTimeline);
    }
}
