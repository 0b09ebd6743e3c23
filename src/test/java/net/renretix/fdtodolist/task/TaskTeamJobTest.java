/*
 * Drives team features end to end under Robolectric. One test assigns a member to a new task and
 * then scores that member's check from the status screen. The other posts a comment on a team task
 * and reads it back from the server. Both sign in, create a team space, load its members with
 * refreshMembers and switch Main to that space with switchSpace before opening any task screen.
 * Screen helpers come from the editor, details and time tests.
 */
package net.renretix.fdtodolist.task;

import static net.renretix.fdtodolist.task.TaskDetailsJobTest.idle;
import static net.renretix.fdtodolist.task.TaskDetailsJobTest.text;
import static net.renretix.fdtodolist.task.TaskEditorJobTest.createTeamSpace;
import static net.renretix.fdtodolist.task.TaskEditorJobTest.openNewTask;
import static net.renretix.fdtodolist.task.TaskEditorJobTest.openRow;
import static net.renretix.fdtodolist.task.TaskEditorJobTest.query;
import static net.renretix.fdtodolist.task.TaskTimeJobTest.confirm;
import static net.renretix.fdtodolist.task.TaskTimeJobTest.dialog;
import static net.renretix.fdtodolist.task.TaskTimeJobTest.handBack;
import static net.renretix.fdtodolist.task.TaskTimeJobTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.util.TeamUserLoader;

/** Assign team members, member status and scores, and task comments. */
public class TaskTeamJobTest extends AppTestCase {

    @Test
    public void assignsAMemberAndScoresTheirCheck() throws Exception {
        AppStart.signIn("owner@example.com");
        String teamId = createTeamSpace("Painters");
        // Polls until the signed-in user's row exists in the local user table before Main is
        // launched.
        refreshMembers();
        // Bob's membership and user rows are written straight into the local tables, so the member
        // picker below has him to offer.
        String bob = syncedMember(teamId, "bob@example.com", "Bob");
        ActivityController<Main> main = AppStart.launch();
        // Main is switched to the team space first, so the task created next belongs to that
        // space.
        switchSpace(main, teamId);
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Paint fence");
        editor.findViewById(R.id.task_member).performClick();
        EzAcTaskMemberset members = open(editor, EzAcTaskMemberset.class);
        ListView list = members.findViewById(R.id.listView);
        // The adapter fills asynchronously; clicking before it holds its one row would find no
        // child at position 0.
        AppStart.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The member screen must finish before its result is fed back to the editor, because
        // handBack asserts that it is finishing.
        confirm(members);
        handBack(editor, members);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        String uid = query("select uid from task where name='Paint fence'");
        // The test expects the picked member to be stored in task_user_map with role
        // BitMask.STATUS_MASK, compared as text because query returns strings.
        assertEquals("" + BitMask.STATUS_MASK, query("select role from task_user_map where task_id=? and user_id=?", uid, bob));

        // Inserts the row Bob's check would leave: schedule_check is linked by team, task,
        // schedule and user, with status 1 and the uid check-by-bob so the score can be read back
        // by that key.
        ContentValues check = new ContentValues();
        check.put("uid", "check-by-bob");
        check.put("team_id", teamId);
        check.put("task_id", uid);
        check.put("schedule_id", query("select uid from schedule where task_id=?", uid));
        check.put("user_id", bob);
        check.put("role", BitMask.STATUS_MASK);
        check.put("status", 1);
        TodoDatabase.getInstance().getDatabase().insert("schedule_check", null, check);
        // main.resume() brings Main back to the foreground after the editor, and the wait holds
        // until the board shows the task.
        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Paint fence"));
        EzAcTask view = openRow(main, "Paint fence");
        view.findViewById(R.id.task_member).performClick();
        EzAcTaskMemberstatus status = open(view, EzAcTaskMemberstatus.class);
        AppStart.waitFor(() -> AppStart.visibleTexts(status).contains("Bob"));
        ((View) text(status, "Bob").getParent()).getRootView().findViewById(R.id.row_rater).performClick();
        idle();
        dialog(status, ScoreDialogFragment.class).getView().findViewById(R.id.option2).performClick();
        // The test expects the second option to store a score of 80 on Bob's check row.
        assertEquals("80", query("select score from schedule_check where uid='check-by-bob'"));
    }

    @Test
    public void commentsOnATeamTask() throws Exception {
        AppStart.signIn("talk@example.com");
        String teamId = createTeamSpace("Choir");
        refreshMembers();
        ActivityController<Main> main = AppStart.launch();
        switchSpace(main, teamId);
        TaskEditorJobTest.createTask(main, "Rehearse");
        EzAcTask view = openRow(main, "Rehearse");
        // Waits until some visible text contains a 0 before touching the comment button, so the
        // task screen has filled in.
        AppStart.waitFor(() -> AppStart.visibleTexts(view).stream().anyMatch(t -> t.contains("0")));
        // The add button sits inside the task_comments view and uses an id from the floating
        // action library.
        view.findViewById(R.id.task_comments).findViewById(com.telly.floatingaction.R.id.add).performClick();
        EzAcTaskComments comments = open(view, EzAcTaskComments.class);
        ((EditText) comments.findViewById(R.id.comment_input)).setText("Bring the sheet music");
        comments.findViewById(R.id.comment_send).performClick();
        EditText input = comments.findViewById(R.id.comment_input);
        // The emptied input signals that sending finished, and the visible list is only checked
        // after that.
        AppStart.waitFor(() -> input.getText().length() == 0);
        assertTrue(AppStart.visibleTexts(comments).contains("Bring the sheet music"));
        // Reads the comments back from the server's list endpoint with the signed-in auth string
        // and the team and task ids, and expects the new comment first in data.
        JSONObject listed = new JSONObject(AppStart.post("/api/v6/comment/list", TaskEditorJobTest.auth()
                + "&team_id=" + teamId + "&task_id=" + query("select uid from task where name='Rehearse'")));
        assertEquals("Bring the sheet music", listed.getJSONArray("data").getJSONObject(0).getString("comment"));
    }

    /** Loads the members of the account's spaces, as CoreService does after a log-in. */
    private static void refreshMembers() throws Exception {
        // Polls after refresh() until the signed-in user's row appears in the user table; count(*)
        // comes back as the text 0 until then.
        new TeamUserLoader(RuntimeEnvironment.getApplication()).refresh();
        AppStart.waitFor(() -> !"0".equals(query("select count(*) from user where user_id=?", AppPrefs.getInstance().getLocalUserId())));
    }

    /** A second account that is a member of the team space, stored as the data sync and the member refresh bring it down. */
    private static String syncedMember(String teamId, String email, String nickname) throws Exception {
        // Registers the second account on the server with its own dev_id and takes its user_id
        // from the JSON reply.
        String userId = new JSONObject(AppStart.post("/api/v6/user/base",
                "email=" + email + "&password=secret1&dev_id=other&_data={}")).getString("user_id");
        // The team_user_map row ties the account to the team space with role 1 and status 0; its
        // uid is built from the user id, so each account gets its own row.
        ContentValues member = new ContentValues();
        member.put("uid", "member-" + userId);
        member.put("team_id", teamId);
        member.put("user_id", userId);
        member.put("role", 1);
        member.put("status", 0);
        TodoDatabase.getInstance().getDatabase().insert("team_user_map", null, member);
        // The user row supplies the nickname the member screens show, here Bob.
        ContentValues user = new ContentValues();
        user.put("user_id", userId);
        user.put("nickname", nickname);
        TodoDatabase.getInstance().getDatabase().insert("user", null, user);
        return userId;
    }

    /** Picks the space in Main's drawer and goes back to its day board, as a person does. */
    static void switchSpace(ActivityController<Main> main, String teamId) {
        // Opens the space list, then settles so its items are laid out before the search for them.
        main.get().findViewById(R.id.space9_mark).performClick();
        AppStart.settle(main.get());
        // Space items are found by a tag equal to the team id, and the AssertionError names the id
        // when none matches.
        View space = tagged(main.get().getWindow().getDecorView(), teamId);
        if (space == null) {
            throw new AssertionError("no space item " + teamId);
        }
        space.performClick();
        // Clicking linerTasksList returns Main to the day board of the chosen space.
        main.get().findViewById(R.id.linerTasksList).performClick();
        AppStart.settle(main.get());
    }


    /**
     * Depth-first, pre-order search for the first view whose tag text equals tag and that has a
     * click listener. Views with a null tag never match, and null comes back when nothing in the
     * tree qualifies.
     */
    private static View tagged(View view, String tag) {
        if (tag.equals(view.getTag() == null ? null : view.getTag().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
