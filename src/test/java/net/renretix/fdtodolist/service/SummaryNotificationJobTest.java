/*
 * Checks the ongoing summary notification against tasks written straight to the database. Each
 * test signs in, saves tasks, launches the app and drives the clock with runUntil until the
 * notification with id -5 appears. The private count helper inflates that notification's
 * contentView and reads one TextView from it, so the counts asserted are the ones the notification
 * would render. The first test adds a task and announces it; the second ticks a task in the
 * timeline list and waits for the done count to change.
 */
package net.renretix.fdtodolist.service;

import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** The ongoing notification counts today's open and done tasks and follows local changes. */
public class SummaryNotificationJobTest extends AppTestCase {

    /**
     * Runs JobSupport.newProcess before each test; every test here then signs in and launches on
     * its own.
     */
    @Before
    public void newProcess() throws Exception {
        JobSupport.newProcess();
    }

    @Test
    public void ongoingNotificationCountsTodaysTasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("summary@example.com");
        JobSupport.saveTask("Morning run", TimeUtil.todayStart() + 60, -1);
        JobSupport.saveTask("Next week's talk", TimeUtil.todayStart() + 7 * 86400, -1);
        AppStart.launch();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reading the notification before the service posts it would give null, so runUntil waits
        // for it first.
        runUntil(() -> shadowOf(nm).getNotification(-5) != null);
        Notification n = shadowOf(nm).getNotification(-5);
        // FLAG_ONGOING_EVENT must be set, which makes the notification one the user cannot swipe
        // away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("1", count(n, R.id.tv_todo_task_count));
        // Nothing has been checked yet, so the done count is 0.
        assertEquals("0", count(n, R.id.tv_done_task_count));

        JobSupport.saveTask("Lunch with Ann", TimeUtil.nowSeconds(), -1);
        JobSupport.announceTaskSaved();
        runUntil(() -> "2".equals(count(shadowOf(nm).getNotification(-5), R.id.tv_todo_task_count)));
    }

    @Test
    public void checkingATaskOnTheTimelineRefreshesTheCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("summary2@example.com");
        // Sets the main interface preference to 1 before launch, so the setting is in place when
        // Main builds its screen.
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyMainInterfacePref, 1);
        JobSupport.saveTask("Morning run", TimeUtil.todayStart() + 60, -1);
        Main main = AppStart.launch().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(() -> shadowOf(nm).getNotification(-5) != null);
        assertEquals("1", count(shadowOf(nm).getNotification(-5), R.id.tv_todo_task_count));

        ListView list = main.findViewById(R.id.listview);
        // The adapter must hold more than one row before it is searched. The loop then matches Map
        // items by their name, which skips any row that is not a Map.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Map && "Morning run".equals(((Map<?, ?>) item).get("name"))) {
                // getView builds a fresh row for that position, and clicking its check_me view is
                // the tick a person would make.
                list.getAdapter().getView(i, null, list).findViewById(R.id.check_me).performClick();
            }
        }
        // Waits on the database, not the clock, until exactly one schedule_check row has status 1.
        AppStart.waitFor(() -> JobSupport.count("select * from schedule_check where status=1") == 1);
        // the change refreshes the counts two seconds after its broadcast, which the worker sends
        // after the row; runUntil moves the clock on until then
        runUntil(() -> "1".equals(count(shadowOf(nm).getNotification(-5), R.id.tv_done_task_count)));
        assertEquals("0", count(shadowOf(nm).getNotification(-5), R.id.tv_todo_task_count));
    }

    /**
     * Applies the notification's contentView with the application context and a new FrameLayout as
     * parent, then returns the text of the view with the given id. A missing view or one that is
     * not a TextView makes the call throw.
     */
    private static String count(Notification n, int id) {
        Context context = RuntimeEnvironment.getApplication();
        View view = n.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
