/*
 * Loads the task list for the widget and publishes it into WidgetListFactory.items. It then sends
 * the data-changed broadcast explicitly to both widget providers. scheduleRefresh collapses
 * repeated requests into one delayed refreshData on the Handler's thread. refreshIfStale reloads
 * only when the last completed load happened on a different day.
 */
package net.renretix.fdtodolist.appwidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import app.core.data.request.TaskScheduleQuery;
import app.schedule.repeat.TimeUtil;
import app.core.session.AppPrefs;

import java.util.ArrayList;
import java.util.Map;

public class WidgetRefresher {

    private Context context;
    public WidgetRefresher(Context c) {
        context = c;
    }

    private TaskScheduleQuery loadTask;
    private long lastRefreshTime = 0; //last refresh
    /**
     * Bound to the looper of the thread that constructs this object, which also runs the delayed
     * refresh.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };

    public static boolean isMediaKey(int keyCode) {
        return keyCode == 89 ||
                keyCode == 79 ||
                keyCode == 78 ||
                keyCode == 76;
    }

    public void refreshData() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Built anew on each refresh; the callback runs only when the query returns.
            loadTask = new TaskScheduleQuery(AppPrefs.getInstance().getCurrentTeamId()) {
                @Override
                public void onListLoaded(ArrayList<Map<String,String>> list,int extraCode) {
                    super.onListLoaded(list, extraCode);
                    if(list != null){
                        // Replaces the shared list reference rather than copying into it, so
                        // factories see the new list on their next read.
                        WidgetListFactory.items = list;
                    }else{
                        // A null result empties the list already shown.
                        WidgetListFactory.items.clear();
                    }
                    Intent intent = new Intent("net.renretix.fdtodolist.appwidget_data_changed");
                    Intent intent1 = new Intent("net.renretix.fdtodolist.appwidget_data_changed");
                    intent1.setComponent(new ComponentName(context, MyAppWidgetProvider_3_3.class));
                    intent.setComponent(new ComponentName(context, MyAppWidgetProvider_4_4.class));
                    // The explicit component is needed so that each provider's onReceive gets its
                    // own copy.
                    context.sendBroadcast(intent1);
                    context.sendBroadcast(intent);
                    // Stamped only after a load completes, so refreshIfStale compares against the
                    // last finished load.
                    lastRefreshTime = System.currentTimeMillis();
                }
            };
            // The window runs from the start of today, in seconds, to the end that rangeEndFrom
            // gives for tomorrow's start.
            long startTime = TimeUtil.rangeEndFrom(TimeUtil.tomorrowStartMillis())/1000;
            long viewStart = TimeUtil.todayStartMillis()/1000;
            loadTask.getTasksSortedByDate(AppPrefs.getInstance().getLocalUserId(), viewStart, startTime, 0, true);
        }
    }

    public void scheduleRefresh(long delay) {
        try {
            // Dropping any pending run first means calls made within the delay result in a single
            // refresh.
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {};
        handler.postDelayed(refreshRunnable, delay);
    }

    public void refreshIfStale() {
        // lastRefreshTime starts at 0, so the first call always reloads.
        if (!TimeUtil.isSameDay(lastRefreshTime, System.currentTimeMillis())) {
            refreshData();
        }
    }

}
