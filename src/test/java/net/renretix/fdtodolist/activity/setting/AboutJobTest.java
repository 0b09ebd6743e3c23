/*
 * As a signed-in user, the test goes from Main's nav fragment through AcSettings to
 * AcSettingAbout, building each started activity from the intent of the one before. It checks the
 * version text "1.0.1" and waits for the up-to-date toast after the version check. It also checks
 * the feedback mail intent and the service and privacy links, which open AcWebContainer with a
 * type in url_to_open. The privacy page must show setting_about_infos.
 */
package net.renretix.fdtodolist.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.ac.AcWebContainer;
import net.renretix.fdtodolist.nav.FgNav;
import net.renretix.fdtodolist.navglobal.AcSettings;

/** The about screen from the settings hub: version, update check, feedback mails, service and privacy pages. */
public class AboutJobTest extends AppTestCase {

    @Test
    public void showsVersionChecksForUpdatesAndOpensMailAndPages() throws Exception {
        AppStart.signIn("about@example.com");
        Main main = AppStart.launch().get();
        FgNav nav = (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
        nav.getView().findViewById(R.id.button_setting).performClick();
        AcSettings settings = Robolectric.buildActivity(AcSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.layoutAbout).performClick();
        AcSettingAbout about = Robolectric.buildActivity(AcSettingAbout.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        assertEquals("1.0.1", ((TextView) about.findViewById(R.id.tv_app_infos)).getText().toString());

        about.findViewById(R.id.tv_check_version).performClick();
        // The expected text is read once, before the wait; the toast is waited for rather than
        // read at once because the version check answers later.
        String upToDate = about.getString(R.string.t201608122157001);
        AppStart.waitFor(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));

        about.findViewById(R.id.tv_problem).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with a mailto: URI targets mail apps only. The subject must contain the
        // version inside a parenthesis and followed by a hyphen.
        assertEquals("mailto:" + about.getString(R.string.about_problem_addr), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("(1.0.1-"));

        about.findViewById(R.id.tv_service).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(AcWebContainer.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url_to_open").contains("type=service"));
        about.findViewById(R.id.tv_privacy).performClick();
        page = shadowOf(about).getNextStartedActivity();
        assertTrue(page.getStringExtra("url_to_open").contains("type=privacy"));
        // The privacy intent is built into a real AcWebContainer, so the test checks the page that
        // opens and not only the link.
        AcWebContainer web = Robolectric.buildActivity(AcWebContainer.class, page).setup().get();
        assertTrue(AppStart.visibleTexts(web).contains(about.getString(R.string.setting_about_infos)));
    }
}
