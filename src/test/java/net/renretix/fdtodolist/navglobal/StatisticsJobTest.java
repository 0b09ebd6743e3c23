/*
 * Tests the statistics screen. The test saves four tasks locally through JobSupport, marks two of
 * today's as done with checkToday, then opens AcStat from the drawer and reads each of its three
 * pager pages. Every page must count 2 finished and 1 unfinished, so the task dated 50 days back
 * must fall outside all three periods. The sorted star ratings must be 0, 0.5 and 2. The share
 * dialog is then opened three times, each time clicking a different target, and the test checks
 * the chooser intent and two failure toasts.
 */
package net.renretix.fdtodolist.navglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.data.TodoDatabase;
import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.service.JobSupport;
import net.renretix.fdtodolist.common.d.ShareDialog;
import net.renretix.fdtodolist.nav.FgNav;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.util.ScheduleSync;

/** Day, week and month statistics from the drawer's statistics button, and sharing them as an image. */
public class StatisticsJobTest extends AppTestCase {


    /** Checks today's schedules of the named tasks as done, through the app's check writer. */
    private static void checkToday(String... names) {
        // Queries the current team and local user from today's start to tomorrow's start, both in
        // seconds; 0 and false are passed as they stand.
        String team = AppPrefs.getInstance().getCurrentTeamId();
        String user = AppPrefs.getInstance().getLocalUserId();
        for (Map<String, String> item : new TaskScheduleQuery(team).getUserTasksInPeriod(user,
                TimeUtil.todayStartMillis() / 1000, TimeUtil.tomorrowStartMillis() / 1000, 0, false)) {
            // Matches rows by exact name, sets check_status to "1" and submits each match through
            // ScheduleSync with false as the last argument.
            if (Arrays.asList(names).contains(item.get("name"))) {
                item.put("check_status", "1");
                ScheduleSync.submitSchedule(team, user, item, false);
            }
        }
    }

    /** FileProvider keeps each authority's storage roots for the whole process; this test's storage is elsewhere. */
    private static void forgetFileProviderRoots() throws Exception {
        // Same reflective clear as in the settings test, run before the share builds a
        // FileProvider URI.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Reads the text of one TextView inside a page; if the id is missing, the call throws
     * NullPointerException.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void countsAndScoresEachPeriodAndSharesTheImage() throws Exception {
        forgetFileProviderRoots();
        AppStart.signIn("stats@example.com");
        Main main = AppStart.launch().get();
        // 60 seconds past the start of today puts the three tasks inside today. Old chore sits 50
        // × 86400 seconds earlier.
        long today = TimeUtil.todayStartMillis() / 1000 + 60;
        JobSupport.saveTask("Write report", today, -1);
        JobSupport.saveTask("Read mail", today, -1);
        JobSupport.saveTask("Plan trip", today, -1);
        JobSupport.saveTask("Old chore", today - 50 * 86400, -1);
        checkToday("Write report", "Read mail");

        FgNav nav = (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
        nav.getView().findViewById(R.id.button_stat).performClick();
        AcStat stat = Robolectric.buildActivity(AcStat.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The wait ends when layout_content becomes visible, which is taken as the statistics
        // having loaded.
        AppStart.waitFor(() -> stat.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);

        ViewPager pager = (ViewPager) stat.findViewById(R.id.statPager);
        assertEquals(3, pager.getAdapter().getCount());
        // With 3 pages and an offscreen limit of 2, every page stays attached after idle, so the
        // pager's children cover all of them.
        pager.setOffscreenPageLimit(2);
        shadowOf(Looper.getMainLooper()).idle();
        List<Float> ratings = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // endsWith lets each label's prefix vary, and the actual text is the failure message.
            assertTrue(text(page, R.id.txt_finished), text(page, R.id.txt_finished).endsWith("2"));
            assertTrue(text(page, R.id.txt_unfinished).endsWith("1"));
            ratings.add(((RatingBar) page.findViewById(R.id.rating_score)).getRating());
        }
        // Pager children have no guaranteed order, so the ratings are compared as a sorted list.
        Collections.sort(ratings);
        // 2 of 3 done: 2.21 stars for the day (factor 5), 0.53 for the week (25), 0.13 for the month (100)
        assertEquals(Arrays.asList(0f, 0.5f, 2f), ratings);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        stat.findViewById(R.id.btn_share).performClick();
        // The dialog appears asynchronously; each time it is fetched as the first fragment, which
        // presumes it is the only one.
        AppStart.waitFor(() -> stat.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialog));
        ShareDialog share = (ShareDialog) stat.getSupportFragmentManager().getFragments().get(0);
        share.getDialog().findViewById(R.id.id_7f080193).performClick();
        Intent chooser = shadowOf(stat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must come from the app's own FileProvider authority and name achieve_share.jpg.
        assertEquals("net.renretix.fdtodolist.fileprovider", image.getAuthority());
        assertTrue(image.getPath().endsWith("achieve_share.jpg"));

        stat.findViewById(R.id.btn_share).performClick();
        AppStart.waitFor(() -> stat.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialog));
        share = (ShareDialog) stat.getSupportFragmentManager().getFragments().get(0);
        // A second share target; the expected toast is tip_weibo_null.
        share.getDialog().findViewById(R.id.id_7f080195).performClick();
        assertEquals(stat.getString(R.string.tip_weibo_null), ShadowToast.getTextOfLatestToast());

        // no QQ app here: the web share goes to the QQ service, which can't be reached
        stat.findViewById(R.id.btn_share).performClick();
        AppStart.waitFor(() -> stat.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialog));
        share = (ShareDialog) stat.getSupportFragmentManager().getFragments().get(0);
        share.getDialog().findViewById(R.id.id_7f080194).performClick();
        // Runs the queued callbacks so the tip_share_failed toast is shown before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stat.getString(R.string.tip_share_failed), ShadowToast.getTextOfLatestToast());
    }
}
