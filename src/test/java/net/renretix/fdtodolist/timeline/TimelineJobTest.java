package net.renretix.fdtodolist.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.data.TodoDatabase;
import app.core.data.request.Schedule;
import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.simonvt.datepicker.DatePicker;

/** J10: with the start-page setting on the timeline, Main opens on this month's timeline. */
public class TimelineJobTest extends AppTestCase {

    @Test
    public void timelineStartPageListsTheMonthsTasks() throws Exception {
        AppStart.signIn("timeline@example.com");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyMainInterfacePref, 1);
        addTodayTask("Water the plants");
        Main main = AppStart.launch().get();
        FgTaskTimeline page = (FgTaskTimeline) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment_container);
        final ListView list = page.getView().findViewById(R.id.listview);
        AppStart.waitFor(() -> names(list.getAdapter()).contains("Water the plants"));

        pressBack(main);
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePeriodPickersCancelKeepsThePeriodAndOkMovesIt() throws Exception {
        AppStart.signIn("timeline2@example.com");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyMainInterfacePref, 1);
        Main main = AppStart.launch().get();
        TextView title = main.findViewById(com.astuetz.R.id.title);
        String month = title.getText().toString();
        int year = Calendar.getInstance().get(Calendar.YEAR);

        pickYear(main, year - 1).findViewById(R.id.leftButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(month, title.getText().toString());

        pickYear(main, year - 1).findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((year - 1) + month.substring(4), title.getText().toString());
    }

    /** Opens the period picker from the title and turns its year; returns the picker's window. */
    private static View pickYear(Main main, int year) {
        main.findViewById(R.id.anchor).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        DatePicker picker = popup.findViewById(R.id.datePicker);
        Calendar shown = Calendar.getInstance();
        picker.updateDate(year, shown.get(Calendar.MONTH), 1);
        return popup;
    }

    private static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Map) {
                names.append(((Map<?, ?>) adapter.getItem(i)).get("name")).append('\n');
            }
        }
        return names.toString();
    }

    private static void pressBack(Main main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Writes a new one-hour task starting now, as the task editor saves it. */
    private static void addTodayTask(String name) {
        String team = AppPrefs.getInstance().getCurrentTeamId();
        String user = AppPrefs.getInstance().getLocalUserId();
        Map<String, String> task = new HashMap<>();
        task.put("uid", new TaskScheduleQuery(team).generateId());
        task.put("name", name);
        task.put("rank", "1");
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
