/*
 * Records a user's check or uncheck of a scheduled task in the local database, either on the
 * calling thread or in an AsyncTask that shows a tip toast afterwards. Both toggleCheck overloads
 * put the space and user ids into a second map and pass it with the item map to writeCheck.
 * writeCheck upserts the per-user schedule check row and, when no later repeat occurrence remains,
 * updates the task-user status. checkByScheduleData builds an item-like map itself from the
 * schedule, repeat and task-user rows and only ever writes a checked state for the current user.
 * Repeating schedules get one check row per start time, and non-repeating ones a single row.
 */
package net.renretix.fdtodolist.util;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MSchedule;
import cn.fenvefen.xsqlite.model.MScheduleCheck;
import cn.fenvefen.xsqlite.model.MScheduleRepeat;
import cn.fenvefen.xsqlite.model.MTaskUserMap;
import cn.fenvefen.xsqlite.util.MyData;
import cn.fenvefen.xsqlite.util.RepeatHelper;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class CheckHelper {
    /**
     * Used only by the listener overload of toggleCheck, and called on the main thread after the
     * async write.
     */
    public interface CheckFinishedListener {
        void onCheckFinished();
    }

    /**
     * In the async path the item and info maps become AsyncTask params 0 and 1 and are written off
     * the main thread, and only results 0 and 1 produce a toast. The sync path runs writeCheck on
     * the caller's thread with no toast and no listener call, and any parse or database exception
     * reaches the caller.
     */
    public static void toggleCheck(String spaceId, String userId, final Map<String, String> item, boolean isAsync, final CheckFinishedListener listener) {
        final Map<String, String> info = new HashMap<String, String>();
        info.put("team_id", spaceId);
        info.put("cur_user_id", userId);

        if (isAsync) {
            AsyncTask<Map<String, String>, Integer, Integer> asyncTask = new AsyncTask<Map<String, String>, Integer, Integer>() {

                @Override
                protected Integer doInBackground(Map<String, String>... params) {
                    // -1 survives only when writeCheck throws, e.g. on a non-numeric "start_at",
                    // and onPostExecute then shows no toast.
                    int result = -1;
                    try {
                        result = writeCheck(params[0], params[1]);
                    } catch (Exception ex) {
                        Log.e("CheckHelper", "toggleCheck failed", ex);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // Runs before the toast and whatever the result, so the caller is notified
                    // even when the write failed.
                    if (listener != null) {
                        listener.onCheckFinished();
                    }
                    if (result == 1) {
                        Toast.makeText(GroupDB.getInstance().getContext(), R.string.tip_task_checked, Toast.LENGTH_SHORT).show();
                    } else if (result == 0) {
                        Toast.makeText(GroupDB.getInstance().getContext(), R.string.tip_task_unchecked, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            asyncTask.execute(item, info);
        } else {
            writeCheck(item, info);
        }
    }

    /**
     * Same as the listener overload, except that nothing is notified after the async write.
     */
    public static void toggleCheck(String spaceId, String userId, final Map<String, String> item, boolean isAsync) {
        final Map<String, String> info = new HashMap<String, String>();
        info.put("team_id", spaceId);
        info.put("cur_user_id", userId);

        if (isAsync) {
            AsyncTask<Map<String, String>, Integer, Integer> asyncTask = new AsyncTask<Map<String, String>, Integer, Integer>() {

                @Override
                protected Integer doInBackground(Map<String, String>... params) {
                    int result = -1;
                    try {
                        result = writeCheck(params[0], params[1]);
                    } catch (Exception ex) {
                        Log.e("CheckHelper", "toggleCheck failed", ex);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    if (result == 1) {
                        Toast.makeText(GroupDB.getInstance().getContext(), R.string.tip_task_checked, Toast.LENGTH_SHORT).show();
                    } else if (result == 0) {
                        Toast.makeText(GroupDB.getInstance().getContext(), R.string.tip_task_unchecked, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            asyncTask.execute(item, info);
        } else {
            writeCheck(item, info);
        }
    }

    /**
     * Applies the item's "check_status" as the new state and returns it, with 1 meaning checked
     * and 0 unchecked. The item must carry numeric "start_at", "check_status" and "is_repeat"
     * strings as well as "uid" (the task), "schedule_id" and "role". A non-numeric value throws
     * NumberFormatException before anything is written.
     */
    private static int writeCheck(Map<String, String> item, Map<String, String> info) {
        String spaceId = info.get("team_id");
        String userId = info.get("cur_user_id");
        MScheduleCheck mScheduleCheck = new MScheduleCheck(spaceId);
        MTaskUserMap mTaskUserMap = new MTaskUserMap(spaceId);
        String taskId = item.get("uid");
        String scheduleId = item.get("schedule_id");
        long scheduleStart = Long.parseLong(item.get("start_at"));

        int isChecked = Integer.parseInt(item.get("check_status"));
        int isRepeat = Integer.parseInt(item.get("is_repeat"));

        // Stays -1 for non-repeating items and when the repeat lookup throws. The checks below
        // treat both cases the same as "no later occurrence".
        long futureTime = -1;
        Log.d("ICYY", "the item is:" + item.toString());
        if (isRepeat == 1) {
            try {
                // Searches from the start of the day after this occurrence, so for an occurrence
                // today only tomorrow onward counts and the occurrence cannot find itself.
                futureTime = RepeatHelper.getFutureRepeatTimeInSec(item, MyData.getNextDayBeginInSecFromSec(scheduleStart));
            } catch (Exception ex) {
            }
        }
        // Uncheck only updates an existing check row, so nothing is added when none matches.
        if (isChecked == 0) {
            Condition c = new Condition();
            c.rawAdd("schedule_id", scheduleId).rawAdd("user_id", userId);
            // For repeating schedules, start_at narrows the match to this one occurrence, so other
            // occurrences keep their state.
            if (isRepeat == 1) {
                c.rawAdd("start_at", scheduleStart);
            }
            mScheduleCheck.setData("status", isChecked).setData("role", item.get("role"));
            mScheduleCheck.update(c);


            // The task-user status is reset for non-repeating tasks, and for repeating ones only
            // when no later occurrence was found.
            if (isRepeat == 0) {
                Condition c1 = new Condition();
                c1.rawAdd("task_id", taskId).rawAdd("user_id", userId);
                mTaskUserMap.setData("status", 0).update(c1);
            } else {
                if (futureTime <= 0) {
                    Condition c1 = new Condition();
                    c1.rawAdd("task_id", taskId).rawAdd("user_id", userId);
                    mTaskUserMap.setData("status", 0).update(c1);
                }
            }


        } else {
            long checkAt = MyData.getCurTimeInSec();
            long workBegin = scheduleStart;
            // Clamped so an early check never stores negative time: started at 1000 and checked at
            // 1600 gives 600, while checked at 900 gives 0.
            long costTime = Math.max(0, checkAt - workBegin);
            mScheduleCheck.setData("team_id", spaceId).setData("task_id", taskId).setData("schedule_id", scheduleId)
                    .setData("start_at", scheduleStart).setData("begin_time", workBegin).setData("check_at", checkAt)
                    .setData("cost_time", costTime).setData("status", isChecked).setData("user_id", userId).setData("role", item.get("role"));

            String checkUId;

            Condition c = new Condition();
            c.rawAdd("schedule_id", scheduleId).rawAdd("user_id", userId);

            if (isRepeat == 1) {
                c.rawAdd("start_at", scheduleStart);
                // For repeating schedules the uid is derived from the occurrence start, and
                // otherwise from a fixed "0", so each occurrence gets its own row.
                checkUId = mScheduleCheck.getUID(scheduleStart + "");
            } else {
                checkUId = mScheduleCheck.getUID("0");
            }

            // Upsert: the data set above goes into the matching row if one exists, and only a
            // newly added row receives the derived uid.
            if (mScheduleCheck.find(c) != null) {
                mScheduleCheck.update(c);
            } else {
                mScheduleCheck.setData("uid", checkUId).add();
            }

            // The task-user row is marked done only when the task has no later occurrence.
            if (isRepeat == 0) {
                Condition c1 = new Condition();
                c1.rawAdd("task_id", taskId).rawAdd("user_id", userId);
                mTaskUserMap.setData("status", 1).update(c1);
            } else {
                if (futureTime <= 0) {
                    Condition c1 = new Condition();
                    c1.rawAdd("task_id", taskId).rawAdd("user_id", userId);
                    mTaskUserMap.setData("status", 1).update(c1);
                }
            }
        }
        // Returns the requested state, not a value read back from the database.
        return isChecked;
    }

    /**
     * Marks one schedule occurrence as checked for the DUserInfo user, given the schedule uid and
     * the start time in seconds as a string. The async branch reruns this method with isAsync
     * false in the background and then shows the checked tip without any outcome to inspect. The
     * sync branch returns silently when the schedule, its repeat row or the user's task-user row
     * is missing.
     */
    public static void checkByScheduleData(String scheduleId, String scheduleStartAt, boolean isAsync) {
        if (isAsync) {
            AsyncTask<String, Integer, Integer> asyncTask = new AsyncTask<String, Integer, Integer>() {

                @Override
                protected Integer doInBackground(String... params) {
                    checkByScheduleData(params[0], params[1], false);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    Toast.makeText(GroupDB.getInstance().getContext(), R.string.tip_task_checked, Toast.LENGTH_SHORT).show();
                }
            };
            asyncTask.execute(scheduleId, scheduleStartAt);
        } else {
            Map<String, String> taskInfo = new HashMap<String, String>();
            // The schedule is looked up through an MSchedule built with 0L, because the space id
            // is only known from the row found here.
            MSchedule mSchedule = new MSchedule(0L);
            Condition c = new Condition();
            c.rawAdd("uid", scheduleId);
            taskInfo = mSchedule.find(c);

            if (taskInfo != null) {
                // Moves the schedule uid to "schedule_id", the key that writeCheck's items use for
                // the schedule.
                taskInfo.put("schedule_id", taskInfo.get("uid"));
                taskInfo.remove("uid");
                String spaceId = taskInfo.get("team_id");
                int isRepeat = Integer.parseInt(taskInfo.get("is_repeat"));
                long futureTime = -1;
                if (isRepeat == 1) {
                    MScheduleRepeat mScheduleRepeat = new MScheduleRepeat(spaceId);
                    Condition cr = new Condition();
                    cr.rawAdd("schedule_id", taskInfo.get("schedule_id"));
                    Map<String, String> repeatInfo = mScheduleRepeat.find(cr);

                    if (repeatInfo == null) {
                        return;
                    } else {
                        // Bookkeeping columns are dropped so that putAll copies only the repeat
                        // rule fields and cannot overwrite team_id, status or the timestamps of
                        // the schedule row.
                        repeatInfo.remove("created_at");
                        repeatInfo.remove("updated_at");
                        repeatInfo.remove("user_id");
                        repeatInfo.remove("uid");
                        repeatInfo.remove("team_id");
                        repeatInfo.remove("status");
                        repeatInfo.remove("entropy");
                        taskInfo.putAll(repeatInfo);
                    }
                    // Uses the same next-day rule as writeCheck, but here an exception from
                    // RepeatHelper is not caught and ends the method before anything is written.
                    futureTime = RepeatHelper.getFutureRepeatTimeInSec(taskInfo, MyData.getNextDayBeginInSecFromSec(Long.parseLong(scheduleStartAt)));
                }
                MTaskUserMap mTaskUserMap = new MTaskUserMap(spaceId);
                Condition tu = new Condition();
                tu.rawAdd("task_id", taskInfo.get("task_id"));
                tu.rawAdd("user_id", DUserInfo.getInstance().getUserIdAsStr());
                Map<String, String> taskUserInfo = mTaskUserMap.find(tu);
                // Nothing is written without a task-user row for the current user, and that row's
                // role is copied onto the check row.
                if (taskUserInfo != null) {
                    taskInfo.put("role", taskUserInfo.get("role"));
                    long checkAt = MyData.getCurTimeInSec();
                    // start_at is stored as the given string while begin_time uses its parsed
                    // value, so a non-numeric scheduleStartAt throws here before any write.
                    long workBegin = Long.parseLong(scheduleStartAt);
                    long costTime = Math.max(0, checkAt - workBegin);
                    MScheduleCheck mScheduleCheck = new MScheduleCheck(spaceId);
                    mScheduleCheck.setData("team_id", spaceId).setData("task_id", taskInfo.get("task_id")).setData("schedule_id", scheduleId)
                            .setData("start_at", scheduleStartAt).setData("begin_time", workBegin).setData("check_at", checkAt)
                            .setData("cost_time", costTime).setData("status", 1).setData("user_id", DUserInfo.getInstance().getUserIdAsStr()).setData("role", taskInfo.get("role"));

                    String checkUId;

                    Condition cCheck = new Condition();
                    cCheck.rawAdd("schedule_id", scheduleId).rawAdd("user_id", DUserInfo.getInstance().getUserIdAsStr());

                    if (isRepeat == 1) {
                        cCheck.rawAdd("start_at", scheduleStartAt);
                        checkUId = mScheduleCheck.getUID(scheduleStartAt);
                    } else {
                        checkUId = mScheduleCheck.getUID("0");
                    }

                    // Same upsert as in writeCheck: update the matching row, or add one with the
                    // derived uid.
                    if (mScheduleCheck.find(cCheck) != null) {
                        mScheduleCheck.update(cCheck);
                    } else {
                        mScheduleCheck.setData("uid", checkUId).add();
                    }
                    Condition cTask = new Condition();
                    // Status 1 is written for non-repeating tasks, and for repeating ones only
                    // when no later occurrence exists.
                    if (isRepeat == 0) {
                        cTask.rawAdd("task_id", taskInfo.get("task_id")).rawAdd("user_id", DUserInfo.getInstance().getUserIdAsStr());
                        mTaskUserMap.setData("status", 1).update(cTask);
                    } else {
                        if (futureTime <= 0) {
                            Condition c1 = new Condition();
                            c1.rawAdd("task_id", taskInfo.get("task_id")).rawAdd("user_id", DUserInfo.getInstance().getUserIdAsStr());
                            mTaskUserMap.setData("status", 1).update(c1);
                        }
                    }
                }
            }
        }
    }
}
