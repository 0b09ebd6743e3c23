/*
 * Tests for task search. Each test signs in, launches Main, saves two tasks locally and opens
 * AcNavGlobalContainer through the intent that the drawer's adlayout view records. Typing into
 * edt_search fills lv_searchresult asynchronously, so results are awaited, not read at once. The
 * first test follows a result into EzAcTask and checks that its uid extra equals the id saveTask
 * returned, then searches a text no task contains. The second sets two texts in a row and checks
 * that only the later one's rows remain.
 */
package net.renretix.fdtodolist.navglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.core.data.TodoDatabase;
import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.service.JobSupport;
import net.renretix.fdtodolist.nav.FgNav;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;

/** Task search by name, from the drawer's search row to the task screen. */
public class TaskSearchJobTest extends AppTestCase {


    @Test
    public void findsTasksByNameAndOpensTheChosenOne() throws Exception {
        AppStart.signIn("finder@example.com");
        Main main = AppStart.launch().get();
        // saveTask takes its time in seconds.
        long now = System.currentTimeMillis() / 1000;
        // The id returned for Buy milk is kept to compare with the uid extra of the task screen's
        // intent.
        String milk = JobSupport.saveTask("Buy milk", now, -1);
        JobSupport.saveTask("Call mom", now, -1);

        FgNav nav = (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
        nav.getView().findViewById(R.id.adlayout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        AcNavGlobalContainer screen = Robolectric.buildActivity(AcNavGlobalContainer.class, started).setup().get();

        ((EditText) screen.findViewById(R.id.edt_search)).setText("milk");
        ListView results = (ListView) screen.findViewById(R.id.lv_searchresult);
        // "milk" must list Buy milk and not Call mom; the visible texts serve as the failure
        // message.
        AppStart.waitFor(() -> results.getAdapter().getCount() > 0);
        List<String> texts = AppStart.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("Buy milk"));
        assertFalse(texts.contains("Call mom"));

        // Clicks position 0, the only row the milk search should list.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(EzAcTask.class.getName(), open.getComponent().getClassName());
        assertEquals(milk, open.getStringExtra("uid"));
        // The task screen is built from the recorded intent and must show the task's name.
        EzAcTask taskScreen = Robolectric.buildActivity(EzAcTask.class, open).setup().get();
        AppStart.waitFor(() -> AppStart.visibleTexts(taskScreen).contains("Buy milk"));

        ((EditText) screen.findViewById(R.id.edt_search)).setText("nothing like it");
        // A text no task contains must bring up search_none.
        AppStart.waitFor(() -> AppStart.visibleTexts(screen).contains(screen.getString(R.string.search_none)));
    }

    /** Typing on before a search answers: only the rows for the text last typed are listed. */
    @Test
    public void typingOnListsOnlyTheLastSearchsRows() throws Exception {
        AppStart.signIn("typist@example.com");
        Main main = AppStart.launch().get();
        long now = System.currentTimeMillis() / 1000;
        JobSupport.saveTask("Buy milk", now, -1);
        JobSupport.saveTask("Call mom", now, -1);

        FgNav nav = (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
        nav.getView().findViewById(R.id.adlayout).performClick();
        AcNavGlobalContainer screen = Robolectric.buildActivity(AcNavGlobalContainer.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        EditText box = (EditText) screen.findViewById(R.id.edt_search);
        // Two setText calls with no wait between them, so the milk search may still be pending
        // when the mom search starts.
        box.setText("milk");
        box.setText("mom");
        AppStart.waitFor(() -> AppStart.visibleTexts(screen).contains("Call mom"));
        // Exactly one row, Call mom. A late milk reply that added or swapped rows would fail here.
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_searchresult)).getAdapter().getCount());
        assertFalse(AppStart.visibleTexts(screen).contains("Buy milk"));
    }
}
