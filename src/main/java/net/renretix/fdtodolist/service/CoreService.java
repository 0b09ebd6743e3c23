/*
 * onCreate runs in a fixed order: database and AppPrefs first, then the helpers, then both
 * receivers, the running flag, the startup jobs, and last the init_data_prepared broadcast, so
 * listeners of that broadcast find everything set up. onStartCommand handles actions sent by Main,
 * the alarm system, settings and the widget; localReceiver handles the app's own broadcasts;
 * systemReceiver handles clock and network changes. Most paths only schedule a helper job with its
 * CVDelays delay.
 */
package net.renretix.fdtodolist.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.List;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.appwidget.WidgetRefresher;
import net.renretix.fdtodolist.common.CVAction;
import net.renretix.fdtodolist.common.CVDelays;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.util.AlertHelper;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.ServerTimeSync;
import net.renretix.fdtodolist.util.SyncHelper;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.util.TaskNotifier;
import net.renretix.fdtodolist.util.TeamDataCleaner;
import net.renretix.fdtodolist.util.TeamDataRefresher;
import net.renretix.fdtodolist.util.TeamUserLoader;

/**
 * The app's background service. On creation it opens the database, loads AppPrefs and sends the
 * local init_data_prepared broadcast that Main waits for. Afterwards it turns the actions started
 * on it and the local broadcasts of the app into sync, summary notification, alert, widget and
 * team data jobs, each after its delay in CVDelays.
 */
public class CoreService extends Service {
    /**
     * Action strings local to this class; senders have to use exactly the same text for
     * localReceiver to pick them up.
     */
    private static final String ACTION_OPERATE_RECORD_CHANGED = "net.renretix.fdtodolist.action_operaterecordchanged";
    private static final String ACTION_TEAM_DATA_CHANGED = "net.renretix.fdtodolist.action_teamdatachanged";

    /**
     * Static, so other code can ask whether the service is up without binding; set true once
     * onCreate has registered the receivers and false at the start of onDestroy.
     */
    private static boolean running = false;

    private LocalBroadcastManager localBroadcastManager;
    private SyncHelper syncHelper;
    private TaskNotifier taskNotifier;
    private AlertHelper alertHelper;
    private TeamUserLoader teamUserLoader;
    private TeamDataRefresher teamDataRefresher;
    private WidgetRefresher widgetRefresher;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A database is constructed only when getInstance returns null, so a recreated service
        // does not build a second one while the first exists.
        if (TodoDatabase.getInstance() == null) {
            new TodoDatabase(getApplicationContext());
        }
        // Loaded before needsLogin is read below.
        AppPrefs.getInstance().init();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        syncHelper = new SyncHelper(this);
        taskNotifier = new TaskNotifier(this);
        alertHelper = new AlertHelper(this);
        teamUserLoader = new TeamUserLoader(this);
        teamDataRefresher = new TeamDataRefresher(this);
        widgetRefresher = new WidgetRefresher(this);

        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(CVAction.ACTION_SYNC_COMMAND_MANUAL);
        localFilter.addAction(CVAction.ACTION_SYNC_COMMAND_FORM_PUSH_MSG);
        localFilter.addAction(ACTION_OPERATE_RECORD_CHANGED);
        localFilter.addAction(ACTION_TEAM_DATA_CHANGED);
        localFilter.addAction(CVAction.ACTION_DOWN_SYNC_NEW_DATA);
        localFilter.addAction(CVAction.ACTION_LOG_OR_REGI_IN);
        localFilter.addAction(CVAction.ACTION_LOGOUT);
        localFilter.addAction(CVAction.ACTION_APPWIDGET_FIRST_ADD);
        localBroadcastManager.registerReceiver(localReceiver, localFilter);

        // System broadcasts go through the ordinary Context registration; ACTION_TIME_TICK, sent
        // every minute, reaches only receivers registered in code like this one.
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(Intent.ACTION_TIME_TICK);
        systemFilter.addAction(Intent.ACTION_TIME_CHANGED);
        systemFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        systemFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(systemReceiver, systemFilter);

        running = true;

        // Startup jobs: server time and invalid team cleanup run at once, the others after their
        // InitCoreService delays; sync is scheduled only when needsLogin returns true.
        new ServerTimeSync().resetAndSync();
        TeamDataCleaner.cleanInvalidTeams(true);
        taskNotifier.scheduleRefresh(CVDelays.InitCoreService_UpdateAbNotif);
        widgetRefresher.scheduleRefresh(CVDelays.InitCoreService_UpdateWidget);
        alertHelper.rescheduleDelayed(CVDelays.InitCoreService_UpdateAlert);
        if (AppPrefs.getInstance().needsLogin()) {
            syncHelper.scheduleSync(CVDelays.InitCoreService_Sync);
        }

        // Sent last, after every startup job has been scheduled.
        localBroadcastManager.sendBroadcast(new Intent(CVAction.ACTION_INIT_DATA_PREPARED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system may deliver a null intent; action is then null, no
        // branch matches and the service just stays running.
        String action = (intent == null) ? null : intent.getAction();
        if (CVAction.ACTION_APP_START_FROM_MAIN.equals(action)) {
            if (AppPrefs.getInstance().needsLogin()) {
                syncHelper.scheduleSync(CVDelays.SoftOpen_Sync);
            }
            // Immediate checks here, rather than delayed refreshes.
            taskNotifier.refreshIfStale();
            widgetRefresher.refreshIfStale();
        } else if (CVAction.ACTION_SYSTEM_ALERT.equals(action)) {
            alertHelper.onAlarmIntent(intent);
        } else if (CVAction.ACTION_START_ALERT.equals(action)) {
            alertHelper.showAlertByUid(intent.getStringExtra("uid"));
        } else if (CVAction.ACTION_STOP_ALERT.equals(action)) {
            alertHelper.stopAlerting();
        } else if ("net.renretix.fdtodolist.noti_task_abstract_setting".equals(action)) {
            // AcSettingSystem saved the switch before starting this action.
            if (AppPrefs.getInstance().getBoolean(AppPrefs.keyShowAbstractNotif)) {
                taskNotifier.refresh();
            } else {
                // Removes the foreground state together with its notification when the switch is
                // off.
                stopForeground(true);
            }
        } else if (CVAction.ACTION_APPWIDGET_ITEM_VIEW_CLICK.equals(action)) {
            Intent taskIntent = new Intent(this, EzAcTask.class);
            // The widget's extras are copied so EzAcTask receives the same keys;
            // FLAG_ACTIVITY_NEW_TASK is required when a Service starts an activity.
            if (intent.getExtras() != null) {
                taskIntent.putExtras(intent.getExtras());
            }
            taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(taskIntent);
        } else if (CVAction.ACTION_APPWIDGET_ITEM_CHECK_CLICK.equals(action)) {
            // schedule_id and start_at come from the widget item's intent and are passed on
            // unchanged as text.
            ScheduleSync.updateTaskStatus(intent.getStringExtra("schedule_id"), intent.getStringExtra("start_at"), true);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is where
        // the null intent above comes from.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so isRunning reports false while teardown runs; both receivers were
        // registered in onCreate and are removed here so they do not outlive the service.
        running = false;
        localBroadcastManager.unregisterReceiver(localReceiver);
        unregisterReceiver(systemReceiver);
        alertHelper.stopAlerting();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Runs the cleanup before the refresh; team broadcasts and synced team tables both come
     * through here.
     */
    private void refreshTeams() {
        TeamDataCleaner.cleanInvalidTeams(true);
        teamDataRefresher.refreshTeamData();
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CVAction.ACTION_SYNC_COMMAND_MANUAL.equals(action)) {
                syncHelper.scheduleSync(CVDelays.MANUAL_Sync);
            } else if (CVAction.ACTION_SYNC_COMMAND_FORM_PUSH_MSG.equals(action)) {
                syncHelper.scheduleSync(CVDelays.ServerPushMesg_Sync);
            } else if (ACTION_OPERATE_RECORD_CHANGED.equals(action)) {
                // A missing tableid reads as 0; the sync, notification and widget checks are
                // independent, so one change can start all three jobs.
                int tableId = intent.getIntExtra("tableid", 0);
                if (AppPrefs.getInstance().needsLogin()) {
                    syncHelper.scheduleSync(CVDelays.OperateRecordChange_Sync);
                }
                if (TaskNotifier.isTaskEventCode(tableId)) {
                    taskNotifier.scheduleRefresh(CVDelays.OperateRecordChange_UpdateAbNotif);
                }
                if (WidgetRefresher.isMediaKey(tableId)) {
                    widgetRefresher.scheduleRefresh(CVDelays.OperateRecordChange_UpdateWidget);
                }
            } else if (ACTION_TEAM_DATA_CHANGED.equals(action)) {
                refreshTeams();
            } else if (CVAction.ACTION_DOWN_SYNC_NEW_DATA.equals(action)) {
                String tableIds = intent.getStringExtra(CVAction.ACTION_EXTRA_DATA_TableIds);
                // A missing extra becomes "", which splits to a single empty entry and so skips
                // the team refresh while the other jobs still run. Entries are compared whole:
                // "3,12" matches, "3, 12" does not.
                List<String> tables = Arrays.asList((tableIds == null ? "" : tableIds).split(","));
                // team (12) and team_user_map (11)
                if (tables.contains("12") || tables.contains("11")) {
                    refreshTeams();
                }
                taskNotifier.scheduleRefresh(CVDelays.NewDataFromSync_UpdateAbNotif);
                widgetRefresher.scheduleRefresh(CVDelays.NewDataFromSync_UpdateWidget);
                alertHelper.rescheduleDelayed(CVDelays.NewDataFromSync_UpdateAlert);
                teamUserLoader.scheduleRefresh(CVDelays.NewDataFromSync_UpdateMemberInfo);
            } else if (CVAction.ACTION_LOG_OR_REGI_IN.equals(action)) {
                syncHelper.scheduleSync(CVDelays.Login_Sync);
                taskNotifier.scheduleRefresh(CVDelays.LogIn_UpdateAbNotif);
                widgetRefresher.scheduleRefresh(CVDelays.LogIn_UpdateWidget);
                alertHelper.rescheduleDelayed(CVDelays.Login_UpdateAlert);
                teamUserLoader.scheduleRefresh(CVDelays.Login_UpdateMemberInfo);
            } else if (CVAction.ACTION_LOGOUT.equals(action)) {
                // Logout stops any running alert and drops the foreground notification; no sync or
                // refresh is scheduled.
                alertHelper.stopAlerting();
                stopForeground(true);
            } else if (CVAction.ACTION_APPWIDGET_FIRST_ADD.equals(action)) {
                // The first widget added is filled at once rather than after a delay.
                widgetRefresher.refreshData();
            }
        }
    };

    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                // Both refresh only when the day has changed since their last load.
                taskNotifier.refreshIfStale();
                widgetRefresher.refreshIfStale();
            } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                taskNotifier.scheduleRefresh(CVDelays.TimeChange_UpdateAbNotif);
                widgetRefresher.scheduleRefresh(CVDelays.TimeChange_UpdateWidget);
                alertHelper.rescheduleDelayed(CVDelays.TimeChange_UpdateAlert);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A connectivity broadcast also arrives when the network is lost, so sync is
                // scheduled only while a network is available and needsLogin holds.
                if (SyncRequest.isNetworkAvailable(context) && AppPrefs.getInstance().needsLogin()) {
                    syncHelper.scheduleSync(CVDelays.NetChanged_Sync);
                }
            }
        }
    };
}
