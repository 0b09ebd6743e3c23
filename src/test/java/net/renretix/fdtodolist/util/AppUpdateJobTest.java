/*
 * Tests the update check at start-up and on request by changing one version attribute in a copy of
 * the app manifest and reading the dialogs that follow. serverOffers must run before the app is
 * launched, because the system property it sets tells the server which manifest copy to read, and
 * the @After method clears that property again. A higher main_update_code leads to an optional
 * offer that leaves Main open when declined. A higher force_update_code leads to a forced dialog
 * and then a confirmation, and refusing both finishes Main. A higher android:versionCode alone is
 * offered from the about screen's check.
 */
package net.renretix.fdtodolist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.setting.AcSettingAbout;

/**
 * The version-file check Main runs after start-up and the about screen runs on request. The stand-in server
 * describes the release in the manifest it is pointed at (stubserver.manifest), so a copy with higher codes makes it
 * offer a newer release.
 */
public class AppUpdateJobTest extends AppTestCase {

    private static void serverOffers(String attribute, String value) throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        // The group captures the attribute, an optional closing quote, optional space and an
        // optional android:value, up to the opening quote, and the quoted value is swapped. For
        // example, android:name="main_update_code" android:value="x" becomes android:value="2",
        // and android:versionCode="x" becomes android:versionCode="2". replaceAll changes every
        // match, and value goes in unescaped after $1.
        manifest = manifest.replaceAll("(" + attribute + "\"?\\s*(android:value)?=\")[^\"]*\"", "$1" + value + "\"");
        // Each call writes a new temp file, so tests never share an edited manifest.
        Path copy = Files.createTempFile("release", ".xml");
        Files.write(copy, manifest.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.manifest", copy.toString());
    }

    @After
    public void serverOffersTheInstalledRelease() {
        // Without this, a later test would still see the raised code and get an update dialog it
        // does not expect.
        System.clearProperty("stubserver.manifest");
    }

    private static AlertDialog shownDialog(String title) throws Exception {
        // Other dialogs may be shown first, so the wait checks the title of the latest dialog and
        // not only that one exists.
        AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerMainCodeOffersAnOptionalUpdateAtStartUp() throws Exception {
        serverOffers("main_update_code", "2");
        AppStart.signIn("optional@example.com");
        Main main = AppStart.launch().get();
        // Advances the main looper's clock by 1.6 s, so work posted with a delay up to that long
        // runs before the dialog is looked for.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        AlertDialog offer = shownDialog(main.getString(R.string.t201502200908001));
        // The negative button declines the offer.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the click posted before the activity's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateRefusedTwiceClosesTheApp() throws Exception {
        serverOffers("force_update_code", "2");
        AppStart.signIn("forced@example.com");
        Main main = AppStart.launch().get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        AlertDialog force = shownDialog(main.getString(R.string.t201502200904001));
        force.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Refusing the forced update must open a second, separate dialog rather than close the
        // first and stop.
        assertTrue(confirm != force && confirm.isShowing());
        assertEquals(main.getString(R.string.t201502200905001), shadowOf(confirm).getMessage().toString());
        // Refusing a second time is what ends the app.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionAloneIsOfferedWhenTheUserChecks() throws Exception {
        serverOffers("android:versionCode", "2");
        AppStart.signIn("asked@example.com");
        AppStart.launch();
        // setup() takes the about screen through create, start and resume, so its views exist
        // before the click.
        AcSettingAbout about = Robolectric.buildActivity(AcSettingAbout.class).setup().get();
        about.findViewById(R.id.tv_check_version).performClick();
        // The wait for this titled dialog is the test's only check.
        shownDialog(about.getString(R.string.t201502200908001));
    }
}
