/*
 * Drives a task's detail screens end to end under Robolectric. Each test signs in, launches Main,
 * and opens the editor with TaskEditorJobTest's helpers. It then opens a sub-screen with
 * TaskTimeJobTest's open, fills it, confirms it and hands the result back, and saves. Finally it
 * checks the stored rows with query and, where relevant, reopens the task from the day board to
 * check the view. The helpers at the end walk view trees: text and visible find the first matching
 * visible view depth first, and reviewButton finds the review entry in the extra bar's menu.
 */
package net.renretix.fdtodolist.task;

import static net.renretix.fdtodolist.task.TaskEditorJobTest.openNewTask;
import static net.renretix.fdtodolist.task.TaskEditorJobTest.openRow;
import static net.renretix.fdtodolist.task.TaskEditorJobTest.query;
import static net.renretix.fdtodolist.task.TaskTimeJobTest.confirm;
import static net.renretix.fdtodolist.task.TaskTimeJobTest.handBack;
import static net.renretix.fdtodolist.task.TaskTimeJobTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.data.request.Position;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcProjectEdit;

/** A task's subtasks, remark and conclusion, project, place, tags, weight, and voice input. */
public class TaskDetailsJobTest extends AppTestCase {

    @Test
    public void addsRenamesDeletesAndChecksSubtasks() throws Exception {
        AppStart.signIn("subtasks@example.com");
        ActivityController<Main> main = AppStart.launch();
        // Returns an editor whose loading view is gone, so its fields are ready to fill.
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Picnic");
        editor.findViewById(R.id.addSubTask).performClick();
        EzAcTaskSubt subtasks = open(editor, EzAcTaskSubt.class);
        EditText input = subtasks.findViewById(R.id.ez_at_subtask_add_field);
        input.setText("Bread");
        // The first subtask goes in through the add button.
        subtasks.findViewById(R.id.ez_at_subtask_add_btn).performClick();
        // The second entry is submitted by its trailing newline alone. The final count of one,
        // after "Jam" is deleted, shows it was added.
        input.setText("Jam\n");
        // Idling runs the list updates that are queued on the main looper, so both rows exist
        // before the next click.
        idle();
        text(subtasks, "Bread").performClick();
        idle();
        // Clicking the row reveals an inline editor, and this takes the first visible EditText in
        // the list.
        EditText rename = visible(subtasks.findViewById(R.id.simpleDragSortListView), EditText.class);
        rename.setText("Rye bread");
        rename.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        text(subtasks, "Jam").performClick();
        idle();
        // With "Jam" selected, the first visible ImageButton in the list asks for its deletion,
        // and confirm on the screen is still needed afterwards.
        visible(subtasks.findViewById(R.id.simpleDragSortListView), android.widget.ImageButton.class).performClick();
        confirm(subtasks);
        handBack(editor, subtasks);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        // Names are unique within each test's account, so looking the task up by name finds this
        // one.
        String uid = query("select uid from task where name='Picnic'");
        assertEquals("1", query("select count(*) from attached_task where task_id=?", uid));
        assertEquals("Rye bread", query("select name from attached_task where task_id=?", uid));

        // Main was paused while the editor ran, and it must be resumed before its board can be
        // searched again.
        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Picnic"));
        EzAcTask view = openRow(main, "Picnic");
        AppStart.waitFor(() -> AppStart.visibleTexts(view).contains("Rye bread"));
        View row = text(view, "Rye bread");
        // Climbs from the label to the enclosing ToggleRowView, because the click that checks a
        // subtask is handled by the row, not by its text.
        while (!(row instanceof net.renretix.fdtodolist.task.propertywidget.ToggleRowView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // One click on the row stores the signed-in user's check with status 1.
        assertEquals("1", query("select status from attached_task_check where task_id=?", uid));
    }

    @Test
    public void checkingASubtaskLeavesAnotherMembersCheckAsItWas() throws Exception {
        AppStart.signIn("checks@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Tent");
        editor.findViewById(R.id.addSubTask).performClick();
        EzAcTaskSubt subtasks = open(editor, EzAcTaskSubt.class);
        ((EditText) subtasks.findViewById(R.id.ez_at_subtask_add_field)).setText("Pegs");
        subtasks.findViewById(R.id.ez_at_subtask_add_btn).performClick();
        confirm(subtasks);
        handBack(editor, subtasks);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        String uid = query("select uid from task where name='Tent'");
        // another member of the task has already checked the subtask
        app.core.data.TodoDatabase.getInstance().getDatabase().execSQL("insert into attached_task_check"
                + " (uid, task_id, child_task_id, user_id, team_id, status) values ('other-check', ?,"
                + " (select uid from attached_task where task_id=?), 777, (select team_id from task where uid=?), 1)",
                new Object[] {uid, uid, uid});

        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Tent"));
        EzAcTask view = openRow(main, "Tent");
        AppStart.waitFor(() -> AppStart.visibleTexts(view).contains("Pegs"));
        View row = text(view, "Pegs");
        while (!(row instanceof net.renretix.fdtodolist.task.propertywidget.ToggleRowView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Two clicks check and then uncheck the row, so the signed-in user's check ends at 0.
        row.performClick();
        // Excluding 'other-check' isolates the signed-in user's row. The next assert shows that
        // the other member's row kept its status of 1.
        assertEquals("0", query("select status from attached_task_check where task_id=? and uid<>'other-check'", uid));
        assertEquals("1", query("select status from attached_task_check where uid='other-check'"));
    }

    @Test
    public void voiceEntryOfASubtaskReportsTheUnreachableService() throws Exception {
        AppStart.signIn("voice@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        editor.findViewById(R.id.addSubTask).performClick();
        EzAcTaskSubt subtasks = open(editor, EzAcTaskSubt.class);
        subtasks.findViewById(R.id.ez_at_subtask_add_voice).performClick();
        idle();
        // Expects the message this app shows when the speech service cannot be reached.
        assertEquals("网络连接超时，请检查网络后重新尝试", ShadowToast.getTextOfLatestToast());
        // After the failure no dialog fragment is left on the screen, and the input field stays
        // empty.
        assertTrue(subtasks.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("", ((EditText) subtasks.findViewById(R.id.ez_at_subtask_add_field)).getText().toString());
    }

    @Test
    public void voiceInputOfATaskTitleReportsTheUnreachableService() throws Exception {
        AppStart.signIn("mic@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        // Granting RECORD_AUDIO through the shadow application lets permission checks pass, so the
        // click reaches the service call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        editor.findViewById(R.id.micButton).performClick();
        idle();
        assertEquals("网络连接超时，请检查网络后重新尝试", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("", ((EditText) editor.findViewById(R.id.tb_task_name)).getText().toString());
    }

    @Test
    public void writesARemarkAndAConclusion() throws Exception {
        AppStart.signIn("remark@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Report");
        editor.findViewById(R.id.remark).performClick();
        EzAcTaskRemarkReview remark = open(editor, EzAcTaskRemarkReview.class);
        ((EditText) remark.findViewById(R.id.remark_content)).setText("Use last year's figures");
        confirm(remark);
        handBack(editor, remark);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        String uid = query("select uid from task where name='Report'");
        // The remark is stored in attached_content with type 2, and the conclusion below uses type
        // 1.
        assertEquals("Use last year's figures", query("select content from attached_content where task_id=? and type=2", uid));

        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Report"));
        EzAcTask view = openRow(main, "Report");
        // The task is checked, and its status of 1 is stored, before the review button is used.
        view.findViewById(R.id.rank_checkbutton).performClick();
        AppStart.waitFor(() -> "1".equals(query("select status from task_user_map where task_id=?", uid)));
        // Reached through reviewButton because that entry is found by its tag, not by a resource
        // id.
        reviewButton(view).performClick();
        EzAcTaskRemarkReview review = open(view, EzAcTaskRemarkReview.class);
        ((EditText) review.findViewById(R.id.remark_content)).setText("Sent on time");
        confirm(review);
        handBack(view, review);
        assertEquals("Sent on time", query("select content from attached_content where task_id=? and type=1", uid));
        // The conclusion is also shown in the reopened task's view, not only stored.
        assertTrue(AppStart.visibleTexts(view).contains("Sent on time"));
    }

    @Test
    public void aConclusionWrittenAfterClearingTheOldOneIsKept() throws Exception {
        AppStart.signIn("conclusion@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Essay");
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        String uid = query("select uid from task where name='Essay'");

        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Essay"));
        EzAcTask view = openRow(main, "Essay");
        view.findViewById(R.id.rank_checkbutton).performClick();
        AppStart.waitFor(() -> "1".equals(query("select status from task_user_map where task_id=?", uid)));
        // The rounds write text, clear it, then write again. The assert checks that the text
        // written after the empty round is the one kept.
        String[] texts = {"Too short", "", "Two pages"};
        for (String text : texts) {
            // Each round opens a fresh review screen from the menu and hands its result back
            // before the next click.
            reviewButton(view).performClick();
            EzAcTaskRemarkReview review = open(view, EzAcTaskRemarkReview.class);
            ((EditText) review.findViewById(R.id.remark_content)).setText(text);
            confirm(review);
            handBack(view, review);
        }
        assertEquals("Two pages", query("select content from attached_content where task_id=? and type=1", uid));
    }

    @Test
    public void filesATaskUnderAProjectAPlaceAndATag() throws Exception {
        AppStart.signIn("file@example.com");
        // The place is saved into the current team before launch, so the place list loads it along
        // with its other entry.
        Position synced = new Position(AppPrefs.getInstance().getCurrentTeamId());
        synced.putValue("name", "Library");
        synced.putValue("latitude", 39.9);
        synced.putValue("longitude", 116.4);
        synced.save();
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Return books");

        editor.findViewById(R.id.task_project).performClick();
        ActivityController<EzAcTaskProject> projects = Robolectric.buildActivity(EzAcTaskProject.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup();
        projects.get().findViewById(R.id.add).performClick();
        Intent i = shadowOf(projects.get()).getNextStartedActivity();
        // The picker is paused while the project editor runs and resumed afterwards, so it reloads
        // its list.
        projects.pause();
        AcProjectEdit newProject = Robolectric.buildActivity(AcProjectEdit.class, i).setup().get();
        ((EditText) newProject.findViewById(R.id.et_name)).setText("Studies");
        newProject.findViewById(R.id.project_edit_view_bar).findViewById(R.id.rightButton).performClick();
        // The right bar button saves the new project and finishes its screen.
        assertTrue(newProject.isFinishing());
        projects.resume();
        ListView projectList = projects.get().findViewById(R.id.list);
        // The list is awaited at two entries so that the new project is there before the second
        // row is clicked.
        AppStart.waitFor(() -> projectList.getAdapter().getCount() == 2);
        // Clicks position 1, the second row, with that row's view and id.
        projectList.performItemClick(projectList.getChildAt(1), 1, 1);
        handBack(editor, projects.get());

        editor.findViewById(R.id.position).performClick();
        EzAcTaskPosition places = open(editor, EzAcTaskPosition.class);
        ListView placeList = places.findViewById(R.id.list);
        AppStart.waitFor(() -> placeList.getAdapter().getCount() == 2);
        placeList.performItemClick(placeList.getChildAt(1), 1, 1);
        handBack(editor, places);

        editor.findViewById(R.id.tag).performClick();
        EzAcTaskTag tags = open(editor, EzAcTaskTag.class);
        // The first visible EditText in the tag list takes the new tag's name.
        visible(tags.findViewById(R.id.taglistview), EditText.class).setText("errands");
        confirm(tags);
        handBack(editor, tags);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);

        String uid = query("select uid from task where name='Return books'");
        assertEquals(query("select uid from project where name='Studies'"), query("select project_id from task where uid=?", uid));
        assertEquals(query("select uid from position where name='Library'"), query("select position_id from task where uid=?", uid));
        assertEquals("errands", query("select tag_name from task_tag_map where task_id=?", uid));
        // Exactly one tag row named "errands" exists after saving.
        assertEquals("1", query("select count(*) from tag where name='errands'"));
    }

    @Test
    public void weighsATaskInATeamSpace() throws Exception {
        AppStart.signIn("weight@example.com");
        String teamId = TaskEditorJobTest.createTeamSpace("Builders");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Lay bricks");
        // The weight button is used only after the team space is chosen, as the test's title says.
        TaskEditorJobTest.chooseSpace(editor, teamId);
        editor.findViewById(R.id.weight).performClick();
        EzAcTaskWeight weight = open(editor, EzAcTaskWeight.class);
        weight.findViewById(R.id.ez_weight_btn_plus).performClick();
        weight.findViewById(R.id.ez_weight_btn_plus).performClick();
        weight.findViewById(R.id.ez_weight_btn_plus).performClick();
        weight.findViewById(R.id.ez_weight_btn_minus).performClick();
        // Three plus clicks and one minus click leave 1.0 on the display. The assert below shows
        // that this is stored as 10.
        assertEquals("1.0", ((TextView) weight.findViewById(R.id.ez_weight_setting_view)).getText().toString());
        confirm(weight);
        handBack(editor, weight);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        assertEquals("10", query("select weight from task where name='Lay bricks' and team_id=?", teamId));
    }

    private static View reviewButton(Activity view) {
        // The menu is looked up by a raw id inside task_extrabar. Its children are then matched by
        // their tag, with == comparing references. An AssertionError is thrown if none matches.
        ViewGroup menu = view.findViewById(R.id.task_extrabar).findViewById(2131230966);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getTag() == net.renretix.fdtodolist.task.data.TkEmProperty.ReviewBar) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no review button");
    }

    static void idle() {
        // Runs every task queued on the main looper now, because Robolectric does not run them
        // until told.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible text view showing exactly this text. */
    static TextView text(Activity screen, String text) {
        // The search covers the whole window from its decor view, so any visible label on the
        // screen can match.
        TextView found = find(screen.getWindow().getDecorView(), TextView.class, text);
        if (found == null) {
            throw new AssertionError("no text " + text);
        }
        return found;
    }

    static <T extends View> T visible(View root, Class<T> type) {
        T found = find(root, type, null);
        if (found == null) {
            throw new AssertionError("no visible " + type.getSimpleName());
        }
        return found;
    }

    /**
     * Searches depth first in child order and returns the first match. A view that is not VISIBLE
     * is skipped along with everything under it.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A non-null text is only compared after a cast to TextView, so callers that pass text
        // must ask for a TextView type.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
