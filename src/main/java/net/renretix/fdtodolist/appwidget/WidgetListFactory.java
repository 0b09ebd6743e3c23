/*
 * Adapter for the widget grid that reads the static items list, which WidgetRefresher fills. A row
 * map that has an "is_date" key becomes a day header. Any other row is a task with a name, a rank
 * icon, a start time and two fill-in intents. The first onDataSetChanged after onCreate sends a
 * local broadcast announcing a newly added widget. liveFactories counts the factories in
 * existence, so the shared list is cleared only when the last one is destroyed.
 */
package net.renretix.fdtodolist.appwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.schedule.repeat.TimeUtil;

import net.renretix.fdtodolist.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

@SuppressLint("NewApi")
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Reset in onCreate, so the first-add broadcast is sent once per factory lifetime.
     */
    private boolean firstRun = true;

    /**
     * Static and shared by every factory and widget. WidgetRefresher replaces it, and the
     * onDestroy of the last live factory clears it.
     */
    public static ArrayList<Map<String, String>> items = new ArrayList<Map<String,String>>();

    /**
     * Guarded by the class lock in onCreate and onDestroy.
     */
    private static int liveFactories = 0;


    /**
     * The application context handed in by ListRemoteViewsService.
     */
    private final Context context;

    public WidgetListFactory(Context ctx, Intent intent) {
        context = ctx;
    }

    @Override
    public int getCount() {
        // Reads the shared list at call time; it can be replaced or cleared before getViewAt runs,
        // which is why getViewAt checks bounds again.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Takes one reference so that a replacement of items by WidgetRefresher during this call
        // cannot switch lists halfway.
        ArrayList<Map<String, String>> list = items;
        if (position < 0 || position >= list.size()) {
            return null;
        }
        Map<String,String> curData;
        // Catches a clear that happens between the size check and the get.
        try {
            curData = list.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        if (curData == null) {
            return null;
        }
        RemoteViews listItemView = new RemoteViews(context.getPackageName(), R.layout.appwidget_view_item);
        // Header rows hide the task view and show only the day word.
        if(curData.containsKey("is_date")){
            listItemView.setViewVisibility(R.id.item_view, View.GONE);
            listItemView.setViewVisibility(R.id.widget_time_word, View.VISIBLE);
            // day_time is in seconds and is compared with the start of today and tomorrow in
            // seconds; 0 means no day, and any other value leaves the text from the layout
            // unchanged.
            long time = Long.parseLong(curData.get("day_time"));
            long today = TimeUtil.todayStartMillis()/1000;
            long tomorrow = TimeUtil.tomorrowStartMillis()/1000;
            if(time==0){
                listItemView.setTextViewText(R.id.widget_time_word, context.getText(R.string.timeline_group_no_day));
            }else if(time ==today){
                listItemView.setTextViewText(R.id.widget_time_word, context.getText(R.string.timeline_group_today));
            }else if(time == tomorrow){
                listItemView.setTextViewText(R.id.widget_time_word, context.getText(R.string.timeline_group_tomorrow));
            }
        }else{
            listItemView.setViewVisibility(R.id.item_view, View.VISIBLE);
            listItemView.setViewVisibility(R.id.widget_time_word, View.GONE);
            listItemView.setTextViewText(R.id.widget_list_item_title, curData.get("name"));
            // Ranks 1 to 3 pick their own check box; any other number, e.g. 0 or 7, falls back to
            // lv_check_box_0.
            int rank = Integer.parseInt(curData.get("rank"));
            int rankAssets = R.drawable.lv_check_box_0;
            switch(rank)
            {
                case 1:
                    rankAssets = R.drawable.lv_check_box_1;
                    break;
                case 2:
                    rankAssets = R.drawable.lv_check_box_2;
                    break;
                case 3:
                    rankAssets = R.drawable.lv_check_box_3;
                    break;
                default:
                    rankAssets = R.drawable.lv_check_box_0;
                    break;
            }
            listItemView.setInt(R.id.widget_rankSpot, "setBackgroundResource",rankAssets);
            long startAt = Long.parseLong(curData.get("start_at"));
            long now = TimeUtil.todayStartMillis()/1000;
            int isAllDay = Integer.parseInt(curData.get("is_all_day"));
            String startStr;
            // Tasks that began before today show their date: with the all-day word if all-day,
            // else with a time. Later tasks show only the all-day word or HH:mm, so a task at
            // 09:00 tomorrow also shows just "09:00".
            if(startAt<now){
                if(isAllDay==1){
                    startStr = DateUtils.formatDateTime(context, startAt*1000, DateUtils.FORMAT_SHOW_DATE)
                            +" "+ context.getString(R.string.const_all_day);
                }else{
                    startStr = DateUtils.formatDateTime(context, startAt*1000,
                            DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME);
                }
            }else{
                if(isAllDay==1){
                    startStr = context.getString(R.string.const_all_day);
                }else{
                    // Formats milliseconds using the default locale and time zone.
                    startStr = new SimpleDateFormat("HH:mm").format(startAt*1000);
                }
            }
            listItemView.setTextViewText(R.id.widget_start_time,startStr);
            // Intent
            Intent fillInIntent = new Intent();
            // The two fill-in intents carry the same extras; only the action tells a tap on the
            // row apart from a tap on the rank spot.
            fillInIntent.setAction("net.renretix.fdtodolist.appwidget_item_view_click");
            Bundle extras = new Bundle();
            extras.putString("uid", curData.get("uid"));
            extras.putString("schedule_id", curData.get("schedule_id"));
            extras.putString("start_at", curData.get("start_at"));
            extras.putString("end_at", curData.get("end_at"));
            fillInIntent.putExtras(extras);
            listItemView.setOnClickFillInIntent(R.id.item_view, fillInIntent);

            Intent fillInIntent2 = new Intent();
            fillInIntent2.setAction("net.renretix.fdtodolist.appwidget_item_check_click");
            Bundle extras2 = new Bundle();
            extras2.putString("uid", curData.get("uid"));
            extras2.putString("schedule_id", curData.get("schedule_id"));
            extras2.putString("start_at", curData.get("start_at"));
            extras2.putString("end_at", curData.get("end_at"));
            fillInIntent2.putExtras(extras2);
            listItemView.setOnClickFillInIntent(R.id.widget_rankSpot, fillInIntent2);
        }
        return listItemView;
    }

    @Override
    public int getViewTypeCount() {
        // Headers and tasks share one layout and differ only by which child is visible.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay stable only while the list order does.
        return true;
    }

    @Override
    public void onCreate() {
        firstRun = true;
        // The class lock keeps the count right when several widget factories are created or
        // destroyed concurrently.
        synchronized (WidgetListFactory.class) {
            liveFactories++;
        }
    }

    @Override
    public void onDataSetChanged() {
        // Sent only on the first data change after creation; later reloads stay silent.
        if (firstRun) {
            firstRun = false;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("net.renretix.fdtodolist.appwidget_first_add"));
        }
    }

    @Override
    public void onDestroy() {
        // The shared list is cleared only when no other factory still uses it.
        synchronized (WidgetListFactory.class) {
            // Keeps the count from going negative if onDestroy runs more often than onCreate.
            if (liveFactories > 0) {
                liveFactories--;
            }
            if(liveFactories == 0 && items!=null){
                items.clear();
            }
        }
    }

}
