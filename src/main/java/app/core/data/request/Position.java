/*
 * Model for one team's position table, with two list loaders over the task, schedule, assignment,
 * alert, repeat and check tables. Both loaders follow one pattern. With threaded true, a method
 * starts an AsyncTask that calls the same method with threaded false, hands the result to the
 * inherited listener on the main thread, and returns null at once. With threaded false, the method
 * runs its queries on the calling thread and returns the list. loadPositionTasks merges several
 * result sets into task rows, expands repeating schedules into occurrences, sorts them by start,
 * and marks check status.
 */
package app.core.data.request;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.RepeatScheduler;
import app.schedule.repeat.TaskStartAscComparator;
import app.schedule.repeat.TimeUtil;

public class Position extends BaseModel {
    public Position(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("position");
        syncer = TodoDatabase.getRecordDao();
        schema = new app.db.schema.Position();
        schema.configure("position",69,"uid",1,1,1,1);
    }

    /**
     * Delegates to the long constructor, so a non-numeric team id throws NumberFormatException
     * before any field is set.
     */
    public Position(String teamId) {
        this(Long.parseLong(teamId));
    }

    /**
     * Builds the task list for one position: one row per scheduled task, or per expanded
     * occurrence of a repeating one. Each row carries schedule columns, subtask_num, member_num,
     * the caller's role and the newest alert time. The returned list is the caller's own; a
     * threaded call returns null and delivers the list through listener.onListLoaded with the same
     * requestId.
     */
    public ArrayList<Map<String, String>> loadPositionTasks(final String teamId,
                                                            final String userId, final String positionId, final int requestId,
                                                            boolean threaded) {
        if (threaded) {
            AsyncTask<String, Integer, ArrayList<Map<String, String>>> task = new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                // Shadows the requestId parameter so that doInBackground can store the parsed
                // value for onPostExecute. It stays 0 if parsing fails.
                private int requestId = 0;

                @Override
                protected ArrayList<Map<String, String>> doInBackground(
                        String... params0) {
                    try {
                        // The request id travels as the fourth string parameter, so it has to be
                        // parsed back into an int here.
                        requestId = Integer.parseInt(params0[3]);
                    } catch (Exception e) {

                    }
                    return loadPositionTasks(params0[0], params0[1],
                            params0[2], requestId, false);
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onListLoaded(result, requestId);
                    }
                }

            };
            // The parameter order here must match the indexes read in doInBackground: team, user,
            // position, request id.
            task.execute(teamId, userId, positionId,
                    requestId+"");
            // The result only exists later, in onPostExecute, so threaded callers get null and
            // must wait for the listener.
            return null;
        } else {

            String time0 = "MPosition,2-1:"+System.currentTimeMillis();

            // values are bound as query arguments; String.valueOf keeps a null id as the text "null"
            String teamArg = String.valueOf(teamId);
            String positionArg = String.valueOf(positionId);
            String userArg = String.valueOf(userId);

            ArrayList<Map<String, String>> tasks = new ArrayList<Map<String, String>>();
            // Subquery for the ids of this position's tasks. It is reused inside several queries,
            // and each use adds two placeholders, team then position, to the argument list.
            String taskIdsQuery = "(select uid from task "
                    + "where team_id=? and position_id=?)";
            // The inner join keeps only tasks that have a schedule row in the same team. Tasks
            // without a schedule never reach the result.
            String taskScheduleJoinQ = "(select T.*, schedule_id,end_at,is_all_day,is_repeat,start_at from ("
                    + "(select uid,name,position_id,privacy,project_id,rank,team_id,user_id "
                    + "from task where team_id=? and position_id=?)as T "
                    + " inner join (select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where team_id=?"
                    + " and task_id in "+taskIdsQuery+") on uid=task_id))"
                    + " as TS";
            // The left join keeps tasks that have no attached_task rows. count(subtask_id) skips
            // the NULLs, so such a task gets subtask_num 0, and a task with three attached rows
            // gets 3.
            String taskWithSchedIds = "select TS.*, count(subtask_id) as subtask_num from ("+taskScheduleJoinQ+" left join (select task_id,uid as subtask_id from attached_task where team_id=? and task_id in "+taskIdsQuery+")"
                    + " on uid=task_id) group by uid";
            // The eight arguments follow the placeholders left to right: the task filter (team,
            // position), the schedule team, the id subquery (team, position), the attached_task
            // team, and the id subquery again (team, position).
            tasks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(
                    taskWithSchedIds, new String[]{teamArg, positionArg, teamArg, teamArg, positionArg,
                            teamArg, teamArg, positionArg}));

            String time1 = "MPosition,2-2:"+System.currentTimeMillis();

            // All assignment rows for this position's tasks are loaded at once and then matched in
            // memory against each task row below.
            String taskAssignmentsQuery = "select task_id,user_id,role from task_user_map where team_id=? "
                    + "and task_id in "+taskIdsQuery;
            ArrayList<Map<String, String>> assignments = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(taskAssignmentsQuery,
                    new String[]{teamArg, teamArg, positionArg}));

            String time2 = "MPosition,2-3:"+System.currentTimeMillis();

            // Newest alerts come first, so the first alert found for a schedule in the loop below
            // is the most recently updated one.
            String query = "select alert_time,schedule_id from schedule_alert where team_id=?"
                    + " and user_id=? order by updated_at desc";
            ArrayList<Map<String,String>> alertArry = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query,
                    new String[]{teamArg, userArg}));

            String time3 = "MPosition,2-4:"+System.currentTimeMillis();

            ArrayList<Map<String,String>> repeat_schedule_list = new ArrayList<>();
            String repeatScheduleIds = "";
            // Single pass that enriches each task row and moves repeating ones out of the list.
            // The i-- after a removal makes the row that shifted into slot i get processed next,
            // not skipped.
            for(int i = 0; i < tasks.size();i++){
                Map<String,String> _task = tasks.get(i);
                // Defaults to 1 and is raised to 2 only when an assignment with the STATUS_MASK
                // role exists.
                _task.put("member_num","1");
                for(int j = 0; j < assignments.size(); j++){
                    Map<String,String> _assn = assignments.get(j);
                    // Matching rows are removed as they are used, and j-- keeps the scan aligned
                    // after each removal. Later tasks therefore search a shorter list.
                    if(_assn.get("task_id").equals(_task.get("uid"))){
                        String role = _assn.get("role");
                        if(_assn.get("user_id").equals(userId))
                            _task.put("role",role);
                        // The role is stored as text, so the mask constant is turned into a string
                        // before comparing.
                        if(role.equals(""+ BitMask.STATUS_MASK)){
                            _task.put("member_num","2");
                        }
                        assignments.remove(j);
                        j--;
                    }
                }
                // Only the first, newest matching alert is copied. It is then removed, and the
                // loop stops.
                for(int k = 0; k < alertArry.size();k++){
                    if(_task.get("schedule_id").equals(alertArry.get(k).get("schedule_id"))){
                        _task.put("alert_time",alertArry.get(k).get("alert_time"));
                        alertArry.remove(k);
                        break;
                    }
                }
                // Repeating rows are taken out of tasks here and return later as expanded
                // occurrences. Their quoted schedule ids build an IN list: ids a and b give
                // 'a','b', once the trailing comma is trimmed.
                if(_task.get("is_repeat").equals("1")){
                    tasks.remove(i);
                    repeat_schedule_list.add(_task);
                    repeatScheduleIds += "'"+_task.get("schedule_id")+"',";
                    i--;
                }
            }
            // The assignment and alert lists are not needed after the merge, so they are emptied.
            assignments.clear();
            alertArry.clear();

            // add repeat schedule
            String get_repeat_schedule = "select repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval,repeat_start_month," +
                    "month_interval,repeat_start_year,year_interval,month,week,weekday,day,schedule_id from schedule_repeat where team_id=? and " +
                    "schedule_id in ("+(repeatScheduleIds.length() > 0 ? repeatScheduleIds.substring(0,repeatScheduleIds.length()-1) : repeatScheduleIds)+")";
            // The trailing comma is trimmed from the id list; when no task repeats, the list
            // between the parentheses is empty. Only the team id is bound, because the schedule
            // ids are written into the SQL text.
            ArrayList<Map<String,String>> repeat_list = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(get_repeat_schedule,
                    new String[]{teamArg}));

            String time4 = "MPosition,2-5:"+System.currentTimeMillis();

            // Each repeating task takes the rule columns of its first matching schedule_repeat
            // row, and that row is then consumed.
            for(int i =0; i < repeat_schedule_list.size();i++){
                Map<String,String> _task = repeat_schedule_list.get(i);
                for(int j = 0 ; j < repeat_list.size();j++){
                    if(repeat_list.get(j).get("schedule_id").equals(_task.get("schedule_id"))){
                        // schedule_id is dropped from the repeat row before putAll, so the merge
                        // adds only the rule columns to the task row.
                        repeat_list.get(j).remove("schedule_id");
                        _task.putAll(repeat_list.get(j));
                        repeat_list.remove(j);
                        break;
                    }
                }
            }
            repeat_list.clear();

            // Each repeat rule is expanded into occurrence rows up to the start of tomorrow, with
            // the millis divided by 1000 to give seconds. A null result adds nothing.
            for(int k = 0; k < repeat_schedule_list.size();k++) {
                Map<String, String> repeat_schedule = repeat_schedule_list.get(k);
                ArrayList<Map<String, String>> repeat_tasks = RepeatScheduler.expandOccurrences(repeat_schedule, 0, TimeUtil.tomorrowStartMillis() / 1000, true);
                if (repeat_tasks == null)
                    continue;
                for (int j = 0; j < repeat_tasks.size(); j++) {
                    tasks.add(repeat_tasks.get(j));
                }
            }
            repeat_schedule_list.clear();

            // Plain tasks and expanded occurrences are merged by start order before the check
            // markers are added.
            Collections.sort(tasks, new TaskStartAscComparator());

            // set checked status
            String sql = "select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id=?"
                    + " and task_id in " + taskIdsQuery + " order by start_at desc";
            // Check rows for this position's tasks, newest start_at first, with status renamed to
            // check_status. The three arguments are team, then team and position for the id
            // subquery.
            ArrayList<Map<String, String>> checkstatusList = DbHelper
                    .cursorToList(TodoDatabase.getInstance().rawQuery(sql, new String[]{teamArg, teamArg, positionArg}));
            // Called after the sort, on the final ordered list, together with the caller's user
            // id.
            RepeatScheduler.insertDateMarkers(tasks, checkstatusList, userId, 0);
            checkstatusList.clear();

            String time5 = "MPosition,2-6:"+System.currentTimeMillis();

            return tasks;
        }
    }


    /**
     * Lists the team's positions, with a task count on each position that has tasks. With threaded
     * true it returns null and reports through listener.onListLoaded with request id 0.
     */
    public ArrayList<Map<String, String>> loadPositions(final String teamId, boolean threaded) {

        if (threaded) {
            // A raw ArrayList is used here, so the listener receives the list unchecked.
            AsyncTask<String, Integer, ArrayList> task = new AsyncTask<String, Integer, ArrayList>() {

                @Override
                protected ArrayList doInBackground(String... params0) {
                    return loadPositions(params0[0], false);
                }

                @Override
                protected void onPostExecute(ArrayList result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onListLoaded(result, 0);
                    }
                }

            };
            task.execute(teamId);
            return null;
        } else {
            String time0 = "MPosition,1-1:"+System.currentTimeMillis();
            ArrayList<Map<String, String>> ps = new ArrayList<Map<String, String>>();

            // Counts tasks per position, leaving out tasks whose position_id equals the bound
            // empty string, busiest positions first.
            String sql = "select uid,team_id,position_id,count(uid) as task_num from task where " +
                    "team_id=? and position_id!=? group by position_id order by task_num desc";
            Cursor d =TodoDatabase.getInstance().rawQuery(sql,new String[]{teamId,""});
            String sql2 = "select uid,name,team_id from position where team_id=? " +
                    "order by name asc";
            Cursor d2 = TodoDatabase.getInstance().rawQuery(sql2,new String[]{teamId});
            ArrayList<Map<String,String>> p1 = DbHelper.cursorToList(d);
            ArrayList<Map<String,String>> p2 = DbHelper.cursorToList(d2);
            // Walks the counts in descending order and attaches task_num to the matching position
            // row. The result therefore lists positions with tasks first, most tasks first: counts
            // C=5 and B=3 give C, then B.
            for(int i = 0; i < p1.size(); i++){
                Map<String,String> pos_task_num = p1.get(i);
                String _pu = pos_task_num.get("position_id");
                for(int j = 0; j < p2.size(); j++){
                    Map<String,String> pos = p2.get(j);
                    if(_pu.equals(pos.get("uid"))){
                        pos.put("task_num",pos_task_num.get("task_num"));
                        ps.add(p2.get(j));
                        // A matched position is removed from p2, so after this loop p2 holds only
                        // positions that had no counted tasks.
                        p2.remove(j);
                        break;
                    }
                }
            }
            // Positions with no tasks follow in name order and carry no task_num key.
            if(p2.size() > 0) {
                for (Map tmp : p2) {
                    ps.add(tmp);
                }
            }
            String time1 = "MPosition,1-2:"+System.currentTimeMillis();
            return ps;
        }
    }

    ;
}
