package net.renretix.fdtodolist.appwidget;

import android.annotation.SuppressLint;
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
import net.renretix.fdtodolist.task.EzAcTask;

/**
 * 
 * @desc app widget provider. Clicking the add button opens the task editor,
 *       clicking the logo opens the main screen, and clicking a list item opens
 *       the task editor through a pending intent template. The list data is
 *       supplied by ListRemoteViewsService.
 */
public class MyAppWidgetProvider extends AppWidgetProvider {
    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, MyAppWidgetProvider.class);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ez_app_widget);

        // Collection views in widgets need API 11, so older devices get only the two buttons.
        if (Build.VERSION.SDK_INT >= 11) {
            Intent intent = new Intent(context, ListRemoteViewsService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
            if (Build.VERSION.SDK_INT >= 14) {
                // From API 14 the widget id argument is dropped; the older overload needs it. Only
                // the first id is used.
                remoteViews.setRemoteAdapter(R.id.list, intent);
            } else {
                remoteViews.setRemoteAdapter(appWidgetIds[0], R.id.list, intent);
            }
            // The empty view is displayed when the collection has no items. It
            // should be a sibling of the collection view.
            remoteViews.setEmptyView(R.id.list, R.id.emptyview);

            Intent templateIntent = new Intent(context, EzAcTask.class);
            // Setting the data to the intent's own URI form makes it compare unequal to other
            // EzAcTask intents, because intent matching checks data but not extras.
            templateIntent.setData(Uri.parse(templateIntent.toUri(Intent.URI_INTENT_SCHEME)));
            templateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */,
                    templateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Set the pending intent template to the list
            remoteViews.setPendingIntentTemplate(R.id.list, pendingIntent);
        }

        // on clicking add_new button---add a new task
        Intent intent1 = new Intent(context, EzAcTask.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code -1 keeps this separate from the list template's PendingIntent; matching
        // PendingIntents are reused, and FLAG_UPDATE_CURRENT would overwrite the other one's
        // extras.
        PendingIntent pi1 = PendingIntent.getActivity(context, -1, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ibt_add, pi1);

        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
        intent2.setClass(context, Main.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi2 = PendingIntent.getActivity(context, 0, intent2,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ibt_logo, pi2);

        // Pushes the same views to every instance of this provider, not only the ids passed in.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (action.equals("net.renretix.fdtodolist.appwidget_data_changed")) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, MyAppWidgetProvider.class);
            if (Build.VERSION.SDK_INT >= 11) {
                // Makes the list's factory reload its data for all instances.
                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.list);
            }
        }
    }

}
