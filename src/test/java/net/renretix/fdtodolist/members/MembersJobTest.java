/*
 * Tests the members section reached from the drawer. The test pulls the list down to refresh it
 * from the server, opens a member's screen, adds a task from there, and after a pause and resume
 * waits for the task and a count of "1". The pullDown helper builds the gesture from raw touch
 * events.
 */
package net.renretix.fdtodolist.members;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** Team members from the drawer: refresh from the server and a member's task timeline. */
public class MembersJobTest extends AppTestCase {
    /**
     * Signs in and opens the members section from the drawer, settling Main after each tap.
     */
    private static Main openMembers(String email) throws Exception {
        AppStart.signIn(email);
        Main main = AppStart.launch().get();
        main.findViewById(R.id.space9_mark).performClick();
        AppStart.settle(main);
        main.findViewById(R.id.linerMembers).performClick();
        AppStart.settle(main);
        return main;
    }

    /** The pull-to-refresh gesture: a finger drawn down from the top of the list and let go. */
    private static void pullDown(View view) {
        // All events share one down time t. The finger goes down at y=10, moves in 30 px steps
        // from 30 to 600 (20 moves, each stamped t+y ms), and lifts at 600 at t+700.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void refreshMembersAndFollowOnesTasks() throws Exception {
        Main main = openMembers("members1@example.com");
        PullToRefreshListView members = main.findViewById(R.id.list_view);
        pullDown(members);
        // The refresh is done once the signed-in member's row, marked "(me)", is shown; by then
        // the list must no longer be refreshing.
        AppStart.waitFor(() -> AppStart.visibleTexts(main).contains("members1 - (me)"));
        assertFalse(members.isRefreshing());

        ListView list = members.getRefreshableView();
        // The row at position 1 opens that member's screen, which shows the name "members1".
        list.performItemClick(list.getChildAt(1), 1, 0);
        ActivityController<? extends Activity> detailScreen = AppStart.started(main);
        Activity detail = detailScreen.get();
        AppStart.waitFor(() -> detail.findViewById(R.id.rightButtonLayout) != null);
        assertTrue(AppStart.visibleTexts(detail).contains("members1"));

        // rightButtonLayout on the member's screen starts a task editor, used once ll_loading is
        // GONE.
        detail.findViewById(R.id.rightButtonLayout).performClick();
        Activity task = AppStart.started(detail).get();
        AppStart.waitFor(() -> task.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        ((EditText) task.findViewById(R.id.tb_task_name)).setText("Plan the week");
        task.findViewById(R.id.save).performClick();
        AppStart.waitFor(task::isFinishing);

        detailScreen.pause().resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(detail).contains("Plan the week"));
        // After the pause and resume both checks poll: the new task's name must appear and
        // id_7f0800e2 must read "1".
        AppStart.waitFor(() -> ((TextView) detail.findViewById(R.id.id_7f0800e2)).getText().toString().equals("1"));
    }
}
