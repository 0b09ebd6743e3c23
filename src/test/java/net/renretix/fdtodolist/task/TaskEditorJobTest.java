/*
 * Drives the task editor end to end and provides helpers that the other task test classes import.
 * Tests open the editor through openNewTask or openRow, both of which go through follow. follow
 * takes Main's next started intent, pauses Main, and builds the editor once its loading view is
 * gone. Because Main is left paused, a test must resume it before reading the board again. Results
 * are checked in the database with query, which returns the first column of the first row.
 * createTeamSpace, chooseSpace and auth set up and pick team spaces.
 */
package net.renretix.fdtodolist.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.util.UserTeamSync;
import org.json.JSONObject;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** Create / edit a task, move it to another space, delete it, check an occurrence, share text as a task. */
public class TaskEditorJobTest extends AppTestCase {

    @Test
    public void createsATaskThatTheDayBoardShowsAndEditsIt() throws Exception {
        AppStart.signIn("create@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Buy milk");
        // The rank 3 button sets the rank that the uid lookup below matches.
        editor.findViewById(R.id.taskprop_rank3Button).performClick();
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Buy milk"));
        String uid = query("select uid from task where name='Buy milk' and rank=3");
        assertEquals("1", query("select count(*) from schedule where task_id=?", uid));
        // Saving writes one schedule row and one record row for the task's uid.
        assertEquals("1", query("select count(*) from record where uid=? and table_id=89 and edit_mode=1", uid));

        EzAcTask view = openRow(main, "Buy milk");
        EditText title = view.findViewById(R.id.tb_task_name);
        // The title gets focus before the new text is typed. The trailing newline does not end up
        // in the stored name.
        title.requestFocus();
        title.setText("Buy oat milk\n");
        // The edit is stored while the view is still open: name and rank 2 are read back without
        // saving.
        view.findViewById(R.id.taskprop_rank2Button).performClick();
        assertEquals("Buy oat milk", query("select name from task where uid=? and rank=2", uid));
    }

    @Test
    public void checksAndUnchecksTheTaskInTheEditor() throws Exception {
        AppStart.signIn("check@example.com");
        ActivityController<Main> main = AppStart.launch();
        String uid = createTask(main, "Call mum");
        EzAcTask view = openRow(main, "Call mum");
        view.findViewById(R.id.rank_checkbutton).performClick();
        // The checkbutton toggles the task's check. Each toggle is awaited in task_user_map, and
        // then schedule_check is read for the same status.
        AppStart.waitFor(() -> "1".equals(status("task_user_map", uid)));
        assertEquals("1", query("select status from schedule_check where task_id=?", uid));
        view.findViewById(R.id.rank_checkbutton).performClick();
        AppStart.waitFor(() -> "0".equals(status("task_user_map", uid)));
        assertEquals("0", query("select status from schedule_check where task_id=?", uid));
    }

    @Test
    public void deletesTheTaskAfterConfirming() throws Exception {
        AppStart.signIn("delete@example.com");
        ActivityController<Main> main = AppStart.launch();
        String uid = createTask(main, "Old chore");
        EzAcTask view = openRow(main, "Old chore");
        view.findViewById(R.id.btn_del).performClick();
        // Idling lets the confirm dialog attach, and it is then taken as the first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) view.getSupportFragmentManager().getFragments().get(0);
        // Clicks the dialog's confirm button, found by a raw id.
        confirm.getDialog().findViewById(2131230833).performClick();
        AppStart.waitFor(view::isFinishing);
        assertEquals("0", query("select count(*) from task where uid=?", uid));
        // The task's schedule rows are deleted along with the task.
        assertEquals("0", query("select count(*) from schedule where task_id=?", uid));
        main.resume();
        // Once resumed, the board no longer shows the title.
        AppStart.waitFor(() -> !AppStart.visibleTexts(main.get()).contains("Old chore"));
    }

    @Test
    public void filesANewTaskInAnotherTeamSpace() throws Exception {
        AppStart.signIn("move@example.com");
        String teamId = createTeamSpace("Garden club");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Plant roses");
        chooseSpace(editor, teamId);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        String uid = query("select uid from task where name='Plant roses' and team_id=?", teamId);
        // The chosen space carries over to the schedule row as well as the task.
        assertEquals(teamId, query("select team_id from schedule where task_id=?", uid));
    }

    @Test
    public void textSharedFromAnotherAppBecomesANewTask() throws Exception {
        AppStart.signIn("share@example.com");
        ActivityController<Main> main = AppStart.launch();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "  Read the article\n\n");
        // Resolving the share intent through the package manager shows the manifest routes
        // plain-text shares to EzAcTask.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(EzAcTask.class.getName(), target.activityInfo.name);
        // The resolved class is set explicitly so that buildActivity gets the same intent the
        // system would deliver.
        share.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        main.pause();
        EzAcTask editor = Robolectric.buildActivity(EzAcTask.class, share).setup().get();
        AppStart.waitFor(() -> editor.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        // The shared text is trimmed of its leading spaces and trailing newlines for the title.
        assertEquals("Read the article", ((EditText) editor.findViewById(R.id.tb_task_name)).getText().toString());
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Read the article"));
    }

    /** Creates a task from the day board's add button and returns its uid, with Main resumed. */
    static String createTask(ActivityController<Main> main, String title) throws Exception {
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText(title);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains(title));
        // If several tasks share the title, the uid of the first row returned is used.
        return query("select uid from task where name=?", title);
    }

    /** Opens a trial team space on the server for the signed-in account and loads it as the app does. */
    static String createTeamSpace(String name) throws Exception {
        AppPrefs prefs = AppPrefs.getInstance();
        String auth = auth();
        // The name is placed in the form body as given. The new team's id is read from the
        // response's team object.
        String team = AppStart.post("/api/v6/team/base",
                auth + "&name=" + name + "&total_size=5&price_type=1&_try=1&original_price=25");
        // The account data is fetched again and applied, and the teams are reloaded from
        // preferences, so the app knows the new space before Main is launched.
        UserTeamSync.applyServerData(AppStart.post("/api/v6/user/base", auth + "&_method=GET"), false, false);
        prefs.loadTeams(false);
        return new JSONObject(team).getJSONObject("team").getString("id");
    }

    /** Picks the team space in the editor's space dialog. */
    static void chooseSpace(EzAcTask editor, String teamId) {
        editor.findViewById(R.id.statusbar_spaceLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the space dialog attach; it is then taken as the first fragment.
        SpaceSelectDialogFragment spaces = (SpaceSelectDialogFragment) editor.getSupportFragmentManager().getFragments().get(0);
        ListView list = spaces.getDialog().findViewById(R.id.list_view);
        int at = rowOf(list, teamId);
        // The row view is built from the adapter, so rows that have not been laid out can still be
        // clicked. The position doubles as the id.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signed-in account's credentials as the stand-in server reads them. */
    static String auth() {
        AppPrefs prefs = AppPrefs.getInstance();
        // Uses the login id, token and local user id from the signed-in session.
        return "login_id=" + prefs.getString(AppPrefs.keyLoginId) + "&token=" + prefs.getString(AppPrefs.keyToken)
                + "&user_id=" + prefs.getLocalUserId();
    }

    private static int rowOf(ListView list, String teamId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are maps, and each space's team id is under "id".
            if (teamId.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("id"))) {
                return i;
            }
        }
        throw new AssertionError("no space " + teamId);
    }

    static String status(String table, String taskId) {
        // The table name is placed into the SQL text because placeholders can only bind values,
        // and only the task id is bound.
        return query("select status from " + table + " where task_id=?", taskId);
    }

    static EzAcTask openNewTask(ActivityController<Main> main) throws Exception {
        // Clicks the board's add button, which starts the editor for a new task.
        main.get().findViewById(com.telly.floatingaction.R.id.add).performClick();
        return follow(main);
    }

    /** Clicks the day board row with this title: the first click picks its quadrant, the second opens it. */
    static EzAcTask openRow(ActivityController<Main> main, String title) throws Exception {
        // The row is looked up again after idling rather than reused, so the second click goes to
        // the view currently in the tree.
        row(main.get().getWindow().getDecorView(), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(main.get().getWindow().getDecorView(), title).performClick();
        return follow(main);
    }

    private static EzAcTask follow(ActivityController<Main> main) throws Exception {
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused before the editor is built, as if the system had moved it to the
        // background.
        main.pause();
        EzAcTask editor = Robolectric.buildActivity(EzAcTask.class, i).setup().get();
        AppStart.waitFor(() -> editor.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return editor;
    }

    private static View row(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View v = view;
            // From the matching label, climbs to the first ancestor tagged with a Map, which is
            // the board row that handles clicks.
            while (!(v.getTag() instanceof Map)) {
                v = (View) v.getParent();
            }
            return v;
        }
        // Unlike find in the details tests, this search does not check visibility.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String query(String sql, String... args) {
        try (Cursor c = TodoDatabase.getInstance().getDatabase().rawQuery(sql, args)) {
            // An empty result fails the test with the SQL in its message instead of a cursor
            // error. The cursor is closed by try-with-resources.
            assertTrue("no row: " + sql, c.moveToFirst());
            return c.getString(0);
        }
    }
}
