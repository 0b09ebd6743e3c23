/*
 * Drives account flows through the real screens from a fresh start, against the stub AppServer.
 * Each step builds the activity that the previous one started from its intent. The flows covered
 * are email registration, log-out and log-in, third-party log-in failures, trimming the email, the
 * password-reset mail, profile edits and avatar upload. Results are checked in AppPrefs, in toasts
 * and, for profile changes, by logging in to the server directly. The submit helper waits until
 * the page finishes or shows a new toast, so each request's answer has been handled before the
 * asserts run.
 */
package net.renretix.fdtodolist.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.navglobal.AcSettings;
import net.renretix.fdtodolist.opensocial.douban.DoubanOAuth;
import net.renretix.fdtodolist.service.JobSupport;
import stubs.server.AppServer;

public class AccountJobTest extends AppTestCase {
    /** The account detail page's log-out row (AcAccountDetail's own id). */
    private static final int LOG_OUT_ROW = 2131231174;
    /** The avatar row and the toast that the new avatar is saved (AcAccountDetail's own ids). */
    private static final int AVATAR_ROW = 2131231165, AVATAR_SAVED = 2131558919;
    /**
     * Raw ids of the detail page's rows that openRow follows to an AcAccountFgContainer edit page.
     */
    private static final int NICKNAME_ROW = 2131231179, INTRO_ROW = 2131231173, PASSWORD_ROW = 2131231166;
    /** PasswordEditFragment's fields and submit button (its own ids). */
    private static final int OLD_PASSWORD = 2131230956, NEW_PASSWORD = 2131230954, NEW_PASSWORD_CONFIRM = 2131230955,
            PASSWORD_SUBMIT = 2131230847;

    /** Follows the activity that `from` started last, as the system would. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so the same start is never
        // followed twice.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, i);
        // The activity is loaded by the class name in the intent and built with that intent, so it
        // receives the caller's extras, such as openmode.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the page's submit button and runs the looper until the request's answer is handled. */
    private static void submit(Activity a, int id) throws Exception {
        // The toast count is read before the click, so a toast left from an earlier submit is not
        // taken as this request's answer.
        int toasts = ShadowToast.shownToastCount();
        click(a, id);
        AppStart.waitFor(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    /** From a fresh start, pages to the guide's last page and presses one of its buttons. */
    private static Activity fromGuide(int button) throws Exception {
        Main main = AppStart.launch().get();
        Fragment guide = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        ViewPager pager = (ViewPager) guide.getView().findViewById(R.id.vp_pager_container);
        // Jumps to the guide's last page, where the guest buttons are. The idle lets the pager
        // settle before the click.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, button);
        return next(main);
    }

    @Test
    public void registerLogOutAndLogInAgainByEmail() throws Exception {
        Activity page = fromGuide(R.id.btn_do_guest_mode);
        assertTrue(page instanceof AcLogAndReg);

        type(page, R.id.email, "reg@mail.test");
        type(page, R.id.password, "secret1");
        type(page, R.id.password_confirm, "secret1");
        submit(page, R.id.register);
        // As the later asserts show, login status 0 is the signed-in state and 1 is the signed-out
        // state.
        assertEquals(0, AppPrefs.getInstance().getLoginStatus());
        assertEquals("reg@mail.test", AppPrefs.getInstance().getString(AppPrefs.keyEmail));
        // The device id is not the placeholder address that every device reports from Android 6 on.
        assertNotEquals("02:00:00:00:00:00", AppPrefs.getInstance().getString(AppPrefs.keyDevId));

        // After registering, the page starts Main; accountDetail then goes through the settings to
        // the detail page.
        Activity detail = accountDetail((Main) next(page));
        assertTrue(detail instanceof AcAccountDetail);
        click(detail, LOG_OUT_ROW);
        assertEquals(1, AppPrefs.getInstance().getLoginStatus());

        // Logging out starts Main, which in turn starts the login page with the stored email
        // already filled in.
        Main main = (Main) next(detail);
        Activity login = next(main);
        assertTrue(login instanceof AcLogAndReg);
        assertEquals("reg@mail.test", ((EditText) login.findViewById(R.id.email)).getText().toString());
        type(login, R.id.password, "wrong12");
        // A wrong password shows invalid_login, keeps the page open and leaves the status at 1.
        submit(login, R.id.login);
        assertEquals(login.getString(R.string.invalid_login), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppPrefs.getInstance().getLoginStatus());
        assertFalse(login.isFinishing());

        type(login, R.id.password, "secret1");
        submit(login, R.id.login);
        assertEquals(0, AppPrefs.getInstance().getLoginStatus());
        main = (Main) next(login);
        // button_setting exists on the new Main only when the signed-in screen came up.
        assertNotNull(main.findViewById(R.id.button_setting));
    }

    @Test
    public void thirdPartyLoginThatCannotReachItsServiceLeavesTheUserLoggedOut() throws Exception {
        Activity login = fromGuide(R.id.btn_do_guest_login);
        click(login, R.id.qq_login);
        assertEquals(login.getString(R.string.login_fail_message), ShadowToast.getTextOfLatestToast());
        click(login, R.id.weibo_login);
        // A count of 2 shows that each of the two taps produced exactly one toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.login_fail_message), ShadowToast.getTextOfLatestToast());

        click(login, R.id.douban_login);
        // Douban log-in goes through an activity started for a result. The test builds that
        // activity, backs out of it and hands its canceled result to the login page, as the system
        // would.
        Intent oauth = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity douban = Robolectric.buildActivity(DoubanOAuth.class, oauth).setup().get();
        douban.onBackPressed();
        shadowOf(login).receiveResult(oauth, shadowOf(douban).getResultCode(), shadowOf(douban).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(douban).getResultCode());
        assertFalse(login.isFinishing());
        Fragment page = ((FragmentActivity) login).getSupportFragmentManager().getFragments().get(0);
        // After the cancel, no fragment tagged "dialog" is left, the user is still logged out and
        // no open-account info is stored.
        assertNull(page.getChildFragmentManager().findFragmentByTag("dialog"));
        assertEquals(1, AppPrefs.getInstance().getLoginStatus());
        assertTrue(TextUtils.isEmpty(AppPrefs.getInstance().getString(AppPrefs.keyOpenAccountInfo)));
    }

    /** A keyboard's trailing space after the address does not stop the log-in. */
    @Test
    public void logInWithATrailingSpaceAfterTheEmail() throws Exception {
        // Creates the account directly on the stub server, with a different dev_id, so the log-in
        // is for an account that already exists.
        AppStart.post("/api/v6/user/base", "email=space@mail.test&password=secret1&dev_id=elsewhere&_data={}");
        Activity login = fromGuide(R.id.btn_do_guest_login);
        type(login, R.id.email, "space@mail.test ");
        type(login, R.id.password, "secret1");
        submit(login, R.id.login);
        assertEquals(0, AppPrefs.getInstance().getLoginStatus());
        // The stored email has no trailing space, so the address was trimmed before it was used.
        assertEquals("space@mail.test", AppPrefs.getInstance().getString(AppPrefs.keyEmail));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        // The account is created on the server first so that a reset mail has a recipient.
        AppStart.post("/api/v6/user/base", "email=lost@mail.test&password=secret1&dev_id=elsewhere&_data={}");
        Activity login = fromGuide(R.id.btn_do_guest_login);
        click(login, R.id.more_account);
        Activity forgot = next(login);
        assertTrue(forgot instanceof AcAccountFgContainer);

        type(forgot, R.id.email, "nobody@mail.test");
        submit(forgot, R.id.send);
        // An unknown address gets account_error_user_not_exist; the loop below also checks that no
        // mail was sent to it.
        assertEquals(forgot.getString(R.string.account_error_user_not_exist), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.email, "lost@mail.test");
        submit(forgot, R.id.send);
        assertEquals(forgot.getString(R.string.account_password_sent), ShadowToast.getTextOfLatestToast());
        int mails = 0;
        for (String mail : AppServer.mails()) {
            assertFalse(mail.startsWith("nobody@mail.test\n"));
            if (mail.startsWith("lost@mail.test\n")) mails++;
        }
        assertEquals(1, mails);
    }

    /** From Main's settings button to the account detail page. */
    private static Activity accountDetail(Main main) throws Exception {
        // The settings button is clicked without idling; next() then follows the two starts, first
        // settings and then the account detail page.
        main.findViewById(R.id.button_setting).performClick();
        Activity settings = next(main);
        assertTrue(settings instanceof AcSettings);
        click(settings, R.id.layoutAccountDetail);
        return next(settings);
    }

    /** Opens one of the account detail page's rows and returns the edit page it starts. */
    private static Activity openRow(Activity detail, int row) throws Exception {
        click(detail, row);
        Activity edit = next(detail);
        assertTrue(edit instanceof AcAccountFgContainer);
        return edit;
    }

    @Test
    public void profileChangesReachTheServer() throws Exception {
        // The password steps below treat secret1 as this account's current password.
        AppStart.signIn("prof@mail.test");
        Activity detail = accountDetail(AppStart.launch().get());

        Activity edit = openRow(detail, NICKNAME_ROW);
        type(edit, R.id.nickname, "Prof");
        submit(edit, R.id.btn_save);
        // Each edit page finishes only after the server has accepted the save.
        assertTrue(edit.isFinishing());
        edit = openRow(detail, INTRO_ROW);
        type(edit, R.id.intro, "Plans things");
        submit(edit, R.id.save);
        assertTrue(edit.isFinishing());

        edit = openRow(detail, PASSWORD_ROW);
        type(edit, OLD_PASSWORD, "not-it");
        type(edit, NEW_PASSWORD, "secret2");
        type(edit, NEW_PASSWORD_CONFIRM, "secret2");
        submit(edit, PASSWORD_SUBMIT);
        // A wrong old password leaves the page open; the page finishes only once the right one is
        // given with matching new fields.
        assertFalse(edit.isFinishing());
        type(edit, OLD_PASSWORD, "secret1");
        submit(edit, PASSWORD_SUBMIT);
        assertTrue(edit.isFinishing());

        // Checks the server rather than the app: logging in with the old password answers with
        // status 10039, while the new password returns data carrying the saved nickname and intro.
        assertTrue(AppStart.post("/api/v6/user/login", "email=prof@mail.test&password=secret1&dev_id=elsewhere")
                .contains("\"status\":\"10039\""));
        JSONObject user = new JSONObject(AppStart.post("/api/v6/user/login",
                "email=prof@mail.test&password=secret2&dev_id=elsewhere")).getJSONObject("data");
        assertEquals("Prof", user.getString("nickname"));
        assertEquals("Plans things", user.getString("intro"));
    }

    /** The picked avatar is served at its URL and, after a sync from the drawer, shows as the personal space's mark. */
    @Test
    public void pickedAvatarIsUploadedAndShowsInTheDrawerAfterASync() throws Exception {
        AppStart.signIn("face@mail.test");
        Main main = AppStart.launch().get();
        Activity detail = accountDetail(main);

        Bitmap picture = AppStart.pickPicture(detail, AVATAR_ROW);
        // The saved toast marks the upload as done before keyAvatar is read.
        AppStart.waitFor(() -> detail.getString(AVATAR_SAVED).equals(ShadowToast.getTextOfLatestToast()));
        AppStart.assertServes(AppPrefs.getInstance().getString(AppPrefs.keyAvatar), picture);

        // The sync started from the drawer is what brings the new avatar into space_list, so the
        // check polls until the picture shows there.
        JobSupport.syncFromDrawer(main);
        AppStart.waitFor(() -> AppStart.showsPicture(main.findViewById(R.id.space_list), picture));
    }
}
