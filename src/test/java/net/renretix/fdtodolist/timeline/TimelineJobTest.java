/*
 * Checks Main with the start-page setting at 1, which shows an FgTaskTimeline in
 * content_fragment_container. One test saves a task for now, waits for it in the timeline list and
 * checks that the first back press leaves Main open and the second finishes it. The other opens
 * the period picker from the title anchor and turns its year back one. It then checks that cancel
 * keeps the title and OK changes only its year.
 */
package net.renretix.fdtodolist.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.service.JobSupport;
import net.simonvt.datepicker.DatePicker;

/** With the start-page setting on the timeline, Main opens on this month's timeline. */
public class TimelineJobTest extends AppTestCase {

    @Test
    public void timelineStartPageListsTheMonthsTasks() throws Exception {
        AppStart.signIn("timeline@example.com");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyMainInterfacePref, 1);
        // The task starts now, so it falls in the current month the timeline opens on.
        JobSupport.saveTask("Water the plants", TimeUtil.nowSeconds(), -1);
        Main main = AppStart.launch().get();
        FgTaskTimeline page = (FgTaskTimeline) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment_container);
        final ListView list = page.getView().findViewById(R.id.listview);
        // The list fills asynchronously, and names() is recomputed on each poll.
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
        // The title text before any change, for comparing after cancel.
        String month = title.getText().toString();
        int year = Calendar.getInstance().get(Calendar.YEAR);

        pickYear(main, year - 1).findViewById(R.id.leftButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(month, title.getText().toString());

        pickYear(main, year - 1).findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title's first four characters hold the year, so after OK the expected text is the
        // previous year followed by the unchanged rest.
        assertEquals((year - 1) + month.substring(4), title.getText().toString());
    }

    /** Opens the period picker from the title and turns its year; returns the picker's window. */
    private static View pickYear(Main main, int year) {
        main.findViewById(R.id.anchor).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        DatePicker picker = popup.findViewById(R.id.datePicker);
        Calendar shown = Calendar.getInstance();
        // Sets day 1 of the current month in the given year.
        picker.updateDate(year, shown.get(Calendar.MONTH), 1);
        return popup;
    }

    /**
     * Joins the name of each Map item in the adapter, one per line; items of other types are
     * skipped.
     */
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
        // A full back press is a down event followed by an up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
