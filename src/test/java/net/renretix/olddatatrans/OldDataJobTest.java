package net.renretix.olddatatrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.fdlist.FgTaskFD;
import net.renretix.olddatatrans.data.DatabaseManager;
import net.renretix.olddatatrans.data.User;
import net.renretix.olddatatrans.data.UserColumns;
import net.renretix.olddatatrans.data.UserQuery;

/**
 * J48: a v5 database "ezdo" sends Main to the old-data transfer. The transfer page logs the old
 * user in with the password under a key the code hides, so the server refuses it and the old log-in
 * page follows; logging in there leads back to the transfer page, and skipping the old data
 * deletes ezdo and returns to Main. The upload itself (ServiceSync_oldData) is never reached.
 */
public class OldDataJobTest extends AppTestCase {

    private static Activity started(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    /** The v5 app's database: its signed-in user and one task. */
    private static void oldDatabase(String email) {
        DatabaseManager ezdo = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = ezdo.openDatabase();
        User user = new User();
        user.setString("77", UserColumns.idColumn);
        user.setString(email, UserColumns.emailColumn);
        user.setString("secret1", UserColumns.passwordColumn);
        user.setInt(1, UserColumns.defaultUserColumn);
        ContentValues affair = new ContentValues();
        affair.put("affair_id", "a1");
        affair.put("user_local_id", UserQuery.insertUser(user, db, RuntimeEnvironment.getApplication()));
        affair.put("title", "Old task");
        db.insert("table_affair", null, affair);
        ezdo.close();
    }

    private static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void oldDataLeadsToTheTransferWhichEndsAtTheOldLoginOrASkip() throws Exception {
        AppStart.signIn("v5user@example.com");
        oldDatabase("v5user@example.com");

        Main main = AppStart.launch().get();
        assertTrue(main.isFinishing());
        FragmentActivity old = (FragmentActivity) started(main);
        assertTrue(page(old) instanceof OldDataTransferFragment);

        old.findViewById(R.id.btn_retry).performClick();
        AppStart.waitFor(() -> page(old) instanceof FragmentLogin);

        ((EditText) old.findViewById(R.id.fm_login_et_email)).setText("v5user@example.com");
        ((EditText) old.findViewById(R.id.fm_login_et_password)).setText("secret1");
        old.findViewById(R.id.fm_login_bt_login).performClick();
        AppStart.waitFor(() -> page(old) instanceof OldDataTransferFragment);
        assertEquals(old.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

        old.findViewById(R.id.btn_retry).performClick();
        AppStart.waitFor(() -> page(old) instanceof FragmentLogin);
        old.findViewById(R.id.fm_login_bt_ignoreold).performClick();
        assertTrue(old.isFinishing());
        assertFalse(Arrays.asList(RuntimeEnvironment.getApplication().databaseList()).contains("ezdo"));
        FragmentActivity again = (FragmentActivity) started(old);
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container) instanceof FgTaskFD);
    }
}
