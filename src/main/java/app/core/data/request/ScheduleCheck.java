package app.core.data.request;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

import app.core.data.BaseModel;
import app.core.data.StringUtil;
import app.core.data.TodoDatabase;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;

public class ScheduleCheck extends BaseModel {

    public ScheduleCheck(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("schedule_check");
        syncer = TodoDatabase.getRecordDao();
        this.schema = new app.db.schema.ScheduleCheck();
        this.schema.configure("schedule_check", 76, "uid", 1, 1, 1, 1);

    }

    public ScheduleCheck(String teamId) {
        this(Long.parseLong(teamId));
    }

    /**
     * Returns the members of the task with their check status, score and check uid; members without a check
     * get status "0".
     *
     * @param taskId
     * @param scheduleId
     * @param isRepeat      if 1, only the checks whose start_at equals scheduleBegin are used
     * @param scheduleBegin start of the occurrence to look up when isRepeat is 1
     * @param async         whether to load in the background and report through the listener
     * @return the members, or null when loaded in the background
     */
    public ArrayList<Map<String, String>> getScheduleChecks(String taskId, String scheduleId, int isRepeat, Long scheduleBegin, boolean async) {
        // scheduleBegin goes to the task as text and is parsed back with Long.parseLong. A null
        // arrives as "null" and is passed on as null.
        if (async) {
            new AsyncTask<String, Integer, ArrayList>() {

                @Override
                protected ArrayList doInBackground(String... params) {
                    ArrayList list = getScheduleChecks(params[0], params[1], Integer.parseInt(params[2]), "null".equals(params[3]) ? null : Long.valueOf(params[3]), false);
                    return list;
                }

                @Override
                protected void onPostExecute(ArrayList list) {
                    super.onPostExecute(list);
                    if (listener != null) {
                        listener.onListLoaded(list, 0);
                    }
                }
            }.execute(taskId, scheduleId, isRepeat + "", scheduleBegin + "");
            return null;
        }
        String taskInfo = "the task id:" + taskId + ",scheduleId:" + scheduleId + ",isRepeat:" + isRepeat + ",scheduleBegin:" + scheduleBegin;
        String statisTag = "MScheduleCheck,1-1:" + System.currentTimeMillis();
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String sql = "select * from task_user_map where task_id=? and role=?";
        // Only members whose role equals BitMask.STATUS_MASK are listed. Their row maps become the
        // result maps, so the puts below add fields to them.
        ArrayList<Map<String, String>> users = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql, new String[]{taskId,"" + BitMask.STATUS_MASK}));
        // With no such members the user and check queries are skipped and an empty list is
        // returned.
        if (users.size() > 0) {
            String[] user_ids = new String[users.size()];
            for (int i = 0; i < users.size(); i++) {
                user_ids[i] = users.get(i).get("user_id");
                list.add(users.get(i));
            }
            // One ? per id keeps the IN list bound. For example, three ids give "?,?,?".
            sql = "select * from user where user_id in (" + placeholders(user_ids.length) + ")";
            ArrayList<Map<String, String>> user_nicks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery(sql, user_ids));
            for (int i = 0; i < user_nicks.size(); i++) {
                String userId = user_nicks.get(i).get("user_id");
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).get("user_id").equals(userId)) {
                        list.get(j).put("nickname", user_nicks.get(i).get("nickname"));
                        list.get(j).put("avatar", user_nicks.get(i).get("avatar"));
                        break;//only the first entry with this user id is filled in
                    }
                }
            }
            ArrayList<Map<String, String>> checks;
            // For a repeating task only checks of the occurrence starting at scheduleBegin count.
            // Otherwise every check of the schedule counts.
            if (isRepeat == 1) {
                checks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("select * from schedule_check where task_id=? and schedule_id=? and start_at=?", new String[]{taskId, scheduleId, scheduleBegin + ""}));
            } else {
                checks = DbHelper.cursorToList(TodoDatabase.getInstance().rawQuery("select * from schedule_check where task_id=? and schedule_id=?", new String[]{taskId, scheduleId}));
            }
            for (int i = 0; i < list.size(); i++) {
                boolean isHasCheck = false;//if haven't check for the user.put "status"= 0
                // The first check row for the user wins, and later rows for the same user are
                // ignored.
                for (int j = 0; j < checks.size(); j++) {
                    if (list.get(i).get("user_id").equals(checks.get(j).get("user_id"))) {
                        list.get(i).put("status", checks.get(j).get("status"));
                        list.get(i).put("score", checks.get(j).get("score"));
                        list.get(i).put("uid", checks.get(j).get("uid"));
                        isHasCheck = true;
                        break;
                    }
                }
                // Members without a check get status "0" but no score or uid key.
                if (!isHasCheck) {
                    list.get(i).put("status", "0");
                }
            }
        }
        String statisTag2 = "MScheduleCheck,1-2:" + System.currentTimeMillis();
        return list;
    }

    /**
     * Builds count comma-separated ? marks. A count of zero gives an empty string.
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
