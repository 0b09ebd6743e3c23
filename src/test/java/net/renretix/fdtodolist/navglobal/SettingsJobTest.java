/*
 * Tests for the settings hub. openSettings signs in, launches Main, clicks the drawer's settings
 * button and builds AcSettings from the recorded intent. One test clicks each listed row, checks
 * that the recorded intent names the expected activity, and checks that this activity is still
 * open after setup and idling. The other covers the help web page, the rating row when no activity
 * can handle its intent, and sharing an image through ShareDialog. The share test clears
 * FileProvider's static cache before anything builds a file URI.
 */
package net.renretix.fdtodolist.navglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.account.AcAccountDetail;
import net.renretix.fdtodolist.activity.setting.AcSettingAbout;
import net.renretix.fdtodolist.activity.setting.AcSettingAlert;
import net.renretix.fdtodolist.activity.setting.AcSettingDonate;
import net.renretix.fdtodolist.activity.setting.AcSettingSystem;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.common.d.ShareDialog;
import net.renretix.fdtodolist.nav.FgNav;
import net.renretix.fdtodolist.space.AcGroupList;
import net.renretix.fdtodolist.test.TestAc;

/** The settings hub from the drawer's settings button; each row opens its screen. */
public class SettingsJobTest extends AppTestCase {

    private static AcSettings openSettings() throws Exception {
        AppStart.signIn("settings@example.com");
        Main main = AppStart.launch().get();
        FgNav nav = (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
        nav.getView().findViewById(R.id.button_setting).performClick();
        return Robolectric.buildActivity(AcSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** FileProvider keeps each authority's storage roots for the whole process; this test's storage is elsewhere. */
    private static void forgetFileProviderRoots() throws Exception {
        // Uses reflection on the private static sCache of the support library's FileProvider.
        // Clearing it makes the next URI lookup parse its roots again from the current storage.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        AcSettings settings = openSettings();
        // LinkedHashMap keeps insertion order, so the rows are clicked in the same order on every
        // run.
        Map<Integer, Class<? extends Activity>> rows = new LinkedHashMap<>();
        rows.put(R.id.layoutAccountDetail, AcAccountDetail.class);
        rows.put(R.id.layoutGroups, AcGroupList.class);
        rows.put(R.id.layoutSettingAlert, AcSettingAlert.class);
        rows.put(R.id.layoutSettingSystem, AcSettingSystem.class);
        rows.put(R.id.layoutAbout, AcSettingAbout.class);
        rows.put(R.id.layoutAppDonate, AcSettingDonate.class);
        rows.put(R.id.layoutSettingTest, TestAc.class);
        for (Map.Entry<Integer, Class<? extends Activity>> row : rows.entrySet()) {
            // Each click must start one activity. Its intent is taken and compared here, and after
            // the loop none may be left over.
            settings.findViewById(row.getKey()).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(row.getValue().getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(row.getValue(), intent).setup().get();
            // Runs queued main-thread work, so a screen that finishes itself just after setup is
            // caught. The class's simple name serves as the failure message.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(row.getValue().getSimpleName(), !screen.isFinishing());
        }
        // null means no row started a second, unchecked activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void helpPageRatingAndSharing() throws Exception {
        forgetFileProviderRoots();
        AcSettings settings = openSettings();
        settings.findViewById(R.id.layoutAppIntro).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AcWebContainer web = Robolectric.buildActivity(AcWebContainer.class, intent).setup().get();
        // The web view must have loaded a URL containing the help page path, and the screen must
        // show setting_add_title.
        WebView page = (WebView) web.findViewById(R.id.id_7f080364);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/intro/m-help.php"));
        assertTrue(AppStart.visibleTexts(web).contains(settings.getString(R.string.setting_add_title)));

        // With checkActivities on, starting an intent that no activity resolves throws, which
        // drives the rating row to its main_menu_no_app_market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.layoutAppDetail).performClick();
        assertEquals(settings.getString(R.string.main_menu_no_app_market), ShadowToast.getTextOfLatestToast());

        // Turned off again so the share chooser can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.findViewById(R.id.layoutAppShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // idle runs the dialog's show transaction first; the dialog is then taken as the first
        // fragment in the manager.
        ShareDialog share = (ShareDialog) settings.getSupportFragmentManager().getFragments().get(0);
        share.getDialog().findViewById(R.id.id_7f080193).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and its EXTRA_STREAM holds the image
        // URI, whose path must end in rec_share.jpg.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString(), image.getPath().endsWith("rec_share.jpg"));
    }
}
