/*
 * Schedules alarms through AlarmManager and turns fired alarms into notifications, a full-screen
 * alert activity, a looping ringtone and vibration. scheduleSystemAlerts sets three repeating
 * alarms (morning, evening review, weekly review) that send CoreService an intent carrying a
 * negative mode under systemAlertModeKey. onAlarmIntent handles that mode, shows the matching
 * notification and calls snooze, which after a delay runs checkAlerts. checkAlerts scans the
 * database on a background thread and sets one exact alarm per upcoming task alert through
 * scheduleAlarm. showAlertByUid loads one alert's data, then shows its notification and starts the
 * sound and vibration. The timer, player and vibrator fields are shared between startAlerting, the
 * tick handler and stopAlerting.
 */
package net.renretix.fdtodolist.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.Schedule;
import app.core.data.request.ScheduleCheck;
import app.core.data.request.ScheduleRepeat;
import app.core.data.request.Team;
import app.core.data.request.TaskScheduleQuery;
import app.core.data.request.TaskUserMap;
import app.core.session.AppPrefs;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.RepeatScheduler;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcAlertSingle;
import net.renretix.fdtodolist.navglobal.AcStat;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.task.EzAcTask;

public class AlertHelper {
	/**
	 * Each system alarm gets its own request code because all three intents share the same
	 * component and action, and PendingIntent matching ignores extras; without distinct codes the
	 * three alarms would replace one another. The same codes serve as the notification ids.
	 */
	public static int requestCodeDaily = 1;
	public static int requestCodeStat = 2;
	public static int requestCodeWeekly = 3;
	/**
	 * Key of the int extra that marks an intent as a system alert; onAlarmIntent reads it with a
	 * default of 0, so an intent without it is ignored.
	 */
	public static String systemAlertModeKey = "systemalertmode";
	/**
	 * Mode values are negative so that none of them equals the default 0 that onAlarmIntent treats
	 * as "no mode".
	 */
	public static int modeDaily = -1;
	public static int modeStat = -2;
	public static int modeWeekly = -3;
	// 铃声播放器
	private MediaPlayer mediaPlayer = null;
	// 铃声uri
	private String ringtoneUri = "";
	/**
	 * Used for system services, string resources and starting activities. The Handlers further
	 * down are created with no Looper argument, so this object must be constructed on a thread
	 * that has a Looper.
	 */
	private Context context;

	/**
	 * Both flags are re-read from AppPrefs on every startAlerting call.
	 */
	private boolean soundEnabled, vibrateEnabled;

	public AlertHelper(Context context) {
		this.context = context;
	}
	

	/**
	 * Takes times in milliseconds, not seconds; showTaskNotification multiplies the stored seconds
	 * by 1000 before calling. With isAllDay 1 only abbreviated dates are shown; any other value
	 * adds the clock time to the range.
	 */
	private String formatTimeRange(int isAllDay, long startTime, long endTime) {
		String range = "";
		String text = context.getString(R.string.label_all_day);
		Time startDate = new Time();
		Time endDate = new Time();
		Time today = new Time();

		startDate.set(startTime);
		endDate.set(endTime);
		today.setToNow();

		if (isAllDay == 1) {
			range = DateUtils.formatDateRange(context, startTime, endTime,
					DateUtils.FORMAT_ABBREV_ALL);
		} else {
			range = DateUtils.formatDateRange(context, startTime, endTime,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		}

		return range;
	}

    //重新安排闹铃
	public static void scheduleSystemAlerts(Context context) {
        //设置每日早晚2次提醒
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The preference holds minutes after midnight; -2 falls back to 8*60+30 = 510, which
        // becomes hour 510/60 = 8 and minute 510%60 = 30. The alarm is still set when the value is
        // -2, but onAlarmIntent then returns before showing anything.
        long mTime = AppPrefs.getInstance().getAlertMorningArrangeTime();
        if(mTime == -2){
            mTime = 8*60 + 30;//早晨8:30
        }
        Calendar calMTime = Calendar.getInstance();
        calMTime.set(Calendar.HOUR_OF_DAY,(int)(mTime/60));
        calMTime.set(Calendar.MINUTE,(int)(mTime%60));
        calMTime.set(Calendar.SECOND,0);
        calMTime.set(Calendar.MILLISECOND,0);

        Long mTimeWholeDay = calMTime.getTimeInMillis();
        // Example: calling at 09:00 with 510 minutes gives today 08:30, which is past, so the
        // first trigger moves to tomorrow 08:30; the daily interval takes over from there.
        if(mTimeWholeDay < System.currentTimeMillis()){//如果已经过期,就算第二天的
            calMTime.add(Calendar.DAY_OF_MONTH,1);
            mTimeWholeDay = calMTime.getTimeInMillis();
        }

        //设置每日早晨的提醒
        Intent morningIntent = new Intent(context,CoreService.class);
        morningIntent.setAction("net.renretix.fdtodolist.system_alert");
        morningIntent.putExtra(AlertHelper.systemAlertModeKey,AlertHelper.modeDaily);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
        // extras instead of creating a second one.
        PendingIntent morningPendingIntent = PendingIntent.getService(context,requestCodeDaily,morningIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, mTimeWholeDay, AlarmManager.INTERVAL_DAY, morningPendingIntent);

        //复盘提醒
        long rTime = AppPrefs.getInstance().getAlertNightReviewTime();
        if(rTime == -2){
            rTime = 22*60 + 30;//晚上22:30
        }
        Calendar calRTime = Calendar.getInstance();
        calRTime.set(Calendar.HOUR_OF_DAY,(int)(rTime/60));
        calRTime.set(Calendar.MINUTE,(int)(rTime%60));
        calRTime.set(Calendar.SECOND,0);
        calRTime.set(Calendar.MILLISECOND,0);

        Long rTimeWholeDay = calRTime.getTimeInMillis();
        if(rTimeWholeDay < System.currentTimeMillis()){//如果已经过期,就算第二天的
            calRTime.add(Calendar.DAY_OF_MONTH,1);
            rTimeWholeDay = calRTime.getTimeInMillis();
        }

        Intent nightIntent = new Intent(context,CoreService.class);
        nightIntent.setAction("net.renretix.fdtodolist.system_alert");
        nightIntent.putExtra(AlertHelper.systemAlertModeKey,AlertHelper.modeStat);
        PendingIntent nightPendingIntent = PendingIntent.getService(context,requestCodeStat,nightIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP,rTimeWholeDay,AlarmManager.INTERVAL_DAY,nightPendingIntent);


        //周度提醒
        long wTime = AppPrefs.getInstance().getAlertWeekReviewTime();
        if(wTime == -2){
            wTime = 22 * 60 + 30;
        }
       Calendar wCal = Calendar.getInstance();

        // Setting DAY_OF_WEEK moves within the current week as the Calendar's locale defines it,
        // so the chosen Sunday can be earlier than today; the past-time check below then pushes it
        // exactly one week ahead. Example: on a Saturday in a week that starts on Sunday, the
        // Sunday six days ago plus 7 days gives tomorrow.
        if(wCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
            wCal.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
        }

        wCal.set(Calendar.HOUR_OF_DAY,(int)(wTime /60));
        wCal.set(Calendar.MINUTE,(int)(wTime % 60));
        wCal.set(Calendar.SECOND,0);
        wCal.set(Calendar.MILLISECOND,0);
        Long wTimeStamp = wCal.getTimeInMillis();
        if(wTimeStamp < System.currentTimeMillis()){//逾期
            wCal.add(Calendar.DAY_OF_MONTH,7);
            wTimeStamp = wCal.getTimeInMillis();
        }

        Intent wIntent = new Intent(context,CoreService.class);
        wIntent.setAction("net.renretix.fdtodolist.system_alert");
        wIntent.putExtra(AlertHelper.systemAlertModeKey,AlertHelper.modeWeekly);
        PendingIntent wPendingIntent = PendingIntent.getService(context,requestCodeWeekly,wIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        // Repeats every 7 days from the first Sunday trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP,wTimeStamp,AlarmManager.INTERVAL_DAY * 7,wPendingIntent);

	}

    /**
     * Builds the notification for one system mode. On O and later the channel is created on every
     * call; creating an existing channel id again does not add a second channel.
     */
    private void showSystemAlertNotification(Context context,int type){
        String channelId = "net.renretix.fdtodolist.notiid_sysalert";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName = "每日提醒";
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription("每天早晨和晚上的提醒");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent launchIntent = new Intent();
        PendingIntent launchPendingIntent = null;

        Bundle bundle = new Bundle();

        String notificationTitle = "";
        String notificationText = "";
        String richText = "";

        int requestCode = 0;

        // Each mode picks its own request code, texts and target activity; a type that matches no
        // branch leaves request code 0, empty texts and a launch intent with no class.
        if(type == modeDaily){
            //早上
                requestCode = AlertHelper.requestCodeDaily;
                notificationTitle = context.getString(R.string.notification_daily_title);
                notificationText = context.getString(R.string.notification_daily_text);
                richText = context.getString(R.string.notification_daily_rich_text);
                launchIntent.setClass(context,Main.class);
        }else if(type == modeStat){
            //晚上
            requestCode =  AlertHelper.requestCodeStat;
            notificationTitle = context.getString(R.string.notification_stat_title);
            notificationText = context.getString(R.string.notification_stat_text);
            richText = context.getString(R.string.notification_stat_rich_text);
            // stat_type 1 for the evening review and 2 for the weekly review are passed to AcStat
            // in the extras.
            bundle.putInt("stat_type",1);
            launchIntent.setClass(context,AcStat.class);
        }else if(type == modeWeekly){
            requestCode = AlertHelper.requestCodeWeekly;
            notificationTitle = context.getString(R.string.notification_weekly_title);
            notificationText = context.getString(R.string.notification_weekly_text);
            richText = context.getString(R.string.notification_weekly_rich_text);
            bundle.putInt("stat_type",2);
            launchIntent.setClass(context,AcStat.class);
        }

        launchIntent.putExtras(bundle);
        // Using the mode's request code keeps the three launch PendingIntents apart, and
        // FLAG_UPDATE_CURRENT swaps in the current extras.
        launchPendingIntent = PendingIntent.getActivity(context,requestCode,launchIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);
        builder.setTicker(notificationTitle);
        builder.setSmallIcon(R.drawable.ic_alarm_white_24dp);
        builder.setContentIntent(launchPendingIntent);
        // The notification's title line shows notificationText and its body shows richText, while
        // notificationTitle is used only as the ticker.
        builder.setContentTitle(notificationText);
        builder.setContentText(richText);
        // -1 has every bit set, so it is the same as DEFAULT_ALL: the default sound, vibration and
        // lights.
        builder.setDefaults(-1);
        builder.setAutoCancel(true);
        // With the same id, a repeat notify updates the notification silently instead of sounding
        // again.
        builder.setOnlyAlertOnce(true);

        NotificationManagerCompat mNotiMgr = NotificationManagerCompat.from(context);

        // The notification id is the mode's request code, so a new morning notification replaces
        // the previous morning one instead of stacking.
        mNotiMgr.notify(requestCode,builder.build());
    }

    //设置闹铃
    public static void scheduleAlarm(Context context,int rowId,long alertTimeInMilliSec,String alertUid){
        //已经过期了不设闹铃
        long nowMilliSec = System.currentTimeMillis();
        // The upper bound comes from TimeUtil.alarmLimit converted to seconds and then to
        // milliseconds; an alert time before now or after that bound is dropped without an alarm.
        long limitMilliSec = TimeUtil.toSeconds(TimeUtil.alarmLimit()) * 1000L;
        if(alertTimeInMilliSec < nowMilliSec || alertTimeInMilliSec > limitMilliSec){
            return;
        }
        Intent morningIntent = new Intent(context,CoreService.class);
        morningIntent.setAction("net.renretix.fdtodolist.startalert");
        Bundle bundle = new Bundle();
        bundle.putString("uid",alertUid);
        morningIntent.putExtras(bundle);
        // The alert row id is the request code, so each alert row has at most one pending alarm
        // and scheduling the same row again replaces its time. The action differs from the system
        // alarms, so row ids 1 to 3 do not collide with the request codes above.
        PendingIntent pendingIntent = PendingIntent.getService(context,rowId,morningIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        String log = "alarm setted:" + alertTimeInMilliSec;
        // From KitKat on, set() may be delayed by the system, so setExact is used to fire at the
        // given millisecond.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            am.setExact(AlarmManager.RTC_WAKEUP,alertTimeInMilliSec,pendingIntent);
        }else{
            am.set(AlarmManager.RTC_WAKEUP,alertTimeInMilliSec,pendingIntent);
        }
    }

    /**
     * Must rebuild the same component, action and request code as scheduleAlarm so that
     * AlarmManager matches the existing alarm; the uid extra plays no part in that match.
     */
    public static void cancelAlarm(Context context,int rowId,String alertUid){
        Intent morningIntent = new Intent(context,CoreService.class);
        morningIntent.setAction("net.renretix.fdtodolist.startalert");
        Bundle bundle = new Bundle();
        bundle.putString("uid",alertUid);
        morningIntent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getService(context,rowId,morningIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    //根据提醒计算闹铃
    private static void scheduleAlerts(Context context,ArrayList<Map<String,String>> normalAlertList,boolean stopAtFirst){
        if(normalAlertList == null){
            return;
        }
        long nowMilliSec = System.currentTimeMillis();
        long nowSec = nowMilliSec/1000;
        long limitSec = TimeUtil.toSeconds(TimeUtil.alarmLimit());
        for(int i = 0;i < normalAlertList.size();i++){
            Map<String,String> alert = normalAlertList.get(i);
            int rowId = (int) Long.parseLong(alert.get("rowid"));
            String alertUid = alert.get("alert_id");
            long alertTimeInSec = Long.parseLong(alert.get("alert_time"));
            long timeAtInSec = Long.parseLong(alert.get("start_at"));
            // An alert_time of at most 864000 (10 days in seconds) is an offset before start_at;
            // anything larger is taken as an absolute time in seconds. Example: start_at S with
            // alert_time 900 gives S - 900, fifteen minutes before the start.
            if(alertTimeInSec <= 864000){
                alertTimeInSec = timeAtInSec - alertTimeInSec;
            }

            // Rows outside [now, limit] are skipped and do not count toward stopAtFirst, so the
            // break happens only after an alarm was actually set.
            if(alertTimeInSec < nowSec || alertTimeInSec > limitSec){
                continue;
            }
            scheduleAlarm(context, rowId, alertTimeInSec * 1000, alertUid);
            if(stopAtFirst){
                break;
            }
        }
    }

    /**
     * Sets the alarm for one alert right after it is saved. For a repeating schedule the three
     * maps passed in are changed in place: keys are removed and the maps are merged into
     * originalScheduleInfo.
     */
    public static void scheduleTaskAlert(Context context,Map<String,String> originalScheduleInfo,Map<String,String> originalTaskInfo,Map<String,String> originalAlertInfo){
        if(originalAlertInfo == null){
            return;
        }
        // -1 marks "no usable alert time": a missing key or a value that does not parse leaves it
        // at -1 and the method returns.
        long alertTimeInSec = -1;
        try {
            if(originalAlertInfo.containsKey("alert_time")) {
                alertTimeInSec = Long.parseLong(originalAlertInfo.get("alert_time"));
            }
        }catch(Exception e){
        }

        if(alertTimeInSec == -1){
            return;
        }

        // is_repeat must be present and numeric; 0 means a single occurrence.
        int repeatMode = Integer.parseInt(originalScheduleInfo.get("is_repeat"));
        if(repeatMode == 0){
            long timeAtInSec = Long.parseLong(originalScheduleInfo.get("start_at"));
            int localRowId = (int)Long.parseLong(originalAlertInfo.get("rowid"));

            // Same offset-or-absolute rule as scheduleAlerts, so a relative alert is turned into
            // an absolute time before the millisecond conversion.
            if(alertTimeInSec <= 864000){
                alertTimeInSec = timeAtInSec - alertTimeInSec;
            }
            String log = "start time in sec:" + timeAtInSec + ",alert time inSec:" + alertTimeInSec;
            scheduleAlarm(context,localRowId,alertTimeInSec * 1000,originalAlertInfo.get("uid"));
        }else{
            long nowMilliSec = TimeUtil.nowMillis();
            long nowSec =  nowMilliSec/1000;

            // The task's uid is removed so the merge does not overwrite the schedule's uid. The
            // alert uid is moved to alert_id, the key scheduleAlerts reads, and removed for the
            // same reason. The alert map is merged last, so its rowid and alert_time win.
            originalTaskInfo.remove("uid");

            originalScheduleInfo.putAll(originalTaskInfo);

            originalAlertInfo.put("alert_id",originalAlertInfo.get("uid"));
            originalAlertInfo.remove("uid");

            originalScheduleInfo.putAll(originalAlertInfo);

            // Expands the repeating schedule over the next 345600 seconds (4 days); scheduleAlerts
            // then reads rowid, alert_id, alert_time and start_at from each returned row and sets
            // only the first alarm inside the window.
            ArrayList<Map<String,String>> originalInfo = RepeatScheduler.expandOccurrences(originalScheduleInfo,nowSec,nowSec + 345600L,false);
            scheduleAlerts(context,originalInfo,true);
        }
    }
    /**
     * Priority rank picks the LED colour: 1 red, 2 yellow, 3 blue, 4 green, and any other value
     * also blue.
     */
    private void showTaskNotification(Map<String,String> task){
        int rowId = Integer.parseInt(task.get("rowid"));
        int rank = Integer.parseInt(task.get("rank"));
        int ledColor = Color.BLUE;
        if(rank == 1){
            ledColor = Color.RED;
        }else if(rank == 2){
            ledColor = Color.YELLOW;
        }else if(rank ==3){
            ledColor = Color.BLUE;
        }else if(rank == 4){
            ledColor = Color.GREEN;
        }

        String channelId = "net.renretix.fdtodolist.task_alert_notify";
        // On O and later the lights come from the channel; the builder's setLights call further
        // down covers earlier versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelName = "待办任务提醒";
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription("待办提醒时显示该通知");
            mChannel.enableLights(true);
            mChannel.setLightColor(ledColor);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mChannel);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);
        builder.setSmallIcon(R.drawable.ic_alarm_white_24dp);

        builder.setDefaults(-1);
        builder.setAutoCancel(true);

        String title = task.get("name");
        if(!TextUtils.isEmpty(title)) {
            builder.setTicker(title);
            builder.setContentTitle(title);
        }

        int isAllDay = Integer.parseInt(task.get("is_all_day"));
        // start_at and end_at are stored in seconds; formatTimeRange needs milliseconds.
        long startAtMilliSec = Long.parseLong(task.get("start_at")) * 1000;
        long endAtMilliSec = Long.parseLong(task.get("end_at")) * 1000;
        String text = formatTimeRange(isAllDay, startAtMilliSec, endAtMilliSec);
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }

        Intent launchIntent = new Intent();
        Bundle bundle = new Bundle();
        // These extras are passed to EzAcTask. The row id as request code gives each alert its own
        // PendingIntent, so two alerts' notifications do not share one set of extras.
        bundle.putString("uid", task.get("uid"));
        bundle.putString("schedule_id", task.get("schedule_id"));
        bundle.putString("start_at", task.get("start_at"));
        bundle.putString("end_at", task.get("end_at"));
        launchIntent.putExtras(bundle);
        launchIntent.setClass(context, EzAcTask.class);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context,
                rowId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setLights(ledColor, 1000, 1000);
        builder.setContentIntent(launchPendingIntent);
        Intent stopIntent = new Intent();
        stopIntent.setAction("net.renretix.fdtodolist.stopalert");
        stopIntent.setClass(context, CoreService.class);
        // Dismissing the notification sends stopalert to CoreService. This is a service
        // PendingIntent, so sharing the row id with the activity intent above does not make them
        // collide.
        PendingIntent stopAlertPendingIntent = PendingIntent.getService(
                context, rowId, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(stopAlertPendingIntent);

        NotificationManagerCompat mNotiMgr = NotificationManagerCompat.from(context);
        // The row id is also the notification id, so a second alert for the same row replaces the
        // earlier notification.
        mNotiMgr.notify(rowId, builder.build());
    }

    /**
     * Opens AcAlertSingle with the task data, then starts sound and vibration according to the
     * preferences. Any sound or vibration still running from an earlier alert is stopped first.
     */
    private void startAlerting(Map<String,String> task) {
        Intent launchIntent = new Intent();
        launchIntent.setClass(context, AcAlertSingle.class);
        Bundle bundle = new Bundle();
        SerializableMap tmpMap = new SerializableMap();
        tmpMap.setMap(task);
        bundle.putSerializable("task_data", tmpMap);
        launchIntent.putExtras(bundle);
        // NEW_TASK is needed because the context may not be an Activity, and CLEAR_TASK only takes
        // effect together with NEW_TASK; NO_HISTORY keeps the alert screen off the back stack.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launchIntent);

        soundEnabled = AppPrefs.getInstance().getBoolean(
                AppPrefs.keyAlertRing);
        vibrateEnabled = AppPrefs.getInstance().getBoolean(
                AppPrefs.keyAlertVibrate);
        ringtoneUri = AppPrefs.getInstance().getAlertRingUri();

        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        // /如果是静音模式
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            stopAlerting();
            return;
        }

        // //////////////////////提示音及震动////////////////////////
        if (!vibrateEnabled && !soundEnabled) {
            stopAlerting();
        } else {
            // 开始计时
            tickCount = 0;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            if (tickTask != null) {
                tickTask.cancel();
                tickTask = null;
            }

            tickTask = new AlertTickTask();
            timer = new Timer();
            // First tick right away, then one per 1000 ms; after maxTicks ticks tickHandler calls
            // stopAlerting, so the alert lasts about 30 seconds.
            timer.schedule(tickTask, 0, 1000);

            if (vibrateEnabled) {
                try {
                    vibrator = (Vibrator) context
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern is 500 ms off, 300 ms on, 500 ms off, 300 ms on; a repeat index
                    // of 0 loops it until vibrator.cancel() in stopAlerting.
                    long[] patterns = { 500, 300, 500, 300 }; // 停止、开启、停止、开启
                    vibrator.vibrate(patterns, 0);
                } catch (Exception e) {

                }
            }

            // 播放提示音
            if (soundEnabled) {
                try {
                    Uri ringtoneUriObj = Uri.parse(ringtoneUri);

                    AudioManager audioMgr = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
                    int curVolume = audioMgr
                            .getStreamVolume(AudioManager.STREAM_ALARM);

                    // A player left over from an earlier alert is stopped and released before a
                    // new one is made, so two ringtones never play at once.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }

                    mediaPlayer = new MediaPlayer();

                    // 当前音量
                    audioMgr.setStreamVolume(AudioManager.STREAM_ALARM,
                            curVolume, 0);

                    mediaPlayer.setDataSource(context, ringtoneUriObj);
                    // 播放模式
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    // Looping keeps the ringtone going until the tick limit or an explicit
                    // stopAlerting ends it. prepare() is synchronous, so start() can follow right
                    // away.
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    String log = "exception:" + e;
                }catch (SecurityException e) {
                    e.printStackTrace();
                    String log = "exception:" + e;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    String log = "exception:" + e;
                } catch (IOException e) {
                    e.printStackTrace();
                    String log = "exception:" + e;
                }

                // If setup failed above, the exception was only logged; mediaPlayer still refers
                // to the new player, so the listeners attach to it.
                mediaPlayer
                        .setOnCompletionListener(new OnCompletionListener() {
                            public void onCompletion(MediaPlayer mPlayer) {
                                stopAlerting();
                            }
                        });
                mediaPlayer.setOnErrorListener(new OnErrorListener() {
                    public boolean onError(MediaPlayer mPlayer, int what,
                                           int extra) {
                        // Returning false tells MediaPlayer the error was not handled, which also
                        // leads to the completion listener being called.
                        stopAlerting();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Runs the database scan on a background thread. Any exception, such as a malformed number in
     * a row, ends the scan there and is swallowed, so later rows get no alarm in that pass.
     */
    private class SystemAlertTask extends AsyncTask<Integer,Integer,Integer>{
        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                scanUpcomingAlerts();
            }catch(Exception e){

            }
            return null;
        }
    }

    /**
     * Makes three passes: non-repeating schedules with relative alerts, alerts at an absolute
     * time, and repeating schedules with relative alerts. Every pass sets its alarms through
     * scheduleAlerts.
     */
    private void scanUpcomingAlerts(){
        long nowMilliSec = TimeUtil.nowMillis();
        long nowSec = nowMilliSec/1000;
        // 345600 seconds is 4 days (4 * 86400).
        long limitSec = nowSec + 345600L;
        // Absolute alerts use their own window, up to the end of the day given by
        // tomorrowStartMillis.
        // Relative and repeating alerts look only 345600 seconds (4 days) ahead.
        long rangeMilliSec = TimeUtil.endOfDayMillis(TimeUtil.tomorrowStartMillis());
        long rangeSec = rangeMilliSec/1000;

        long mNowMilliSec = System.currentTimeMillis();
        long mNowSec = mNowMilliSec/1000;

        //1,未来4天内开始且不重复的日程的相对提醒
        String log = "AlertHelper, 1-1:" + System.currentTimeMillis();
        // Pass 1 takes schedules that do not repeat and start within the next 4 days, joined with
        // the local user's alerts whose alert_time is below 864000, meaning an offset before the
        // start.
        String sql = "select * " +
                " from ((select is_all_day,is_repeat,start_at,uid from schedule where start_at>='"+nowSec+"' and start_at<'"+limitSec+"' and is_repeat='0')" +
                " inner join (select rowid,alert_time,schedule_id,uid as alert_id from schedule_alert " +
                "where alert_time<'864000' and user_id='"+AppPrefs.getInstance().getLocalUserId()+"')" +
                " on uid=schedule_id)";
        ArrayList<Map<String,String>> noRepeatAlertList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql,null));
        //计算时间，设置闹铃
        scheduleAlerts(context,noRepeatAlertList,false);


        //2,计算指定了绝对时间的提醒
        log = "AlertHelper, 1-2:" + System.currentTimeMillis();
        // Pass 2 takes the local user's alerts whose alert_time is an absolute time between now
        // and the end of the day after tomorrowStartMillis, joined with their schedule whether it
        // repeats or not.
        sql = "select * " +
                " from ((select rowid,alert_time,schedule_id,uid as alert_id from schedule_alert " +
                "where alert_time<='"+rangeSec+"' and alert_time>='" + mNowSec + "' and user_id='"+AppPrefs.getInstance().getLocalUserId()+"') " +
                "inner join (select is_all_day,is_repeat,start_at,uid from schedule) " +
                "on uid=schedule_id" +
                ")";
        ArrayList<Map<String,String>> normalAlertList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql,null));
        scheduleAlerts(context,normalAlertList,false);


        //3,计算所有重复事件的最近提醒,在未来4天内计算出真实时间点
        log = "AlertHelper, 1-3:" + System.currentTimeMillis();
        // Pass 3 takes repeat rules that have started and have not ended (repeat_end 0 means
        // open-ended), joined with the local user's relative alerts and with schedules flagged
        // is_repeat 1.
        sql = "select * " +
                " from (" +
                "(select R.*,alert_time,alert_id,rowid from ((select repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval," +
                "repeat_start_week,week_interval,repeat_start_month,month_interval,repeat_start_year," +
                "year_interval,month,week,weekday,day,schedule_id from schedule_repeat where " +
                "repeat_start<='"+nowSec+"' and (repeat_end>='"+nowSec+"' or repeat_end='0')) as R" +//重复开始时间，和结束时间,
                " inner join " +
                "(select rowid,alert_time,schedule_id,uid as alert_id from schedule_alert " +
                "where alert_time<='864000'" +
                "and user_id='"+AppPrefs.getInstance().getLocalUserId()+"'" +
                ") as A" +//alert_time:提醒时间,schedule_id,alert_id,rowid
                " on R.schedule_id=A.schedule_id)" +
                ")" +//只选用重复日程
                " inner join (select * from schedule where is_repeat='1') on uid=schedule_id)";//选用开始时间，结束时间

        Cursor cursor = TodoDatabase.getInstance().rawQuery(sql,null);
        ArrayList<Map<String,String>> originalInfo = DbHelper.cursorToList(cursor);
        log = "AlertHelper, 1-4:" + System.currentTimeMillis();
        // Each repeating rule is expanded over the next 4 days, and only its nearest alert in the
        // window gets an alarm; the next one is set on a later scan.
        for(int i = 0; i < originalInfo.size(); i++){
            Map<String,String> originalData = originalInfo.get(i);
            //生成之后的日程
            ArrayList<Map<String,String>> originalList = RepeatScheduler.expandOccurrences(originalData,nowSec,limitSec,false);
            //闹铃,只安排下次提醒
            scheduleAlerts(context,originalList,true);
        }
        log = "AlertHelper, 1-5:" + System.currentTimeMillis();
    }


    // 闹钟监测线程
    private Timer timer = null;
    /**
     * Timer thread state shared with stopAlerting; both fields are replaced on every startAlerting
     * call.
     */
    private AlertTickTask tickTask = null;
    // 闹钟计时
    private int tickCount = 0;
    /**
     * Number of one-second ticks before the alert stops itself, giving about 30 seconds of sound
     * and vibration.
     */
    private int maxTicks = 30;
    /**
     * Set only when vibration is enabled; stopAlerting works even if it is still null.
     */
    private Vibrator vibrator;

    // 检测到时间时
    public void checkAlerts() {
		// A new AsyncTask is made on each call because an AsyncTask instance can execute only
		// once.
		SystemAlertTask task = new SystemAlertTask();
        task.execute(0);
	}

    // 装载计时线程
    private class AlertTickTask extends TimerTask {
        @Override
        public void run() {
            // 计时
            tickCount++;
            Message msg = new Message();
            msg.what = 1;
            tickHandler.sendMessage(msg);
        }
    }

    private Handler rescheduleHandler = new Handler();
	/**
	 * Rebuilds the three system alarms and then rescans the database for task alerts.
	 */
	private Runnable rescheduleRunnable = new Runnable(){
		public void run(){
			scheduleSystemAlerts(context);
			checkAlerts();
		}
	};
	public void rescheduleDelayed(long timeInMillSeconds){
		// Removing the pending run first means repeated calls collapse into one run, timed from
		// the latest call.
		rescheduleHandler.removeCallbacks(rescheduleRunnable);
		rescheduleHandler.postDelayed(rescheduleRunnable,timeInMillSeconds);

	}

    private Handler snoozeHandler = new Handler();
    private Runnable snoozeRunnable = new Runnable() {
        @Override
        public void run() {
            checkAlerts();

        }
    };

    /**
     * Same debouncing as rescheduleDelayed: only the last call within the delay leads to a
     * checkAlerts run.
     */
    public void snooze(long snoozeDelay) {
       snoozeHandler.removeCallbacks(snoozeRunnable);
        snoozeHandler.postDelayed(snoozeRunnable,snoozeDelay);
    }

	public void onAlarmIntent(Intent intent) {
        // 0 is the default for a missing extra and means the intent is not a system alert.
        int mode = intent.getIntExtra(systemAlertModeKey,0);
        if(mode == 0){
            return;
        }
        if(mode == modeDaily){
            // The rescan is queued before the checks below, so it still happens when the reminder
            // is disabled (-2) or the day is a weekend.
            snooze(3000);
            if(AppPrefs.getInstance().getAlertMorningArrangeTime() == -2){
                return;
            }
            Calendar cal = Calendar.getInstance();
            int weekDay = cal.get(Calendar.DAY_OF_WEEK);
            // The morning and evening reminders are shown on weekdays only, even though their
            // alarms repeat daily.
            if(weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY){
                return;
            }

            showSystemAlertNotification(context,modeDaily);


        }else if(mode == modeStat){
            snooze(3000);

            if(AppPrefs.getInstance().getAlertNightReviewTime() == -2){
                return;
            }
            Calendar cal = Calendar.getInstance();
            int weekDay = cal.get(Calendar.DAY_OF_WEEK);
            if(weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY){
                return;
            }
            showSystemAlertNotification(context,modeStat);
        }else if(mode == modeWeekly){
            // The weekly reminder queues no rescan and is shown only when the alarm is handled on
            // a Sunday.
            if(AppPrefs.getInstance().getAlertWeekReviewTime() == -2){
                return;
            }
            Calendar cal = Calendar.getInstance();
            int weekDay = cal.get(Calendar.DAY_OF_WEEK);
            if(weekDay == Calendar.SUNDAY){
                showSystemAlertNotification(context,modeWeekly);
            }
        }
    }

    /**
     * Looks up the alert in the background and returns the merged task data, or null to show
     * nothing. Null is returned when needsLogin() is not true, when the alert is missing or
     * belongs to another user, when no occurrence falls in the window, when the task, team or
     * membership is missing, when the team status is not "0", or when the schedule (or this
     * occurrence) already has check status "1".
     */
    public void showAlertByUid(String uid){
        AsyncTask<String,Integer,Map<String,String>> worker = new AsyncTask<String, Integer, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(String... strings) {
                boolean result = false;
                String alertUid = strings[0];
                if(AppPrefs.getInstance().needsLogin() == false){
                    return null;
                }
                String selfUid = AppPrefs.getInstance().getLocalUserId();

                String teamId = null;
                String taskUid = null;
                String scheduleId = null;
                Map<String,String> alertMap = null;
                Cursor cursor = null;
                try {
                    // rowid is selected explicitly because "select *" does not return it; it later
                    // becomes the notification id and request code.
                    cursor = TodoDatabase.getInstance().rawQuery("select rowid,* from schedule_alert where uid=?", new String[]{alertUid});
                    if (cursor.moveToFirst()) {
                        alertMap = DbHelper.cursorToMap(cursor);
                    }
                } catch (Exception e) {
                    if(cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }finally {
                    if(cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                if(alertMap != null){
                    String fuid = alertMap.get("user_id");
                    // Only the local user's own alert passes; it supplies the schedule, task and
                    // team ids for the lookups below.
                    if(fuid.equals(selfUid)) {
                        scheduleId = alertMap.get("schedule_id");
                        taskUid = alertMap.get("task_id");
                        teamId = alertMap.get("team_id");
                        result = true;
                    }
                }

                Map<String,String> mergedData = null;
                Map<String,String> taskData = null;

                if(result == true){
                    //fetch schedule data.
                    BaseModel schedule = new Schedule(teamId);
                    WhereBuilder where = new WhereBuilder();
                    where.whereEquals("uid",scheduleId);
                    mergedData = schedule.findOneSync(where);
                    if(mergedData != null) {
                        // The schedule's uid is renamed to schedule_id so that merging into
                        // taskData later does not overwrite the task's uid.
                        mergedData.put("schedule_id", mergedData.get("uid"));
                        mergedData.remove("uid");

                        if(mergedData.get("is_repeat").equals("1")){
                            BaseModel repeat = new ScheduleRepeat(teamId);
                            WhereBuilder repeatWhere = new WhereBuilder();
                            repeatWhere.whereEquals("schedule_id",mergedData.get("schedule_id"));
                            Map<String,String> repeatData = repeat.findOneSync(repeatWhere);
                            // Bookkeeping columns are removed so the merge does not overwrite the
                            // schedule's own values with the repeat rule's.
                            repeatData.remove("created_at");
                            repeatData.remove("updated_at");
                            repeatData.remove("user_id");
                            repeatData.remove("uid");
                            repeatData.remove("team_id");
                            repeatData.remove("status");
                            repeatData.remove("entropy");
                            mergedData.putAll(repeatData);

                            // Expands from now until tomorrowStartMillis; an empty or null result
                            // means no occurrence is due, so nothing is shown.
                            ArrayList<Map<String,String>> list = RepeatScheduler.expandOccurrences(
                                    mergedData,TimeUtil.nowMillis()/1000,TimeUtil.tomorrowStartMillis()/1000,false);

                            if(list == null){
                                return null;
                            }

                            if(list.size() <= 0){
                                return null;
                            }
                            Map<String,String> currentItem = list.get(0);
                            // The first occurrence's times replace the schedule's template times.
                            // They are used for the check lookup and shown in the notification.
                            mergedData.put("start_at",currentItem.get("start_at"));
                            mergedData.put("end_at",currentItem.get("end_at"));
                        }

                        BaseModel task = new TaskScheduleQuery(teamId);
                        WhereBuilder taskWhere = new WhereBuilder();
                        taskWhere.whereEquals("uid",taskUid);
                        taskData = task.findOneSync(taskWhere);
                        if(taskData != null) {
                            BaseModel team = new Team();
                            WhereBuilder teamWhere = new WhereBuilder();
                            teamWhere.whereEquals("id",teamId);
                            BaseModel map = new TaskUserMap(teamId);
                            WhereBuilder userWhere = new WhereBuilder();
                            userWhere.whereEquals("task_id",taskUid);
                            userWhere.whereEquals("user_id",AppPrefs.getInstance().getLocalUserId());
                            Map<String,String> userMap = map.findOneSync(userWhere);
                            Map<String,String> teamData = team.findOneSync(teamWhere);
                            // Both the team row and the user's membership row must exist; the role
                            // comes from the membership row and the icon from the team.
                            if (teamData != null && userMap != null) {
                                if(teamData.get("status").equals("0")) {
                                    taskData.put("icon", teamData.get("icon"));
                                    taskData.put("role", userMap.get("role"));
                                    result = true;
                                }else{
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        }else{
                            result = false;
                        }

                        if(result == true){
                            BaseModel checkModel = new ScheduleCheck(teamId);
                            WhereBuilder checkWhere = new WhereBuilder();
                            checkWhere.whereEquals("schedule_id",mergedData.get("schedule_id"));
                            checkWhere.whereEquals("user_id",AppPrefs.getInstance().getLocalUserId());
                            // For a repeating schedule the check row is matched per occurrence by
                            // start_at, so finishing one occurrence does not hide the others.
                            if(mergedData.get("is_repeat").equals("1")){
                                checkWhere.whereEquals("start_at",mergedData.get("start_at"));
                            }
                            Map<String,String> checkResult = checkModel.findOneSync(checkWhere);
                            if(checkResult != null){
                                if(checkResult.containsKey("status")) {
                                    String val = checkResult.get("status");
                                    if (!TextUtils.isEmpty(val)) {
                                        if (val.equals("1")) {
                                            return null;
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        result = false;
                    }
                }
                if(result == true){
                    // These columns are removed so they do not overwrite the task's own values;
                    // for keys left in both maps, such as start_at, the schedule's value wins.
                    mergedData.remove("created_at");
                    mergedData.remove("updated_at");
                    mergedData.remove("user_id");
                    mergedData.remove("entropy");
                    mergedData.remove("task_id");
                    mergedData.remove("team_id");

                    taskData.putAll(mergedData);
                    taskData.put("alert_id",alertUid);
                    // The alert row's rowid replaces whatever rowid taskData had, so the
                    // notification id and PendingIntent request codes match the alarm set for this
                    // alert.
                    taskData.put("rowid",alertMap.get("rowid"));
                    return taskData;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map<String,String> map) {
                super.onPostExecute(map);
                if(map != null) {
                    showTaskNotification(map);
                    startAlerting(map);
                }
            }
        };
        worker.execute(uid);
    }

    private Handler tickHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Timer task only counts ticks; the limit is checked here, and when tickCount
            // reaches maxTicks (30) everything stops.
            if(tickCount >= maxTicks){
                stopAlerting();
            }
        }
    };

    // 停止闹钟
    public void stopAlerting() {
        try{
            timer.purge();
            timer.cancel();
            timer = null;
        }catch(Exception e){

        }
        // 结束播放音乐
        try{
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }catch(Exception e){

        }
        // 结束震动
        try{
            vibrator.cancel();
        }catch(Exception e){

        }

    }
}
