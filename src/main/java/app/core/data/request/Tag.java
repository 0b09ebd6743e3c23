/*
 * Binds a BaseModel to the tag table and adds two read queries. getTags merges per-tag task counts
 * from task_tag_map with every name in tag, giving unused tags a count of 0. getTaggedTasks
 * collects the tasks carrying a tag with their schedule, subtask count, member info and the user's
 * alert, expands repeating schedules into occurrences through RepeatScheduler, sorts by start and
 * inserts date markers from the check rows. With async true, either method reruns itself
 * synchronously on an AsyncTask, returns null and reports through the inherited listener.
 */
package app.core.data.request;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.RepeatScheduler;
import app.schedule.repeat.TaskStartAscComparator;
import app.schedule.repeat.TimeUtil;

/**
 * تگ های وظایف.
 */

public class Tag extends BaseModel {

    public Tag(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("tag");
        syncer = TodoDatabase.getRecordDao();
        this.schema = new app.db.schema.Tag();
        this.schema.configure("tag", 59, "uid", 1, 1, 1, 1);

    }

    public Tag(String teamId) {
        this(Long.parseLong(teamId));
    }

    /**
     * position is not used by the query; it only travels through the async path to onListLoaded so
     * the caller can tell which request answered.
     */
    public ArrayList<Map<String, String>> getTaggedTasks(final String teamId, final String userId, final String tagName, final int position, boolean async) {
        if (async) {
            new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                // This field shadows the method's position parameter; it is re-read from the
                // string argument so onPostExecute can report it.
                private int position = 0;

                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params) {
                    // A parse failure is swallowed and leaves position at 0.
                    try {
                        position = Integer.parseInt(params[3]);
                    } catch (Exception e) {

                    }
                    ArrayList<Map<String, String>> map = getTaggedTasks(params[0], params[1], params[2], position, false);
                    return map;
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> list) {
                    super.onPostExecute(list);
                    if (listener != null) {
                        listener.onListLoaded(list, position);
                    }
                }
            }.execute(teamId, userId, tagName, position + "");
            // The result arrives later through the listener; callers must not use this null.
            return null;
        }
        String staistical = "MTag,2-1:" + System.currentTimeMillis();
        ArrayList<Map<String, String>> taggedTasks = new ArrayList<>();
        String sql = "select task_id from task_tag_map where team_id=? and tag_name=?";
        // taskIds is a subquery with two placeholders, team_id then tag_name, inlined at each use,
        // so every use adds a teamId, tagName pair to the arguments.
        String taskIds = "(" + sql + ")";
        //get the tasks which has been tagged
        String sql01 = "(select T.*, schedule_id,end_at,is_all_day,is_repeat,start_at from (" + "(select uid,name," +
                "position_id,privacy,project_id,rank,team_id,user_id from task where team_id=? and " +
                "uid " + "in " + taskIds + ")" + "as T  inner join " + "(select uid as schedule_id,end_at,is_all_day,is_repeat," +
                "start_at,task_id from schedule " + "where team_id=? and task_id in " + taskIds + ") on " +
                "uid=task_id))" + " as" + " TS";
        // Three taskIds uses plus three team_id filters need nine arguments in the order below.
        // The inner join drops tagged tasks with no schedule row; the left join with group by uid
        // keeps one row per task, and count(subtask_id) skips nulls, so tasks without subtasks get
        // subtask_num 0.
        sql = "select TS.*, count(subtask_id) as subtask_num from" + " (" + sql01 + " left join (select task_id," +
                "uid as subtask_id from attached_task where team_id=? and task_id in " + taskIds + ") "
                + "on uid=task_id) group by uid";
        taggedTasks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql, new String[]{teamId, teamId,
                tagName, teamId, teamId, tagName, teamId, teamId, tagName}));
        long staistical2 = System.currentTimeMillis();
        String staistical2s = "MTag,2-2:" + staistical2;
        // One team_id plus one taskIds use needs three arguments: teamId, teamId, tagName.
        sql = "select task_id,user_id,role from task_user_map where team_id=? and task_id in " + taskIds;
        ArrayList<Map<String, String>> allUsers = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql,
                new String[]{teamId, teamId, tagName}));
        long staistical3 = System.currentTimeMillis();
        String staistical3s = "MTag,2-3:" + staistical3;
        // Newest first, so the first alert the loop below meets for a schedule is the most
        // recently updated one.
        sql = "select alert_time,schedule_id from schedule_alert where team_id=? and user_id=?" +
                " order by updated_at desc";
        ArrayList<Map<String, String>> allAlerts = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql,
                new String[]{teamId, userId}));
        long staistical4 = System.currentTimeMillis();
        String staistical4s = "MTag,2-4:" + staistical4;
        ArrayList<String> scheduleIds = new ArrayList<>();
        ArrayList<Map<String, String>> repeatTasks = new ArrayList<>();
        // Each task starts with member_num 1 and gets 2 when any mapping row has role equal to
        // STATUS_MASK; role is set only from the row for userId.
        for (int i = 0; i < taggedTasks.size(); i++) {
            Map<String, String> taggedTask = taggedTasks.get(i);
            taggedTask.put("member_num", "1");
            for (int j = 0; j < allUsers.size(); j++) {
                Map<String, String> user = allUsers.get(j);
                if (user.get("task_id").equals(taggedTask.get("uid"))) {
                    String role = user.get("role");
                    if (user.get("user_id").equals(userId)) {
                        taggedTask.put("role", role);
                    }
                    if (role.equals("" + BitMask.STATUS_MASK)) {
                        taggedTask.put("member_num", "2");
                    }
                    // Matched mapping rows are removed so later tasks scan fewer rows; j--
                    // compensates for the shift, otherwise the next row would be skipped.
                    allUsers.remove(j);
                    j--;
                }
            }
            for (int j = 0; j < allAlerts.size(); j++) {
                Map<String, String> alert = allAlerts.get(j);
                if (taggedTask.get("schedule_id").equals(alert.get("schedule_id"))) {
                    taggedTask.put("alert_time", alert.get("alert_time"));
                    // Only one alert per task is taken and then removed, so older alerts for the
                    // same schedule are ignored.
                    allAlerts.remove(j);
                    break;
                }
            }
            // Repeating tasks are moved out of taggedTasks so only their expanded occurrences
            // return; i-- keeps the element shifted into slot i from being skipped.
            if (taggedTask.get("is_repeat").equals("1")) {
                taggedTasks.remove(i);
                repeatTasks.add(taggedTask);
                scheduleIds.add(taggedTask.get("schedule_id"));
                i--;
            }
        }
        allUsers.clear();
        allAlerts.clear();

        // load the repeat settings of the repeating tasks
        sql = "select repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week," +
                "week_interval,repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday," +
                "day," + "schedule_id from schedule_repeat" + " where team_id=? and schedule_id in (" +
                placeholders(scheduleIds.size()) + ")";
        // Arguments follow the SQL: teamId first, then one schedule id per placeholder, e.g. two
        // ids give ?,? and three arguments.
        ArrayList<String> repeatArgs = new ArrayList<>();
        repeatArgs.add(teamId);
        repeatArgs.addAll(scheduleIds);
        ArrayList<Map<String, String>> repeatInfos = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql,
                repeatArgs.toArray(new String[0])));
        long staistical5 = System.currentTimeMillis();
        String staistical5s = "MTag,2-5:" + staistical5;
        for (int i = 0; i < repeatTasks.size(); i++) {
            Map<String, String> repeatTask = repeatTasks.get(i);
            for (int j = 0; j < repeatInfos.size(); j++) {
                Map<String, String> repeat = repeatInfos.get(j);
                // Each repeat row is merged into the first task with its schedule_id and then
                // removed, so it feeds at most one task; schedule_id is dropped first so putAll
                // leaves the task's own key untouched.
                if (repeat.get("schedule_id").equals(repeatTask.get("schedule_id"))) {
                    repeat.remove("schedule_id");
                    repeatTask.putAll(repeat);
                    repeatInfos.remove(j);
                    break;
                }
            }
        }
        repeatInfos.clear();
        long now = TimeUtil.nowSeconds();
        for (int i = 0; i < repeatTasks.size(); i++) {
            // Each repeating task contributes only what expandOccurrences returns for it, called
            // with 0, now and true; a null result adds nothing.
            ArrayList<Map<String, String>> newTasks = RepeatScheduler.expandOccurrences(repeatTasks.get(i), 0l, now,
                    true);
            if (newTasks != null) {
                for (Map<String, String> newTask : newTasks) {
                    taggedTasks.add(newTask);
                }
                newTasks.clear();
            }
        }
        repeatTasks.clear();
        //Sort the listTask
        Collections.sort(taggedTasks, new TaskStartAscComparator());
        // Same three arguments as the member query; checks come newest start_at first.
        sql = "select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id=?" +
                " and task_id in " + taskIds + " order by start_at desc";
        ArrayList<Map<String, String>> checks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql,
                new String[]{teamId, teamId, tagName}));
        // The return value, if any, is not used; taggedTasks is returned as it stands after this
        // call.
        RepeatScheduler.insertDateMarkers(taggedTasks, checks, userId, 0l);
        checks.clear();
        long staistical6 = System.currentTimeMillis();
        String staistical6s = "MTag,2-6:" + staistical6;
        return taggedTasks;
    }

    /**
     * Returns the tags of the team with their task counts; tags without tasks get task_num 0.
     *
     * @param teamId
     * @param async  whether to load in the background and report through the listener
     * @return the tags, or null when loaded in the background
     */
    public ArrayList<Map<String, String>> getTags(String teamId, boolean async) {
        if (async) {
            new AsyncTask<String, Integer, ArrayList>() {

                @Override
                protected ArrayList doInBackground(String... params) {
                    ArrayList map = getTags(params[0], false);
                    return map;
                }

                @Override
                protected void onPostExecute(ArrayList list) {
                    super.onPostExecute(list);
                    if (listener != null) {
                        listener.onListLoaded(list, 0);
                    }
                }
            }.execute(teamId);
            return null;
        }
        String staistical = "MTag,1-1:" + System.currentTimeMillis();
        // Counted tags come first, most tasks first and ties by name; columns other than the count
        // come from one row of each tag_name group.
        Cursor cursor1 = TodoDatabase.getInstance().rawQuery("select * " +
                ",count(task_id) as task_num from task_tag_map where team_id=?  group by tag_name order by task_num " +
                "desc,tag_name asc", new String[]{teamId});
        Cursor cursor2 = TodoDatabase.getInstance().rawQuery("select * from tag where team_id=? order by name asc",
                new String[]{teamId});
        ArrayList<Map<String, String>> listTaggedTags = DbHelper.cursorToList(cursor1);
        ArrayList<Map<String, String>> listTartgets = DbHelper.cursorToList(cursor2);
        String staistical2 = "MTag,1-2:" + System.currentTimeMillis();
        // Example: map rows work×3 and home×1 with tag names home, idle and work give work 3, home
        // 1, then idle 0 appended at the end.
        if (listTartgets.size() > 0) {
            for (int i = 0; i < listTartgets.size(); i++) {
                String tagName = listTartgets.get(i).get("name");
                boolean isHaveThisTag = false;
                if (listTaggedTags.size() > 0) {
                    for (int j = 0; j < listTaggedTags.size(); j++) {
                        // Matching uses tag_name against name; tags present only in task_tag_map
                        // stay in the list with their count.
                        if (tagName.equals(listTaggedTags.get(j).get("tag_name"))) {
                            isHaveThisTag = true;
                            break;
                        }
                    }
                }
                // Unused tags are appended in the name order of cursor2, after all counted tags.
                if (!isHaveThisTag) {
                    Map<String, String> tagOne = new HashMap<>();
                    tagOne.put("tag_name", listTartgets.get(i).get("name"));
                    tagOne.put("task_num", "0");
                    listTaggedTags.add(tagOne);
                }
            }
        }
        String staistical3 = "MTag,1-3:" + System.currentTimeMillis();
        return listTaggedTags;
    }

    /**
     * Builds count comma-separated question marks for an IN list, e.g. 3 gives ?,?,? and 0 gives
     * an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }
}
