/*
 * A debug screen whose buttons fill the local database with randomized projects, tags, notes,
 * positions, tasks, check states and scores, list or drop SQLite indexes, post a sample task alert
 * and open other screens. onCreate wires most buttons to one shared click listener and builds the
 * parallel teamIds/teamNames arrays with the current team at index 0; every generator reads those
 * arrays, so they rely on onCreate having run. Database generators run inside AsyncTask background
 * threads, and createRandomTasks writes its 100 tasks in one transaction. Task generation picks
 * from the project, tag and position rows that seeding writes, so seeding first gives tasks
 * something to link to.
 */
package net.renretix.fdtodolist.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import app.core.data.BaseModel;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.util.RepeatUtils;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.SerializableMap;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.task.data.TaskDbWriter;
import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.test.TestShowCrash;
import net.renretix.fdtodolist.appwidget.WidgetRefresher;

public class TestAc extends SwipeBackActivity {
    /**
     * 列表几个Item的点击事件的监听器
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View v) {

            // Dispatches on the clicked view's id; return and break both end the handler here,
            // because nothing follows the switch.
            int viewId = v.getId();
            switch (viewId) {
                case R.id.test_main_permis_info:
                    logPermissions();
                    return;
                case R.id.test_main_tracker:
                    showTaskAlert();
                    return;
                case R.id.test_main_setting_tracker:
                    // Overwrites the stored token preference with an empty string.
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyToken, "");
                    break;
                case R.id.test_main_clear_setting:
                    // Overwrites the stored password preference with an empty string.
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyPassword, "");
                    break;
                case R.id.test_main_reset_firstuse_setting:
                    new WidgetRefresher(context).refreshData();
                    break;
                case R.id.test_main_reset_db:
                    // Passing true makes seedTestData start a background task that calls it again
                    // with false, so the click returns at once.
                    seedTestData(true);
                    break;
                case R.id.test_main_make_tasks:
                    // Generates tasks for every team on a background thread.
                    generateTasksForTeams(0);
                    break;
                case R.id.test_main_set_checks:
                    // Randomizes check states for every team on a background thread.
                    generateChecksForAllTeams();
                    break;
                case R.id.test_main_make_scores:
                    // Scoring runs asynchronously, so the index listing reached by falling through
                    // may run before any score is written.
                    assignRandomScores();
                    // 继续显示索引
                case R.id.test_main_show_drawable:
                    // Reads every index row from sqlite_master into string maps; rows with empty
                    // sql are the automatic indexes SQLite creates for constraints, and they are
                    // skipped.
                    ArrayList<Map<String, String>> indexs = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("SELECT * FROM sqlite_master WHERE type = 'index'", null));
                    for (int i = 0; i < indexs.size(); i++) {
                        Map<String, String> rec = indexs.get(i);
                        String sql = rec.get("sql");
                        String indexName = rec.get("name");
                        if (TextUtils.isEmpty(sql)) {
                            continue;
                        }
                        String info = "the index is:" + indexName;
                    }
                    break;
                case R.id.test_main_show_index:
                    // Same query as above, but each index that has its own SQL is dropped;
                    // automatic constraint indexes are skipped because SQLite refuses to drop
                    // them.
                    ArrayList<Map<String, String>> indexs_01 = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("SELECT * FROM sqlite_master WHERE type = 'index'", null));
                    for (int i = 0; i < indexs_01.size(); i++) {
                        Map<String, String> rec = indexs_01.get(i);
                        String sql = rec.get("sql");
                        String indexName = rec.get("name");
                        if (TextUtils.isEmpty(sql)) {
                            continue;
                        }
                        String info = "drop index:" + indexName;
                        // The index name is concatenated straight into the statement text.
                        TodoDatabase.getInstance().execSql("DROP INDEX " + indexName);
                    }
                    break;
                case R.id.test_main_show_crash:
                    Intent intent = new Intent();
                    // Explicit intent, so it always targets TestShowCrash.
                    intent.setClass(context, TestShowCrash.class);
                    startActivity(intent);
                    break;
                case R.id.test_main_show_crash_02:
                    Intent intent_02 = new Intent();
                    // The activity is started only when some activity resolves the intent, which
                    // avoids ActivityNotFoundException.
                    if (intent_02.resolveActivity(getPackageManager()) != null)
                        startActivity(intent_02);
                    break;
                case R.id.test_main_net_req_test:
                    Intent intent_03 = new Intent();
                    // Same guard: started only if the intent resolves to an activity.
                    if (intent_03.resolveActivity(getPackageManager()) != null)
                        startActivity(intent_03);
                    break;
                case R.id.ui_goto_float_window_ac:
                    Intent intent_01 = new Intent();
                    // Explicit intent to TestShare.
                    intent_01.setClass(context, TestShare.class);
                    startActivity(intent_01);
                    break;
                case R.id.test_main_drop_index:
                    String str = null;
                    if (str.equals("any string")) {

                    }


                    break;
                default:
                    return;
            }

        }
    };
    /**
     * Click handler for the first blank button; it does nothing.
     */
    private View.OnClickListener blankListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


        }
    };
    /**
     * Click handler for the second blank button; it does nothing.
     */
    private View.OnClickListener blankListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Filled in onCreate: index 0 holds the current team, then the other teams in team-list order.
     */
    private String[] teamIds;
    /**
     * Parallel to teamIds; the name at index 0 is set to an empty string, so generated names for
     * the current team begin with "_".
     */
    private String[] teamNames;
    /**
     * Set to this activity in onCreate and used for intents and notifications.
     */
    private Context context;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * 给每个team添加若干项目、标签、笔记和位置记录，用于填充页面显示。
     */
    private void seedTestData(boolean bShowDlg) {
        // With true, the work is handed to a background AsyncTask that recurses with false and
        // this call returns at once; with false, all writes happen on the calling thread.
        if (bShowDlg) {
            new AsyncTask<Integer, Integer, Object>() {

                @Override
                protected Object doInBackground(Integer... integers) {
                    seedTestData(false);

                    return null;
                }
            }.execute(0);
            return;
        }

        // Per team this writes 5 projects, 5 tags, 100 notes and 5 positions; with 3 teams that is
        // 15 + 15 + 300 + 15 = 345 saves.
        int size = 5;

        // The nickname goes into every generated name so records made by different users can be
        // told apart.
        String prevfix = AppPrefs.getInstance().getString(AppPrefs.keyNickname);
        for (int j = 0; j < size; j++) {
            // 循环teams
            for (int i = 0; i < teamIds.length; i++) {
                // nRandom is 1 to 10; only 8, 9 and 10 give status 1, so about 30% of projects get
                // it.
                int nRandom = (int) ((Math.random() * 10) + 1);
                int nStatus = 0;
                if (nRandom > 7) {
                    nStatus = 1;
                }

                BaseModel rec = new Project(teamIds[i]);
                // For team "A", nickname "bob" and j = 2 the name is "A_bob2".
                rec.putValue("name", teamNames[i] + "_" + prevfix + "" + j);
                rec.putValue("team_id", teamIds[i]);
                rec.putValue("privacy", 6728);
                rec.putValue("status", nStatus);

                rec.save();
            }
        }

        size = 5;
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < teamIds.length; i++) {
                BaseModel rec = new Tag(teamIds[i]);
                rec.putValue("name", teamNames[i] + "_" + prevfix + "" + j);
                rec.putValue("team_id", teamIds[i]);
                rec.save();
            }
        }


        size = 100;
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < teamIds.length; i++) {
                BaseModel rec = new Note(teamIds[i]);
                rec.putValue("name", teamNames[i] + "_" + prevfix + "_note note note_" + j);
                // Each note takes the current tick count as its sequence, so later notes get
                // values at least as large as earlier ones.
                rec.putValue("sequence", TimeUtils.currentTicks());
                rec.save();
            }
        }

        size = 5;
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < teamIds.length; i++) {
                BaseModel rec = new Position(teamIds[i]);
                // Map and coordinate types are fixed, and latitude and longitude are left as empty
                // strings.
                rec.putValue("map_type", 1);
                rec.putValue("coor_type", 3);
                rec.putValue("team_id", teamIds[i]);
                rec.putValue("name", teamNames[i] + "_" + prevfix + "" + j);
                rec.putValue("latitude", "");
                rec.putValue("longitude", "");
                rec.save();
            }
        }

    }

    /**
     * 为每个team中 3个月后的某天之前的签到任务 随机设置签到状态
     */
    private void generateChecksForAllTeams() {
        new AsyncTask<Integer, Integer, Object>() {

            @Override
            protected Object doInBackground(Integer... params) {

                // The local user's id; only this user's tasks are given check states.
                String netId = AppPrefs.getInstance().getLocalUserId();
                // 获取3个月之后那一天零点的秒数
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // The cutoff is midnight three months ahead; run at 15:30 on January 10 it is
                // April 10 00:00, converted to seconds.
                calendar.add(Calendar.MONTH, 3);
                long nTimeStart = calendar.getTimeInMillis() / 1000;
                // 当前时间的秒数
                long nTimeEnd = System.currentTimeMillis() / 1000;


                // Each team is handled in turn on this one background thread.
                for (int i = 0; i < teamIds.length; i++) {
                    randomizeCheckStatus(teamIds[i], netId, nTimeStart, nTimeEnd);
                }

                return null;
            }
        }.execute(new Integer[0]);
    }

    /**
     * 为其他成员已完成(status=1)且尚未评分的签到记录随机打分
     */
    private void assignRandomScores() {
        new AsyncTask<Integer, Integer, Object>() {

            @Override
            protected Object doInBackground(Integer... params) {


                String curUserId = AppPrefs.getInstance().getLocalUserId();

                // Selects completed checks (status 1) that belong to other users; every column
                // comes back as a string.
                ArrayList<Map<String, String>> list = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("select * from schedule_check where user_id!=? and status=?", new String[]{curUserId, "1"}));
                for (int i = 0; i < list.size(); i++) {
                    Map<String, String> rec = list.get(i);
                    // teamIds[0] is the current team, whose checks are skipped.
                    if (rec.get("team_id").equals(teamIds[0])) {
                        // 第一个team是自己，不需要评分
                        continue;
                    }

                    // score and role must hold integer text in every row; parseInt throws on
                    // anything else.
                    int nScore = Integer.parseInt(rec.get("score"));
                    if (nScore > 0) {
                        continue;
                    }

                    if (Integer.parseInt(rec.get("role")) == BitMask.ROLE_MASK) {
                        // 不需要自己评分自己
                        continue;
                    }


                    // 让产生 100、80、60、30 的分数，每个分数的概率是25%
                    int nRandom = (int) (Math.random() * 4);
                    // nRandom is 0 to 3 with equal chance, so 0 gives 100, 1 gives 80, 2 gives 60
                    // and 3 gives 30.
                    int nS = 0;
                    if (nRandom == 0) {
                        nS = 100;
                    } else if (nRandom == 1) {
                        nS = 80;
                    } else if (nRandom == 2) {
                        nS = 60;
                    } else {
                        nS = 30;
                    }


                    // 保存起来
                    String team_id = rec.get("team_id");
                    // Only the score column is updated, on the row whose uid matches in that
                    // team's schedule_check data.
                    WhereBuilder pMap = new WhereBuilder();
                    BaseModel chRec = new ScheduleCheck(team_id);
                    pMap.whereEquals("uid", rec.get("uid"));
                    chRec.putValue("score", nS);
                    chRec.update(pMap);
                }

                // Drops the row maps once all updates are made.
                list.clear();

                return null;
            }
        }.execute(new Integer[0]);
    }

    /**
     * 某个时间点之前 的 签到任务 随机产生 成功和未签到
     */
    private void randomizeCheckStatus(String team_id, String user_id, long nStart, long nEndToday) {
        // Fetches this user's tasks in the team from time 0 up to nStart (three months ahead), so
        // both past and upcoming tasks are included.
        TaskScheduleQuery chMockRec = new TaskScheduleQuery(team_id);
        ArrayList<Map<String, String>> list = chMockRec.getTeamTasksByDate(team_id, user_id, 0L, nStart, false);
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> rec = list.get(i);
            // start_at is seconds, the same unit as nEndToday, so the two compare directly.
            long nTaskTime = Long.parseLong(rec.get("start_at"));
            // nRandom is 0 to 99: tasks before now succeed for 0 to 49 (50%), later tasks only for
            // 93 to 99 (7%).
            int nRandom = (int) (Math.random() * 100);

            boolean bCheckSucc = false;
            if (nTaskTime < nEndToday) {
                // 当前时间之前的签到任务，大约一半签到成功
                if (nRandom < 50) {
                    bCheckSucc = true;
                }
            } else {
                // 之后的签到任务中，只有少数签到成功
                if (nRandom > 92) {
                    bCheckSucc = true;
                }
            }

            if (bCheckSucc) {
                // Only successful checks are written back; failed ones stay unchanged, which
                // leaves them as not checked in.
                rec.put("check_status", "1");

                // Sends the updated row through ScheduleSync for this team and user with the flag
                // false.
                ScheduleSync.submitSchedule(team_id, user_id, rec, false);
            }

        }

        list.clear();

    }

    /**
     * Generates 100 tasks per team in the background: personal tasks for the current team at index
     * 0 and team tasks for every other team.
     */
    private void generateTasksForTeams(int nTeamSize) {
        new AsyncTask<Integer, Integer, Object>() {

            @Override
            protected Object doInBackground(Integer... params) {


                String prevfix = AppPrefs.getInstance().getString(AppPrefs.keyNickname);
                String curUserId = AppPrefs.getInstance().getLocalUserId();
                // 循环teams
                createRandomTasks(teamIds[0], teamNames[0], curUserId, prevfix, false);
                for (int i = 1; i < teamIds.length; i++) {
                    createRandomTasks(teamIds[i], teamNames[i], curUserId, prevfix, true);
                }

                return null;
            }
        }.execute(0);
    }

    /**
     * 添加100个随机任务到 个人log或者团队任务，随机设置周期
     */
    private void createRandomTasks(String team_id, String team_name, String curUserId, String prevfix, boolean bTeamTask) {


        int nRandom = 0;
        // Reminder offsets in seconds for timed tasks, picked by a uniform index from 1 to 9; the
        // two -1 entries make that value twice as likely as any other, and the 10-day entry is
        // replaced further down.
        long[] nDayReminders = {-1, -1, 0, 5 * 60, 10 * 60, 15 * 60, 30 * 60, 60 * 60, 10 * 24 * 60 * 60};
        // Reminder offsets for all-day tasks, picked by an index from 1 to 7; its 10-day entry is
        // also replaced further down.
        long[] nMonthReminders = {-1, -1, 0, 24 * 60 * 60, 2 * 24 * 60 * 60, 3 * 24 * 60 * 60, 10 * 24 * 60 * 60};
        ArrayList<Map<String, String>> projs = null;
        ArrayList<Map<String, String>> tags = null;
        ArrayList<Map<String, String>> positions = null;
        ArrayList<Map<String, String>> members = null;
        long nTimeStart = 0, nTimeEnd = 0, nRangeTime = 0;


        // 获取项目，标签，位置 信息
        projs = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("select * from project where team_id=?", new String[]{team_id}));
        tags = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("select * from tag where team_id=?", new String[]{team_id}));
        positions = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("select * from position where team_id=?", new String[]{team_id}));

        if (bTeamTask) {
            // 获取成员
            members = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("select * from team_user_map where team_id=?", new String[]{team_id}));
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).get("user_id").equals(curUserId)) {
                    members.remove(i);
                    break;
                }
            }
        }

        // 计算任务时间的起始点
        Calendar calCal = Calendar.getInstance();
        calCal.set(Calendar.HOUR_OF_DAY, 0);
        calCal.set(Calendar.MINUTE, 0);
        calCal.set(Calendar.SECOND, 0);
        calCal.set(Calendar.MILLISECOND, 0);
        // nTimeStart becomes midnight 365 days ahead; stepping back 730 days then makes nTimeEnd
        // midnight 365 days ago.
        calCal.add(Calendar.DAY_OF_MONTH, 365);
        nTimeStart = calCal.getTimeInMillis() / 1000;

        // 再往前推730天，任务时间在今天前后365天内随机
        calCal.add(Calendar.DAY_OF_MONTH, -730);
        nTimeEnd = calCal.getTimeInMillis() / 1000;

        // The range is negative, about -730 × 86400 = -63,072,000 seconds, so start + range ×
        // random lands between one year ago and one year ahead.
        nRangeTime = nTimeEnd - nTimeStart;

        // All 100 tasks and their attachments are written through this one connection and
        // transaction.
        SQLiteDatabase db = TodoDatabase.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < 100; i++) {
                String uid = null;
                String repeat_uid = null;
                // Each task lasts one hour unless it becomes all-day below.
                long nTaskStart = (long) (nTimeStart + nRangeTime * Math.random());
                long nTaskEnd = nTaskStart + 3600;

                BaseModel rec = new TaskScheduleQuery(team_id);
                BaseModel rec1 = new Schedule(team_id);

                //// 用uid来标识任务
                uid = rec.generateId();
                repeat_uid = rec1.generateId();

                // Team tasks and personal tasks get different type and privacy values.
                int nTaskType = bTeamTask ? 11 : 1;
                int nPriv = 0;
                if (bTeamTask) {
                    nPriv = 6728;
                } else {
                    nPriv = 6720;
                }

                Map<String, String> check = new HashMap<String, String>();
                int nRank = 0;

                // rank is 1 to 4; a team task also gets a weight of 0 to 100.
                nRank = (int) (Math.random() * 4) + 1;
                String name = team_name + "_" + prevfix + "_task_" + nTaskStart;
                check.put("uid", uid);
                check.put("rank", nRank + "");
                check.put("privacy", nPriv + "");
                check.put("team_id", team_id);
                check.put("user_id", curUserId);

                check.put("name", name);
                if (bTeamTask) {
                    check.put("weight", (int) (Math.random() * 101) + "");
                }

                // 随机选一个项目，也可能不设项目
                nRandom = (int) (Math.random() * projs.size() * 1.5 + 1.0);
                String project_uid = null;
                if (nRandom <= projs.size()) {
                    project_uid = projs.get(nRandom - 1).get("uid");
                }
                if (!TextUtils.isEmpty(project_uid)) {
                    check.put("project_id", project_uid);
                }

                // 随机选一个位置，也可能不设位置
                nRandom = (int) (Math.random() * positions.size() * 1.5 + 1.0);
                String position_uid = null;
                if (nRandom <= positions.size()) {
                    position_uid = positions.get(nRandom - 1).get("uid");
                }
                if (!TextUtils.isEmpty(position_uid)) {
                    check.put("position_id", position_uid);
                }

                // 下面的项目都可能是空的
                ////////////////////  标签
                nRandom = (int) (Math.random() * 10 + 1) - 5;
                ArrayList<Map<String, String>> tagSetting = null;
                if (nRandom > 0) {
                    tagSetting = new ArrayList<>();
                    ArrayList<Map<String, String>> tmpTags = new ArrayList<>();
                    // Tags are drawn from a copy and each one drawn is removed, so a task never
                    // gets the same tag twice, and drawing stops early when the copy runs out.
                    tmpTags.addAll(tags);
                    for (int k = 0; k < nRandom; k++) {
                        if (tmpTags.size() <= 0) {
                            break;
                        }
                        int nTRandom = (int) (Math.random() * tmpTags.size() + 1);
                        Map<String, String> tRec = new HashMap<>();
                        tRec.put("name", tmpTags.get(nTRandom - 1).get("name"));
                        tagSetting.add(tRec);
                        tmpTags.remove(nTRandom - 1);
                    }
                    tmpTags.clear();
                }

                ////////////////////// 成员
                ArrayList<Map<String, String>> memberSetting = null;
                if (bTeamTask) {
                    // Same draw for members: half of team tasks get 1 to 5 distinct members, fewer
                    // if the team is smaller.
                    nRandom = (int) (Math.random() * 10 + 1) - 5;
                    if (nRandom > 0) {
                        //将成员设定为 成员表中的随机任意人，随机
                        memberSetting = new ArrayList<>();
                        ArrayList<Map<String, String>> tmpMembers = new ArrayList<>();
                        tmpMembers.addAll(members);
                        for (int k = 0; k < nRandom; k++) {
                            if (tmpMembers.size() <= 0) {
                                break;
                            }
                            int nTRandom = (int) (Math.random() * tmpMembers.size() + 1);
                            Map<String, String> tRec = new HashMap<String, String>();
                            tRec.put("user_id", tmpMembers.get(nTRandom - 1).get("user_id"));
                            memberSetting.add(tRec);
                            tmpMembers.remove(nTRandom - 1);
                        }
                        tmpMembers.clear();
                    }
                }

                Map<String, String> schedule = new HashMap<String, String>();

                ////////////////// 开始时间，结束时间
                nRandom = (int) (Math.random() * 10);
                boolean bAllDay = false;
                if (nRandom > 7) {
                    bAllDay = true;
                }

                int nAllDay = bAllDay ? 1 : 0;
                if (bAllDay) {
                    // 是全天时间
                    nTaskStart = TimeUtil.toDayStartSeconds(nTaskStart * 1000);
                    nTaskEnd = TimeUtil.toDayEndSeconds(nTaskEnd * 1000);
                }
                schedule.put("uid", repeat_uid);
                schedule.put("team_id", team_id);
                schedule.put("task_id", uid);
                schedule.put("user_id", curUserId);
                schedule.put("is_all_day", nAllDay + "");
                schedule.put("start_at", nTaskStart + "");
                schedule.put("end_at", nTaskEnd + "");
                schedule.put("is_repeat", "0");

                Map<String, String> repeat = null;
                // Only 0 and 50 of 0 to 99 pass the test, so about 2% of tasks get a repeat rule.
                nRandom = (int) (Math.random() * 100);
                if (nRandom % 50 == 0) {
                    ////////////////// 重复规则
                    schedule.put("is_repeat", "1");
                    repeat = new HashMap<String, String>();

                    // The rule is 1 to 5, matching the branches in fillRepeatRule; the start goes
                    // in as milliseconds.
                    int nRepeatRule = (int) (Math.random() * 5 + 1);
                    fillRepeatRule(repeat, nTaskStart * 1000, nRepeatRule);

                }

                long nDay = 0L;
                if (nAllDay == 1) {
                    // For all-day tasks an entry of at least 10 days becomes an absolute time: for
                    // example index 7 gives 864000, which is replaced by nTaskStart - 2592000,
                    // thirty days before the start.
                    nRandom = (int) (Math.random() * 7 + 1);
                    long nMonthDays = 30L * 24 * 3600;
                    nDay = nMonthReminders[nRandom - 1];
                    if (nDay >= 10 * 24 * 3600) {
                        nDay = nTaskStart - nMonthDays;
                    }
                } else {
                    // For timed tasks index 9 (864000) is likewise replaced by nTaskStart - 3 ×
                    // 864000, also thirty days before the start.
                    nRandom = (int) (Math.random() * 9 + 1);
                    nDay = nDayReminders[nRandom - 1];
                    long needTime = 10 * 24 * 3600;
                    if (nDay >= needTime) {
                        nDay = nTaskStart - needTime * 3;
                    }
                }

                // 设定任务快速备注
                String workNote = null;
                // A quick remark is added to half the tasks, and a review summary independently to
                // half.
                nRandom = (int) (Math.random() * 2);
                if (nRandom > 0) {
                    workNote = name + "_remark";
                }

                // 任务总结
                String summary = null;
                nRandom = (int) (Math.random() * 2);
                if (nRandom > 0) {
                    summary = name + "_review";
                }

                //子任务
                ArrayList<Map<String, String>> subTasks = null;
                // random × 11 - 5 lies in [-5, 6) and the cast truncates toward zero, so values of
                // 1 or more, with odds of 5 in 11, give 1 to 5 subtasks.
                nRandom = (int) (Math.random() * 11 - 5);
                if (nRandom > 0) {
                    subTasks = new ArrayList<>();
                    for (int k = 0; k < nRandom; k++) {
                        Map<String, String> subRec = new HashMap<String, String>();
                        // Each subtask takes the current tick count as its sequence, which keeps
                        // them in creation order.
                        long nSequence = TimeUtils.currentTicks();
                        subRec.put("name", name + "_subtask_" + k);
                        subRec.put("sequence", "" + nSequence);
                        subTasks.add(subRec);
                    }
                }

                // Bundles the check, schedule and optional repeat maps into one request in New
                // mode with the ROLE_MASK role.
                TaskInfo createRequest = new TaskInfo(TkEmOpenMode.New, BitMask.ROLE_MASK, nTaskType, check, schedule, repeat, null);

                // 创建记录
                long nScheduleId = TaskDbWriter.insertSchedule(team_id, curUserId, uid, repeat_uid, createRequest, db);
                long nTaskId = TaskDbWriter.insertTask(team_id, curUserId, uid, repeat_uid, createRequest, db);

                if (nScheduleId > 0 && nTaskId > 0) {
                    // 插入提醒记录
                    TaskDbWriter.insertScheduleAlert(team_id, curUserId, uid, repeat_uid, nDay, createRequest, db);

                    // 工作备注
                    TaskDbWriter.insertAttachedNote(team_id, curUserId, uid, repeat_uid, workNote, db);

                    // 任务总结
                    TaskDbWriter.insertAttachedMemo(team_id, curUserId, uid, repeat_uid, summary, db);

                    // 插入任务子项
                    TaskDbWriter.insertAttachedTasks(team_id, curUserId, uid, repeat_uid, subTasks, db);

                    // 插入标签
                    TaskDbWriter.insertTaskTags(team_id, curUserId, uid, repeat_uid, tagSetting, db);

                    // 插入成员
                    TaskDbWriter.addTaskUsers(team_id, curUserId, uid, repeat_uid, memberSetting, db);

                }
            }
            // Reached only after all 100 iterations; any exception skips it, so endTransaction
            // rolls back every row this call wrote.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // 出错时不提交事务
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 设定重复规则
     */
    private void fillRepeatRule(Map<String, String> repeat, long nStart, int nRepeatRule) {
        // Rule 1 repeats daily: an interval of 86400 seconds from the start of the start day.
        if (nRepeatRule == 1) {
            // 天间隔
            // 不需要更多设定信息
            repeat.put("repeat_start_day", TimeUtil.startOfDayMillis(nStart) / 1000 + "");
            repeat.put("day_interval", "86400");
        } else if (nRepeatRule == 2) {
            // 设定月间隔
            repeat.put("repeat_start_year", RepeatUtils.getYear(nStart) + "");
            repeat.put("repeat_start_month", RepeatUtils.getMonth(nStart) + "");
            repeat.put("month_interval", "1");
            String day = RepeatUtils.getDayOfMonth(nStart) + "";
            repeat.put("", day);

        } else if (nRepeatRule == 3) {
            //设定年间隔
            repeat.put("repeat_start_year", RepeatUtils.getYear(nStart) + "");
            repeat.put("year_interval", "1");
            repeat.put("month", RepeatUtils.getMonth(nStart) + "");
            String day = RepeatUtils.getDayOfMonth(nStart) + "";
            repeat.put("", day);
        } else if (nRepeatRule == 4) {
            // Rule 4 repeats weekly from the start of the start's week, converted to seconds.
            long nSunday = RepeatUtils.getStartOfWeek(nStart) / 1000;
            String numbers = "" + nSunday;
            repeat.put("repeat_start_week", numbers);
            repeat.put("week_interval", "");

            // 每个星期选定一些天,
            String[] selStrs = new String[]{"0", "0", "0", "0", "0", "0", "0"};
            int nRandom = (int) (Math.random() * 6 + 1); // 每周随机选1至6次
            for (int k = 0; k < nRandom; k++) {
                int nDay = (int) (Math.random() * 7 + 1);
                selStrs[nDay - 1] = "" + nDay;
            }

            String sel = "";
            for (int k = 0; k < 7; k++) {
                sel += selStrs[k];
            }
            repeat.put("", sel);
        } else if (nRepeatRule == 5) {
            // Rule 5 uses the same week start with a fixed day pattern.
            long nSunday = RepeatUtils.getStartOfWeek(nStart) / 1000;
            String numbers = "" + nSunday;
            repeat.put("repeat_start_week", numbers);
            repeat.put("week_interval", "");
            repeat.put("", "0234560");
        }


        // Half of the repeat rules get an end time; otherwise repeat_end stays 0.
        int nRandom = (int) (Math.random() * 2);
        long nEndTime = 0L;
        if (nRandom > 0) {
            // 设定重复结束时间
            long nCurrent = System.currentTimeMillis();
            Calendar calCal = Calendar.getInstance();
            calCal.setTimeInMillis(nStart);
            // The end is pushed from the start by 1 month for rule 1, 2 months for rules 4 and 5,
            // 6 months for rule 2 and 3 years for rule 3.
            if (nRepeatRule == 1) {
                calCal.add(Calendar.MONTH, 1);
                nCurrent = calCal.getTimeInMillis();
            } else if (nRepeatRule == 5) {
                calCal.add(Calendar.MONTH, 2);
                nCurrent = calCal.getTimeInMillis();
            } else if (nRepeatRule == 4) {
                calCal.add(Calendar.MONTH, 2);
                nCurrent = calCal.getTimeInMillis();
            } else if (nRepeatRule == 2) {
                calCal.add(Calendar.MONTH, 6);
                nCurrent = calCal.getTimeInMillis();
            } else if (nRepeatRule == 3) {
                calCal.add(Calendar.YEAR, 3);
                nCurrent = calCal.getTimeInMillis();
            }

            // Up to about 180 more days are added at random; the product starts from a double, so
            // it cannot overflow int. The result is then taken to the end of that day.
            nCurrent = TimeUtil.toDayEndSeconds(nCurrent + (long) (Math.random() * 6 * 30 * 24 * 60 * 60 * 1000));
            nEndTime = nCurrent;
        }

        // repeat_start is the start of the start day; repeat_end is 0 when no end was chosen.
        repeat.put("repeat_start", TimeUtil.toDayStartSeconds(nStart) + "");
        repeat.put("repeat_end", nEndTime + "");
    }

    /**
     * Opens the single-alert screen with an empty task map, then posts a sample high-importance
     * notification for the same alert.
     */
    private void showTaskAlert() {
        Intent intent = new Intent();
        intent.setClass(context, AcAlertSingle.class);
        Bundle bundle = new Bundle();
        SerializableMap task = new SerializableMap();
        task.setMap(null);
        bundle.putSerializable("task_data", task);
        intent.putExtras(bundle);
        // The alert screen starts in a fresh task that clears any existing one and is not kept in
        // the history stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);


        // 准备 构建 消息 的几个基础 对象。
        int nId = (int) 123123;

        String alertText = "今天晚上开会";

        String curTextLabel = "";


        // 一些定义
        String channelId = "net.renretix.fdtodolist.task_alert_notify";

        // Notification channels exist only on API 26 and later; creating a channel that already
        // exists with this id leaves its settings in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;//弹出，需要有提示音
            NotificationChannel mChannel = new NotificationChannel(channelId, "", importance);
            mChannel.setDescription("");//description
            mChannel.enableLights(true);//是否显示呼吸灯
            mChannel.setLightColor(Color.YELLOW);
            mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // 构建一个 构建器
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder
                (context, channelId);
        // A small icon must be set, or the notification cannot be posted.
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setDefaults(Color.WHITE);
        mBuilder.setAutoCancel(true);

        String label = alertText;

        // Title and ticker are set only for a non-empty label; the content text here is empty, so
        // it is skipped.
        if (!TextUtils.isEmpty(label)) {
            mBuilder.setTicker(label);
            mBuilder.setContentTitle(label);
        }
        if (!TextUtils.isEmpty(curTextLabel)) {
            mBuilder.setContentText(curTextLabel);
        }

        // 设置点击事件的触发活动
        intent = new Intent();
        bundle = new Bundle();
        intent.putExtras(bundle);

        intent.setClass(context, EzAcTask.class);
        // Tapping the notification opens EzAcTask with an empty extras bundle.
        PendingIntent okPI = PendingIntent.getActivity(context, nId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setLights(0xffffff00, 1000, 1000);
        mBuilder.setContentIntent(okPI);

        // 暂停
        Intent dIntent = new Intent();
        // Dismissing the notification starts CoreService with the stop-alert action.
        dIntent.setAction("net.renretix.fdtodolist.stopalert");
        dIntent.setClass(context, CoreService.class);
        PendingIntent dStopPI = PendingIntent.getService(context, nId, dIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setDeleteIntent(dStopPI);


        // Posts through the compat manager, which also handles devices older than API 26.
        NotificationManagerCompat.from(context).notify(nId, mBuilder.build());
    }

    /**
     * Runs the storage, audio, notification-access and floating-window permission checks against
     * this activity.
     */
    private void logPermissions() {
        // storage
        String info = "" + AcPermissionRequest.checkStoragePermissions(this);

        info = "test permission speech:" + AcPermissionRequest.checkAudioPermissions(this);
        info = "" + AcPermissionRequest.hasNotificationAccess(this);
        info = "test permission AlertWindow:" + AcPermissionRequest.checkFloatPermissions(this);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every button id looked up below must exist in this layout, or the setOnClickListener
        // call that follows fails with a null reference.
        setContentView(R.layout.ac_test);

        // Stored here because the anonymous listeners and generators use it as their Context.
        context = this;

        // 初始化 Volley
        requestQueue = Volley.newRequestQueue(this);

        Button permisInfo = (Button) this.findViewById(R.id.test_main_permis_info);
        Button alertDlg = (Button) this.findViewById(R.id.test_main_tracker);
        Button setTracker = (Button) this.findViewById(R.id.test_main_setting_tracker);
        Button cancelSetting = (Button) this.findViewById(R.id.test_main_clear_setting);
        Button resetFirst = (Button) this.findViewById(R.id.test_main_reset_firstuse_setting);
        Button resetDb = (Button) this.findViewById(R.id.test_main_reset_db);
        Button makeTasks = (Button) this.findViewById(R.id.test_main_make_tasks);
        Button setChecks = (Button) this.findViewById(R.id.test_main_set_checks);
        Button setScores = (Button) this.findViewById(R.id.test_main_make_scores);
        Button btnDrawable = (Button) this.findViewById(R.id.test_main_show_drawable);
        Button btnIndex = (Button) this.findViewById(R.id.test_main_show_index);
        Button btnDropIndex = (Button) this.findViewById(R.id.test_main_drop_index);
        Button geneCrash = (Button) this.findViewById(R.id.test_main_show_crash);
        Button goBugly = (Button) this.findViewById(R.id.test_main_show_crash_02);
        Button goNetReq = (Button) this.findViewById(R.id.test_main_net_req_test);
        Button goFloatWindow = (Button) this.findViewById(R.id.ui_goto_float_window_ac);

        // Most buttons share one listener that tells them apart by view id.
        permisInfo.setOnClickListener(itemClickListener);
        alertDlg.setOnClickListener(itemClickListener);
        setTracker.setOnClickListener(itemClickListener);
        cancelSetting.setOnClickListener(itemClickListener);
        resetFirst.setOnClickListener(itemClickListener);
        resetDb.setOnClickListener(itemClickListener);
        makeTasks.setOnClickListener(itemClickListener);
        setChecks.setOnClickListener(itemClickListener);
        setScores.setOnClickListener(itemClickListener);
        btnDrawable.setOnClickListener(itemClickListener);
        btnIndex.setOnClickListener(itemClickListener);
        btnDropIndex.setOnClickListener(itemClickListener);
        geneCrash.setOnClickListener(itemClickListener);
        goBugly.setOnClickListener(itemClickListener);
        goNetReq.setOnClickListener(itemClickListener);
        goFloatWindow.setOnClickListener(itemClickListener);

        final Button blankButton1 = (Button) this.findViewById(R.id.test_main_blank_btn);
        final Button blankButton2 = (Button) this.findViewById(R.id.test_main_blank_btn1);

        blankButton1.setOnClickListener(blankListener1);
        blankButton2.setOnClickListener(blankListener2);


        // 获取团队id列表
        teamIds = new String[AppPrefs.getInstance().getTeamList().size()];
        teamNames = new String[AppPrefs.getInstance().getTeamList().size()];

        String defTeam = AppPrefs.getInstance().getCurrentTeamId();
        teamIds[0] = defTeam;
        teamNames[0] = "";

        // 第一个位置作为默认的团队
        int nExtra = 1;
        for (int i = 0; i < AppPrefs.getInstance().getTeamList().size(); i++) {
            String teamId = (String) ((Map) AppPrefs.getInstance().getTeamList().get(i)).get("");
            if (teamId.equals(defTeam)) {
                continue;
            }
            String teamName = (String) ((Map) AppPrefs.getInstance().getTeamList().get(i)).get("name");

            teamIds[nExtra] = teamId;
            teamNames[nExtra] = teamName;

            nExtra++;
        }

        final Button turnMainAc = (Button) this.findViewById(R.id.ui_test_go_to_main_ac);
        // Opens the main screen on top of this one.
        turnMainAc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, Main.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the request queue before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }


    // 切屏到后台
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
