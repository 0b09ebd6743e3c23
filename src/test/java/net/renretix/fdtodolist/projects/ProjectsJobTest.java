/*
 * Robolectric tests of the projects screen, reached through Main's drawer. A project is created
 * through the editor that the add button starts, and then checked in Main's list. That list is
 * refreshed by pausing and resuming Main and polling its adapter count. One test adds a task
 * inside a project's detail screen, then renames the project and marks it shared. It finds the
 * project again only through the filter popup. The other tests finish an empty project and refuse
 * a second project with the same name.
 */
package net.renretix.fdtodolist.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.data.TodoDatabase;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** Projects from the drawer: create, detail timeline, add a task in it, rename and finish. */
public class ProjectsJobTest extends AppTestCase {


    private static ActivityController<Main> openProjects(String email) throws Exception {
        AppStart.signIn(email);
        ActivityController<Main> main = AppStart.launch();
        main.get().findViewById(R.id.space9_mark).performClick();
        AppStart.settle(main.get());
        main.get().findViewById(R.id.linerProjects).performClick();
        AppStart.settle(main.get());
        return main;
    }

    /**
     * This returns the next activity started from the given one and consumes that start.
     */
    private static Activity next(Activity from) throws Exception {
        return AppStart.started(from).get();
    }


    /**
     * The helper does not check that the editor finishes. A refused save, as in the duplicate-name
     * test, still returns normally.
     */
    private static void createProject(Main main, String name) throws Exception {
        main.findViewById(com.telly.floatingaction.R.id.add).performClick();
        Activity edit = next(main);
        ((EditText) edit.findViewById(R.id.et_name)).setText(name);
        edit.findViewById(R.id.rightButton).performClick();
    }

    /**
     * Resuming Main lets the list reload, and the count is polled because the rows load after the
     * resume.
     */
    private static ListView listShowing(ActivityController<Main> main, int count) throws Exception {
        main.pause().resume();
        ListView list = main.get().findViewById(2131231322);
        AppStart.waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * The view must be a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createAddTaskRenameAndFinish() throws Exception {
        ActivityController<Main> main = openProjects("projects1@example.com");
        createProject(main.get(), "Garden");
        ListView list = listShowing(main, 1);
        assertTrue(AppStart.visibleTexts(main.get()).contains("Garden"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<? extends Activity> detailScreen = AppStart.started(main.get());
        Activity detail = detailScreen.get();
        // The detail screen's buttons exist only after it loads, so the test polls before clicking
        // the add-task button.
        AppStart.waitFor(() -> detail.findViewById(R.id.rightButtonLayout) != null);
        detail.findViewById(R.id.rightButtonLayout).performClick();
        Activity task = next(detail);
        // The name is typed only after the loading view is gone, so the form is ready before the
        // test writes to it.
        AppStart.waitFor(() -> task.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        ((EditText) task.findViewById(R.id.tb_task_name)).setText("Dig beds");
        task.findViewById(R.id.save).performClick();
        // The save ends the task screen later than the click, so finishing is polled instead of
        // asserted.
        AppStart.waitFor(task::isFinishing);
        // Cycling the detail screen makes it count its tasks again, which are polled until the
        // count reads "1".
        detailScreen.pause().resume();
        AppStart.waitFor(() -> text(detail, R.id.tv_task_num).equals("1"));

        detail.findViewById(R.id.action_edit).performClick();
        Activity edit = next(detail);
        assertEquals("Garden", text(edit, R.id.et_name));
        ((EditText) edit.findViewById(R.id.et_name)).setText("Garden beds");
        ((CheckBox) edit.findViewById(R.id.cb_share)).setChecked(true);
        edit.findViewById(R.id.rightButton).performClick();
        assertTrue(edit.isFinishing());

        // After the rename and sharing, the default view shows no projects.
        listShowing(main, 0);
        main.get().findViewById(R.id.filter_anchor).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_2).performClick();
        AppStart.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(AppStart.visibleTexts(main.get()).contains("Garden beds"));
    }

    @Test
    public void finishingAnEmptyProjectTakesItOffTheList() throws Exception {
        ActivityController<Main> main = openProjects("projects2@example.com");
        createProject(main.get(), "Old plan");
        ListView list = listShowing(main, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        FragmentActivity detail = (FragmentActivity) next(main.get());
        AppStart.waitFor(() -> detail.findViewById(R.id.leftButtonLayout) != null);

        detail.findViewById(R.id.leftButtonLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().getFragments().get(0);
        confirm.getView().findViewById(R.id.leftButton).performClick();
        AppStart.waitFor(detail::isFinishing);
        assertEquals("Project finished", ShadowToast.getTextOfLatestToast());
        listShowing(main, 0);
        // The project is gone from the table as well as from the list, so finishing an empty
        // project removes its row.
        assertEquals(0L, DatabaseUtils.queryNumEntries(TodoDatabase.getInstance().getDatabase(), "project"));
    }

    @Test
    public void aSecondProjectOfTheSameNameIsRefused() throws Exception {
        ActivityController<Main> main = openProjects("projects3@example.com");
        createProject(main.get(), "Garden");
        createProject(main.get(), "Garden");
        // The second save is refused with a toast naming the duplicate, and the list keeps one
        // project.
        assertEquals("A project named Garden already exists", ShadowToast.getTextOfLatestToast());
        listShowing(main, 1);
    }
}
