package app.core.data.request;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.core.data.BaseModel;
import app.core.data.TableSchema;
import app.core.data.TodoDatabase;
import app.db.schema.Task;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.RepeatScheduler;
import app.schedule.repeat.SequenceDescComparator;
import app.schedule.repeat.TaskStartAscComparator;
import app.schedule.repeat.TaskStartDescComparator;
import app.schedule.repeat.TimeUtil;

public class TaskScheduleQuery extends BaseModel
{
    public TaskScheduleQuery(long teamId) {
        setup(teamId);
    }

    /**
     * An empty or null teamId gives team 0. Any other value must parse as a long, or
     * Long.parseLong throws NumberFormatException before setup runs.
     */
    public TaskScheduleQuery(String teamId) {
        setup(!TextUtils.isEmpty(teamId) ? Long.parseLong(teamId) : 0);
    }


    /**
     *
     * return the user's one-time schedules and the expanded repeat schedules in the period, each with its check status
     */
    public ArrayList<Map<String, String>> getUserTasksInPeriod(final String userId,
                                                               final long startDate,
                                                               final long endDate,
                                                               final int limit,
                                                               boolean isAsyn) {
        // With isAsyn true, the arguments travel to doInBackground as strings, are parsed back
        // there, and the same method runs with isAsyn false off the calling thread. The caller
        // gets null, and the list arrives later through listener.onListLoaded on the main thread.
        if (isAsyn) {
            new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                // limit is held in a field of the task so that the value parsed in doInBackground
                // is still available in onPostExecute, where it is handed to the listener together
                // with the result.
                private int limit = 0;

                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params) {
                    final long startDate = Long.parseLong(params[1]);
                    final long endDate = Long.parseLong(params[2]);
                    limit = Integer.parseInt(params[3]);
                    ArrayList<Map<String, String>> resultList = getUserTasksInPeriod(params[0], startDate, endDate, limit, false);

                    return resultList;
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> result) {
                    super.onPostExecute(result);

                    // listener is read when the result arrives, not when the call was made, so a
                    // listener set or cleared in between is the one that counts. With no listener,
                    // the result is dropped.
                    if (listener != null) {
                        listener.onListLoaded(result, limit);
                    }
                }
            }.execute(userId, "" + startDate, "" + endDate, "" + limit);

            return null;
        }

        String description = null;
        long tick1 = System.currentTimeMillis();
        description = "MTask,4-1:" + tick1;
        ArrayList<Map<String, String>> retSchedules = new ArrayList<Map<String, String>>();

        // task where uid in (select task_id from task_user_map where user_id = '" + userId + "')
        String userTasks = "(select task_id from task_user_map where user_id=?)";
        // schedule where task_id in userTasks and (one-time starting in the period, or repeating)
        String realTimeTaskSchedule = "(select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where task_id in " + userTasks
                + " and ((start_at<'" + endDate + "' and start_at>='" + startDate + "' and is_repeat='0') or (is_repeat='1')))";
        // The task subquery and the schedule subquery each hold one copy of userTasks, so the
        // query has exactly two placeholders and both take userId. Each row joins one task with
        // one of its schedules; schedule uid is renamed schedule_id to keep it apart from the
        // task's uid. One-time schedules must start in [startDate, endDate), while repeating
        // schedules are returned whatever their dates, because their occurrences are worked out
        // later in Java.
        String realTimeTasks = "select * from ((select uid,name,position_id,privacy,project_id,rank,team_id,user_id,weight from task where uid in " + userTasks + ") inner join " + realTimeTaskSchedule +  " on uid=task_id)";

        Cursor cursor = TodoDatabase.getInstance().rawQuery(realTimeTasks, new String[]{userId, userId});
        ArrayList<Map<String, String>> resultList = DbHelper.cursorToList(cursor);

        long tick2 = System.currentTimeMillis();
        description = "MTask,2-2:" + tick2;

        ArrayList<Map<String, String>> repeatList = new ArrayList<Map<String, String>>();
        String onRepeatScheduleIds = "";
        ArrayList<String> repeatScheduleIds = new ArrayList<String>();
        // Repeating rows are moved out, so resultList keeps only one-time rows. The i-- after
        // remove keeps the loop on the element that slid into slot i. Example: with [A one-time, B
        // repeat, C repeat], B is removed at i=1, i drops to 0, and the next pass finds C at index
        // 1. Each moved row adds one '?,' and one schedule_id, keeping placeholders and arguments
        // in step.
        for (int i = 0; i < resultList.size(); i++) {
            Map<String, String> item = resultList.get(i);
            if (item.get("is_repeat").equals("1")) {
                resultList.remove(i);
                i--;
                repeatList.add(item);
                onRepeatScheduleIds += "?,";
                repeatScheduleIds.add(item.get("schedule_id"));
            }
        }

        // The trailing comma is cut off, so two repeating rows give 'in (?,?)' with their schedule
        // ids bound in the same order. With no repeating rows, the list is empty and no arguments
        // are bound.
        String repeatSql = "select repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval,repeat_start_month,month_interval,"
                +"repeat_start_year,year_interval,month,week,weekday,day,schedule_id from schedule_repeat where schedule_id in ("+( onRepeatScheduleIds.length() > 0 ? onRepeatScheduleIds.substring(0, onRepeatScheduleIds.length()-1) : onRepeatScheduleIds)+")";
        ArrayList<Map<String, String>> schedules = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(repeatSql, repeatScheduleIds.toArray(new String[repeatScheduleIds.size()])));

        long tick3 = System.currentTimeMillis();
        description = "MTask,2-3:" + tick3;

        // Each repeating row takes the rule columns of its schedule_repeat row. schedule_id is
        // removed from the rule row first so that putAll copies only rule columns. The matched
        // rule row is then removed, so it cannot match twice and later scans get shorter. A
        // repeating row with no rule row keeps only its schedule columns.
        for (int i = 0; i < repeatList.size(); i++) {
            Map<String, String> currTask = repeatList.get(i);
            for (int j = 0; j < schedules.size(); j++) {
                if (schedules.get(j).get("schedule_id").equals(currTask.get("schedule_id"))) {
                    schedules.get(j).remove("schedule_id");
                    currTask.putAll(schedules.get(j));
                    schedules.remove(j);
                    break;
                }
            }
        }

        ArrayList<Map<String, String>> list;
        // Expansion must come after the merge above, because expandOccurrences is handed the row
        // with its rule columns. The maps it returns for the window are appended after the
        // one-time rows; a null return adds nothing.
        for (int i = 0; i < repeatList.size(); i++) {
            list = RepeatScheduler.expandOccurrences(repeatList.get(i), startDate, endDate, false);
            if (list != null) {
                for (Map<String, String> m : list) {
                    resultList.add(m);
                }
            }
        }

        // add sudo attribute to show is schedule is checked or not
        String sudo = "select * from schedule_check where user_id=? and start_at>='" + startDate + "' and start_at<'" + endDate + "' and status='1' and task_id in " + userTasks;
        // One placeholder is user_id and the other sits inside userTasks; both take userId. Only
        // check rows with status '1' starting in [startDate, endDate) are read.
        ArrayList<Map<String, String>> sudoList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sudo, new String[]{userId, userId}));
        // Every row, one-time or expanded, starts as status "0" and takes the check row's status
        // only when that row has the same schedule_id and the same start_at text. The matched
        // check row is removed, so it marks at most one row. Example: a check row for schedule s1
        // at start_at 1700000000 marks that occurrence of s1 and no other. schedule_id must be
        // non-null on every row, and start_at must be non-null whenever a check row shares the
        // schedule_id, or equals throws.
        for (int i = 0; i < resultList.size(); i++) {
            Map<String, String> task = resultList.get(i);
            String scheduleId = task.get("schedule_id");
            String startAt = task.get("start_at");
            // default to no check
            task.put("status", "0");

            for (int j = 0; j < sudoList.size(); j++) {
                Map<String, String> sudoItem = sudoList.get(j);
                String sudoScheduleId = sudoItem.get("schedule_id");
                String sudoStartAt = sudoItem.get("start_at");
                if (scheduleId.equals(sudoScheduleId) && startAt.equals(sudoStartAt)) {
                    task.put("status", sudoItem.get("status"));
                    sudoList.remove(j);
                    break;
                }
            }
        }

        // One-time rows come first in query order, followed by the expanded occurrences in
        // expansion order; the list is not sorted.
        return resultList;
    }

    /**
     *
     * return task table join schedule repeat table and schedule table(is repeat);
     *
     */
    public ArrayList<Map<String, String>> getRepeatTasksWithAttr(String teamId, String userId, long startDate, long endDate){
        String description = "";
        description = "getRepeatTasksWithAttrInPeriod -1:" + System.currentTimeMillis();

        // Callers pass milliseconds while start_at comparisons here are in seconds, so both bounds
        // are divided by 1000. For example, 1700000000500 becomes 1700000000, and the fraction is
        // dropped.
        startDate = startDate / 1000;
        endDate = endDate / 1000;

        ArrayList<Map<String, String>> retSchedules = new ArrayList<Map<String, String>>();

        // The first read takes every repeat rule of the team that starts before the window ends.
        // Each later read narrows by ids from the list before it, and the method returns the empty
        // retSchedules as soon as one list comes back empty, so no later query runs with an empty
        // id list.
        String query = "select * from schedule_repeat where team_id=? and repeat_start<"+endDate;
        ArrayList<Map<String, String>> repeatItems = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{teamId}));

        if(repeatItems.size() == 0){
            return retSchedules;
        }
                                                // where team_id = teamId and user_id=userId and task_id in (taskId1, taskId2, ........)
        query = "select * from task_user_map where team_id=? and user_id=? and task_id in "+DbHelper.toInClause(repeatItems, "task_id");
        ArrayList<Map<String, String>> taskUserMaps = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{teamId, userId}));
        if(taskUserMaps.size() == 0){
            return retSchedules;
        }
                                            // where team_id = teamId and uid in (taskId1, taskId2, ........)
        query = "select * from task where team_id=? and uid in "+DbHelper.toInClause(taskUserMaps, "task_id");
        ArrayList<Map<String, String>> tasks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{teamId}));
        if(tasks.size() == 0){
            return retSchedules;
        }

        // All schedules of those tasks are read, repeating or not. A schedule with no rule row is
        // dropped in the loop below, when findByKey finds no repeatItem for it.
        query = "select * from schedule where team_id=? and task_id in "+DbHelper.toInClause(taskUserMaps, "task_id");
        ArrayList<Map<String, String>> schedules = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{teamId}));
        if(schedules.size() == 0){
            return retSchedules;
        }

        // Alerts are read only for this user and only for the schedules just found, newest
        // updated_at first.
        query = "select *  from schedule_alert where team_id=? and user_id=? and schedule_id in "+DbHelper.toInClause(schedules, "uid") + " order by updated_at desc";

        ArrayList<Map<String, String>> alerts = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{teamId, userId}));

        description += "getRepeatTasksWithAttrInPeriod -1-2:" + System.currentTimeMillis();

        query = "select * from attached_task where team_id=? and task_id in "+DbHelper.toInClause(taskUserMaps, "task_id");
        ArrayList<Map<String, String>> subTasks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{teamId}));

        // Unlike taskUserMaps, which holds only this user's rows, taskUserMaps2 holds every
        // member's row for each task; it is used only to count members.
        query = "select * from task_user_map where team_id=? and task_id in "+DbHelper.toInClause(taskUserMaps, "task_id");
        ArrayList<Map<String, String>> taskUserMaps2 = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{teamId}));

        description += "getRepeatTasksWithAttrInPeriod -1-3:" + System.currentTimeMillis();
        // Builds one output row per schedule. A schedule is skipped unless its task row, this
        // user's membership row and its rule row are all found, which limits the output to
        // repeating schedules of tasks the user belongs to, with a rule starting before the window
        // ends.
        for(int i=0;i<schedules.size();i++){
            Map<String, String> schedule = schedules.get(i);
            String scheduleId = schedule.get("uid");
            String taskId = schedule.get("task_id");
            Map<String, String> task = DbHelper.findByKey(tasks, "uid", taskId);
            Map<String, String> ed = DbHelper.findByKey(taskUserMaps, "task_id", taskId);
            Map<String, String> repeatItem = DbHelper.findByKey(repeatItems, "schedule_id", scheduleId);

            if(task == null || ed == null || repeatItem == null)
                continue;

            Map<String, String> alert = DbHelper.findByKey(alerts, "schedule_id", scheduleId);

            // subtask_num counts the task's attached_task rows, and member_num counts all of its
            // task_user_map rows in the team. For example, a task shared by three users and
            // holding two attached tasks gets member_num '3' and subtask_num '2'.
            int subTaskNum = 0;
            for(int j=0;j<subTasks.size();j++){
                if(subTasks.get(j).get("task_id").equals(taskId)){
                    subTaskNum++;
                }
            }

            int taskUserMaps2Num = 0;
            for(int j=0;j<taskUserMaps2.size();j++){
                if(taskUserMaps2.get(j).get("task_id").equals(taskId)){
                    taskUserMaps2Num++;
                }
            }

            // Starting from a fresh map leaves the rows in tasks unchanged. The task columns go in
            // first, so the schedule, count and rule values put afterwards win on any key they
            // share.
            Map<String, String> listItem = new HashMap<String, String>();
            listItem.putAll(task);
            listItem.put("schedule_id", scheduleId);

            listItem.put("start_at", schedule.get("start_at"));
            listItem.put("end_at", schedule.get("end_at"));
            listItem.put("is_all_day", schedule.get("is_all_day"));
            listItem.put("is_repeat", schedule.get("is_repeat"));
            listItem.put("subtask_num", subTaskNum + "");
            listItem.put("member_num", taskUserMaps2Num + "");

            listItem.put("repeat_start", repeatItem.get("repeat_start"));
            listItem.put("repeat_end", repeatItem.get("repeat_end"));
            listItem.put("repeat_count", repeatItem.get("repeat_count"));
            listItem.put("repeat_start_day", repeatItem.get("repeat_start_day"));
            listItem.put("day_interval", repeatItem.get("day_interval"));
            listItem.put("repeat_start_week", repeatItem.get("repeat_start_week"));
            listItem.put("week_interval", repeatItem.get("week_interval"));
            listItem.put("repeat_start_month", repeatItem.get("repeat_start_month"));
            listItem.put("month_interval", repeatItem.get("month_interval"));
            listItem.put("repeat_start_year", repeatItem.get("repeat_start_year"));
            listItem.put("year_interval", repeatItem.get("year_interval"));
            listItem.put("month", repeatItem.get("month"));
            listItem.put("week", repeatItem.get("week"));
            listItem.put("weekday", repeatItem.get("weekday"));
            listItem.put("day", repeatItem.get("day"));
            // role comes from this user's membership row. alert_time is set only when an alert
            // exists for the schedule, so the key may be absent.
            listItem.put("role", ed.get("role"));
            if(alert != null){
                listItem.put("alert_time", alert.get("alert_time"));
            }
            retSchedules.add(listItem);
        }

        // free memory
        repeatItems.clear();
        taskUserMaps.clear();
        tasks.clear();
        schedules.clear();
        alerts.clear();
        subTasks.clear();
        taskUserMaps2.clear();

        description += "getRepeatTasksWithAttrInPeriod -2:" + System.currentTimeMillis();

        // Each output row is an unexpanded rule carrying its task, schedule, counts, role and
        // alert; getTeamTasksInPeriod expands them.
        return retSchedules;
    }

    public ArrayList<Map<String, String>> getTeamTasksInPeriod(String recordId, String userId, long startTime, long endTime, int updateLocalOnly, boolean isInService)
    {
        // updateLocalOnly travels as a string and is parsed back for the background run, but the
        // listener's second argument is 0 here, and the caller gets null at once.
        if (isInService) {
            new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params) {
                    final long startTime = Long.parseLong(params[2]);
                    final long endTime = Long.parseLong(params[3]);
                    int updateLocalOnly = Integer.parseInt(params[4]);
                    ArrayList<Map<String, String>> resultList = getTeamTasksInPeriod(params[0], params[1], startTime, endTime, updateLocalOnly, false);

                    return resultList;
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> result) {
                    super.onPostExecute(result);

                    if (listener != null) {
                        listener.onListLoaded(result, 0);
                    }
                }
            }.execute(recordId, userId, "" + startTime, "" + endTime, "" + updateLocalOnly);

            return null;
        }

        ArrayList<Map<String, String>> schedules = new ArrayList<Map<String, String>>();

        // query all one-time schedules in the time interval
        String whereClause = "(select task_id from schedule where team_id=? and is_repeat='0' and start_at>='" + startTime + "' and start_at<'" + endTime + "')";

        // filter using user_id in subquery
        whereClause = "(select task_id from task_user_map where user_id=? and task_id in "+whereClause+")";

        // whereClause now selects the user's tasks that have a one-time schedule of the team in
        // [startTime, endTime). It carries two placeholders, userId then recordId, and every query
        // that pastes it in adds those two arguments in that order.
        String sub0 = "(select name,position_id,privacy,project_id,rank,team_id,uid,user_id,weight from task where uid in "+whereClause+")";
        String sub1 = "(select end_at,is_all_day,is_repeat,start_at,task_id,uid as schedule_id from schedule where is_repeat='0' and start_at>=? and start_at<? and task_id in "+whereClause+")";
        String query = "select *  from (" + sub0 + " inner join "+sub1 + " on uid=task_id)";
        // Arguments follow the placeholders from left to right: userId and recordId for the
        // whereClause in sub0, startTime and endTime for sub1's own bounds, then userId and
        // recordId for sub1's whereClause. Each row is one task joined with one of its one-time
        // schedules in the window.
        schedules = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{userId, recordId, "" + startTime, "" + endTime, userId, recordId}));

        // The team filter here uses recordId, bound before whereClause's two placeholders.
        query = "select task_id,user_id,role from task_user_map where team_id=? and task_id in "+whereClause;

        // This read returns the membership row of every member of those tasks, not only the
        // user's; the loop below needs them all for member_num.
        ArrayList<Map<String, String>> taskUserMap = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{recordId, userId, recordId}));
        query = "select task_id,uid as subtask_id from attached_task where team_id=? and task_id in "+whereClause;
        ArrayList<Map<String, String>> attached = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{recordId, userId, recordId}));

        query = "select alert_time,schedule_id,task_id from schedule_alert where team_id=? and user_id=? order by updated_at desc";

        // Alerts are read for the whole team and user, newest updated_at first, and are matched to
        // schedule rows by task_id rather than by schedule_id.
        ArrayList<Map<String, String>> alerts = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{recordId, userId}));

        for (int i = 0; i < schedules.size(); i++) {
            Map<String, String> item = schedules.get(i);
            String taskId = item.get("uid");

            // subtask_num is set to "1" when the task has at least one attached task, not to the
            // count, and is absent otherwise. Every schedule row of the task gets it.
            for (int j = 0; j < attached.size(); j++) {
                if (attached.get(j).get("task_id").equals(taskId)) {
                    item.put("subtask_num", "" + 1);
                    break;
                }
            }

            // The task's newest remaining alert is copied and then removed, so a task with several
            // schedule rows hands out its alerts in turn. Example: with alerts a (newer) and b
            // (older) for task T, the first T row gets a's alert_time, the second gets b's, and a
            // third gets none.
            for (int j = 0; j < alerts.size(); j++) {
                Map<String, String> alert = alerts.get(j);

                if (alert.get("task_id").equals(taskId)) {
                    item.put("alert_time", alert.get("alert_time"));
                    alerts.remove(j);
                    break;
                }
            }

            // All membership rows of the task are read for each of its schedule rows. role
            // comes from the row for userId. member_num becomes "2" when any member's role equals
            // BitMask.STATUS_MASK.
            for (int j = 0; j < taskUserMap.size(); j++) {
                Map<String, String> ed = taskUserMap.get(j);

                if (ed.get("task_id").equals(item.get("uid"))) {
                    String role = ed.get("role");

                    String userId2 = ed.get("user_id");
                    if (userId2.equals(userId)) {
                        item.put("role", role);
                    }

                    if (role.equals("" + BitMask.STATUS_MASK)) {
                        item.put("member_num", "2");
                    }
                }
            }
        }
        // free memory
        attached.clear();
        alerts.clear();
        taskUserMap.clear();


        // getRepeatTasksWithAttr divides its bounds by 1000, so the seconds used here are scaled
        // up and arrive back as the same values. Its rows are expanded over the same window in
        // seconds, and the occurrences are appended to the one-time rows.
        ArrayList<Map<String, String>> tasks2 = getRepeatTasksWithAttr(recordId, userId, startTime * 1000, endTime * 1000);

        if (tasks2.size() > 0) {
            ArrayList<Map<String, String>> res = null;
            // Each expanded list is cleared once its maps are copied; the maps themselves stay in
            // schedules.
            for (int j = 0; j < tasks2.size(); j++) {
                res = RepeatScheduler.expandOccurrences(tasks2.get(j), startTime, endTime, false);
                for (Map<String, String> m : res) {
                    schedules.add(m);
                }
                res.clear();
            }
        }

        tasks2.clear();
        // Until this sort, one-time rows and appended occurrences are in no common order. After
        // it, everything is in ascending start order, which is the order insertDateMarkersFiltered
        // receives.
        Collections.sort(schedules, new TaskStartAscComparator());

        String sudo = "select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id=? and user_id=? and start_at>='" + startTime + "' and start_at<'" + endTime + "' order by start_at desc";
        // Check rows of the user in the team within [startTime, endTime), newest start first, with
        // status renamed check_status.
        ArrayList<Map<String, String>> sudoList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sudo, new String[]{recordId, userId}));

        // schedules itself is returned after this call, so any change the call makes reaches the
        // caller only through the list passed in.
        RepeatScheduler.insertDateMarkersFiltered(schedules, sudoList, userId, startTime, updateLocalOnly);

        sudoList.clear();

        return schedules;
    }

    /**
     *
     * return the user's one-time tasks of the team in the period, grouped into four lists by rank 1 to 4
     */
    public ArrayList<ArrayList> getTasksGroupedByRank(String recordId, String userId, long startTime, long endTime, boolean isInService)
    {
        // The background run receives recordId, userId and both bounds as strings. The four rank
        // lists go to listener.onNestedListLoaded, and the caller gets null.
        if (isInService) {
            new AsyncTask<String, Integer, ArrayList<ArrayList>>() {
                @Override
                protected ArrayList<ArrayList> doInBackground(String... params) {
                    final long startTime = Long.parseLong(params[2]);
                    final long endTime = Long.parseLong(params[3]);
                    ArrayList<ArrayList> resultList = getTasksGroupedByRank(params[0], params[1], startTime, endTime, false);

                    return resultList;
                }

                @Override
                protected void onPostExecute(ArrayList<ArrayList> result) {
                    super.onPostExecute(result);

                    if (listener != null) {
                        listener.onNestedListLoaded(result, 0);
                    }
                }
            }.execute(recordId, userId, "" + startTime, "" + endTime);

            return null;
        }

        String description = null;

        long tick1 = System.currentTimeMillis();
        description = "MTask,6-1:" + tick1;

        // one-time tasks are queried from 0 when isToday(startTime)
        long fromTime = (TimeUtil.isToday(startTime ) ? 0 : startTime);
        ArrayList<ArrayList> resultList = new ArrayList<ArrayList>();
        ArrayList<Map<String, String>> taskList = new ArrayList<Map<String, String>>();

        // filter user owned tasks
        String sub0 = "(select task_id from task_user_map where team_id=? and user_id=? and status='0')";
        // sub0 picks the user's task ids in the team whose membership status is '0', and sub1
        // picks the team's task rows among them.
        String sub1 = "(select uid,name,position_id,privacy,project_id,rank,team_id,user_id,weight from task where team_id=? and uid in "+ sub0 + ")";

        // Because the lower bound is fromTime, a startTime falling today brings in every one-time
        // schedule starting before endTime, including those of earlier days. On any other day, the
        // window is [startTime, endTime).
        String sub2 = "(select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where team_id=? and start_at<'"+endTime+"' and start_at>='"+fromTime+"' and is_repeat='0')";

        String query = "select * from ("+sub1+" inner join "+ sub2 + " on uid=task_id)"; //uid == task_id
        // Placeholders in text order are the team for sub1, team and user inside sub0, then the
        // team for sub2: recordId, recordId, userId, recordId. sub2 has no user filter; the inner
        // join with the task rows limits it to the user's tasks.
        ArrayList<Map<String, String>> items = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{recordId, recordId, userId, recordId}));

        long tick2 = System.currentTimeMillis();
        description = "MTask,6-2:" + tick2;

        // for repeat tasks
        sub1 = "(select uid,name,position_id,privacy,project_id,rank,team_id,user_id,weight from task where team_id=? and uid in "+ sub0 + ")";

        // repeat_end = 0 means it repeats forever.
        sub2 = "(select schedule_id,repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval"
                +",repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day,end_at,is_all_day,is_repeat,start_at,task_id"
                +" from ("
                +"(select schedule_id,repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval"
                +",repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day from schedule_repeat where team_id=? and repeat_start<='"+endTime+"' and (repeat_end='0' or repeat_end>='"+startTime+"'))"
                +" left join ("
                +"select uid,end_at,is_all_day,is_repeat,start_at,task_id from schedule where team_id=? and is_repeat='1') "
                +"on schedule_id=uid))";

        // A rule row is kept when its period overlaps the window: it starts no later than endTime
        // and its repeat_end is '0' or at or after startTime. Example: for the window [100, 200],
        // a rule starting at 150 with repeat_end 0 is kept, and one ending at 90 is not. task_id
        // comes only from the left-joined schedule, so a rule with no repeating schedule gets a
        // null task_id and the outer join on uid=task_id drops it.
        query = "select * from ("+sub1+" inner join "+ sub2 + " on uid=task_id)";
        // Five arguments in text order: recordId, recordId and userId for sub1, then recordId for
        // schedule_repeat and recordId for schedule.
        ArrayList<Map<String, String>> onRepeatItems = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{recordId, recordId, userId, recordId, recordId}));

        long tick3 = System.currentTimeMillis();
        description = "MTask,6-3:" + tick3;

        // append user task attributes to the tasks
        query = "select * from task_user_map where team_id=? and user_id=? and status='0'";
        // The same membership list serves one-time rows and then repeat rows; rows are not consumed.
        ArrayList<Map<String, String>> taskUserMap = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{recordId, userId}));

        // role and sequence are copied from the first membership row of the same task. A row with
        // no such membership row gets neither key.
        for (int i = 0; i < items.size(); i++)
        {
            Map<String, String> item = items.get(i);
            String taskId = item.get("uid");
            for (int j = 0; j < taskUserMap.size(); j++)
            {
                String task_id = taskUserMap.get(j).get("task_id");
                if (task_id.equals(taskId))
                {
                    items.get(i).put("role", taskUserMap.get(j).get("role"));
                    items.get(i).put("sequence", taskUserMap.get(j).get("sequence"));

                    break;
                }
            }
        }

        // Repeat rows get the same two keys before expansion, so the rows handed to
        // expandOccurrences already carry them.
        for (int i = 0; i < onRepeatItems.size(); i++)
        {
            String taskId = onRepeatItems.get(i).get("uid");
            for (int j = 0; j < taskUserMap.size(); j++)
            {
                String task_id = taskUserMap.get(j).get("task_id");
                if (task_id.equals(taskId))
                {
                    onRepeatItems.get(i).put("role", taskUserMap.get(j).get("role"));
                    onRepeatItems.get(i).put("sequence", taskUserMap.get(j).get("sequence"));

                    break;
                }
            }
        }


        // check if repeat task is checked
        String sudo = "select * from schedule_check where team_id=? and start_at>='" + startTime + "' and start_at<='" + endTime + "' and user_id=?";
        // Unlike the half-open one-time window, this check window includes endTime itself.
        ArrayList<Map<String, String>> sudoList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sudo, new String[]{recordId, userId}));

        long tick4 = System.currentTimeMillis();
        description = "MTask,6-4:" + tick4;

        // make repeat list expand one by one
        for (int i = 0; i < onRepeatItems.size(); i++)
        {
            // Occurrences are not added to items by this loop. Each one is passed with items and
            // the check rows to mergeCheckRecord, and only what that call does to items reaches
            // the grouped result.
            ArrayList<Map<String, String>> expandItems = RepeatScheduler.expandOccurrences(onRepeatItems.get(i), startTime, endTime, false);
            if (expandItems != null) {
                for (int j = 0; j < expandItems.size(); j++)
                {
                    Map<String, String> m = expandItems.get(j);

                    RepeatScheduler.mergeCheckRecord(m, items, sudoList, userId);
                }
            }
        }

        // The sort runs before the split, and rows are appended to their list in sorted order, so
        // each rank list keeps sequence-descending order.
        Collections.sort(items, new SequenceDescComparator());
        ArrayList<Map<String, String>> is1 = new ArrayList<Map<String, String>>();
        ArrayList<Map<String, String>> is2 = new ArrayList<Map<String, String>>();
        ArrayList<Map<String, String>> is3 = new ArrayList<Map<String, String>>();
        ArrayList<Map<String, String>> is4 = new ArrayList<Map<String, String>>();

        for (int i = 0; i < items.size(); i++)
        {
            // rank defaults to 1. A missing or non-numeric rank makes parseInt throw, the
            // exception is swallowed, and the row goes to the rank 1 list. A parsed rank outside 1
            // to 4, such as 0 or 5, matches no branch and is left out.
            int rank = 1;
            try {
                rank = Integer.parseInt(items.get(i).get("rank"));
                long sTime = Long.parseLong(items.get(i).get("start_at"));
            } catch (Exception e){}

            if (rank == 1)
            {
                is1.add(items.get(i));
            }
            else if (rank == 2)
            {
                is2.add(items.get(i));
            }
            else if (rank == 3)
            {
                is3.add(items.get(i));
            }
            else if (rank == 4)
            {
                is4.add(items.get(i));
            }

        }
        // The result always holds four lists, for ranks 1, 2, 3 and 4 in that order, and any of
        // them may be empty.
        resultList.add(is1);
        resultList.add(is2);
        resultList.add(is3);
        resultList.add(is4);

        long tick5 = System.currentTimeMillis();
        description = "MTask,6-5:" + tick5;

        return resultList;
    }

    /** search tasks whose name contains the given text
     *
     */
    public ArrayList<Map<String, String>> searchTasksByName(final String name, boolean isInService)
    {
        // The background run gets name as its only argument; the listener receives the list with
        // 0, and the caller gets null.
        if (isInService) {
            new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params) {
                    ArrayList<Map<String, String>> resultList = searchTasksByName(params[0], false);

                    return resultList;
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> result) {
                    super.onPostExecute(result);

                    if (listener != null) {
                        listener.onListLoaded(result, 0);
                    }
                }
            }.execute(name);

            return null;
        }

        long tick1 = System.currentTimeMillis();
        String description = "MTask,1-1:" + tick1;

        // Both joins are left joins, so a task with no schedule still appears once with null
        // schedule columns, while a task with several schedules appears once per schedule. icon
        // comes from the team row whose id equals the task's team_id.
        String sql = "select * from ((select uid,name,team_id,rank from task where name like ?) left join " +
                "(select icon,id from team) on team_id=id left join (select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule) " +
                "on uid=task_id" +
                ") order by start_at asc";

        // name is bound inside '%...%', so it matches anywhere in the task name, and any % or _ in
        // name keeps its LIKE wildcard meaning. A null name becomes the text 'null' through string
        // concatenation.
        Cursor cursor = TodoDatabase.getInstance().rawQuery(sql, new String[]{"%" + name + "%"});

        long tick2 = System.currentTimeMillis();
        description = "MTask,1-2:" + tick2;

        ArrayList<Map<String, String>> list = DbHelper.cursorToList(cursor);

        return list;
    }

    public Map<String, String> getTaskSummary(String userId, long startTime, long endTime, boolean isInService)
    {
        long tick1;
        String description;
        // The listener gets the summary map through onMapLoaded with 0, and the caller gets null.
        if (isInService) {
            new AsyncTask<String, Integer, Map<String, String>>() {
                @Override
                protected Map<String, String> doInBackground(String... params) {
                    final long startTime = Long.parseLong(params[1]);
                    final long endTime = Long.parseLong(params[2]);
                    Map<String, String> resultMap = getTaskSummary(params[0], startTime, endTime, false);

                    return resultMap;
                }

                @Override
                protected void onPostExecute(Map<String, String> result) {
                    super.onPostExecute(result);

                    if (listener != null) {
                        listener.onMapLoaded(result, 0);
                    }
                }
            }.execute(userId, "" + startTime, "" + endTime);

            return null;
        }

        tick1 = System.currentTimeMillis();
        description = "MTask,2-1:" + tick1;
        ArrayList<Map<String, String>> schedules = new ArrayList<Map<String, String>>();
        Map<String, String> resultSet = new HashMap<String, String>();

        String userTasks = "(select task_id from task_user_map where user_id=?)";
        String onetimeSch = "(select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where task_id in " + userTasks
                + " and ((start_at<'" + endTime + "' and start_at>='" + startTime + "' and is_repeat='0') or (is_repeat='1')))";

        // The selection matches getUserTasksInPeriod: each row is one schedule of the user's
        // tasks, either one-time in [startTime, endTime) or repeating at any date, and both
        // placeholders take userId.
        String onetimeTaskSQL = "select * from ((select uid,name,position_id,privacy,project_id,rank,team_id,user_id,weight from task where uid in " + userTasks + ") inner join " + onetimeSch + " on uid=task_id)";

        ArrayList<Map<String, String>> resultList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(onetimeTaskSQL, new String[]{userId, userId}));

        long tick2 = System.currentTimeMillis();
        description = "MTask,2-2:" + tick2;

        ArrayList<Map<String, String>> onRepeatList = new ArrayList<Map<String, String>>();
        String tids = "";
        ArrayList<String> repeatScheduleIds = new ArrayList<String>();
        // Repeating rows are moved to onRepeatList with the same i-- step, and tids collects one
        // '?,' for each schedule id added.
        for (int i = 0; i < resultList.size(); i++) {
            Map<String, String> item = resultList.get(i);
            if (item.get("is_repeat").equals("1")) {
                resultList.remove(i);
                i--;
                onRepeatList.add(item);
                tids += "?,";
                repeatScheduleIds.add(item.get("schedule_id"));
            }
        }

        // With no repeating rows, the IN list is empty and nothing is bound.
        String query = "select repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval"
                +",repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day,schedule_id from schedule_repeat"
                +" where schedule_id in ("+( tids.length() > 0 ? tids.substring(0, tids.length()-1) : tids)+")";

        ArrayList<Map<String, String>> rList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, repeatScheduleIds.toArray(new String[repeatScheduleIds.size()])));

        long tick3 = System.currentTimeMillis();
        description = "MTask,2-3:" + tick3;

        // Each repeating row takes its rule columns and the rule row is removed, as in
        // getUserTasksInPeriod, so expansion sees complete rows.
        for (int i = 0; i < onRepeatList.size(); i++) {
            Map<String, String> currTask = onRepeatList.get(i);
            for (int j = 0; j < rList.size(); j++) {
                if (rList.get(j).get("schedule_id").equals(currTask.get("schedule_id"))) {
                    rList.get(j).remove("schedule_id");
                    currTask.putAll(rList.get(j));
                    rList.remove(j);
                    break;
                }
            }
        }
        ArrayList<Map<String, String>> ra = new ArrayList<Map<String, String>>();

        ArrayList<Map<String, String>> list;
        for (int i = 0; i < onRepeatList.size(); i++) {
            list = RepeatScheduler.expandOccurrences(onRepeatList.get(i), startTime, endTime, false);
            if (list != null) {
                for (Map<String, String> m : list) {
                    ra.add(m);
                }
            }
        }

        // task_num counts one-time schedules plus every expanded occurrence. Example: 3 one-time
        // rows and two repeating rows that expand to 4 and 1 occurrences give 8.
        int taskNum = ra.size() + resultList.size();

        // checkedtask is the number of the user's status '1' check rows in [startTime, endTime)
        // for the user's tasks. It is counted in SQL and is not matched against the rows counted
        // in task_num.
        String isChecked = "select  count(uid) as checkedtask from schedule_check where user_id=? and start_at>='" + startTime + "' and start_at<'" + endTime + "' and status='1' and task_id in " + userTasks;

        Cursor cursor = null;
        int checkedNum = 0;
        // The cursor is closed in finally even if reading fails. When the count query returns no
        // row, checkedNum stays 0.
        try {
            cursor = TodoDatabase.getInstance().rawQuery(isChecked, new String[]{userId, userId});
            if(cursor.moveToFirst()){
                checkedNum = cursor.getInt(cursor.getColumnIndex("checkedtask"));
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Both counts are stored as decimal strings, under the keys checkedtask and task_num.
        resultSet.put("checkedtask", checkedNum + "");
        resultSet.put("task_num", taskNum + "");

        long tick4 = System.currentTimeMillis();
        description = "MTask,2-4:" + tick4;

        return resultSet;
    }


    public void setup(long teamId)
    {
        this.teamId = teamId;

        setDbHelper(TodoDatabase.getInstance());

        setTableName("task");
        syncer = TodoDatabase.getRecordDao();
        TableSchema table = new Task();
        table.configure("task", 89, "uid", 1, 1, 1, 1);
        schema = table;
    }

    public ArrayList<Map<String, String>> getTasksSortedByDate(String userId, long startTime, long endTime, int updateLocalOnly, boolean isInService)
    {
        // An empty or null userId is answered at once on the calling thread, whichever mode is
        // asked for: the listener, if set, gets null with updateLocalOnly, and null is returned.
        if (TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onListLoaded(null, updateLocalOnly);
            }

            return null;
        }

        // updateLocalOnly is sent as the fourth argument, parsed into limit, passed back in as
        // updateLocalOnly, and then given to the listener with the result.
        if (isInService) {
            new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                private int limit = 0;

                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params) {
                    final long startTime = Long.parseLong(params[1]);
                    final long endTime = Long.parseLong(params[2]);
                    limit = Integer.parseInt(params[3]);
                    ArrayList<Map<String, String>> resultList = getTasksSortedByDate(params[0], startTime, endTime, limit, false);

                    return resultList;
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> result) {
                    super.onPostExecute(result);

                    if (listener != null) {
                        listener.onListLoaded(result, limit);
                    }
                }
            }.execute(userId, "" + startTime, "" + endTime, "" + updateLocalOnly);

            return null;
        }

        long tick1 = System.currentTimeMillis();
        String description = "MTask,3-1:" + tick1;

        ArrayList<Map<String, String>> schedules = new ArrayList<Map<String, String>>();
        // get one-time schedules starting before endTime and at or after 0
        String userTasks = "(select task_id from task_user_map where user_id=? and status='0')";
        // Because the lower bound is fixed at 0, every one-time schedule before endTime is
        // included whatever startTime is; startTime limits only the repeat rules and check rows.
        String onetimeSch = "(select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where start_at<'"+endTime+"' and start_at>='0' and is_repeat='0')";

        String sqla2 = "(select uid,name,position_id,privacy,project_id,rank,team_id,user_id,weight from task where uid in " + userTasks + ")";
        String s = "select * from ("+sqla2+" inner join "+ onetimeSch + " on uid=task_id)";
        // The only placeholder is inside userTasks and takes userId. onetimeSch has no user or
        // team filter and relies on the inner join with the user's task rows.
        ArrayList<Map<String, String>> onetimeList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(s, new String[]{userId}));

        long tick2 = System.currentTimeMillis();
        description = "MTask,3-2:" + tick2;

        // build repeat sql
        String sub0 = "(select uid,name,position_id,privacy,project_id,rank,team_id,user_id,weight from task where uid in "+ userTasks + ")";

        String sub2 = "(select schedule_id,repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval"
                +",repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day,end_at,is_all_day,is_repeat,start_at,task_id"
                +" from ("
                +"(select schedule_id,repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval"
                +",repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day from schedule_repeat where repeat_start<='"+endTime+"' and (repeat_end='0' or repeat_end>='"+startTime+"'))"
                +" left join ("
                +"select uid,end_at,is_all_day,is_repeat,start_at,task_id from schedule where is_repeat='1') "
                +"on schedule_id=uid))";
        // The overlap rule and left join are the same as in getTasksGroupedByRank, but with no
        // team filter, so rules from every team of the user's tasks are read. The userTasks inside
        // sub0 is again the only placeholder.
        String query = "select * from ("+sub0+" inner join "+ sub2 + " on uid=task_id)";

        ArrayList<Map<String, String>> repeatList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{userId}));

        long tick3 = System.currentTimeMillis();
        description = "MTask,3-3:" + tick3;
        // check if repeat task is checked
        query = "select * from schedule_check where start_at>='" + startTime + "' and start_at<='" + endTime + "' and user_id=?";
        // Check rows of the user from any team, covering [startTime, endTime] including endTime.
        ArrayList<Map<String, String>> sudoList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{userId}));

        long tick4 = System.currentTimeMillis();
        description = "MTask,3-4:" + tick4;

        // make repeat list expand one by one
        for (int i = 0; i < repeatList.size(); i++){
            // Occurrences go through mergeCheckRecord together with onetimeList, the list this
            // method goes on to return; nothing else adds them to the result.
            ArrayList<Map<String, String>> expandItems = RepeatScheduler.expandOccurrences(repeatList.get(i), startTime, endTime, false);
            if (expandItems != null) {
                for (int j = 0; j < expandItems.size(); j++){
                    Map<String, String> comobj = expandItems.get(j);

                    RepeatScheduler.mergeCheckRecord(comobj, onetimeList, sudoList, userId);
                }
            }
        }

        ArrayList<Map<String, String>> retList;
        // retList starts as onetimeList and is returned unchanged when it is empty, so an empty
        // result carries no date markers.
        retList = onetimeList;

        // order by start_at, with is_date marker rows for today, later days and earlier days
        if (retList.size() > 0) {
            ArrayList<Map<String, String>> tmpList = new ArrayList<Map<String, String>>();
            // Day boundaries are turned into seconds to match start_at. For example, a
            // todayStartMillis of 1700006400000 gives 1700006400.
            long zerot = TimeUtil.todayStartMillis() / 1000;
            long nextzerot = TimeUtil.tomorrowStartMillis() / 1000;

            Map<String, String> zeroObj = new HashMap<String, String>();
            zeroObj.put("is_date", "1");
            zeroObj.put("day_time", zerot + "");

            Map<String, String> nextzeroObj = new HashMap<String, String>();
            nextzeroObj.put("is_date", "1");
            nextzeroObj.put("day_time", nextzerot + "");

            Map<String, String> zeroObj1 = new HashMap<String, String>();
            zeroObj1.put("is_date", "1");
            zeroObj1.put("day_time", 0 + "");

            // The list starts as [today marker, tomorrow marker, 0 marker]. Rows are inserted
            // relative to markers found by indexOf, which uses HashMap content equality; the
            // differing day_time values keep the three markers apart.
            tmpList.add(zeroObj);
            tmpList.add(nextzeroObj);
            tmpList.add(zeroObj1);

            ArrayList<Map<String, String>> is1 = new ArrayList<Map<String, String>>();
            ArrayList<Map<String, String>> is2 = new ArrayList<Map<String, String>>();
            ArrayList<Map<String, String>> is3 = new ArrayList<Map<String, String>>();

            for ( int i = 0;i < retList.size(); i++){
                // start_at must parse as a long, or parseLong throws. Rows starting at or after
                // tomorrow's start go to is3, rows within today go to is1, and rows before today
                // go to is2.
                long time = Long.parseLong(retList.get(i).get("start_at"));
                if ( time >= nextzerot)
                {
                    is3.add(retList.get(i));
                }
                else if( ( time >= zerot) && (time < nextzerot))
                {
                    is1.add(retList.get(i));
                }
                else
                {
                    is2.add(retList.get(i));
                }
            }
            Collections.sort(is1, new TaskStartAscComparator());
            for (Map<String, String> m : is1)
            {
                // Each of today's rows is inserted just before the tomorrow marker, which keeps
                // ascending order. Example: with is1 = [a, b], [T, N, Z] becomes [T, a, N, Z] and
                // then [T, a, b, N, Z].
                int pos = tmpList.indexOf(nextzeroObj);
                tmpList.add(pos, m);
            }
            is1.clear();
            Collections.sort(is3, new TaskStartAscComparator());
            for (Map<String, String> m : is3)
            {
                // Later days' rows are inserted in the same way just before the 0 marker, so they
                // sit in ascending order between the tomorrow and 0 markers.
                int pos = tmpList.indexOf(zeroObj1);
                tmpList.add(pos, m);
            }
            is3.clear();
            // Earlier rows go last, after the 0 marker, newest first. The final layout is today
            // marker, today's rows, tomorrow marker, later rows, 0 marker, earlier rows, and all
            // three markers are present even when a group is empty.
            Collections.sort(is2, new TaskStartDescComparator());
            for (Map<String, String> m : is2)
            {
                tmpList.add(m);
            }
            is2.clear();
            retList = tmpList;
            long tick5 = System.currentTimeMillis();
            description = "MTask,3-5-1:" + tick5;
        }
        else {
            long tick5 = System.currentTimeMillis();
            description = "MTask,3-5-2:" + tick5;
        }
        return retList;
    }

    /**
     * The async branch passes the result to listener.
     */
    public ArrayList<Map<String, String>> getTeamTasksByDate(String recordId, String userId, long startTime, long endTime, boolean isInService)
    {
        long tick1;
        String description;
        // The background run receives recordId, userId and both bounds as strings. The listener's
        // second argument is 0, and null is returned at once.
        if (isInService)
        {
            new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params) {
                    final long startTime = Long.parseLong(params[2]);
                    final long endTime = Long.parseLong(params[3]);
                    ArrayList<Map<String, String>> resultList = getTeamTasksByDate(params[0], params[1], startTime, endTime, false);

                    return resultList;
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> result) {
                    super.onPostExecute(result);

                    if (listener != null) {
                        listener.onListLoaded(result, 0);
                    }
                }
            }.execute(recordId, userId, "" + startTime, "" + endTime);

            return null;
        }
        tick1 = System.currentTimeMillis();
        description = "MTask,7-1:" + tick1;

        ArrayList<Map<String, String>> schedules = new ArrayList<Map<String, String>>();
        // userTasks carries two placeholders, team then user, and appears in both the one-time
        // query and the repeat query.
        String userTasks = "(select task_id from task_user_map where team_id=? and user_id=? and status='0')";
        // get one-time schedules starting in the period
        String onetimeSch = "(select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from " +
                "schedule where team_id=? and start_at<'"+endTime+"' and start_at>='"
                + startTime + "' and is_repeat='0')";

        String sqla2 = "(select uid,name,position_id,privacy,project_id,rank,team_id,user_id,weight from " +
                "task where team_id=? and uid in " + userTasks + ")";

        String s = "select * from ("+sqla2+" inner join "+ onetimeSch + " on uid=task_id)";
        // Arguments in text order are the team for the task rows, team and user inside userTasks,
        // then the team for onetimeSch: recordId, recordId, userId, recordId. Unlike
        // getTasksSortedByDate, one-time schedules must start within [startTime, endTime).
        ArrayList<Map<String, String>> onetimeList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(s, new String[]{recordId, recordId, userId, recordId}));

        tick1 = System.currentTimeMillis();
        description = "MTask,7-2:" + tick1;
        // build repeat sql
        String sql2 = "(select schedule_id,repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval,repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day,end_at,is_all_day,is_repeat,start_at,task_id from (" +
                "(select schedule_id,repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval,repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day from schedule_repeat where team_id=? and repeat_start<='"+endTime+"' and (repeat_end='0' or repeat_end>='"+startTime+"')) " +
                "left join (" +
                "select uid,end_at,is_all_day,is_repeat,start_at,task_id from" +
                " schedule where team_id=? and is_repeat='1')" +
                " on schedule_id=uid))";

        String sub0 = "(select uid,name,position_id,privacy,project_id,rank,team_id,user_id,weight from " +
                "task where team_id=? and uid in " + userTasks + ")";

        String query = "select * from ("+sub0+" inner join "+ sql2 + " on uid=task_id)";
        // Five arguments in text order: recordId, recordId and userId in sub0, then recordId for
        // schedule_repeat and recordId for schedule inside sql2. Rules are limited to the team and
        // to those overlapping the window.
        ArrayList<Map<String, String>> repeatList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{recordId, recordId, userId, recordId, recordId}));

        tick1 = System.currentTimeMillis();
        description = "MTask,7-3:" + tick1;
        // check if repeat task is checked
        query = "select * from schedule_check where team_id=? and start_at>='" + startTime + "' and start_at<='" + endTime + "' and user_id=?";

        // The check window includes endTime, and only this team's check rows for the user are
        // read.
        ArrayList<Map<String, String>> sudoList = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query, new String[]{recordId, userId}));

        tick1 = System.currentTimeMillis();
        description = "MTask,7-4:" + tick1;
        // make repeat list expand one by one
        for (int i = 0; i < repeatList.size(); i++){
            // Occurrences are merged through mergeCheckRecord into onetimeList, which is returned
            // with no sorting and no date markers.
            ArrayList<Map<String, String>> expandItems = RepeatScheduler.expandOccurrences(repeatList.get(i), startTime, endTime, false);
            if (expandItems != null) {
                for (int j = 0; j < expandItems.size(); j++)
                {
                    Map<String, String> comobj = expandItems.get(j);

                    RepeatScheduler.mergeCheckRecord(comobj, onetimeList, sudoList, userId);
                }
            }
        }

        tick1 = System.currentTimeMillis();
        description = "MTask,7-5:" + tick1;

        return onetimeList;
    }


}
