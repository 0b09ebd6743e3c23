package net.renretix.fdtodolist.fdlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.core.data.TodoDatabase;
import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.core.data.request.Schedule;
import app.schedule.repeat.BitMask;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;

/** J9: the day board is the default start page and sorts the day's tasks into four rank quadrants. */
public class DayBoardJobTest extends AppTestCase {

    @Test
    public void todaysTasksFillTheirRankQuadrants() throws Exception {
        AppStart.signIn("board@example.com");
        addTodayTask("Call the bank", 1);
        addTodayTask("Plan the trip", 3);
        addTodayTask("Sort the photos", 3);
        final Main main = AppStart.launch().get();
        FgTaskFD board = (FgTaskFD) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        final ListView third = board.getView().findViewById(R.id.list_fdlist_3);
        AppStart.waitFor(() -> third.getAdapter().getCount() == 3);

        int[] lists = {R.id.list_fdlist_1, R.id.list_fdlist_2, R.id.list_fdlist_3, R.id.list_fdlist_4};
        int[] counts = {1, 0, 2, 0};
        for (int i = 0; i < 4; i++) {
            ListView list = board.getView().findViewById(lists[i]);
            assertEquals("quadrant " + (i + 1), counts[i] + list.getHeaderViewsCount(), list.getAdapter().getCount());
        }
        ListView first = board.getView().findViewById(R.id.list_fdlist_1);
        assertEquals("Call the bank", ((Map<?, ?>) first.getAdapter().getItem(1)).get("name"));

        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.sys_click_back_again_to_quit), ShadowToast.getTextOfLatestToast());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private static void pressBack(Main main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Writes a new one-hour task starting now, as the task editor saves it. */
    private static void addTodayTask(String name, int rank) {
        String team = AppPrefs.getInstance().getCurrentTeamId();
        String user = AppPrefs.getInstance().getLocalUserId();
        Map<String, String> task = new HashMap<>();
        task.put("uid", new TaskScheduleQuery(team).generateId());
        task.put("name", name);
        task.put("rank", "" + rank);
        task.put("privacy", "6720");
        task.put("team_id", team);
        Map<String, String> schedule = new HashMap<>();
        schedule.put("uid", new Schedule(team).generateId());
        schedule.put("is_all_day", "0");
        schedule.put("start_at", "" + System.currentTimeMillis() / 1000);
        schedule.put("end_at", "" + (System.currentTimeMillis() / 1000 + 3600));
        TaskInfo info = new TaskInfo(TkEmOpenMode.New, BitMask.ROLE_MASK, 1, task, schedule, null, new HashMap<>());
        SQLiteDatabase db = TodoDatabase.getInstance().getDatabase();
        TaskDbWriter.insertTask(team, user, task.get("uid"), schedule.get("uid"), info, db);
        TaskDbWriter.insertSchedule(team, user, task.get("uid"), schedule.get("uid"), info, db);
        TaskDbWriter.addTaskUsers(team, user, task.get("uid"), schedule.get("uid"), null, db);
    }
}
