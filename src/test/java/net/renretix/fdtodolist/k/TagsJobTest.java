/*
 * Tests tags from the drawer. A shared helper signs in, opens the tags section and creates a tag
 * through its edit screen. The first test opens the tag, adds a task from the tag's screen and
 * waits for it in the tag's timeline. The second test inserts a same-named tag into another team
 * straight into the database, deletes the visible tag through its confirm dialog, and checks that
 * the other team's row survives. Screens started along the way are built through AppStart.started.
 */
package net.renretix.fdtodolist.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.service.JobSupport;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** Tags from the drawer: create one, add a task under it, see the tag's tasks, delete a tag. */
public class TagsJobTest extends AppTestCase {



    /** Signs in, opens the tags section from the drawer and creates a tag there. */
    private static ActivityController<Main> openTagsAndCreate(String email, String tag) throws Exception {
        // Opens the drawer with the space mark and picks the tags section. The floating add button
        // then starts the edit screen, where rightButton saves the name and finishes.
        AppStart.signIn(email);
        ActivityController<Main> main = AppStart.launch();
        main.get().findViewById(R.id.space9_mark).performClick();
        AppStart.settle(main.get());
        main.get().findViewById(R.id.linerTags).performClick();
        AppStart.settle(main.get());
        main.get().findViewById(com.telly.floatingaction.R.id.add).performClick();
        Activity edit = AppStart.started(main.get()).get();
        ((EditText) edit.findViewById(R.id.name_input)).setText(tag);
        edit.findViewById(R.id.rightButton).performClick();
        assertTrue(edit.isFinishing());
        return main;
    }

    /**
     * Pauses and resumes Main, then waits until the list with the numeric id holds exactly count
     * rows. The same helper checks both one row and zero rows.
     */
    private static ListView listShowing(ActivityController<Main> main, int count) throws Exception {
        main.pause().resume();
        ListView list = main.get().findViewById(2131231062);
        AppStart.waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void createTagAndSeeItsTasks() throws Exception {
        ActivityController<Main> main = openTagsAndCreate("tags1@example.com", "home");
        ListView list = listShowing(main, 1);
        assertTrue(AppStart.visibleTexts(main.get()).contains("home"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<? extends Activity> detailScreen = AppStart.started(main.get());
        Activity detail = detailScreen.get();
        AppStart.waitFor(() -> detail.findViewById(R.id.leftButtonLayout) != null);
        // leftButtonLayout on the tag's screen starts a task editor. The name is typed only after
        // ll_loading is GONE.
        detail.findViewById(R.id.leftButtonLayout).performClick();
        Activity task = AppStart.started(detail).get();
        AppStart.waitFor(() -> task.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        ((EditText) task.findViewById(R.id.tb_task_name)).setText("Fix the door");
        task.findViewById(R.id.save).performClick();
        AppStart.waitFor(task::isFinishing);

        // The tag screen is paused and resumed after the editor finishes, then polled until the
        // new task's name is visible.
        detailScreen.pause().resume();
        ListView tasks = detail.findViewById(R.id.timeline_list);
        AppStart.waitFor(() -> tasks.getAdapter().getCount() > 0);
        AppStart.waitFor(() -> AppStart.visibleTexts(detail).contains("Fix the door"));
    }

    /** Deleting a tag without tasks leaves a tag of the same name in another space. */
    @Test
    public void deleteATagWithoutTasks() throws Exception {
        ActivityController<Main> main = openTagsAndCreate("tags2@example.com", "someday");
        ListView list = listShowing(main, 1);
        // Uses the current team id plus one, e.g. "7" gives "8", as another team's id, so the
        // inserted tag shares the name but not the team.
        String otherTeam = "" + (Long.parseLong(AppPrefs.getInstance().getCurrentTeamId()) + 1);
        TodoDatabase.getInstance().getDatabase().execSQL("insert into tag(uid, name, user_id, team_id) values(?, ?, ?, ?)",
                new Object[] {"other-someday", "someday", AppPrefs.getInstance().getLocalUserId(), otherTeam});
        list.performItemClick(list.getChildAt(0), 0, 0);
        FragmentActivity detail = (FragmentActivity) AppStart.started(main.get()).get();
        AppStart.waitFor(() -> detail.findViewById(R.id.rightButtonLayout) != null);

        // rightButtonLayout adds a confirm dialog fragment. Idling attaches it, so it is the first
        // fragment, and its leftButton confirms the delete.
        detail.findViewById(R.id.rightButtonLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().getFragments().get(0);
        confirm.getView().findViewById(R.id.leftButton).performClick();
        assertTrue(detail.isFinishing());
        listShowing(main, 0);
        // Only the current team's "someday" tag may go; the inserted row with otherTeam must still
        // count 1.
        assertEquals(1, JobSupport.count("select * from tag where name=? and team_id=?", "someday", otherTeam));
    }
}
