/*
 * Checks Main's start-up routing. The splash stays until the started services run, and then the
 * guide fragment fills the content container. If a database file named "ezdo" exists, Main starts
 * OldDataAc and finishes. A logged-out start goes to AcLogAndReg, and its openmode extra depends
 * on whether an account id is stored. Each test relies on AppTestCase resetting the state before
 * it.
 */
package net.renretix.fdtodolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.account.AcLogAndReg;
import net.renretix.fdtodolist.account.GuidanceFragment;
import net.renretix.olddatatrans.OldDataAc;

/** Main's start-up routing once CoreService has prepared the data. */
public class StartupJobTest extends AppTestCase {

    @Test
    public void splashStaysUntilTheServiceHasPreparedTheData() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Moves the main looper on by 1100 ms so that steps posted up to then have run. The splash
        // must still show, because no service has run yet.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.splashLogo).getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container));

        // Running the started services is what lets Main go on: the splash is hidden and the guide
        // takes the content container.
        AppStart.runStartedServices();
        assertEquals(View.GONE, main.findViewById(R.id.splashLogo).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container)
                instanceof GuidanceFragment);
    }

    @Test
    public void oldV5DatabaseHandsOverToTheTransfer() throws Exception {
        // Creating the empty database file is enough to take this route; nothing is written to it.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("ezdo", 0, null).close();
        Main main = AppStart.launch().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OldDataAc.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedOutGoesToLoginWithAStoredAccountElseToRegister() throws Exception {
        new TodoDatabase(RuntimeEnvironment.getApplication());
        // First case: the first-open flag is 0 and no account id is stored, so openmode 2 is
        // expected (register). The second case stores id "42" and expects 1 (login).
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyFirstOpen, 0);
        assertEquals(2, openModeAtStart());

        // Resets the state in the middle of the test so the second launch starts without the first
        // case's setting.
        AppStart.reset();
        new TodoDatabase(RuntimeEnvironment.getApplication());
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyId, "42");
        assertEquals(1, openModeAtStart());
    }

    private static int openModeAtStart() {
        Main main = AppStart.launch().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AcLogAndReg.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // getIntExtra returns 0 when the extra is missing, and neither expected value is 0, so a
        // missing extra fails the assert.
        return next.getIntExtra("openmode", 0);
    }
}
