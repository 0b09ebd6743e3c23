/*
 * Tests the home-screen widget against the app's provider and list service. The WidgetHost shadow
 * sends provider-wide updates to every placed widget. The first test wires the list factory into
 * the widget's GridView through a small adapter, lays the view out so rows exist, and then checks
 * the headers, the titles, opening a row and checking its task off. The second test checks that
 * destroying one widget's factory does not change another widget's row count.
 */
package net.renretix.fdtodolist.appwidget;

import static net.renretix.fdtodolist.service.JobSupport.count;
import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.service.JobSupport;
import net.renretix.fdtodolist.task.EzAcTask;

/** The home-screen widget lists today's and tomorrow's tasks; its buttons open the app, its rows open or check a task. */
@Config(shadows = WidgetJobTest.WidgetHost.class)
public class WidgetJobTest extends AppTestCase {

    /** The home screen's part Robolectric lacks: an update sent to a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * Sends an update addressed to the provider to each widget id the provider owns, so
         * widgets made by createWidget are redrawn.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Runs before each test so that every test starts from JobSupport's fresh-process state.
     */
    @Before
    public void newProcess() throws Exception {
        JobSupport.newProcess();
    }

    @Test
    public void widgetListsTasksAndItsRowsOpenAndCheckThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("widget@example.com");
        // One task is saved at 60 seconds after today's start and another at 3600 seconds into
        // tomorrow, so each lands in a different day group.
        String task = JobSupport.saveTask("Morning run", TimeUtil.todayStart() + 60, -1);
        JobSupport.saveTask("Pay rent", TimeUtil.nextDay(TimeUtil.todayStart()) + 3600, -1);
        AppStart.launch();

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // createWidget inflates appwidget_main for the provider and returns the new widget's id.
        // getViewFor returns that view, whose buttons carry the provider's intents.
        int id = shadowOf(awm).createWidget(MyAppWidgetProvider_3_3.class, R.layout.appwidget_main);
        View widget = shadowOf(awm).getViewFor(id);
        widget.findViewById(R.id.btn_add).performClick();
        assertEquals(EzAcTask.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widget.findViewById(R.id.btn_home).performClick();
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The home screen binds the list service and shows the factory's rows in the widget's grid.
        Intent adapter = new Intent(app, ListRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The factory is built for this widget id and called in the host's order: onCreate, then
        // onDataSetChanged. runUntil then polls until rows are loaded.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ListRemoteViewsService.class, adapter)
                .create().get().onGetViewFactory(adapter);
        rows.onCreate();
        rows.onDataSetChanged();
        runUntil(() -> rows.getCount() > 0);
        GridView grid = widget.findViewById(R.id.gridview_task);
        // Bridges the factory to a plain GridView. Only counts, ids and views are used, so getItem
        // can return null.
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return rows.getCount();
            }

            public Object getItem(int i) {
                return null;
            }

            public long getItemId(int i) {
                return rows.getItemId(i);
            }

            public View getView(int i, View old, ViewGroup parent) {
                return asCollectionItem(rows.getViewAt(i));
            }
        });
        // Measuring and laying out at a fixed 1000 by 2000 px makes the grid create its child
        // views. Without this, getChildCount stays 0 and the loop below reads nothing.
        widget.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 1000, 2000);
        List<String> texts = new ArrayList<>();
        // Each row shows either a day-group word or a task title. The visible one is collected, so
        // headers and tasks come out in screen order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView word = grid.getChildAt(i).findViewById(R.id.widget_time_word);
            TextView title = grid.getChildAt(i).findViewById(R.id.widget_list_item_title);
            texts.add((word.getVisibility() == View.VISIBLE ? word : title).getText().toString());
        }
        // Expected order: the Today header, "Morning run", the Tomorrow header, "Pay rent", and
        // the no-day header last, even though neither task lacks a day.
        assertEquals(Arrays.asList(app.getString(R.string.timeline_group_today), "Morning run",
                app.getString(R.string.timeline_group_tomorrow), "Pay rent", app.getString(R.string.timeline_group_no_day)), texts);

        // Child 1 is the "Morning run" row. Its tap, completed by the grid's template intent, must
        // open EzAcTask with the saved task's uid.
        grid.getChildAt(1).findViewById(R.id.item_view).performClick();
        AppStart.runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EzAcTask.class.getName(), opened.getComponent().getClassName());
        assertEquals(task, opened.getStringExtra("uid"));

        // Tapping the rank spot checks the task off. runUntil polls until exactly one
        // schedule_check row with status 1 exists for it.
        grid.getChildAt(1).findViewById(R.id.widget_rankSpot).performClick();
        AppStart.runStartedServices();
        runUntil(() -> count("select * from schedule_check where task_id=? and status=1", task) == 1);
    }

    /** Removing one of two placed widgets leaves the other widget's rows. */
    @Test
    public void removingOneWidgetKeepsTheOthersRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("widget2@example.com");
        JobSupport.saveTask("Morning run", TimeUtil.todayStart() + 60, -1);
        AppStart.launch();

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // Both widgets belong to the same provider, so any cleanup tied to the provider rather
        // than the widget id would show up here.
        int kept = shadowOf(awm).createWidget(MyAppWidgetProvider_3_3.class, R.layout.appwidget_main);
        int removed = shadowOf(awm).createWidget(MyAppWidgetProvider_3_3.class, R.layout.appwidget_main);
        Intent keptAdapter = new Intent(app, ListRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, kept);
        RemoteViewsService.RemoteViewsFactory keptRows = Robolectric.buildService(ListRemoteViewsService.class, keptAdapter)
                .create().get().onGetViewFactory(keptAdapter);
        keptRows.onCreate();
        keptRows.onDataSetChanged();
        runUntil(() -> keptRows.getCount() > 0);
        int rows = keptRows.getCount();

        Intent removedAdapter = new Intent(app, ListRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed);
        RemoteViewsService.RemoteViewsFactory removedRows = Robolectric.buildService(ListRemoteViewsService.class, removedAdapter)
                .create().get().onGetViewFactory(removedAdapter);
        removedRows.onCreate();
        // The second factory is created and destroyed without loading data. The first factory's
        // count, recorded at 243, must stay the same.
        removedRows.onDestroy();
        assertEquals(rows, keptRows.getCount());
    }

    /** A row as the home screen inflates it from the factory: a collection item, whose taps fill in the grid's template. */
    private static View asCollectionItem(RemoteViews views) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // addFlags and FLAG_WIDGET_IS_COLLECTION_CHILD are not part of the public SDK, hence
            // the reflection. getInt(null) reads the static field.
            Method addFlags = RemoteViews.class.getDeclaredMethod("addFlags", int.class);
            addFlags.setAccessible(true);
            addFlags.invoke(views, RemoteViews.class.getField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The FrameLayout only serves as the parent for inflation; the applied view is returned on
        // its own.
        return views.apply(app, new FrameLayout(app));
    }
}
