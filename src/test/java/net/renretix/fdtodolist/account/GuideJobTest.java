/*
 * Launches Main from a fresh state and reads the guide pager's page views straight from its
 * adapter. It expects five views, with a background on each of the first four. It then jumps to
 * the last page, checks that the register button is gone and taps the log-in button, which must be
 * on screen. Finally it checks that Main finishes, the first-open flag becomes 0 and the started
 * AcLogAndReg, in openmode 1, shows AccountFragment2.
 */
package net.renretix.fdtodolist.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** The first-run guide's pages and its way on to the login page. */
public class GuideJobTest extends AppTestCase {

    @Test
    public void guidePagesLeadToTheLoginPage() throws Exception {
        Main main = AppStart.launch().get();
        GuidanceFragment guide = (GuidanceFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment_container);
        ViewPager pager = guide.getView().findViewById(R.id.vp_pager_container);
        // pageViews comes from the adapter, not the pager's children, so all five views are
        // checked whether the pager has built them or not.
        List<View> pages = ((GuidanceFragment.GuidePagerAdapter) pager.getAdapter()).pageViews;
        assertEquals(5, pages.size());
        for (int i = 0; i < 4; i++) {
            assertNotNull("page " + (i + 1), pages.get(i).getBackground());
        }
        // Passing false moves straight to index 4, the last page, without scrolling. The idle lets
        // the pager lay the page out before its buttons are checked.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        View last = pages.get(4);
        assertEquals(View.GONE, last.findViewById(R.id.btn_do_register).getVisibility());

        View login = last.findViewById(R.id.btn_do_guest_login);
        // getGlobalVisibleRect returns true only if part of the view is on screen, so a hidden or
        // off-screen button fails here before the click.
        assertTrue(login.getGlobalVisibleRect(new Rect()));
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        assertEquals(0, AppPrefs.getInstance().getInt(AppPrefs.keyFirstOpen));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("openmode", 0));
        // The login page is built from the very intent that Main started, so its first fragment
        // reflects openmode 1.
        AcLogAndReg page = Robolectric.buildActivity(AcLogAndReg.class, next).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof AccountFragment2);
    }
}
