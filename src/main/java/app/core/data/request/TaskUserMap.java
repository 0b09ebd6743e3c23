/*
 * Reads task membership and builds a user's task schedule list from the local database.
 * loadTaskUsers fetches task_user_map rows for one task and role, then copies nickname and avatar
 * from the matching user rows into them. loadTaskSchedules joins a user's tasks in a team with
 * their schedules and subtask counts, and tags each task with a role and a member count. It then
 * moves repeating schedules aside, merges in their repeat settings, expands them into occurrences
 * up to now, re-sorts the list and hands it with the user's check rows to RepeatScheduler. When
 * async is true, either method reruns itself synchronously on an AsyncTask worker and reports
 * through the inherited listener.
 */
package app.core.data.request;

import android.os.AsyncTask;

import app.core.data.BaseModel;
import app.core.data.StringUtil;
import app.core.data.TableSchema;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.RepeatScheduler;
import app.schedule.repeat.TaskStartAscComparator;
import app.schedule.repeat.TimeUtil;
import app.core.session.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class TaskUserMap extends BaseModel {
    /**
     * Binds this model to the shared database, the task_user_map table keyed by uid, and the
     * record DAO as syncer. teamId is stored for the inherited base code.
     */
    public TaskUserMap(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("task_user_map");
        syncer = TodoDatabase.getRecordDao();

        TableSchema schema = new app.db.schema.TaskUserMap();
        schema.configure("task_user_map", 88, "uid", 1,1,1,1);
        this.schema = schema;
    }

    /**
     * Long.parseLong throws NumberFormatException for a null or non-numeric id, so callers must
     * pass digits.
     */
    public TaskUserMap(String teamId) { this(Long.parseLong(teamId)); }

    //获取某个任务的用户数据
    public ArrayList<Map<String,String>> loadTaskUsers(final String taskId, final int role, boolean async) {
        // Async mode returns null at once. The list arrives later in onPostExecute, on the main
        // thread, through listener.onListLoaded with offset 0, and it is dropped if no listener is
        // set by then.
        if (async) {
            new AsyncTask<Integer, Integer, ArrayList>() {
                @Override
                protected ArrayList doInBackground(Integer... integers) {
                    return loadTaskUsers(taskId, role, false);
                }

                @Override
                protected void onPostExecute(ArrayList o) {
                    super.onPostExecute(o);
                    if (listener != null) {
                        listener.onListLoaded(o, 0);
                    }
                }
            }.execute(0);

            return null;
        }

        //计时标记
        String benchStart = "MTaskUserMap,1-1:" + System.currentTimeMillis();
        WhereBuilder builder = new WhereBuilder();
        builder.whereEquals("task_id", taskId);
        builder.whereEquals("role", role);
        // Only rows that match both the task and this exact role are returned.
        ArrayList<Map<String,String>> mapArr = queryListSync(builder);

        // With no membership rows, the result from queryListSync is returned unchanged, and it may
        // be null or empty.
        if (mapArr != null && mapArr.size() > 0) {
            //读取所有USER信息
            String[] user_ids = new String[mapArr.size()];
            for (int i=0; i<mapArr.size(); i++) {
                user_ids[i] = mapArr.get(i).get("user_id");
            }

            // One bound placeholder per user id keeps the ids out of the SQL text; three ids give
            // "?,?,?".
            StringBuilder userPlaceholders = new StringBuilder();
            for (int i=0; i<user_ids.length; i++) {
                if (i > 0) {
                    userPlaceholders.append(',');
                }
                userPlaceholders.append('?');
            }
            ArrayList<Map<String,String>> lt = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("select * from user where user_id in ("+userPlaceholders+")", user_ids));
            if (lt != null && lt.size() > 0) {
                // Each membership row takes nickname and avatar from the first user row with the
                // same user_id. Rows with no matching user keep neither key.
                for (int i=0; i<mapArr.size(); i++) {
                    Map<String,String> map1 = mapArr.get(i);
                    for (int j=0; j<lt.size(); j++) {
                        Map<String,String> map2 = lt.get(j);
                        if (map1.get("user_id").equals(map2.get("user_id"))) {
                            map1.put("nickname", map2.get("nickname"));
                            map1.put("avatar", map2.get("avatar"));
                            break;
                        }
                    }
                }
            }
        }
        String benchEnd = "MTaskUserMap,1-2:" + System.currentTimeMillis();
        return mapArr;
    }

    //获取某个用户和团队的关联的所有任务
    public ArrayList<Map<String,String>> loadTaskSchedules(final String teamId, final String userId, final int checkOffset, boolean async) {
        // The offset travels to the worker as a string and is parsed back. A parse failure falls
        // back to 0, and that offset is passed to listener.onListLoaded with the list.
        if (async) {
            new AsyncTask<String, Integer, ArrayList<Map<String,String>>>() {
                private int offset = 0;

                @Override
                protected ArrayList<Map<String,String>> doInBackground(String... strings) {
                    try {
                        offset = Integer.parseInt(strings[2]);
                    } catch (Exception e) {
                        offset = 0;
                    }

                    return loadTaskSchedules(strings[0], strings[1], offset, false);
                }

                @Override
                protected void onPostExecute(ArrayList<Map<String,String>> o) {
                    super.onPostExecute(o);
                    if (listener!=null) {
                        listener.onListLoaded(o, offset);
                    }
                }
            }.execute(teamId, userId, ""+checkOffset);

            return null;
        }


        //计时标记
        String bench1 = "MTaskUserMap,2-1:" + System.currentTimeMillis();
        ArrayList<Map<String,String>> taskSchedules=new ArrayList<>();

        //查询符合条件TASK_ID
        String task_ids="(select task_id from task_user_map where team_id=? and user_id=?)";

        //合并查询返回所有数据
        String list="(select T.*, schedule_id,end_at,is_all_day,is_repeat,start_at from ((select uid,name,position_id,privacy,project_id,rank,team_id,user_id from task where team_id=? and uid in "+task_ids+")as T  inner join (select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where team_id=? and task_id in "+task_ids+") on uid=task_id))"+" as TS";
        // Left joining attached_task and grouping by task uid gives one row per task. subtask_num
        // counts the attached rows and is 0 when there are none.
        String SQLString1="select TS.*, count(subtask_id) as subtask_num from ("+list+" left join (select task_id,uid as subtask_id from attached_task where team_id=? and task_id in "+task_ids+") on uid=task_id) group by uid";

        // Arguments follow placeholder order: the task team and its subquery pair, the schedule
        // team and its pair, then the attached_task team and its pair, nine in all.
        taskSchedules = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(SQLString1, new String[]{teamId, teamId, userId, teamId, teamId, userId, teamId, teamId, userId}));
        String bench2 = "MTaskUserMap,2-2:" + System.currentTimeMillis();


        //查出role
        String SQLString2 = "select task_id,user_id,role from task_user_map where team_id=? and task_id in "+task_ids;
        // Loads the role of every member of the user's tasks, not just the user's own rows, so the
        // member count can be judged.
        ArrayList<Map<String,String>> ts = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(SQLString2, new String[]{teamId, teamId, userId}));
        String bench3 = "MTaskUserMap,2-3:" + System.currentTimeMillis();


        ArrayList<Map<String,String>> repeatTS = new ArrayList<>();
        ArrayList<String> scheduleIds = new ArrayList<>();
        for (int i1=0; i1< taskSchedules.size(); i1++) {
            // member_num starts at 1 and becomes 2 when any member row of the task has role
            // STATUS_MASK.
            taskSchedules.get(i1).put("member_num", "1");
            for (int j1=0; j1<ts.size(); j1++) {
                Map<String,String> ht3 = ts.get(j1);
                if (ht3.get("task_id").equals(taskSchedules.get(i1).get("uid"))) {
                    String role=ht3.get("role");
                    // role is written only when userId equals AppPrefs' local user id, and only
                    // from that user's own row.
                    if (userId.equals(AppPrefs.getInstance().getLocalUserId())) {
                        if (ht3.get("user_id").equals(userId)) {
                            taskSchedules.get(i1).put("role", role);
                        }
                    }

                    if (role.equals(""+BitMask.STATUS_MASK)) {
                        taskSchedules.get(i1).put("member_num", "2"); //ROLE为STATUS_MASK时认为有多个人
                    }
                    // Each matched role row is consumed, and j1 steps back so the row shifted into
                    // its slot is still checked. Later tasks scan a shorter list.
                    ts.remove(j1);
                    j1--;
                }
            }

            //日程是否有重复, 如果有重复,移入重复日程列表,后续单独处理
            if (taskSchedules.get(i1).get("is_repeat").equals("1")) {
                // Removing shifts the next task into slot i1, so i1 is decremented to avoid
                // skipping it. Repeating rows come back later as expanded occurrences.
                Map<String,String> repeatTask = taskSchedules.remove(i1);
                repeatTS.add(repeatTask);
                scheduleIds.add(repeatTask.get("schedule_id"));
                i1--;
            }
        }

        ts.clear();

        StringBuilder sid = new StringBuilder();
        // args3 holds teamId first, then one schedule id per placeholder. Two ids give "?,?" and
        // {teamId, id1, id2}.
        String[] args3 = new String[scheduleIds.size() + 1];
        args3[0] = teamId;
        for (int k=0; k<scheduleIds.size(); k++) {
            if (k > 0) {
                sid.append(',');
            }
            sid.append('?');
            args3[k + 1] = scheduleIds.get(k);
        }
        //查出重复日程相关的信息, 与主表合并
        String SQLString3 = "select repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,repeat_start_week,week_interval,repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day,schedule_id from schedule_repeat where team_id=? and schedule_id in ("+sid+")";
        ts = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(SQLString3, args3));
        String bench4 = "MTaskUserMap,2-4:" + System.currentTimeMillis();


        for (int i1=0; i1<repeatTS.size(); i1++) {
            Map<String,String> ht1 = repeatTS.get(i1);
            for (int j1=0; j1<ts.size(); j1++) {
                Map<String,String> ht2 = ts.get(j1);
                // Only the first repeat row for a schedule is merged into the task map, and it is
                // then removed so it can't match again. A task with no repeat row gets no repeat
                // fields.
                if (ht2.get("schedule_id").equals(ht1.get("schedule_id"))) {
                    ht2.remove("schedule_id");
                    ht1.putAll(ht2);
                    ts.remove(j1); //避免同ID出现的多个情况;
                    break;
                }
            }
        }
        ts.clear();


        // TimeUtil.nowMillis is in milliseconds, so dividing by 1000 gives the upper bound, in
        // seconds, for expanding occurrences from 0.
        long maxTime = TimeUtil.nowMillis()/1000; //秒;
        for (int i1=0; i1<repeatTS.size(); i1++) {
            ArrayList<Map<String,String>> mapNS = RepeatScheduler.expandOccurrences(repeatTS.get(i1), 0, maxTime, true);
            Iterator<Map<String,String>> itd = mapNS.iterator();
            while (itd.hasNext()) {
                Map<String,String> perDay = itd.next();
                // Each expanded occurrence is added as its own row, so one repeating task can
                // yield many entries.
                taskSchedules.add(perDay);
            }
        }
        repeatTS.clear();
        // Sorting runs after the occurrences are appended, so they are ordered together with the
        // non-repeating schedules.
        Collections.sort(taskSchedules, new TaskStartAscComparator());


        String SQLString4 = "select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id=? and user_id=? and task_id in "+task_ids+" order by start_at desc"; //按开始时间逆排序
        // Arguments are teamId and userId for the outer filter, then the same pair for the task id
        // subquery.
        ArrayList<Map<String,String>> datas2 = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(SQLString4, new String[]{teamId, userId, teamId, userId}));
        // Receives the sorted schedule list and this user's check rows, newest start first. The
        // list is returned after this call with whatever RepeatScheduler changed in it.
        RepeatScheduler.insertDateMarkersForUser(taskSchedules, datas2, userId, 0L);
        datas2.clear();

        String bench5 = "MTaskUserMap,2-5:" + System.currentTimeMillis();
        return taskSchedules;
    }
}
