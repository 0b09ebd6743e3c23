/*
 * Keeps an ongoing foreground notification that shows today's counts of open and finished tasks
 * for the current team. refresh checks the preference and queries the day's summary through
 * TaskScheduleQuery; its onMapLoaded callback then builds the notification with showNotification.
 * scheduleRefresh debounces refreshes on a Handler. refreshIfStale refreshes only when the last
 * refresh fell on another day, and lastRefreshTime is the state these paths share. The Service
 * passed in owns the foreground notification.
 */
package net.renretix.fdtodolist.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import java.util.Map;

import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.task.EzAcTask;

public class TaskNotifier {
	/**
	 * Set when a refresh is issued, not when the query result arrives; 0 until the first refresh.
	 */
	private long lastRefreshTime = 0;
	private NotificationCompat.Builder builder;
	private RemoteViews remoteViews = null;
	private Service service;
	private NotificationManagerCompat notificationManager;
	/**
	 * Bound to the Looper of the thread that constructs this object, so delayed refreshes run on
	 * that thread.
	 */
	private Handler handler = new Handler();

	public TaskNotifier(Service service) {
		this.service = service;
	}

	@SuppressWarnings("deprecation")
    private void showNotification(int todoTaskCount, int doneTaskCount) {
		if (!AppPrefs.getInstance().getBoolean(
		        AppPrefs.keyShowAbstractNotif)) {
			return;
		}

		// From Android O a notification must name an existing channel, and this id has to match
		// the one given to the builder below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = "net.renretix.fdtodolist.task_abstract";

			CharSequence name = "高效Todo常驻通知栏";
			String description = "今日任务概览";

			int importance = NotificationManager.IMPORTANCE_MAX;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			NotificationManager notificationManager = (NotificationManager)this.service
                    .getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(mChannel);
		}

		remoteViews = new RemoteViews(service.getPackageName(),
		        R.layout.task_notification_view);
        Intent notificationIntent = new Intent("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        notificationIntent.setClass(service, Main.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the notification body opens Main, while tapping the textView_notify view opens
        // EzAcTask. Both use request code 0, but their intents target different classes, so they
        // remain separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(
		        service, 0, notificationIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent clickIntent = new Intent(service, EzAcTask.class);
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent clickPendingIntent = PendingIntent.getActivity(
		        service, 0, clickIntent,
		        PendingIntent.FLAG_CANCEL_CURRENT);
		
		builder = new NotificationCompat.Builder(service, "net.renretix.fdtodolist.task_abstract");
		remoteViews.setOnClickPendingIntent(R.id.textView_notify,
		        clickPendingIntent);
		remoteViews.setTextViewText(R.id.tv_todo_task_count,
		        "" + todoTaskCount);
		remoteViews.setTextViewText(R.id.tv_done_task_count,
		        "" + doneTaskCount);
		builder.setTicker(
                service.getString(R.string.app_name));
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(service.getString(R.string.notice_task_notice));
		builder.setPriority(1);
		builder.setContent(remoteViews);
		builder.setCustomBigContentView(remoteViews);
		builder.setOngoing(true);
		builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true);

		notificationManager = NotificationManagerCompat.from(service);
		// notify and startForeground share id -5, so the posted notification and the service's
		// foreground notification are the same entry, replaced on each refresh; setOnlyAlertOnce
		// keeps the updates silent.
		notificationManager.notify(-5, builder.build());
		service.startForeground(-5, builder.build());
	}

	private void hideNotification() {
	}

	public void refresh() {
		try {
			// Any exception while reading the preference ends the refresh without updating
			// lastRefreshTime.
			if (!AppPrefs.getInstance()
		            .getBoolean(AppPrefs.keyShowAbstractNotif)) {
				hideNotification();
				return;
			}

		} catch (Exception ex) {
			return;
		}

		long st = TimeUtil.todayStart();
		long et = TimeUtil.todayEnd();

		TaskScheduleQuery tq = new TaskScheduleQuery(AppPrefs.getInstance()
		        .getCurrentTeamId()) {

			@Override
			public void onMapLoaded(Map<String, String> setting, int status) {
				try {
					int count1 = Integer.parseInt(setting.get("task_num"));
					int count2 = Integer.parseInt(setting.get("checkedtask"));

					showNotification(count1 - count2, count2);
				} catch (Exception ex) {
					Log.w("TaskNotifier", "Task summary could not be shown", ex);
				}
			}
		};

		// The query runs only when needsLogin() is true.
		if (AppPrefs.getInstance().needsLogin()) {
			tq.getTaskSummary(AppPrefs.getInstance().getLocalUserId(),
		            st, et, true);
		} else {
			hideNotification();
		}
		// Recorded as soon as the query is started, whether or not it later succeeds.
		this.lastRefreshTime = System.currentTimeMillis();
	}

	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			refresh();
		}
	};
	
	/**
	 * True for exactly four event codes, false for every other value.
	 */
	public static boolean isTaskEventCode(int eventCode) {
        if ((eventCode == 89) || (eventCode == 79)
                || (eventCode == 78) || (eventCode == 76)) {
            return true;
        }
        return false;
    }
	
	public void scheduleRefresh(long delayMillis) {
		// drop any pending refresh and post a new one after the delay
		handler.removeCallbacks(refreshRunnable);
		// Removing first makes a burst of calls collapse into a single refresh, run delayMillis
		// after the last call.
		handler.postDelayed(refreshRunnable, delayMillis);
	}
	
	public void refreshIfStale() {
		// Once a refresh has been recorded, repeated calls on the same calendar day, as judged by
		// TimeUtil.isSameDay, do nothing.
		if (!TimeUtil.isSameDay(lastRefreshTime, System.currentTimeMillis())) {
			refresh();
		}
	}
}
