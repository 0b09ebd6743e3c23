/*
 * Model for one team's project table, with four loaders: a project list, project tasks, projects
 * with task counts, and a single project summary. Every loader either runs on the calling thread
 * and returns its result, or, when threaded, reruns itself in an AsyncTask, returns null, and
 * delivers the result through the inherited listener. Both project-list loaders give each row a
 * sequence value and sort by it, using the user's stored sequence or a value derived from
 * created_at. loadProjectTasks joins tasks with schedules, assignments, alerts and repeat rules,
 * expands repeating schedules, sorts by start and adds check markers.
 */
package app.core.data.request;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.RepeatScheduler;
import app.schedule.repeat.SequenceAscComparator;
import app.schedule.repeat.TaskStartAscComparator;
import app.schedule.repeat.TimeUtil;
import app.schedule.repeat.TimeUtils;

public class Project extends BaseModel {

    public Project(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("project");
        syncer = TodoDatabase.getRecordDao();
        schema = new app.db.schema.Project();
        schema.configure("project", 99, "uid", 1, 1, 1, 1);
    }

    /**
     * Delegates to the long constructor, so the team id must parse with Long.parseLong.
     */
    public Project(String teamId) {
        this(Long.parseLong(teamId));
    }

    /**
     * Returns the team's projects with the given status, each with a usable sequence and sorted by
     * it. A threaded call returns null and reports through listener.onListLoaded with request id
     * 0.
     */
    public ArrayList<Map<String, String>> loadProjectList(final String teamId,
                                                          final String userId, final int status, boolean threaded) {
        if (threaded) {
            AsyncTask<String, Integer, ArrayList<Map<String, String>>> task = new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {

                @Override
                protected ArrayList<Map<String, String>> doInBackground(String... params0) {
                    // The status travels as text in the parameters and is parsed back into an int;
                    // it began as an int, so the round trip holds.
                    return loadProjectList(params0[0], params0[1], Integer.parseInt(params0[2]), false);
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String, String>> result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onListLoaded(result, 0);
                    }
                }

            };
            task.execute(teamId, userId, status + "");
            return null;
        } else {
            String time0 = "MProject,2-1:"+System.currentTimeMillis();

            String subsql1 = "select * from project where team_id=? and status=?";
            String subsql2 = "select project_id,sequence from project_user_map where team_id=? and user_id=?";
            // The left join keeps every project with the status, including those with no
            // project_user_map row for this user; those rows get a null sequence. Rows come newest
            // updated first, before the sort below reorders them.
            String sql = "select * from (("+subsql1+") left join ("+subsql2+") on "+"uid"+"="+"project_id"+") order by "
                    + "updated_at" + " desc";
            Cursor d =TodoDatabase.getInstance().rawQuery(sql,new String[]{teamId,status+"",teamId,userId});

            ArrayList<Map<String, String>> plist = DbHelper.cursorToList(d);

            String time1 = "MProject,2-2:"+System.currentTimeMillis();
            // Ensures each project row has a numeric sequence so the comparator can order all of
            // them.
            for (int i = 0; i < plist.size(); i++) {
                Map<String, String> proj = plist.get(i);
                long seq = -1;
                try {
                    String s = proj.get("sequence");
                    // Only a non-empty, digits-only value is kept. For example, "12" gives 12,
                    // while null, "" or "-3" leave seq at -1.
                    if(!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s))
                        seq = Long.parseLong(s);
                }catch(Exception e){

                }
                // Fallback sequence: created_at parsed as yyyy-MM-dd HH:mm:ss and converted with
                // TimeUtils.toTicks. If parsing fails, the Calendar keeps the current time, so
                // such a project gets a sequence based on now.
                if(seq == -1) {
                    String _stime = proj.get("created_at");
                    Calendar startAt = Calendar.getInstance();
                    SimpleDateFormat ical_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try{
                        startAt.setTime(ical_format.parse(_stime));
                    }catch(Exception e){

                    }
                    proj.put("sequence",TimeUtils.toTicks(startAt.getTimeInMillis())+"");
                }
            }
            // The final order comes from the sequence values, not from the updated_at order of the
            // query.
            Collections.sort(plist,new SequenceAscComparator());

            String time2 = "MProject,2-3:"+System.currentTimeMillis();

            return plist;
        }
    }

    /**
     * Builds the task list for one project: scheduled tasks, expanded repeat occurrences, roles,
     * member counts, alerts and check markers, sorted by start. A threaded call returns null and
     * reports the list with the same requestId.
     */
    public ArrayList<Map<String, String>> loadProjectTasks(
            final String teamId, final String userId, final String projectId,
            final int requestId, boolean threaded) {
        if (threaded) {
            AsyncTask<String, Integer, ArrayList<Map<String, String>>> task = new AsyncTask<String, Integer, ArrayList<Map<String, String>>>() {
                // Shadows the requestId parameter so onPostExecute reports the value parsed from
                // the fourth parameter, or 0 if parsing fails.
                private int requestId = 0;

                @Override
                protected ArrayList<Map<String, String>> doInBackground(
                        String... params0) {
                    try {
                        requestId = Integer.parseInt(params0[3]);
                    } catch (Exception e) {

                    }
                    return loadProjectTasks(params0[0], params0[1],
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
            // The parameter order must match the indexes read in doInBackground: team, user,
            // project, request id.
            task.execute(teamId, userId, projectId,
                    requestId + "");
            return null;
        } else {

            String time0 = "MProject,4-1:"+System.currentTimeMillis();

            // values are bound as query arguments; String.valueOf keeps a null id as the text "null"
            String teamArg = String.valueOf(teamId);
            String projectArg = String.valueOf(projectId);
            String userArg = String.valueOf(userId);

            ArrayList<Map<String, String>> tasks = new ArrayList<Map<String, String>>();
            // Subquery for the ids of this project's tasks. Each reuse adds two placeholders, team
            // then project, to the arguments.
            String taskIdsQuery = "(select uid from task "
                    + "where team_id=? and project_id=?)";
            // The inner join drops tasks that have no schedule row in the team, so only scheduled
            // tasks are listed.
            String taskScheduleJoinQ = "(select T.*, schedule_id,end_at,is_all_day,is_repeat,start_at from ("
                    + "(select uid,name,position_id,privacy,project_id,rank,team_id,user_id "
                    + "from task where team_id=? and project_id=?)as T "
                    + " inner join (select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where team_id=?"
                    + " and task_id in "+taskIdsQuery+") on uid=task_id))"
                    + " as TS";
            // The left join with attached_task plus group by uid gives one row per task uid.
            // subtask_num counts non-null subtask ids, so it is 0 when nothing is attached.
            String taskWithSchedIds = "select TS.*, count(subtask_id) as subtask_num from ("+taskScheduleJoinQ+" left join (select task_id,uid as subtask_id from attached_task where team_id=? and task_id in "+taskIdsQuery+")"
                    + " on uid=task_id) group by uid";
            // The arguments follow the placeholders in order: the task filter (team, project), the
            // schedule team, the id subquery (team, project), the attached_task team, and the id
            // subquery (team, project).
            tasks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(
                    taskWithSchedIds, new String[]{teamArg, projectArg, teamArg, teamArg, projectArg,
                            teamArg, teamArg, projectArg}));

            String time1 = "MProject,4-2:"+System.currentTimeMillis();

            String taskAssignmentsQuery = "select task_id,user_id,role from task_user_map where team_id=? "
                    + "and task_id in "+taskIdsQuery;
            // Arguments: the assignment team, then team and project for the id subquery.
            ArrayList<Map<String, String>> assignments = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(taskAssignmentsQuery,
                    new String[]{teamArg, teamArg, projectArg}));

            String time2 = "MProject,4-3:"+System.currentTimeMillis();

            String query = "select alert_time,schedule_id from schedule_alert where team_id=?"
                    + " and user_id=? order by updated_at desc";
            // Ordered newest first, so the first alert matched per schedule below is the most
            // recently updated one.
            ArrayList<Map<String,String>> alertArry = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(query,
                    new String[]{teamArg, userArg}));

            String time3 = "MProject,4-4:"+System.currentTimeMillis();

            ArrayList<Map<String,String>> repeat_schedule_list = new ArrayList<>();
            String repeatScheduleIds = "";
            // The i-- after removing a repeating row keeps the next row from being skipped,
            // because the later rows shift down by one.
            for(int i = 0; i < tasks.size();i++){
                Map<String,String> _task = tasks.get(i);
                // member_num is 1 unless a matching assignment has the STATUS_MASK role, which
                // sets it to 2.
                _task.put("member_num","1");
                for(int j = 0; j < assignments.size(); j++){
                    Map<String,String> _assn = assignments.get(j);
                    // The caller's own assignment sets role. Every matched assignment is removed,
                    // with j-- so that the scan does not skip the next row.
                    if(_assn.get("task_id").equals(_task.get("uid"))){
                        String role = _assn.get("role");
                        if(_assn.get("user_id").equals(userId))
                            _task.put("role",role);
                        if(role.equals(""+ BitMask.STATUS_MASK)){
                            _task.put("member_num","2");
                        }
                        assignments.remove(j);
                        j--;
                    }
                }
                // Copies only the newest matching alert_time, then consumes that alert and stops.
                for(int k = 0; k < alertArry.size();k++){
                    if(_task.get("schedule_id").equals(alertArry.get(k).get("schedule_id"))){
                        _task.put("alert_time",alertArry.get(k).get("alert_time"));
                        alertArry.remove(k);
                        break;
                    }
                }
                // Repeating rows leave tasks and collect their schedule ids as a quoted,
                // comma-separated list: ids a and b build 'a','b', and the trailing comma is later
                // trimmed.
                if(_task.get("is_repeat").equals("1")){
                    tasks.remove(i);
                    repeat_schedule_list.add(_task);
                    repeatScheduleIds += "'"+_task.get("schedule_id")+"',";
                    i--;
                }
            }
            assignments.clear();
            alertArry.clear();

            // add repeat schedule
            String get_repeat_schedule = "select repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval,repeat_start_month," +
                    "month_interval,repeat_start_year,year_interval,month,week,weekday,day,schedule_id from schedule_repeat where team_id=? and " +
                    "schedule_id in ("+(repeatScheduleIds.length() > 0 ? repeatScheduleIds.substring(0,repeatScheduleIds.length()-1) : repeatScheduleIds)+")";
            // Only the team is bound; the schedule ids are already written into the IN list of the
            // SQL text.
            ArrayList<Map<String,String>> repeat_list = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(get_repeat_schedule,
                    new String[]{teamArg}));

            String time4 = "MProject,4-5:"+System.currentTimeMillis();

            // Each repeating task is merged with the first schedule_repeat row that has the same
            // schedule_id, and that row is consumed.
            for(int i =0; i < repeat_schedule_list.size();i++){
                Map<String,String> _task = repeat_schedule_list.get(i);
                for(int j = 0 ; j < repeat_list.size();j++){
                    if(repeat_list.get(j).get("schedule_id").equals(_task.get("schedule_id"))){
                        // Removing schedule_id first means putAll copies only the repeat rule
                        // columns into the task row.
                        repeat_list.get(j).remove("schedule_id");
                        _task.putAll(repeat_list.get(j));
                        repeat_list.remove(j);
                        break;
                    }
                }
            }
            repeat_list.clear();

            for(int k = 0; k < repeat_schedule_list.size();k++) {
                Map<String, String> repeat_schedule = repeat_schedule_list.get(k);
                // Occurrences are generated up to the start of tomorrow, with millis divided by
                // 1000 to give seconds; a null expansion is skipped.
                ArrayList<Map<String, String>> repeat_tasks = RepeatScheduler.expandOccurrences(repeat_schedule, 0, TimeUtil.tomorrowStartMillis() / 1000, true);
                if (repeat_tasks == null)
                    continue;
                for (int j = 0; j < repeat_tasks.size(); j++) {
                    tasks.add(repeat_tasks.get(j));
                }
            }
            repeat_schedule_list.clear();

            // Sorting happens after the occurrences are added, so insertDateMarkers sees one list
            // ordered by start.
            Collections.sort(tasks, new TaskStartAscComparator());

            // set checked status
            String sql = "select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id=?"
                    + " and task_id in " + taskIdsQuery + " order by start_at desc";
            // Check rows for the project's tasks, newest start_at first, bound as team, then team
            // and project for the subquery.
            ArrayList<Map<String, String>> checkstatusList = DbHelper
                    .cursorToList(TodoDatabase.getInstance().rawQuery(sql, new String[]{teamArg, teamArg, projectArg}));
            RepeatScheduler.insertDateMarkers(tasks, checkstatusList, userId, 0);
            checkstatusList.clear();

            String time5 = "MProject,4-6:"+System.currentTimeMillis();

            return tasks;
        }

    }

    /**
     * Returns the team's projects with the given status, with task totals, checked-task totals and
     * a sequence, sorted by sequence. The status is passed as text here, and a threaded call
     * returns null and reports with request id 0.
     */
    public ArrayList<Map<String, String>> loadProjectsWithCounts(final String teamId,
                                                                 final String status,final String userId, boolean threaded) {
        if (threaded) {
            AsyncTask<String, Integer, ArrayList> task = new AsyncTask<String, Integer, ArrayList>() {

                @Override
                protected ArrayList doInBackground(String... params0) {
                    return loadProjectsWithCounts(params0[0], params0[1],
                            params0[2], false);
                }

                @Override
                protected void onPostExecute(ArrayList result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onListLoaded(result, 0);
                    }
                }

            };
            task.execute(teamId, status, userId);
            return null;
        } else {
            String time0 = "MProject,1-1:"+System.currentTimeMillis();
            ArrayList<Map<String, String>> ps = new ArrayList<Map<String, String>>();

            String sql = "select * from project where team_id=? " +
                    "and status=?";
            Cursor d1 = TodoDatabase.getInstance().rawQuery(sql,new String[]{teamId, status});
            ArrayList<Map<String, String>> plist = DbHelper.cursorToList(d1);
            String time1 = "MProject,1-2:"+System.currentTimeMillis();

            // With no matching projects, the count and sequence queries are skipped and an empty
            // list is returned.
            if (plist.size() == 0) {
                return ps;
            }


            // Only tasks whose project_id is not the empty string are counted.
            String subsql2 = "(select team_id,uid,project_id from task where team_id=? and project_id!='') as T";
            String subsql1 = "(select task_id,status from task_user_map where team_id=? and role=? and status=?) as C";
            // Per project, task_num counts the joined task rows. checkedtask totals the status of
            // joined task_user_map rows with the bound role and status 1. SQLite's total() yields
            // a floating value, and 0.0 when no row joined.
            String taskcntsql = "select T.project_id as project_id,total( C.status) as checkedtask,count(T.uid) as task_num from "
                    + " ( "+subsql2+" left join "+subsql1+" on T."+"uid"+"=C."+"task_id"+") group by T."+"project_id";
            // The arguments follow the placeholders: the task team, the map team, ROLE_MASK as
            // text, and status "1".
            String[] args = new String[] {teamId,teamId,BitMask.ROLE_MASK + "","1"};
            Cursor taskcntCs = TodoDatabase.getInstance().rawQuery(taskcntsql,args);
            ArrayList<Map<String,String>> p1 = DbHelper.cursorToList(taskcntCs);

            String time2 = "MProject,1-3:"+System.currentTimeMillis();
            Cursor usersqc = TodoDatabase.getInstance().rawQuery("select project_id,sequence from project_user_map where team_id=? and user_id=?",
                    new String[] {teamId,userId});
            ArrayList<Map<String,String>> userProjSeq = DbHelper.cursorToList(usersqc);
            String time3 = "MProject,1-4:"+System.currentTimeMillis();
            // For each project, copy the counts from the first matching count row, then the
            // caller's stored sequence. Matched rows are removed from both lists to shorten later
            // scans.
            for (int i = 0; i < plist.size(); i++) {
                Map<String, String> proj = plist.get(i);
                String _pu = proj.get("uid");
                for (int j = 0; j < p1.size(); j++) {
                    Map<String, String> proj_task_num = p1.get(j);
                    // Projects absent from the count rows get no task_num or checkedtask keys.
                    if (_pu.equals(proj_task_num.get("project_id"))) {
                        proj.put("task_num", proj_task_num.get("task_num"));
                        proj.put("checkedtask", proj_task_num.get("checkedtask"));
                        p1.remove(j);
                        break;
                    }
                }
                boolean foundId = false;
                for(int j =0 ;j < userProjSeq.size(); j++){
                    Map<String, String> userProj = userProjSeq.get(j);
                    // A stored sequence is used as it is, without the digits-only check that
                    // loadProjectList applies.
                    if (_pu.equals(userProj.get("project_id"))) {
                        proj.put("sequence", userProj.get("sequence"));
                        userProjSeq.remove(j);
                        foundId = true;
                        break;
                    }
                }
                // No project_user_map row for this user: the sequence comes from created_at via
                // TimeUtils.toTicks, or from the current time when parsing fails.
                if(!foundId){
                    String _stime = proj.get("created_at");
                    Calendar startAt = Calendar.getInstance();
                    SimpleDateFormat ical_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try{
                        startAt.setTime(ical_format.parse(_stime));
                    }catch(Exception e){

                    }
                    proj.put("sequence",TimeUtils.toTicks(startAt.getTimeInMillis())+"");
                }
                ps.add(proj);
            }

            Collections.sort(ps,new SequenceAscComparator());

            String time4 = "MProject,1-5:"+System.currentTimeMillis();

            return ps;
        }
    }

    /**
     * Counts one project's tasks and how many have a final-check row. The map is empty if the
     * query returns no row; a threaded call returns null and reports through listener.onMapLoaded.
     */
    public Map<String, String> loadProjectSummary(final String teamId, final String projectId,
                                                  final int requestId, boolean threaded) {
        Cursor d = null;
        if (threaded) {
            AsyncTask<String, Integer, Map<String, String>> task = new AsyncTask<String, Integer, Map<String, String>>() {
                private int requestId = 0;

                @Override
                protected Map<String, String> doInBackground(String... params0) {
                    try {
                        // The request id is the third string parameter; it stays 0 when it cannot
                        // be parsed.
                        requestId = Integer.parseInt(params0[2]);
                    } catch (Exception e) {

                    }
                    return loadProjectSummary(params0[0], params0[1],
                            requestId, false);
                }

                @Override
                protected void onPostExecute(Map<String, String> result) {
                    super.onPostExecute(result);
                    if (listener != null) {
                        listener.onMapLoaded(result, requestId);
                    }
                }

            };
            task.execute(teamId, projectId, requestId + "");
            return null;
        } else {
            String time0 = "MProject,3-1:"+System.currentTimeMillis();
            Map<String,String> projSum = new HashMap<>();
            // values are bound as query arguments; String.valueOf keeps a null id as the text "null"
            String teamArg = String.valueOf(teamId);
            String projectArg = String.valueOf(projectId);
            // This task filter uses only project_id, with no team condition, like the outer task
            // subquery below.
            String projTasksQ = "(select uid from task where project_id=?)";
            // The aggregate has no group by, so it yields a single row. task_num counts the
            // project's joined task rows, and final_check_num totals status over the left-joined
            // rows with the ROLE_MASK role and status 1, giving 0.0 when none joined. ROLE_MASK
            // and '1' are written into the SQL text rather than bound.
            String getProj = "select project_id,count(uid) as task_num,total(status) as final_check_num from ("
                    + "(select project_id,uid from task where project_id=?"
                    + ") left join (select task_id,status from task_user_map where team_id=?"
                    + " and task_id in " + projTasksQ + " and role='" + BitMask.ROLE_MASK + "' and status='1'"
                    + ") on uid=task_id)";

            try {
                // Arguments: the project for the outer task filter, then the team and project for
                // the task_user_map filter.
                d = TodoDatabase.getInstance().rawQuery(getProj, new String[]{projectArg, teamArg, projectArg});
                // When a row exists, both counts are read as strings by column name.
                if (d.moveToFirst() ){
                    projSum.put("task_num", d.getString(d.getColumnIndex("task_num")));
                    projSum.put("final_check_num", d.getString(d.getColumnIndex("final_check_num")));
                }
            } finally {
                // The finally block closes the cursor even when reading it fails; d is still null
                // when rawQuery itself threw, hence the check.
                if (d != null)
                    d.close();
            }
            String time1 = "MProject,3-2:"+System.currentTimeMillis();
            return projSum;
        }
    }
}
