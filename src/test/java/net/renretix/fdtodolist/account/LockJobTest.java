/*
 * Signs in, stores the access password 2580 and launches Main, whose content container then shows
 * OpenProtectFragment. The type helper clicks pin buttons, asserting that each one is on screen,
 * and idles the looper once at the end. A wrong four-digit entry keeps the lock and clears the
 * first pin digit. The right entry replaces the lock with FgTaskFD and fills the nav container.
 * The left bar button instead finishes Main and starts AcLogAndReg in openmode 3.
 */
package net.renretix.fdtodolist.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.fdlist.FgTaskFD;

/** With a 4-digit access password the signed-in start shows the lock screen first. */
public class LockJobTest extends AppTestCase {

    @Test
    public void onlyTheRightPasswordOpensTheContent() throws Exception {
        AppStart.signIn("lock@example.com");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAccessPassword, "2580");
        Main main = AppStart.launch().get();
        assertTrue(content(main) instanceof OpenProtectFragment);

        View lock = content(main).getView();
        // 2581 differs from 2580 only in its last digit, so the lock must compare the whole code,
        // not just a prefix.
        type(lock, R.id.btn_option_2, R.id.btn_option_5, R.id.btn_option_8, R.id.btn_option_1);
        assertTrue(content(main) instanceof OpenProtectFragment);
        // The first digit is blank again, which shows the wrong entry was cleared for another try.
        assertEquals("", ((TextView) lock.findViewById(R.id.pin_digit_1)).getText().toString());

        type(lock, R.id.btn_option_2, R.id.btn_option_5, R.id.btn_option_8, R.id.btn_option_0);
        assertTrue(content(main) instanceof FgTaskFD);
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container));
    }

    @Test
    public void theBarButtonLeavesTheLockForTheLoginPage() throws Exception {
        AppStart.signIn("forgot@example.com");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAccessPassword, "2580");
        Main main = AppStart.launch().get();
        type(content(main).getView(), R.id.leftButton);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AcLogAndReg.class.getName(), next.getComponent().getClassName());
        // Openmode 3 here differs from the 1 and 2 used by the other routes to the login page.
        assertEquals(3, next.getIntExtra("openmode", 0));
    }

    private static Fragment content(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
    }

    /**
     * A single idle after all the clicks runs whatever the presses posted, such as the switch to
     * the content, before the caller checks.
     */
    private static void type(View lock, int... keys) {
        for (int key : keys) {
            View button = lock.findViewById(key);
            assertTrue(button.getGlobalVisibleRect(new Rect()));
            button.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
