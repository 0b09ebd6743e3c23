/*
 * Tests the navigation drawer hosted by Main. The first test picks each section and checks which
 * fragment fills the content container, then checks where a back press leads. The second test
 * checks the team-space row and each action button, by a sync broadcast or by the activity
 * started. Every tap goes through tap, which first scrolls the view into sight and asserts it is
 * visible. The drawer is opened from the current page's space mark and moved by drawing frames.
 */
package net.renretix.fdtodolist.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.fdlist.FgTaskFD;
import net.renretix.fdtodolist.k.TagListFragment;
import net.renretix.fdtodolist.members.MembersListFragment;
import net.renretix.fdtodolist.navglobal.AcNavGlobalContainer;
import net.renretix.fdtodolist.navglobal.AcSettings;
import net.renretix.fdtodolist.navglobal.AcStat;
import net.renretix.fdtodolist.notes.NotesListFragment;
import net.renretix.fdtodolist.positions.PositionsListFragment;
import net.renretix.fdtodolist.projects.ProjectsListFragment;
import net.renretix.fdtodolist.space.AcGroupList;
import net.renretix.fdtodolist.timeline.FgTaskTimeline;

/** The drawer's team spaces, sections and action buttons, as Main hosts them. */
public class NavJobTest extends AppTestCase {

    @Test
    public void choosingASectionSwapsTheContent() throws Exception {
        AppStart.signIn("nav@example.com");
        Main main = AppStart.launch().get();
        // The two arrays are paired by index: choosing sections[i] must put a fragment of exactly
        // pages[i]'s class in the content container.
        int[] sections = {R.id.linerTasksTimeLine, R.id.linerProjects, R.id.linerPositions, R.id.linerMembers,
                R.id.linerNotes, R.id.linerTags, R.id.linerTasksList};
        Class<?>[] pages = {FgTaskTimeline.class, ProjectsListFragment.class, PositionsListFragment.class,
                MembersListFragment.class, NotesListFragment.class, TagListFragment.class, FgTaskFD.class};
        for (int i = 0; i < sections.length; i++) {
            choose(main, sections[i]);
            assertEquals(pages[i], content(main).getClass());
        }

        // Back from the timeline does not finish Main. It returns to the task-list page (FgTaskFD)
        // and marks linerTasksList as selected in the drawer.
        choose(main, R.id.linerTasksTimeLine);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(content(main) instanceof FgTaskFD);
        assertTrue(nav(main).getView().findViewById(R.id.linerTasksList).isSelected());
    }

    @Test
    public void drawerButtonsOpenTheirScreensAndAskForSync() throws Exception {
        AppStart.signIn("buttons@example.com");
        Main main = AppStart.launch().get();
        final List<String> heard = new ArrayList<>();
        // Records every local broadcast with the manual-sync action, so the count shows that the
        // sync button sent exactly one.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("net.renretix.fdtodolist.sync_command_manual"));
        openDrawer(main);
        View drawer = nav(main).getView();

        NavSpaceList spaces = drawer.findViewById(R.id.space_list);
        ViewGroup row = (ViewGroup) spaces.getChildAt(0);
        // The space row holds one child per team plus one more. That last child is the button that
        // starts AcGroupList.
        assertEquals(AppPrefs.getInstance().getTeamList().size() + 1, row.getChildCount());
        assertTrue(AppStart.visibleTexts(main).contains(AppPrefs.getInstance().getTeamList().get(0).get("name")));

        tap(drawer.findViewById(R.id.button_sync));
        assertEquals(1, heard.size());
        assertEquals(AcNavGlobalContainer.class.getName(), opened(main, drawer.findViewById(R.id.button_help)).getComponent().getClassName());
        // For this button only the intent's "contenttype" extra is checked (2), not its component.
        assertEquals(2, opened(main, drawer.findViewById(R.id.adlayout)).getIntExtra("contenttype", 0));
        assertEquals(AcStat.class.getName(), opened(main, drawer.findViewById(R.id.button_stat)).getComponent().getClassName());
        assertEquals(AcSettings.class.getName(), opened(main, drawer.findViewById(R.id.button_setting)).getComponent().getClassName());
        assertEquals(AcGroupList.class.getName(), opened(main, row.getChildAt(row.getChildCount() - 1)).getComponent().getClassName());
    }

    /**
     * Returns the intent of the activity the tap started.
     */
    private static Intent opened(Main main, View button) {
        tap(button);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Scrolls a view into sight and taps it; a person can only tap what the screen shows. */
    private static void tap(View view) {
        // requestRectangleOnScreen with immediate set scrolls the view's parents at once.
        // getGlobalVisibleRect is true only if part of the view is on screen, so a button left out
        // of sight fails the test.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getGlobalVisibleRect(new Rect()));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer from the page's space mark and taps a section. */
    private static void choose(Main main, int section) {
        openDrawer(main);
        tap(nav(main).getView().findViewById(section));
        showFrames(main);
    }

    /**
     * The space mark is looked up in the current content fragment's view, so every page chosen
     * must have one. Drawing frames lets the drawer finish opening before isDrawerOpen is checked.
     */
    private static void openDrawer(Main main) {
        tap(content(main).getView().findViewById(R.id.space9_mark));
        showFrames(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    /** Draws the window for a second of frames, which moves the drawer as the screen would. */
    private static void showFrames(Main main) {
        View window = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 steps of 16 ms advance the main looper by 640 ms in all, drawing the window once per
        // step so the drawer's movement runs.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
    }

    /**
     * Returns the fragment now in the content container, whose class tells which section is
     * showing.
     */
    private static Fragment content(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
    }

    private static FgNav nav(Main main) {
        return (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
    }
}
