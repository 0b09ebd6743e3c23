/*
 * App widget provider that builds the widget's RemoteViews. The grid is fed by
 * ListRemoteViewsService. Item taps go through a CoreService PendingIntent template that each row
 * completes with its own fill-in intent. Two buttons open EzAcTask and Main. When WidgetRefresher
 * broadcasts the data-changed action to this class, onReceive makes every instance reload the grid
 * from the factory.
 */
package net.renretix.fdtodolist.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.task.EzAcTask;

public class MyAppWidgetProvider_3_3 extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Only this custom action is handled here; standard widget actions are left to
        // super.onReceive.
        if (action.equals("net.renretix.fdtodolist.appwidget_data_changed")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, MyAppWidgetProvider_3_3.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Makes the factory run onDataSetChanged and then rebuild rows from
                // WidgetListFactory.items, for all instance ids of this provider.
                appWidgetManager.notifyAppWidgetViewDataChanged(
                        appWidgetManager.getAppWidgetIds(componentName), R.id.gridview_task);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        ComponentName componentName = new ComponentName(context, MyAppWidgetProvider_3_3.class);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Intent adapterIntent = new Intent(context, ListRemoteViewsService.class);
            // Only the first id is put on the adapter intent, while updateAppWidget below applies
            // these views to every instance of the provider.
            adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);

            // API 14 and later use the overload without a widget id; older versions pass the first
            // id explicitly.
            if (Build.VERSION.SDK_INT >= 14){
                remoteView.setRemoteAdapter(R.id.gridview_task, adapterIntent);
            }else{
                remoteView.setRemoteAdapter(appWidgetIds[0], R.id.gridview_task, adapterIntent);
            }
            remoteView.setEmptyView(R.id.gridview_task, R.id.appwidget_empty_view);

            Intent itemIntent = new Intent(context, CoreService.class);
            // Gives the intent a data URI built from itself, so it differs by data from other
            // CoreService intents when PendingIntents are matched.
            itemIntent.setData(Uri.parse(itemIntent.toUri(Intent.URI_INTENT_SCHEME)));
            itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_UPDATE_CURRENT keeps any matching PendingIntent but replaces its extras with
            // these.
            PendingIntent service = PendingIntent.getService(context, 0,
                    itemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Each row's fill-in intent from WidgetListFactory adds its action and extras to this
            // template when tapped.
            remoteView.setPendingIntentTemplate(R.id.gridview_task, service);
        }

        Intent activityIntent = new Intent(context, EzAcTask.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activityPendingIntent1 = PendingIntent.getActivity(context, -1,
                activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.btn_add, activityPendingIntent1);

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        intent1.setClass(context, Main.class);
        // CLEAR_TOP brings an existing Main to the top instead of stacking another copy.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent activityPendingIntent2 = PendingIntent.getActivity(context, 0,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.btn_home, activityPendingIntent2);

        // Updating by component name applies the same views to every placed instance, not just the
        // ids passed in.
        appWidgetManager.updateAppWidget(componentName, remoteView);
    }

}
