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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** J14 (subtasks), J15 (remark and conclusion), J21 (voice input). */
public class TaskDetailsJobTest extends AppTestCase {

    @Test
    public void addsRenamesDeletesAndChecksSubtasks() throws Exception {
        AppStart.signIn("subtasks@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Picnic");
        editor.findViewById(R.id.addSubTask).performClick();
        EzAcTaskSubt subtasks = open(editor, EzAcTaskSubt.class);
        EditText input = subtasks.findViewById(R.id.ez_at_subtask_add_field);
        input.setText("Bread");
        subtasks.findViewById(R.id.ez_at_subtask_add_btn).performClick();
        input.setText("Jam\n");
        idle();
        text(subtasks, "Bread").performClick();
        idle();
        EditText rename = visible(subtasks.findViewById(R.id.simpleDragSortListView), EditText.class);
        rename.setText("Rye bread");
        rename.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        text(subtasks, "Jam").performClick();
        idle();
        visible(subtasks.findViewById(R.id.simpleDragSortListView), android.widget.ImageButton.class).performClick();
        confirm(subtasks);
        handBack(editor, subtasks);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        String uid = query("select uid from task where name='Picnic'");
        assertEquals("1", query("select count(*) from attached_task where task_id=?", uid));
        assertEquals("Rye bread", query("select name from attached_task where task_id=?", uid));

        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Picnic"));
        EzAcTask view = openRow(main, "Picnic");
        AppStart.waitFor(() -> AppStart.visibleTexts(view).contains("Rye bread"));
        View row = text(view, "Rye bread");
        while (!(row instanceof net.renretix.fdtodolist.task.propertywidget.ToggleRowView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals("1", query("select status from attached_task_check where task_id=?", uid));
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
        assertEquals("网络连接超时，请检查网络后重新尝试", ShadowToast.getTextOfLatestToast());
        assertTrue(subtasks.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("", ((EditText) subtasks.findViewById(R.id.ez_at_subtask_add_field)).getText().toString());
    }

    @Test
    public void voiceInputOfATaskTitleReportsTheUnreachableService() throws Exception {
        AppStart.signIn("mic@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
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
        assertEquals("Use last year's figures", query("select content from attached_content where task_id=? and type=2", uid));

        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Report"));
        EzAcTask view = openRow(main, "Report");
        view.findViewById(R.id.rank_checkbutton).performClick();
        AppStart.waitFor(() -> "1".equals(query("select status from task_user_map where task_id=?", uid)));
        reviewButton(view).performClick();
        EzAcTaskRemarkReview review = open(view, EzAcTaskRemarkReview.class);
        ((EditText) review.findViewById(R.id.remark_content)).setText("Sent on time");
        confirm(review);
        handBack(view, review);
        assertEquals("Sent on time", query("select content from attached_content where task_id=? and type=1", uid));
        assertTrue(AppStart.visibleTexts(view).contains("Sent on time"));
    }

    private static View reviewButton(Activity view) {
        ViewGroup menu = view.findViewById(R.id.task_extrabar).findViewById(2131230966);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getTag() == net.renretix.fdtodolist.task.data.TkEmProperty.ReviewBar) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no review button");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible text view showing exactly this text. */
    static TextView text(Activity screen, String text) {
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

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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
