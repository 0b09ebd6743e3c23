/*
 * Records completion, and for saveCheckStatus also un-completion, of a schedule occurrence for one
 * user. This writes a ScheduleCheck row and sets the matching TaskUserMap status. submitSchedule
 * and submitScheduleWithCallback pass the item plus a map holding the team and user ids to
 * saveCheckStatus, either directly or on an AsyncTask that shows a result toast. updateTaskStatus
 * rebuilds the item from the local Schedule, ScheduleRepeat and TaskUserMap tables and then marks
 * it done. For repeating schedules, the task-user row changes only when RepeatScheduler finds no
 * later occurrence.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.core.data.request.Schedule;
import app.core.data.request.ScheduleCheck;
import app.core.data.request.ScheduleRepeat;
import app.core.data.request.TaskUserMap;
import app.core.session.AppPrefs;
import app.schedule.repeat.RepeatScheduler;
import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.R;

public class ScheduleSync {

    /** 同步完成回调接口 */
    public interface SyncCallback {
        /**
         * Called on the main thread once the asynchronous save finishes, whatever its result.
         */
        void onComplete();
    }

    /** 提交排期完成状态 */
    public static void submitSchedule(String sTeamId, final String sCheckUserId,
                                      final Map<String, String> itemRec, final boolean isAsync) {
        final Map<String, String> extra = new HashMap<>();
        // extra is passed as the second execute argument, so doInBackground sees the item as
        // datas[0] and the ids as datas[1].
        extra.put("team_id", sTeamId);
        extra.put("cur_user_id", sCheckUserId);
        if (isAsync) {
            new AsyncTask<Map<String, String>, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Map<String, String>... datas) {
                    int res = -1;
                    try {
                        // Any exception sets res to 0, so the failure message is shown for it.
                        res = ScheduleSync.saveCheckStatus(datas[0], datas[1]);
                    } catch (Exception ex) {
                        res = 0;
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // The result is the check_status returned by saveCheckStatus, or 0 after an
                    // exception. A 1 shows the success message, a 0 shows the failure message, and
                    // any other value shows nothing.
                    if (result == 1)
                        Toast.makeText(TodoDatabase.getInstance().getContext(), R.string.common__succ_submit,
                                Toast.LENGTH_SHORT).show();
                    else if (result == 0) {
                        Toast.makeText(TodoDatabase.getInstance().getContext(), R.string.common__fail_submit,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(itemRec, extra);
        } else {
            // On the synchronous path no toast is shown and exceptions reach the caller.
            saveCheckStatus(itemRec, extra);
        }
    }

    /**
     * 提交排期完成状态（带回调版本）。
     * @param sTeamId 团队ID
     * @param sCheckUserId 当前用户ID
     * @param itemRec 排期数据
     * @param isAsync 是否异步
     * @param callback 完成回调，仅在异步执行完成后于主线程调用
     */
    public static void submitScheduleWithCallback(String sTeamId, final String sCheckUserId,
                                                   final Map<String, String> itemRec, final boolean isAsync,
                                                   final SyncCallback callback) {
        final Map<String, String> extra = new HashMap<>();
        extra.put("team_id", sTeamId);
        extra.put("cur_user_id", sCheckUserId);
        if (isAsync) {
            new AsyncTask<Map<String, String>, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Map<String, String>... datas) {
                    int res = -1;
                    try {
                        res = ScheduleSync.saveCheckStatus(datas[0], datas[1]);
                    } catch (Exception ex) {
                        res = 0;
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // The callback runs before the toast and also after a failed save.
                    if (callback != null) callback.onComplete();
                    if (result == 1)
                        Toast.makeText(TodoDatabase.getInstance().getContext(), R.string.common__succ_submit,
                                Toast.LENGTH_SHORT).show();
                    else if (result == 0) {
                        Toast.makeText(TodoDatabase.getInstance().getContext(), R.string.common__fail_submit,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(itemRec, extra);
        } else {
            saveCheckStatus(itemRec, extra);
        }
    }

    /**
     * 直接更新本地未完成任务为已完成
     * @param schedule_id 排期 ID
     * @param begin_time_param 开始时间
     * @param isAsync 是否异步执行
     */
    public static void updateTaskStatus(final String schedule_id, final String begin_time_param, boolean isAsync) {
        // The background task reruns this method synchronously and shows the success toast
        // whenever it returns, even after an early return that wrote nothing.
        if (isAsync) {
            new AsyncTask<String, Integer, Integer>() {
                @Override
                protected Integer doInBackground(String... datas) {
                    updateTaskStatus(datas[0], datas[1], false);
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    Toast.makeText(TodoDatabase.getInstance().getContext(), R.string.common__succ_submit,
                            Toast.LENGTH_SHORT).show();
                }
            }.execute(schedule_id, begin_time_param);
        } else {
            Map<String, String> itemRec = new HashMap<>();

            BaseModel mSch = new Schedule(0L);
            WhereBuilder where = new WhereBuilder();
            where.whereEquals("uid", schedule_id);
            // The schedule is looked up by its uid. The row's uid is then renamed to schedule_id,
            // the key the later writes and RepeatScheduler see.
            itemRec = mSch.findOneSync(where);

            if (itemRec != null) {
                itemRec.put("schedule_id", itemRec.get("uid"));
                itemRec.remove("uid");

                String team_id = itemRec.get("team_id");
                // A missing or non-numeric is_repeat makes parseInt throw, and the exception
                // leaves this method.
                int repeat = Integer.parseInt(itemRec.get("is_repeat"));
                long begin_time_seq = -1;

                if (repeat == 1) {
                    BaseModel mRpSch = new ScheduleRepeat(team_id);
                    where = new WhereBuilder();
                    where.whereEquals("schedule_id", itemRec.get("schedule_id"));
                    Map<String, String> rp_rec = mRpSch.findOneSync(where);
                    if (rp_rec != null) {
                        // Bookkeeping columns of the repeat row are removed so that putAll below
                        // does not overwrite the schedule's own team, status or owner values with
                        // them.
                        rp_rec.remove("created_at");
                        rp_rec.remove("updated_at");
                        rp_rec.remove("user_id");
                        rp_rec.remove("uid");
                        rp_rec.remove("team_id");
                        rp_rec.remove("status");
                        rp_rec.remove("entropy");

                        itemRec.putAll(rp_rec);

                        // The next occurrence is searched from the day after the completed one. A
                        // positive result is treated below as a later occurrence still to come.
                        long nbegin_time = TimeUtil.nextDay(Long.parseLong(begin_time_param));
                        begin_time_seq = RepeatScheduler.nextOccurrence(itemRec, nbegin_time);
                    } else {
                        // A repeating schedule with no repeat row is left unchanged.
                        return;
                    }
                }

                // The user's role on the task is copied into the check row. Without a task-user
                // row for the local user, nothing is written.
                BaseModel mTaskUser = new TaskUserMap(team_id);
                where = new WhereBuilder();
                where.whereEquals("task_id", itemRec.get("task_id"));
                where.whereEquals("user_id", AppPrefs.getInstance().getLocalUserId());
                Map<String, String> taskInfo = mTaskUser.findOneSync(where);
                if (taskInfo != null) {
                    itemRec.put("role", taskInfo.get("role"));
                } else return;

                long now = TimeUtil.nowSeconds();
                long begin_time_val = Long.parseLong(begin_time_param);
                // Clamped so that a begin time in the future does not give a negative duration.
                // For example, begin 1000 and now 900 gives 0 rather than -100.
                long cost_time = Math.max(0, now - begin_time_val);

                BaseModel mChk = new ScheduleCheck(team_id);
                mChk.putValue("team_id", team_id);
                mChk.putValue("task_id", itemRec.get("task_id"));
                mChk.putValue("schedule_id", schedule_id);
                mChk.putValue("start_at", begin_time_param);
                mChk.putValue("begin_time", begin_time_val);
                mChk.putValue("check_at", now);
                mChk.putValue("cost_time", cost_time);
                mChk.putValue("status", 1);
                mChk.putValue("user_id", AppPrefs.getInstance().getLocalUserId());
                mChk.putValue("role", itemRec.get("role"));

                where = new WhereBuilder();
                where.whereEquals("schedule_id", schedule_id);
                where.whereEquals("user_id", AppPrefs.getInstance().getLocalUserId());

                // For repeating schedules the match also uses start_at, so each occurrence gets
                // its own check row, and the new row's uid signature is seeded with that start
                // time. One-off schedules use one row per user, seeded with "0".
                String mid;
                if (repeat == 1) {
                    where.whereEquals("start_at", begin_time_param);
                    mid = mChk.buildSignature(begin_time_param + "");
                } else {
                    mid = mChk.buildSignature(0 + "");
                }

                // Updates the existing check row for this user and occurrence, or inserts a new
                // one with the signature as uid.
                Map<String, String> check_rec = mChk.findOneSync(where);
                if (check_rec != null) {
                    mChk.update(where);
                } else {
                    mChk.putValue("uid", mid);
                    mChk.save();
                }

                where = new WhereBuilder();
                // One-off tasks are always marked done for the user. A repeating task is marked
                // done only when no later occurrence was found, and otherwise stays open for the
                // next one.
                if (repeat == 0) {
                    where.whereEquals("task_id", itemRec.get("task_id"));
                    where.whereEquals("user_id", AppPrefs.getInstance().getLocalUserId());
                } else if (begin_time_seq > 0) {
                    return;
                } else {
                    where = new WhereBuilder();
                    where.whereEquals("task_id", itemRec.get("task_id"));
                    where.whereEquals("user_id", AppPrefs.getInstance().getLocalUserId());
                }

                mTaskUser.putValue("status", 1);
                mTaskUser.update(where);
            }
        }
    }

    /** 保存完成状态到本地数据库 */
    private static int saveCheckStatus(final Map<String, String> itemRec,
                                       final Map<String, String> extra) {
        // Expects itemRec to hold uid (used as the task id), schedule_id, start_at, check_status,
        // is_repeat and role. A missing numeric field makes parsing throw.
        String team_id = extra.get("team_id");
        String cur_user_id = extra.get("cur_user_id");
        BaseModel mChk = new ScheduleCheck(team_id);
        BaseModel mTaskUser = new TaskUserMap(team_id);
        String task_id = itemRec.get("uid");
        String schedule_id = itemRec.get("schedule_id");
        long begin_time = Long.parseLong(itemRec.get("start_at"));
        int status = Integer.parseInt(itemRec.get("check_status"));
        int repeat = Integer.parseInt(itemRec.get("is_repeat"));
        long begin_time_seq = -1;
        String sch = "the item is:" + itemRec.toString();

        // If the next-occurrence lookup fails, begin_time_seq stays -1, so the task-user row is
        // updated as if this were the last occurrence.
        if (repeat == 1) {
            try {
                long nbegin_time = TimeUtil.nextDay(begin_time);
                begin_time_seq = RepeatScheduler.nextOccurrence(itemRec, nbegin_time);
            } catch (Exception ex) {
            }
        }

        // Status 0 undoes a completion. Only an existing check row is updated, and none is
        // inserted.
        if (status == 0) {
            WhereBuilder where = new WhereBuilder();
            where.whereEquals("schedule_id", schedule_id);
            where.whereEquals("user_id", cur_user_id);
            if (repeat == 1)
                where.whereEquals("start_at", begin_time);

            mChk.putValue("status", status);
            mChk.putValue("role", itemRec.get("role"));
            mChk.update(where);

            where = new WhereBuilder();
            // The task-user row follows the same repeat rule as a completion, with status 0: a
            // repeating task with a later occurrence is left as is.
            if (repeat == 0) {
                where.whereEquals("task_id", task_id);
                where.whereEquals("user_id", cur_user_id);
            } else if (begin_time_seq > 0) {
                return status;
            } else {
                where = new WhereBuilder();
                where.whereEquals("task_id", task_id);
                where.whereEquals("user_id", cur_user_id);
            }

            mTaskUser.putValue("status", 0);
            mTaskUser.update(where);

        } else {
            // Any status other than 0 is stored as given in the check row, but the task-user row
            // is set to 1.
            long now = TimeUtil.nowSeconds();
            long cost_time = Math.max(0, now - begin_time);

            mChk.putValue("team_id", team_id);
            mChk.putValue("task_id", task_id);
            mChk.putValue("schedule_id", schedule_id);
            mChk.putValue("start_at", begin_time);
            mChk.putValue("begin_time", begin_time);
            mChk.putValue("check_at", now);
            mChk.putValue("cost_time", cost_time);
            mChk.putValue("status", status);
            mChk.putValue("user_id", cur_user_id);
            mChk.putValue("role", itemRec.get("role"));

            WhereBuilder where = new WhereBuilder();
            where.whereEquals("schedule_id", schedule_id);
            where.whereEquals("user_id", cur_user_id);
            // The signature seed uses the start time for repeating schedules and "0" for one-off
            // ones, matching the per-occurrence or per-user row chosen by the where clause.
            String mid;
            if (repeat == 1) {
                where.whereEquals("start_at", begin_time);
                mid = mChk.buildSignature(begin_time + "");
            } else {
                mid = mChk.buildSignature(0 + "");
            }

            // Updates the existing check row if one matches, and otherwise saves a new one with
            // the signature as its uid.
            Map<String, String> check_rec = mChk.findOneSync(where);
            if (check_rec != null) {
                mChk.update(where);
            } else {
                mChk.putValue("uid", mid);
                mChk.save();
            }

            where = new WhereBuilder();
            if (repeat == 0) {
                where.whereEquals("task_id", task_id);
                where.whereEquals("user_id", cur_user_id);
            } else if (begin_time_seq > 0) {
                return status;
            } else {
                where = new WhereBuilder();
                where.whereEquals("task_id", task_id);
                where.whereEquals("user_id", cur_user_id);
            }

            mTaskUser.putValue("status", 1);
            mTaskUser.update(where);
        }

        // Returns the parsed check_status whichever branch ran, including the early returns above.
        return status;
    }
}
