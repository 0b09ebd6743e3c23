package net.renretix.fdtodolist.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.navglobal.AcSettings;

public class AccountJobTest extends AppTestCase {
    /** The account detail page's log-out row (AcAccountDetail's own id). */
    private static final int LOG_OUT_ROW = 2131231174;

    /** Follows the activity that `from` started last, as the system would. */
    private static Activity next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, i);
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the page's submit button and runs the looper until the request's answer is handled. */
    private static void submit(Activity a, int id) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        click(a, id);
        AppStart.waitFor(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void registerLogOutAndLogInAgainByEmail() throws Exception {
        Main main = AppStart.launch().get();
        Fragment guide = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        ViewPager pager = (ViewPager) guide.getView().findViewById(R.id.vp_pager_container);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.btn_do_register);
        Activity page = next(main);
        assertTrue(page instanceof AcLogAndReg);
        click(page, R.id.register_mode);

        type(page, R.id.email, "reg@mail.test");
        type(page, R.id.password, "secret1");
        type(page, R.id.password_confirm, "secret1");
        submit(page, R.id.register);
        assertEquals(0, AppPrefs.getInstance().getLoginStatus());
        assertEquals("reg@mail.test", AppPrefs.getInstance().getString(AppPrefs.keyEmail));

        main = (Main) next(page);
        main.findViewById(R.id.button_setting).performClick();
        Activity settings = next(main);
        assertTrue(settings instanceof AcSettings);
        click(settings, R.id.layoutAccountDetail);
        Activity detail = next(settings);
        assertTrue(detail instanceof AcAccountDetail);
        click(detail, LOG_OUT_ROW);
        assertEquals(1, AppPrefs.getInstance().getLoginStatus());

        main = (Main) next(detail);
        Activity login = next(main);
        assertTrue(login instanceof AcLogAndReg);
        assertEquals("reg@mail.test", ((EditText) login.findViewById(R.id.email)).getText().toString());
        type(login, R.id.password, "wrong12");
        submit(login, R.id.login);
        assertEquals(ShadowToast.getTextOfLatestToast(), login.getString(R.string.invalid_login));
        assertEquals(1, AppPrefs.getInstance().getLoginStatus());
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret1");
        submit(login, R.id.login);
        assertEquals(0, AppPrefs.getInstance().getLoginStatus());
        main = (Main) next(login);
        assertNotNull(main.findViewById(R.id.button_setting));
    }
}
