package net.renretix.fdtodolist.test;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.core.data.BaseModel;
import app.core.data.DatabaseHelper;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.Note;
import app.core.data.request.Position;
import app.core.data.request.Project;
import app.core.data.request.Schedule;
import app.core.data.request.ScheduleCheck;
import app.core.data.request.Tag;
import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.TimeUtil;
import app.schedule.repeat.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcAlertSingle;
import net.renretix.fdtodolist.activity.AcPermissionRequest;
import net.renretix.fdtodolist.activity.TestShare;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.service.DaemonJobService;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.test.log.LogReporter;
import net.renretix.fdtodolist.util.RepeatUtils;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.SerializableMap;
import net.renretix.fdtodolist.widget.BackupManager;

/**
 * Swipe-back activity whose state is the team arrays filled in onCreate plus a Volley queue that
 * onDestroy stops; all generators assume onCreate has already run.
 */
public class TestAc extends SwipeBackActivity
{

    /**
     * Single dispatcher for almost every button, keyed on the clicked view id; ids not listed fall
     * to the default branch and do nothing.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch ( v.getId() )
            {
                case R.id.test_main_bt_test_log_message:
                    // Writes one fixed entry through LogReporter, a quick way to confirm the log
                    // pipeline saves anything.
                    logTestMessage();
                    break;
                case R.id.test_main_bt_test_permission:
                    // Runs the four permission checks in order; see logPermissionStatus.
                    logPermissionStatus();
                    break;
                case R.id.test_main_bt_alert:
                {
                    // Opens the alert screen at once and posts a sample notification; both use
                    // fixed sample data rather than a stored task.
                    showTaskAlertNotification();
                }
                break;
                case R.id.test_main_bt_profile:
                    // Overwrites the stored token with a fixed value through the synced save, so
                    // later requests that read the token see this value.
                    AppPrefs.getInstance().saveSettingSynced(
                            AppPrefs.keyToken, "123" );
                    break;
                case R.id.test_main_bt_start:
                    // The Handler is created on the UI thread, so the job is scheduled on that
                    // thread 80000 ms, that is 80 seconds, after the click; leaving the screen
                    // does not cancel the pending post.
                    new Handler().postDelayed( new Runnable()
                    {
                        public void run()
                        {
                            scheduleDaemonJob();
                        }
                    }, 80000 );
                    break;
                case R.id.test_main_bt_reset:
                    // Stores an empty string as the password through the synced save.
                    AppPrefs.getInstance().saveSettingSynced(
                            AppPrefs.keyPassword, "" );
                    break;
                case R.id.test_main_bt_backup:
                    {
                        // The backup runs on the UI thread inside the click, so a large backup
                        // blocks the screen until backupAll returns.
                        BackupManager backupMgr = new BackupManager(appContext);
                        backupMgr.backupAll();
                    }
                    break;
                case R.id.test_main_bt_seeddata:
                {
                    // Passing true makes seedTestData hand itself off to a background AsyncTask
                    // and return at once.
                    seedTestData( true );
                }
                break;
                case R.id.test_main_bt_marklist:
                {
                    // Marks random schedules of every team as checked on a background thread.
                    markChecksForAllTeams();
                }
                break;
                case R.id.test_main_bt_generate_tasks:
                {
                    // The argument is not read by generateTasksAsync; it always generates for
                    // every team in teamIds.
                    generateTasksAsync( 0 );
                }
                break;
                case R.id.test_main_bt_score:
                {
                    // Starts the background scoring pass; because there is no break, control
                    // continues into the index listing below on the UI thread.
                    scoreOtherUsersAsync();
                }
                // falls through: the index list is queried as well
                case R.id.test_main_bt_indexlist:
                {
                    // Reads every index from sqlite_master into a list of column-name maps via
                    // DbHelper.cursorToList.
                    DatabaseHelper db = TodoDatabase.getInstance();
                    ArrayList<Map<String, String>> listRelations = DbHelper
                            .cursorToList( db
                                    .rawQuery(
                                            "SELECT * FROM sqlite_master WHERE type = 'index'",
                                            null ) );
                    for ( int i = 0; i < listRelations.size(); ++i )
                    {
                        Map<String, String> relation = listRelations.get( i );
                        String table = relation.get( "sql" );
                        String strRelation = relation.get( "name" );
                        // SQLite keeps a null sql column for indexes it creates itself for UNIQUE
                        // or PRIMARY KEY constraints, so only explicitly created indexes pass this
                        // check.
                        if ( true == TextUtils.isEmpty( table ) )
                        {
                            continue;
                        }else
                        {
                            // Builds a text line per user-created index; it is not passed
                            // anywhere.
                            String strLog = "the index is:"+strRelation;
                        }
                    }
                }
                break;
                case R.id.test_main_bt_dropindex:
                {
                    // Same sqlite_master query as the listing branch, repeated so this branch can
                    // run on its own.
                    DatabaseHelper db = TodoDatabase.getInstance();
                    ArrayList<Map<String, String>> listRelations = DbHelper
                            .cursorToList( db
                                    .rawQuery(
                                            "SELECT * FROM sqlite_master WHERE type = 'index'",
                                            null ) );
                    for ( int i = 0; i < listRelations.size(); ++i )
                    {
                        Map<String, String> relation = listRelations.get( i );
                        String table = relation.get( "sql" );
                        String strRelation = relation.get( "name" );
                        // Automatic indexes have no sql text and SQLite refuses to drop them, so
                        // skipping them here keeps execSql from failing partway through the loop.
                        if ( true == TextUtils.isEmpty( table ) )
                        {
                            continue;
                        }
                        String strLog = "drop index:"+strRelation;
                        
                        // The name comes from sqlite_master and is concatenated unquoted, so an
                        // index whose name needs quoting would make this statement fail. Every
                        // dropped index stays gone until the schema code creates it again.
                        db.execSql( "DROP INDEX "+strRelation );
                    }
                }
                break;
                case R.id.test_main_bt_null:
                {
                    // Calling a method on a null reference throws a NullPointerException on the UI
                    // thread, which ends the process unless an uncaught-exception handler steps
                    // in.
                    String s = null;
                    s.equals( "any string" );
                }
                break;
                case R.id.test_main_bt_crash:
                {
                    Intent i = new Intent();
                    // Opens TestShowCrash through an explicit class, so it needs no resolve check.
                    i.setClass( appContext, TestShowCrash.class );
                    startActivity( i );
                }
                break;
                case R.id.test_main_bt_test_bottomsheet:
                {
                    Intent intentOpenNotebookActivity = new Intent();
                    // The intent carries no action or component; it is started only when
                    // resolveActivity finds a handler, which avoids ActivityNotFoundException.
                    if ( intentOpenNotebookActivity.resolveActivity( getPackageManager() ) != null )
                        startActivity( intentOpenNotebookActivity );
                    }
                    break;
                case R.id.test_main_bt_test_logincustomser:
                    {
                        Intent i = new Intent();
                        // Same resolve-before-start guard as the branch above, again with an empty
                        // intent.
                        if ( i.resolveActivity( getPackageManager() ) != null )
                            startActivity( i );
                    }
                    break;
                case R.id.test_main_bt_photopicker:
                    {
                        Intent i = new Intent();
                        // Opens the TestShare screen by explicit class.
                        i.setClass( appContext, TestShare.class );
                        startActivity( i );
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Listener attached to the memory button in onCreate; its body is empty, so clicks do nothing.
     */
    private View.OnClickListener emptyClickListenerOne
                                                      = new View.OnClickListener()
                                                      {
                                                          @Override
                                                          public void onClick(
                                                                  View v)
                                                          {
                                                          }
                                                      };
    /**
     * Listener attached to the reload-task button in onCreate; also empty.
     */
    private View.OnClickListener emptyClickListenerTwo
                                                      = new View.OnClickListener()
                                                      {
                                                          @Override
                                                          public void onClick(
                                                                  View v)
                                                          {
                                                          }
                                                      };

    /**
     * Set to the activity itself in onCreate and used as the Context for intents, notifications
     * and BackupManager; it is null before onCreate.
     */
    private Context      appContext;

    /**
     * Volley queue created in onCreate and stopped in onDestroy; nothing else in this class adds
     * requests to it.
     */
    private RequestQueue requestQueue;

    /**
     * Team ids in the order AppPrefs.getTeamList returns them; index 0 is treated as the personal
     * space by the task generator and the scorer.
     */
    private String[]     teamIds;
    /**
     * Parallel to teamIds: teamNames[i] names teamIds[i] and is used as a prefix for generated
     * names.
     */
    private String[]     teamNames;

    /**
     * Loads the user's team tasks whose schedules fall between 0 and endTs and randomly submits a
     * checked status for some of them, so past items look mostly done and future ones rarely.
     * Timestamps are in seconds.
     */
    private void markScheduleChecked(String team_id, String user_id,
            long endTs, long nowTs)
    {
        TaskScheduleQuery teamTasks = new TaskScheduleQuery( team_id );
        ArrayList<Map<String, String>> tasks = teamTasks
                .getTeamTasksByDate( team_id, user_id, 0, endTs, false );
        for ( int i = 0; i < tasks.size(); ++i )
        {
            Map<String, String> val = tasks.get( i );
            boolean bMark = false;
            // start_at must be present and numeric for every row; a null or text value throws
            // NumberFormatException and ends the whole pass for this and the remaining teams.
            long ts = Long.parseLong( val.get( "start_at" ) );
            // rand is uniform in 0..99; a past task is marked when rand < 50, a 50% chance, and a
            // future one only when rand is 93..99, 7 values or a 7% chance.
            int rand = ( int ) ( Math.random() * 100 );
            if ( ts < nowTs )
            {
                bMark = ( rand < 50 );
            }else
            {
                bMark = ( rand > 92 );
            }
            if ( bMark == true )
            {
                val.put( "check_status", "1" );
                // The row map itself is mutated and submitted; the final false is forwarded to
                // ScheduleSync unchanged.
                ScheduleSync.submitSchedule( team_id, user_id, val, false );
            }
        }
        tasks.clear();
    }

    /**
     * Inserts 100 random tasks for one team inside a single SQLite transaction, each with a
     * schedule and, when both main rows insert, an alert, optional note and review, subtasks, tags
     * and, for shared teams, assigned members. bInerit true marks a shared team: it switches the
     * task type, adds a weight and draws member assignments.
     */
    private void generateRandomTasks(String teamId, String teamName,
            String userId, String userName, boolean bInerit)
    {
        // Alert offsets in seconds for timed tasks; the two -1 entries make no alert about 2 draws
        // in 9, and 0 means at start time.
        long[] srAlertTimeSecond = { -1, -1, 0, 5 * 60, 10 * 60, 15 * 60,
                                     30 * 60, 60 * 60, 10 * 24 * 60 * 60 };
        // Offset table used for all-day tasks, 7 entries, with -1 again taking 2 of the slots.
        long[] srRepeatAlertTimeSecond = { -1, -1, 0, 24 * 60 * 60,
                                           2 * 24 * 60 * 60, 3 * 24 * 60 * 60,
                                           10 * 24 * 60 * 60 };

        // The team's existing projects, tags and positions are loaded once before the loop and
        // sampled for every task; an empty list just means no link.
        ArrayList<Map<String, String>> projects = DbHelper
                .cursorToList( TodoDatabase
                        .getInstance()
                        .rawQuery( "select * from project where team_id=?",
                                new String[] { teamId } ) );
        ArrayList<Map<String, String>> tags = DbHelper
                .cursorToList( TodoDatabase
                        .getInstance()
                        .rawQuery( "select * from tag where team_id=?",
                                new String[] { teamId } ) );
        ArrayList<Map<String, String>> positions = DbHelper
                .cursorToList( TodoDatabase
                        .getInstance()
                        .rawQuery( "select * from position where team_id=?",
                                new String[] { teamId } ) );
        ArrayList<Map<String, String>> teamMembers = null;
        if ( bInerit == true )
        {
            // Members of a shared team, minus the current user so a task is never assigned back to
            // its owner; only the first matching row is removed.
            teamMembers = DbHelper.cursorToList( TodoDatabase.getInstance()
                    .rawQuery( "select * from team_user_map where team_id=?",
                            new String[] { teamId } ) );
            for ( int i = 0; i < teamMembers.size(); ++i )
            {
                Map<String, String> user = teamMembers.get( i );
                // Each member row must carry user_id; a null there throws before the loop starts.
                if ( user.get( "user_id" ).equals( userId ) == true )
                {
                    teamMembers.remove( i );
                    break;
                }
            }
        }

        // Midnight today plus 365 days gives endTs; stepping back 730 days gives midnight 365 days
        // ago as startTs, both in seconds.
        Calendar c = Calendar.getInstance();
        c.set( Calendar.HOUR_OF_DAY, 0 );
        c.set( Calendar.MINUTE, 0 );
        c.set( Calendar.SECOND, 0 );
        c.set( Calendar.MILLISECOND, 0 );
        c.add( Calendar.DATE, 365 );
        long endTs = c.getTimeInMillis() / 1000;
        c.add( Calendar.DATE, -730 );
        long startTs = c.getTimeInMillis() / 1000;
        // tickDist is negative, 730 days in seconds below zero, so endTs + r * tickDist with r in
        // [0, 1) lands in (startTs, endTs]: a start time spread from one year ago to one year
        // ahead.
        long tickDist = startTs - endTs;

        SQLiteDatabase db = TodoDatabase.getInstance().getWritableDatabase();
        // All 100 inserts share one transaction, so a failure in any insert leaves the team with
        // none of this batch.
        db.beginTransaction();
        try
        {
            for ( int i = 0; i < 100; ++i )
            {
                TaskScheduleQuery task = new TaskScheduleQuery( teamId );
                Schedule schedule = new Schedule( teamId );

                long start_at = ( long ) ( Math.random() * tickDist + endTs );
                // Every task lasts one hour unless the all-day step below widens it.
                long end_at = start_at + ( 1 * 60 * 60 );

                String taskId = task.generateId();
                String scheduleId = schedule.generateId();

                // Shared teams get task type 11 and private ones 1; the privacy value follows the
                // type.
                int taskType = ( bInerit ? 11 : 1 );
                int privacy = ( taskType == 1 ? 6720 : 6728 );

                double dRand = Math.random();
                // dRand * 4 truncates to 0..3, so rank is 1..4 with equal odds.
                int rank = ( int ) ( dRand * 4 ) + 1;
                // The start time in the name keeps generated names distinct in practice and makes
                // them searchable by prefix.
                String name = teamName+"_"+userName+"_task_"+start_at;

                Map<String, String> taskKeyValues = new HashMap<String, String>();
                taskKeyValues.put( "uid", taskId );
                taskKeyValues.put( "rank", ( rank+"" ) );
                taskKeyValues.put( "privacy", ( privacy+"" ) );
                taskKeyValues.put( "team_id", teamId );
                taskKeyValues.put( "user_id", userId );
                taskKeyValues.put( "name", name );
                if ( bInerit == true )
                {
                    taskKeyValues.put( "weight",
                            ( ( int ) ( ( Math.random() * 101 ) ) )+"" );
                }
                
                String proid = null;
                dRand = Math.random();
                // val runs from 1 to about 1.5 times the project count, and anything above the
                // count means no project. With 5 projects, r * 7.5 gives val 1..8, and val <= 5
                // needs r < 2/3, so about two thirds of tasks get a project. With none stored, val
                // is 1 and the task gets no project.
                int val = ( int ) ( dRand * ( ( double ) projects.size() * 1.5 ) ) + 1;
                if ( val > projects.size() )
                {
                    proid = null;
                }else
                {
                    Map<String, String> project = projects.get( val - 1 );
                    proid = project.get( "uid" );
                }
                if ( TextUtils.isEmpty( proid ) == false )
                {
                    taskKeyValues.put( "project_id", proid );
                }

                String posid = null;
                dRand = Math.random();
                // Same two-thirds draw as projects, applied to positions.
                val = ( int ) ( dRand * ( ( double ) positions.size() * 1.5 ) ) + 1;
                if ( val > positions.size() )
                {
                    posid = null;
                }else
                {
                    Map<String, String> position = positions.get( val - 1 );
                    posid = position.get( "uid" );
                }
                if ( TextUtils.isEmpty( posid ) == false )
                {
                    taskKeyValues.put( "position_id", posid );
                }

                // tags
                ArrayList<Map<String, String>> listTags = null;
                // (int)(r * 10 + 1) is 1..10, so nTag is -4..5 and only 1..5 add tags, a 50%
                // chance overall.
                int nTag = ( int ) ( ( Math.random() * 10 ) + 1 ) - 5;
                if ( nTag > 0 )
                {
                    listTags = new ArrayList<Map<String, String>>();
                    ArrayList<Map<String, String>> everyTags = new ArrayList<Map<String, String>>();
                    // Works on a copy so chosen tags can be removed, giving picks without repeats
                    // while the shared tags list stays intact for the next task.
                    everyTags.addAll( tags );

                    for ( int j = 0; j < nTag; ++j )
                    {
                        // Stops early when the team has fewer tags than nTag.
                        if ( everyTags.size() <= 0 )
                            break;

                        dRand = Math.random();
                        int sel = ( int ) ( dRand * ( ( double ) everyTags
                                .size() ) ) + 1; // [1, n]
                        Map<String, String> mpSelTag = new HashMap<String, String>();
                        // Only the tag name is passed on; TaskDbWriter receives names, not tag
                        // ids.
                        mpSelTag.put( "name", everyTags.get( sel - 1 )
                                .get( "name" ) );
                        listTags.add( mpSelTag );
                        everyTags.remove( sel - 1 );
                    }

                    everyTags.clear();
                }

                // team users
                ArrayList<Map<String, String>> listTeamUsers = null;
                if ( bInerit == true )
                {
                    // Same 50% draw for 1..5 members, sampled without repeats from the copy of
                    // teamMembers.
                    int nTeamUsers = ( int ) ( ( Math.random() * 10 ) + 1 ) - 5;
                    if ( nTeamUsers > 0 )
                    {
                        listTeamUsers = new ArrayList<Map<String, String>>();
                        ArrayList<Map<String, String>> everyTeamUsers = new ArrayList<Map<String, String>>();
                        everyTeamUsers.addAll( teamMembers );

                        for ( int j = 0; j < nTeamUsers; ++j )
                        {
                            if ( everyTeamUsers.size() <= 0 )
                                break;

                            dRand = Math.random();
                            int sel = ( int ) ( dRand * ( ( double ) everyTeamUsers
                                    .size() ) ) + 1; // [1, n]
                            Map<String, String> mpSelTeamUserTag = new HashMap<String, String>();
                            mpSelTeamUserTag.put( "user_id",
                                    everyTeamUsers.get( sel - 1 )
                                            .get( "user_id" ) );
                            listTeamUsers.add( mpSelTeamUserTag );
                            everyTeamUsers.remove( sel - 1 );
                        }

                        everyTeamUsers.clear();
                    }
                }

                // =========
                // schedule
                // =========

                // is all day ?
                int is_all_day = 0;
                // val is 0..9 and only 8 or 9 pass, so 20% of tasks become all-day.
                val = ( int ) ( Math.random() * 10 );
                if ( val > 7 )
                { // 20%
                    is_all_day = 1;
                    // The seconds are scaled to milliseconds for TimeUtil and the results are
                    // stored as seconds, snapping the range to whole days.
                    start_at = TimeUtil.toDayStartSeconds( start_at * 1000 );
                    end_at = TimeUtil.toDayEndSeconds( end_at * 1000 );
                }

                Map<String, String> scheduleKeyValues = new HashMap<String, String>();
                scheduleKeyValues.put( "uid", scheduleId );
                scheduleKeyValues.put( "team_id", teamId );
                scheduleKeyValues.put( "task_id", taskId );
                scheduleKeyValues.put( "user_id", userId );

                scheduleKeyValues.put( "is_all_day", ( is_all_day+"" ) );
                scheduleKeyValues.put( "start_at", ( start_at+"" ) );
                scheduleKeyValues.put( "end_at", ( end_at+"" ) );
                // Default is no repetition; the branch below overwrites it for the few repeating
                // tasks.
                scheduleKeyValues.put( "is_repeat", "0" );

                Map<String, String> repeatRules = null;
                // is repeatable
                val = ( int ) ( Math.random() * 100 ) % 50; // 2%
                // (int)(r * 100) is 0..99 and % 50 is 0 only for 0 and 50, so 2 values in 100 give
                // a 2% chance of repeating.
                if ( val == 0 )
                {
                    scheduleKeyValues.put( "is_repeat", "1" );

                    repeatRules = new HashMap<String, String>();
                    dRand = Math.random();
                    // Types 1..5 map to daily, monthly, yearly, weekly on random days and workdays
                    // in fillRepeatRule.
                    int repeat_type = ( int ) ( dRand * 5 ) + 1; // [1, 5]
                    // fillRepeatRule expects milliseconds, hence the scaling of start_at.
                    fillRepeatRule( repeatRules, start_at * 1000, repeat_type );
                }

                // alerts
                long alertTs = 0;
                dRand = Math.random();
                if ( is_all_day == 0 )
                {
                    // Picks one of the 9 offsets; the 10-day entry is replaced by a timestamp 30
                    // days before start_at.
                    int sel = ( int ) ( dRand * 9 ) + 1; // [1, n]
                    alertTs = srAlertTimeSecond[sel - 1];
                    if ( alertTs >= ( 10 * 24 * 60 * 60 ) )
                    {
                        alertTs = start_at - 30 * 24 * 60 * 60;
                    }
                }else
                {
                    // All-day tasks draw from the 7-entry table instead, with the same 10-day
                    // replacement.
                    int sel = ( int ) ( dRand * 7 ) + 1; // [1, n]
                    alertTs = srRepeatAlertTimeSecond[sel - 1];
                    if ( alertTs >= ( 10 * 24 * 60 * 60 ) )
                    {
                        alertTs = start_at - 30 * 24 * 60 * 60;
                    }
                }

                // attached info
                String attachedNote = ( ( int ) ( Math.random() * 2 ) > 0 ? name+"_remark"
                        : null );
                String attachedReview = ( ( int ) ( Math.random() * 2 ) > 0 ? name+"_review"
                        : null );
                ArrayList<Map<String, String>> listItemKeyValues = null;
                // (int)(r * 11) is 0..10, so subtasks is -5..5 and 1..5 subtasks appear with a 5
                // in 11 chance.
                int subtasks = ( int ) ( Math.random() * 11 ) - 5;
                if ( subtasks > 0 )
                {
                    listItemKeyValues = new ArrayList<Map<String, String>>();
                    for ( int n = 0; n < subtasks; ++n )
                    {
                        Map<String, String> onefield = new HashMap<String, String>();
                        onefield.put( "name", name+"_subtask_"+n );
                        // The sequence comes from TimeUtils.currentTicks, so subtasks created in a
                        // row get ordering values in creation order.
                        onefield.put( "sequence", ( TimeUtils.currentTicks()+""
                                ) );
                        listItemKeyValues.add( onefield );
                    }
                }

                // save to db
                do
                {
                    // The body runs exactly once; the do-while only scopes the block.
                    TaskInfo taskInfo = new TaskInfo( TkEmOpenMode.New,
                            BitMask.ROLE_MASK, taskType, taskKeyValues,
                            scheduleKeyValues, repeatRules, null );
                    long row = TaskDbWriter.insertTask( teamId, userId, taskId,
                            scheduleId, taskInfo, db );
                    long rowSchedule = TaskDbWriter.insertSchedule( teamId,
                            userId, taskId, scheduleId, taskInfo, db );
                    // Dependent rows are written only when both the task and schedule inserts
                    // return a positive row id, so no alert, note, tag or member row points at a
                    // missing task.
                    if ( row > 0 && rowSchedule > 0 )
                    {
                        TaskDbWriter.insertScheduleAlert( teamId, userId,
                                taskId, scheduleId, alertTs, taskInfo, db );
                        TaskDbWriter.insertAttachedNote( teamId, userId,
                                taskId, scheduleId, attachedNote, db );
                        TaskDbWriter.insertAttachedMemo( teamId, userId, taskId,
                                scheduleId, attachedReview, db );
                        TaskDbWriter.insertAttachedTasks( teamId, userId,
                                taskId, scheduleId, listItemKeyValues, db );
                        TaskDbWriter.insertTaskTags( teamId, userId, taskId,
                                scheduleId, listTags, db );
                        TaskDbWriter.addTaskUsers( teamId, userId, taskId,
                                scheduleId, listTeamUsers, db );
                    }
                }while ( false );
            }
            // Marking success here and ending in finally commits the batch; an exception skips
            // this line, so endTransaction rolls back.
            db.setTransactionSuccessful();
        }catch ( Exception e )
        {
            // the batch is dropped and the transaction rolled back
        }finally
        {
            db.endTransaction();
        }
    }

    /**
     * Fills repeatRules for one repeat type from a start time in milliseconds, then sets
     * repeat_start and, half the time, a random repeat_end. Interval fields for days and weeks are
     * in seconds, while month and year intervals are counts.
     */
    private void fillRepeatRule(Map<String, String> repeatRules,
            long current_tick, int repeat_type)
    {
        if ( repeat_type == 1 )
        { // daily
            // Day start is taken in milliseconds and divided to seconds.
            repeatRules.put( "repeat_start_day",
                    ( ( TimeUtil.startOfDayMillis( current_tick )
                            / 1000 )+"" ) );
            repeatRules.put( "day_interval", ( 1 * 24 * 60 * 60 )+"" );
        }else if ( repeat_type == 2 )
        { // monthly
            repeatRules.put( "repeat_start_year",
                    ( RepeatUtils.getYear( current_tick )+"" ) );
            repeatRules.put( "repeat_start_month",
                    ( RepeatUtils.getMonth( current_tick )+"" ) );
            repeatRules.put( "month_interval", ( 1+"" ) );
            repeatRules.put( "day", ( RepeatUtils
                    .getDayOfMonth( current_tick )+"" ) );
        }else if ( repeat_type == 3 )
        { // yearly
            repeatRules.put( "repeat_start_year",
                    ( RepeatUtils.getYear( current_tick )+"" ) );
            repeatRules.put( "year_interval", ( 1+"" ) );
            repeatRules.put( "month",
                    ( RepeatUtils.getMonth( current_tick )+"" ) );
            repeatRules.put( "day", ( RepeatUtils
                    .getDayOfMonth( current_tick )+"" ) );
        }else if ( repeat_type == 4 )
        { // weekly on random weekdays
            // Week start converted from milliseconds to seconds; the interval is one week in
            // seconds.
            repeatRules.put( "repeat_start_week",
                    ( ( RepeatUtils.getStartOfWeek( current_tick )
                            / 1000 )+"" ) );
            repeatRules.put( "week_interval", ( 7 * 24 * 60 * 60 )+"" );

            double dRand = Math.random();
            // 1..6 draws of a weekday; draws may repeat, so 1 to 6 distinct days end up set.
            int val = ( int ) ( dRand * 6 ) + 1;
            String str = "";
            String[] days = { "0", "0", "0", "0", "0", "0", "0" };
            for ( int n = 0; n < val; ++n )
            {
                dRand = Math.random();
                int day_of_week = ( int ) ( dRand * 7 ) + 1; // [1, 7]
                // Position n of the mask holds the digit n+1 when chosen and 0 otherwise; draws 2,
                // 5 and 2 give "0200500".
                days[day_of_week - 1] = ( day_of_week+"" );
            }
            for ( int n = 0; n < 7; ++n )
            {
                str += days[n];
            }
            repeatRules.put( "weekday", str );
        }else if ( repeat_type == 5 )
        { // workdays
            repeatRules.put( "repeat_start_week",
                    ( ( RepeatUtils.getStartOfWeek( current_tick )
                            / 1000 )+"" ) );
            repeatRules.put( "week_interval", ( 7 * 24 * 60 * 60 )+"" );
            // Fixed mask with positions 2 through 6 set, using the same digit layout as the random
            // weekly case.
            repeatRules.put( "weekday", "0234560" );
        }

        // val is 0 or 1, so half of repeating rules get an end date and the rest keep repeat_end
        // 0.
        int val = ( int ) ( Math.random() * 2 );
        long end_at = 0;
        if ( val > 0 )
        { // 50%
            // The current time is only a starting value; for types 1 to 5 it is replaced by the
            // start plus a span chosen by type.
            long nowMillis = System.currentTimeMillis();
            Calendar clr = Calendar.getInstance();
            clr.setTimeInMillis( current_tick );
            if ( repeat_type == 1 )
            {
                // Daily rules end after one month, weekly and workday rules after two, monthly
                // after six and yearly after three years, before the random extra.
                clr.add( Calendar.MONTH, 1 );
                nowMillis = clr.getTimeInMillis();
            }else if ( ( repeat_type == 4 )
                    || ( repeat_type == 5 ) )
            {
                clr.add( Calendar.MONTH, 2 ); // 2 months
                nowMillis = clr.getTimeInMillis();
            }else if ( repeat_type == 2 )
            {
                clr.add( Calendar.MONTH, 6 ); // 6 months
                nowMillis = clr.getTimeInMillis();
            }else if ( repeat_type == 3 )
            {
                clr.add( Calendar.YEAR, 3 ); // 3 years
                nowMillis = clr.getTimeInMillis();
            }

            // 0 ~ 6*30 days, in milliseconds
            nowMillis = nowMillis + ( long ) ( Math.random() * ( 6 * 30 * 24
                    * 60 * 60 * 1000.0 ) );
            end_at = TimeUtil.toDayEndSeconds( nowMillis );
        }
        repeatRules.put( "repeat_start",
                ( TimeUtil.toDayStartSeconds( current_tick )+"" ) );
        repeatRules.put( "repeat_end", ( end_at+"" ) );
    }

    /**
     * Writes sample projects, tags, notes and positions for every team; with async true it reruns
     * itself with false on a background AsyncTask and returns at once, so the UI thread does no
     * database work.
     */
    private void seedTestData(boolean async)
    {
        if ( async == true )
        {
            new AsyncTask<Integer, Integer, Object>()
            {
                protected Object doInBackground(Integer... ids)
                {
                    seedTestData( false );
                    return null;
                }
            }.execute( 0 );
            return;
        }

        // The nickname is read once and placed in every generated name so data from different
        // users can be told apart.
        String nickname = AppPrefs.getInstance().getString(
                AppPrefs.keyNickname );

        // project
        for ( int n = 0; n < 5; ++n )
        {
            for ( int i = 0; i < teamIds.length; ++i )
            {
                // val is 1..10 and values 8 to 10 give status 1, so about 30% of projects get that
                // status.
                int val = ( int ) ( ( Math.random() * 10 ) + 1 );
                int status = ( val > 7 ? 1 : 0 ); // 30%

                BaseModel md = new Project( teamIds[i] );
                md.putValue( "name", teamNames[i]+"_"+nickname
                        +"_Pj_"+n );
                md.putValue( "team_id", teamIds[i] );
                md.putValue( "privacy", 6728 );
                md.putValue( "status", status );
                // Each model saves on its own with no surrounding transaction, so a failure
                // partway leaves the earlier rows in place.
                md.save();
            }
        }

        // tag
        for ( int n = 0; n < 5; ++n )
        {
            for ( int i = 0; i < teamIds.length; ++i )
            {
                // Five tags per team, named by team, nickname and index.
                BaseModel md = new Tag( teamIds[i] );
                md.putValue( "name", teamNames[i]+"_"+nickname+"_T_"+n );
                md.putValue( "team_id", teamIds[i] );
                md.save();
            }
        }

        // note
        for ( int n = 0; n < 100; ++n )
        {
            for ( int i = 0; i < teamIds.length; ++i )
            {
                // 100 notes per team; the sequence from currentTicks orders notes by creation
                // time.
                BaseModel md = new Note( teamIds[i] );
                md.putValue( "name", teamNames[i]+"_"+nickname
                        +"_note note note_"+n );
                md.putValue( "sequence", TimeUtils.currentTicks() );
                md.save();
            }
        }

        // position
        for ( int n = 0; n < 5; ++n )
        {
            for ( int i = 0; i < teamIds.length; ++i )
            {
                // Five positions per team with the same fixed coordinates; map_type and coor_type
                // are passed through as given.
                BaseModel md = new Position( teamIds[i] );
                md.putValue( "map_type", 1 );
                md.putValue( "coor_type", 3 );
                md.putValue( "team_id", teamIds[i] );
                md.putValue( "name", teamNames[i]+"_"+nickname
                        +"_Po_"+n );
                md.putValue( "latitude", "12.3456" );
                md.putValue( "longitude", "65.4321" );
                md.save();
            }
        }
    }

    /**
     * Runs markScheduleChecked for every team on a background thread, covering schedules from the
     * start up to midnight today plus 3 months.
     */
    private void markChecksForAllTeams()
    {
        new AsyncTask<Integer, Integer, Object>()
        {
            protected Object doInBackground(Integer... ids)
            {
                String user_id = AppPrefs.getInstance().getLocalUserId();

                Calendar c = Calendar.getInstance();
                c.set( Calendar.HOUR_OF_DAY, 0 );
                c.set( Calendar.MINUTE, 0 );
                c.set( Calendar.SECOND, 0 );
                c.set( Calendar.MILLISECOND, 0 );
                c.add( Calendar.MONTH, 3 ); // 3 month

                long endTs = c.getTimeInMillis() / 1000;
                // nowTs separates past tasks, marked half the time, from future ones, marked 7% of
                // the time.
                long nowTs = System.currentTimeMillis() / 1000;

                for ( int i = 0; i < teamIds.length; ++i )
                {
                    markScheduleChecked( teamIds[i], user_id, endTs, nowTs );
                }

                return null;
            }
        }.execute();
    }

    /**
     * Generates 100 random tasks per team in the background; teamIds must hold at least one entry,
     * as index 0 is read unconditionally.
     */
    private void generateTasksAsync(int count)
    {
        new AsyncTask<Integer, Integer, Object>()
        {
            protected Object doInBackground(Integer... ids)
            {
                String nickname = AppPrefs.getInstance().getString(
                        AppPrefs.keyNickname );
                String user_id = AppPrefs.getInstance().getLocalUserId();

                // The first team is generated as a private space with bInerit false; every other
                // team gets member assignment and weights.
                generateRandomTasks( teamIds[0], teamNames[0], user_id,
                        nickname, false );
                for ( int i = 1; i < teamIds.length; ++i )
                {
                    generateRandomTasks( teamIds[i], teamNames[i], user_id,
                            nickname, true );
                }

                return null;
            }
        }.execute( 0 );
    }

    /**
     * In the background, gives a random score to checked schedules of other users in shared teams,
     * leaving the first team, already scored checks and checks with role ROLE_MASK untouched.
     */
    private void scoreOtherUsersAsync()
    {
        new AsyncTask<Integer, Integer, Object>()
        {
            protected Object doInBackground(Integer... ids)
            {
                String user_id = AppPrefs.getInstance().getLocalUserId();

                // Only checks with status "1" by users other than the local one are loaded.
                ArrayList<Map<String, String>> listScheduleChecks = DbHelper
                        .cursorToList(
                                TodoDatabase
                                        .getInstance()
                                        .rawQuery(
                                                "select * from schedule_check where user_id!=? and status=?",
                                                new String[] { user_id, "1" } ) );

                for ( int i = 0; i < listScheduleChecks.size(); ++i )
                {
                    Map<String, String> check = listScheduleChecks.get( i );

                    // team_id, score and role must be present on each row; a null there throws and
                    // stops the pass.
                    if ( check.get( "team_id" ).equals( teamIds[0] ) == true )
                        continue;

                    // a random score
                    if ( Integer.parseInt( check.get( "score" ) ) > 0
                            || ( Integer.parseInt( check.get( "role" ) ) == BitMask.ROLE_MASK ) )
                    {
                        continue;
                    }

                    // val is 0..3 with equal odds, giving 100, 80, 60 or 30 each a quarter of the
                    // time.
                    int val = ( int ) ( Math.random() * 4 );
                    int score = 100;
                    if ( val == 0 )
                    {
                        score = 100;
                    }else if ( val == 1 )
                    {
                        score = 80;
                    }else if ( val == 2 )
                    {
                        score = 60;
                    }else
                    {
                        score = 30;
                    }

                    String team_id = check.get( "team_id" );
                    BaseModel md = new ScheduleCheck( team_id );
                    // The update is limited to the one row whose uid matches the check being
                    // scored.
                    WhereBuilder where = new WhereBuilder();
                    where.whereEquals( "uid", check.get( "uid" ) );

                    md.putValue( "score", score );
                    md.update( where );
                }

                listScheduleChecks.clear();
                return null;
            }
        }.execute();
    }

    /**
     * Opens the alert activity directly, then posts a high-importance sample notification whose
     * tap opens the task screen and whose dismissal sends a stop action to CoreService.
     */
    private void showTaskAlertNotification()
    {
        // show the alert screen directly
        Intent in = new Intent();
        in.setClass( appContext, AcAlertSingle.class );
        Bundle bd = new Bundle();
        SerializableMap serMap = new SerializableMap();
        // The map inside is set to null, so AcAlertSingle receives a wrapper with no task data.
        serMap.setMap(null);
        bd.putSerializable( "task_data", serMap );
        in.putExtras(bd);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK; together they clear
        // the current task before the alert opens, and NO_HISTORY drops the alert once the user
        // leaves it.
        in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(in);  
        // The same id is the notify id and both PendingIntent request codes; posting again
        // replaces the earlier notification.
        int notificationId = ( int ) 123123;
        final String CHANNEL_ID = "net.renretix.fdtodolist.task_alert_notify";
        // On API 26 and later a notification needs a channel; creating one that already exists
        // with this id does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            final CharSequence name = "待办任务提醒";
            final String description = "待办提醒时显示该通知";
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.YELLOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.logo_a); // notification icon
        // -1 is Notification.DEFAULT_ALL, turning on default sound, vibration and lights.
        mBuilder.setDefaults(-1);
        mBuilder.setAutoCancel(true);
        String strTitle ="今天晚上开会";
        // The title is a fixed non-empty sample, so both setters always run; the check matters
        // only if the title becomes dynamic.
        if(TextUtils.isEmpty(strTitle) == false)
        {
            mBuilder.setTicker(strTitle);
            mBuilder.setContentTitle(strTitle);
        }

        String strAlertFormattedTime =  "提醒时间：12:30";
        if(TextUtils.isEmpty(strAlertFormattedTime) == false)
        {
            mBuilder.setContentText(strAlertFormattedTime);
        }
        // opens the task screen when the notification is tapped
        Intent moreInfoIntent = new Intent();  
        moreInfoIntent.putExtras( new Bundle() );
        moreInfoIntent.setClass(appContext, EzAcTask.class);
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent already registered under
        // this request code.
        PendingIntent pi = PendingIntent.getActivity( appContext,
                notificationId, moreInfoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT );
        mBuilder.setLights( Color.YELLOW, 1000,
                1000 );
        mBuilder.setContentIntent( pi );
        
        Intent intentStopS = new Intent();
        // The action string is how CoreService tells this intent apart from its other start
        // intents.
        intentStopS.setAction( "net.renretix.fdtodolist.stopalert" );
        intentStopS.setClass( appContext, CoreService.class );
        // Same request code as the content intent, but getService and getActivity keep separate
        // PendingIntents, so neither replaces the other.
        PendingIntent piStopService = PendingIntent.getService( appContext, notificationId, intentStopS,
                        PendingIntent.FLAG_UPDATE_CURRENT );
        mBuilder.setDeleteIntent( piStopService );

        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager1 = NotificationManagerCompat.from( appContext );     
        // Issue the notification with notification manager.
        notificationManager1.notify( notificationId, mBuilder.build() );
    }

    private void logTestMessage()
    {
        // Tag "TestLog" lets the entry be found among other saved logs.
        LogReporter.saveLog( "TestLog", "test log info" );
    }

    /**
     * Calls the four AcPermissionRequest checks in turn; each result overwrites strTitle, which is
     * not read afterwards.
     */
    private void logPermissionStatus()
    {
        String strTitle = "test permission location:" + AcPermissionRequest.checkLocationPermissions( this );
        strTitle = "test permission speech:" + AcPermissionRequest.checkAudioPermissions( this ); 
        strTitle = "test permission notification:" + AcPermissionRequest.hasNotificationAccess( this );
        strTitle = "test permission AlertWindow:" + AcPermissionRequest.checkFloatPermissions( this );
    }

    /**
     * Schedules DaemonJobService as a periodic job on API 21 and later; older versions get
     * nothing.
     */
    private void scheduleDaemonJob()
    {
        // schedule jobs
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // schedule the daemon job service
            ComponentName jobServiceName = new ComponentName(
                    this.getPackageName(), DaemonJobService.class.getName() );
            // Job id 1 means scheduling again replaces the existing job instead of adding another.
            JobInfo.Builder builderDaemonjob = new JobInfo.Builder( 1,
                jobServiceName );
            // 15 minutes is the minimum period the system accepts on API 24 and later.
            builderDaemonjob.setPeriodic( 15 * 60 * 1000 );
            // setPersisted(true) keeps the job across reboots and needs the RECEIVE_BOOT_COMPLETED
            // permission, without which schedule throws.
            builderDaemonjob.setRequiredNetworkType( JobInfo.NETWORK_TYPE_NONE ).setRequiresCharging( false )
                    .setRequiresDeviceIdle( false ).setPersisted( true );
            JobScheduler jobScheduler = ( JobScheduler ) getSystemService( Context.JOB_SCHEDULER_SERVICE );
            jobScheduler.schedule( builderDaemonjob.build() );
        }
    }
        

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.test_main );

        // The activity is kept as the context so intents and notifications built in the listeners
        // can use it.
        appContext = this;

        requestQueue = Volley.newRequestQueue( this );

        // the spaces the test data goes to, the personal one first
        ArrayList<Map<String, String>> teams = AppPrefs.getInstance().getTeamList();
        teamIds = new String[teams.size()];
        teamNames = new String[teams.size()];
        for ( int i = 0; i < teams.size(); ++i )
        {
            teamIds[i] = teams.get( i ).get( "id" );
            teamNames[i] = teams.get( i ).get( "name" );
        }

        Button btScheduleJob = ( Button ) findViewById( R.id.test_main_bt_start );
        Button btLogMessage = ( Button ) findViewById( R.id.test_main_bt_test_log_message );
        Button btLogPermission = ( Button ) findViewById( R.id.test_main_bt_test_permission );
        Button btShowAlertWindow = ( Button ) findViewById( R.id.test_main_bt_alert );
        Button btClearToken = ( Button ) findViewById( R.id.test_main_bt_profile );
        Button btClearPwd = ( Button ) findViewById( R.id.test_main_bt_reset );
        Button btBackup = ( Button ) findViewById( R.id.test_main_bt_backup );
        Button btSeedData = ( Button ) findViewById( R.id.test_main_bt_seeddata );
        Button btGenerateTasks = ( Button ) findViewById( R.id.test_main_bt_generate_tasks );
        Button btMarkList = ( Button ) findViewById( R.id.test_main_bt_marklist );
        Button btScore = ( Button ) findViewById( R.id.test_main_bt_score );

        Button btIndexList = ( Button ) findViewById( R.id.test_main_bt_indexlist );
        Button btDropIndex = ( Button ) findViewById( R.id.test_main_bt_dropindex );

        Button btNull = ( Button ) findViewById( R.id.test_main_bt_null );

        Button btCrash = ( Button ) findViewById( R.id.test_main_bt_crash );

		Button btTestBottomSheet = ( Button ) findViewById( R
				.id.test_main_bt_test_bottomsheet );
		Button btTestLoginCustomservice = ( Button ) findViewById( R
				.id.test_main_bt_test_logincustomser );

		Button btPhotoPicker = ( Button ) findViewById(R.id.test_main_bt_photopicker);

        // Every button below except memory, reload and open shares mainClickListener, which
        // dispatches on the view id.
        btScheduleJob.setOnClickListener( mainClickListener );
        btLogMessage.setOnClickListener( mainClickListener );
        btLogPermission.setOnClickListener( mainClickListener );
        btShowAlertWindow.setOnClickListener( mainClickListener );
        btClearToken.setOnClickListener( mainClickListener );
        btClearPwd.setOnClickListener( mainClickListener );
        btBackup.setOnClickListener( mainClickListener );
        btSeedData.setOnClickListener( mainClickListener );
        btGenerateTasks.setOnClickListener( mainClickListener );
        btMarkList.setOnClickListener( mainClickListener );
        btScore.setOnClickListener( mainClickListener );
        btIndexList.setOnClickListener( mainClickListener );
        btDropIndex.setOnClickListener( mainClickListener );
        btNull.setOnClickListener( mainClickListener );

        btCrash.setOnClickListener( mainClickListener );
        btTestBottomSheet.setOnClickListener( mainClickListener );
        btTestLoginCustomservice.setOnClickListener( mainClickListener );
		btPhotoPicker.setOnClickListener( mainClickListener );

        Button btMemory = ( Button ) findViewById( R.id.test_main_bt_memory );
        // The memory and reload buttons get the empty listeners, so tapping them does nothing.
        btMemory.setOnClickListener( emptyClickListenerOne );

        Button btReloadTasks = ( Button ) findViewById( R.id.test_main_bt_reload_task );
        btReloadTasks.setOnClickListener( emptyClickListenerTwo );

        ((Button) findViewById(R.id.test_main_bt_open)).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent();
                // Opens the main screen while this activity stays on the back stack.
                i.setClass( appContext, Main.class );
                startActivity( i );
            }
        } );

    }

    @Override
    protected void onDestroy()
    {
        // The queue is created in onCreate, so the check covers a destroy that happens before it
        // was set; stopping it halts its dispatch threads.
        if ( requestQueue != null )
        {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Only forwards to the superclass.
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Only forwards to the superclass.
        super.onStop();
    }
}
