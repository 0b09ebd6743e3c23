/*
 * Checks that the start page after sign-in is the day board (FgTaskFD) and that it sorts tasks due
 * now into four ListViews by rank. It also checks the double-back exit: the first back press keeps
 * Main open and shows a toast, and the second finishes it.
 */
package net.renretix.fdtodolist.fdlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.service.JobSupport;

/** The day board is the default start page and sorts the day's tasks into four rank quadrants. */
public class DayBoardJobTest extends AppTestCase {

    @Test
    public void todaysTasksFillTheirRankQuadrants() throws Exception {
        AppStart.signIn("board@example.com");
        // The second argument is the rank. One task gets rank 1 and two get rank 3, so the
        // expected counts are 1, 0, 2, 0.
        JobSupport.saveTask("Call the bank", 1, TimeUtil.nowSeconds(), -1);
        JobSupport.saveTask("Plan the trip", 3, TimeUtil.nowSeconds(), -1);
        JobSupport.saveTask("Sort the photos", 3, TimeUtil.nowSeconds(), -1);
        final Main main = AppStart.launch().get();
        FgTaskFD board = (FgTaskFD) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        final ListView third = board.getView().findViewById(R.id.list_fdlist_3);
        // A count of 3 on the third list is its two tasks plus its header, which signals that
        // loading finished.
        AppStart.waitFor(() -> third.getAdapter().getCount() == 3);

        int[] lists = {R.id.list_fdlist_1, R.id.list_fdlist_2, R.id.list_fdlist_3, R.id.list_fdlist_4};
        int[] counts = {1, 0, 2, 0};
        for (int i = 0; i < 4; i++) {
            ListView list = board.getView().findViewById(lists[i]);
            // Adapter counts include header views, so the expected value is the task count plus
            // getHeaderViewsCount.
            assertEquals("quadrant " + (i + 1), counts[i] + list.getHeaderViewsCount(), list.getAdapter().getCount());
        }
        ListView first = board.getView().findViewById(R.id.list_fdlist_1);
        // Position 0 is the header, so the first task is at position 1, held as a map with a
        // "name" key.
        assertEquals("Call the bank", ((Map<?, ?>) first.getAdapter().getItem(1)).get("name"));

        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.sys_click_back_again_to_quit), ShadowToast.getTextOfLatestToast());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a full back press, a key down followed by a key up.
     */
    private static void pressBack(Main main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
