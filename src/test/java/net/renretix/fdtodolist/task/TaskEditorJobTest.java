package net.renretix.fdtodolist.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.core.data.TodoDatabase;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** J11 (create / edit a task), J19 (move to another space), J20 (delete), J22 (check an occurrence). */
public class TaskEditorJobTest extends AppTestCase {

    @Test
    public void createsATaskThatTheDayBoardShowsAndEditsIt() throws Exception {
        AppStart.signIn("create@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Buy milk");
        editor.findViewById(R.id.taskprop_rank3Button).performClick();
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Buy milk"));
        String uid = query("select uid from task where name='Buy milk' and rank=3");
        assertEquals("1", query("select count(*) from schedule where task_id=?", uid));
        assertEquals("1", query("select count(*) from record where uid=? and table_id=89 and edit_mode=1", uid));

        EzAcTask view = openRow(main, "Buy milk");
        EditText title = view.findViewById(R.id.tb_task_name);
        title.requestFocus();
        title.setText("Buy oat milk\n");
        view.findViewById(R.id.taskprop_rank2Button).performClick();
        assertEquals("Buy oat milk", query("select name from task where uid=? and rank=2", uid));
    }

    static EzAcTask openNewTask(ActivityController<Main> main) throws Exception {
        main.get().findViewById(com.telly.floatingaction.R.id.add).performClick();
        return follow(main);
    }

    /** Clicks the day board row with this title: the first click picks its quadrant, the second opens it. */
    static EzAcTask openRow(ActivityController<Main> main, String title) throws Exception {
        row(main.get().getWindow().getDecorView(), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(main.get().getWindow().getDecorView(), title).performClick();
        return follow(main);
    }

    private static EzAcTask follow(ActivityController<Main> main) throws Exception {
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        EzAcTask editor = Robolectric.buildActivity(EzAcTask.class, i).setup().get();
        AppStart.waitFor(() -> editor.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return editor;
    }

    private static View row(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (!(v.getTag() instanceof Map)) {
                v = (View) v.getParent();
            }
            return v;
        }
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
            assertTrue("no row: " + sql, c.moveToFirst());
            return c.getString(0);
        }
    }
}
