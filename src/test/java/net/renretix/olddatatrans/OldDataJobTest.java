/*
 * Runs the old-data transfer from a hand-built v5 database through to the tasks shown on the
 * board. oldDatabase writes the v5 rows, and put adds each row together with its change-log entry.
 * begin launches Main, checks that it hands over to the transfer activity and presses start.
 * Robolectric records a started service but does not run it, so the tests build and run
 * ServiceSync_oldData themselves. The @Before method clears, by reflection, the singletons that
 * keep the old database helper and the cached v5 user between tests.
 */
package net.renretix.olddatatrans;

import static net.renretix.fdtodolist.service.JobSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.fdlist.FgTaskFD;
import net.renretix.fdtodolist.service.JobSupport;
import net.renretix.olddatatrans.data.Affair;
import net.renretix.olddatatrans.data.DatabaseManager;
import net.renretix.olddatatrans.data.Label;
import net.renretix.olddatatrans.data.Model;
import net.renretix.olddatatrans.data.ModelMapper;
import net.renretix.olddatatrans.data.Modify;
import net.renretix.olddatatrans.data.Project;
import net.renretix.olddatatrans.data.RLabelAffair;
import net.renretix.olddatatrans.data.Schedule;
import net.renretix.olddatatrans.data.SessionCache;
import net.renretix.olddatatrans.data.SyncRequest;
import net.renretix.olddatatrans.data.User;
import net.renretix.olddatatrans.data.UserColumns;
import net.renretix.olddatatrans.data.UserQuery;
import net.renretix.olddatatrans.dbold.SiDUser;

/**
 * A v5 database "ezdo" sends Main to the old-data transfer (OldDataAc). Its transfer page logs
 * the v5 user in and starts ServiceSync_oldData, which sends the v5 rows up and asks the server to
 * move them into the account; Main follows and the tasks come down with the app's sync. A password
 * the server refuses leads to the v5 login page, which refuses a wrong one too.
 */
public class OldDataJobTest extends AppTestCase {

    /** The old-data code's singletons (ezdo's helper, the cached v5 user) start empty, as in a new process. */
    @Before
    public void newProcess() throws Exception {
        // Nulling the static instance makes the next DatabaseManager.getInstance create a helper
        // for this test's application. The field names must match exactly, or getDeclaredField
        // throws NoSuchFieldException.
        Field manager = DatabaseManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // Drops the cached v5 user held on the SiDUser singleton.
        Field user = SiDUser.class.getDeclaredField("data");
        user.setAccessible(true);
        user.set(SiDUser.getInstance(), null);
        // Drops the session info and resets the current user id, so no user carries over from the
        // previous test.
        Field session = SessionCache.class.getDeclaredField("info");
        session.setAccessible(true);
        session.set(SessionCache.getInstance(), null);
        SessionCache.getInstance().setCurrentUserId("");
    }

    /**
     * The v5 app's database as its own schema makes it: the signed-in user (with the v5 server's
     * id, not the stand-in's), a project, a label and two tasks for today, the second one done, each row in the
     * change log.
     */
    private static void oldDatabase(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // A new helper, since the @Before method cleared the previous one.
        DatabaseManager ezdo = DatabaseManager.getInstance(app);
        SQLiteDatabase db = ezdo.openDatabase();
        User user = new User();
        user.setString("77", UserColumns.idColumn);
        user.setString(email, UserColumns.emailColumn);
        user.setString(password, UserColumns.passwordColumn);
        // Marks this user as the default one.
        user.setInt(1, UserColumns.defaultUserColumn);
        // The local row id from the insert becomes user_local_id in every later row and change
        // entry.
        String local = "" + UserQuery.insertUser(user, db, app);
        Project project = new Project();
        project.setString("p1", "project_id");
        project.setString("Garden", "name");
        // The numbers passed to put are the content-type codes the change log records for each
        // kind of row: 5 here, then 2, 1, 7 and 6.
        put(db, Project.tableName, project, 5, "p1", local);
        Label label = new Label();
        label.setString("l1", "label_id");
        label.setString("weekend", "name");
        put(db, Label.tableName, label, 2, "l1", local);
        String[] titles = {"Mow the lawn", "Prune the roses"};
        // Two tasks in project p1: a0 is "Mow the lawn" and a1 is "Prune the roses", each with one
        // schedule, s0 and s1.
        for (int i = 0; i < 2; i++) {
            Affair affair = new Affair();
            affair.setString("a" + i, "affair_id");
            affair.setString(titles[i], "title");
            affair.setString("p1", "project_id");
            put(db, "table_affair", affair, 1, "a" + i, local);
            Schedule schedule = new Schedule();
            schedule.clearId();
            schedule.setString("s" + i, "schedule_id");
            schedule.setString("a" + i, "task_id");
            // Only the second schedule is marked finished, with the current time; the later list
            // check relies on one of the two tasks being done.
            if (i == 1) {
                schedule.setString("1", "finished_status");
                schedule.setString("" + System.currentTimeMillis(), "finished_time");
            }
            put(db, "table_schedule", schedule, 7, "s" + i, local);
        }
        // Tags only a0 with l1 (weekend), which gives the one task_tag_map row checked later.
        RLabelAffair tagged = new RLabelAffair();
        tagged.setString("r1", "rlabelaffair_id");
        tagged.setString("l1", "tag_id");
        tagged.setString("a0", "task_id");
        put(db, RLabelAffair.tableName, tagged, 6, "r1", local);
        // Closed so that the transfer opens the database itself.
        ezdo.close();
    }

    private static void put(SQLiteDatabase db, String table, Model row, int type, String uid, String userLocalId) {
        // Only models that carry a user_local_id column get the owner's id; the others are
        // inserted as they are.
        if (row.getValues().containsKey("user_local_id")) {
            row.setString(userLocalId, "user_local_id");
        }
        db.insert(table, null, ModelMapper.toContentValues(row));
        ContentValues change = new ContentValues();
        change.put(SyncRequest.USER_LOCAL_ID_COLUMN, userLocalId);
        change.put(SyncRequest.CONTENT_TYPE_COLUMN, "" + type);
        change.put(SyncRequest.UID_COLUMN, uid);
        // Each change is logged with edit mode 1 and the current time as its edit time, next to
        // the row's uid and type.
        change.put(SyncRequest.EDIT_MODE_COLUMN, 1);
        change.put(SyncRequest.EDIT_TIME_COLUMN, "" + System.currentTimeMillis());
        db.insert(Modify.tableName, null, change);
    }

    private static Fragment page(FragmentActivity activity) {
        // The page is the fragment in the activity's content root, which is where the transfer and
        // login pages are swapped.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the transfer page from Main and presses its start button. */
    private static FragmentActivity begin() throws Exception {
        Main main = AppStart.launch().get();
        // With v5 data present, Main finishes at once instead of showing the board.
        assertTrue(main.isFinishing());
        // The activity Main started is expected to open on the transfer page.
        FragmentActivity old = (FragmentActivity) AppStart.started(main).get();
        assertTrue(page(old) instanceof FragmentTrans);
        old.findViewById(R.id.olddata_fm_bt_begin).performClick();
        return old;
    }

    @Test
    public void oldTasksMoveIntoTheAccountAndShowAfterTheSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("v5user@example.com");
        oldDatabase("v5user@example.com", "secret1");
        FragmentActivity old = begin();

        // Polls until the transfer has asked for a service start.
        AppStart.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ServiceSync_oldData.class.getName(), sync.getComponent().getClassName());
        // Creates the service with the recorded intent and delivers one start command with start
        // id 1.
        Robolectric.buildService(ServiceSync_oldData.class, sync).create().startCommand(0, 1);
        AppStart.waitFor(old::isFinishing);
        // After a successful transfer, the ezdo database is deleted and the v5 flag is cleared.
        // The default of true makes a missing flag fail the check.
        assertFalse(Arrays.asList(app.databaseList()).contains("ezdo"));
        assertFalse(AppPrefs.getInstance().getBooleanOr(AppPrefs.keyHaveV5Data, true));

        Main main = (Main) AppStart.started(old).get();
        FgTaskFD board = (FgTaskFD) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        // The tasks only reach the new database through the app's sync, run here from the drawer.
        JobSupport.syncFromDrawer(main);
        assertEquals(2, count("select * from task where name in (?, ?)", "Mow the lawn", "Prune the roses"));
        assertEquals(1, count("select * from project where name=?", "Garden"));
        assertEquals(1, count("select * from task_tag_map where tag_name=?", "weekend"));
        // Two tasks came down and one of them was done in v5, so the first list shows exactly one
        // item beyond its headers.
        ListView first = board.getView().findViewById(R.id.list_fdlist_1);
        AppStart.waitFor(() -> first.getAdapter().getCount() > first.getHeaderViewsCount());
        assertEquals(1, first.getAdapter().getCount() - first.getHeaderViewsCount());
    }

    /** A v5 project saved without a colour (NULL in its row) is read and moved like the others. */
    @Test
    public void aProjectSavedWithoutAColourMovesToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("plainv5@example.com");
        oldDatabase("plainv5@example.com", "secret1");
        // Clears the colour of every project row, then closes the helper so the transfer reads the
        // changed row.
        DatabaseManager.getInstance(app).openDatabase().execSQL("update " + Project.tableName + " set color=null");
        DatabaseManager.getInstance(app).close();
        FragmentActivity old = begin();

        AppStart.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(ServiceSync_oldData.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppStart.waitFor(old::isFinishing);
        Main main = (Main) AppStart.started(old).get();
        JobSupport.syncFromDrawer(main);
        assertEquals(1, count("select * from project where name=?", "Garden"));
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        AppStart.signIn("v5user@example.com");
        // The stored v5 password differs from the one the server accepts for this account, so the
        // automatic login is refused.
        oldDatabase("v5user@example.com", "changed1");
        FragmentActivity old = begin();
        // The refusal swaps the transfer page for the v5 login page and shows the toast checked
        // next.
        AppStart.waitFor(() -> page(old) instanceof FragmentLogin);
        assertEquals("账号登录异常，请重新登录", ShadowToast.getTextOfLatestToast());

        ((EditText) old.findViewById(R.id.fm_login_et_email)).setText("v5user@example.com");
        ((EditText) old.findViewById(R.id.fm_login_et_password)).setText("wrong12");
        // Typing the email with another wrong password must be refused by the login page too.
        old.findViewById(R.id.fm_login_bt_login).performClick();
        AppStart.waitFor(() -> old.getString(R.string.account_or_pw_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps the user on the login page.
        assertTrue(page(old) instanceof FragmentLogin);
    }
}
