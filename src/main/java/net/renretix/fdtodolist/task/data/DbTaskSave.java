/*
 * Writes a new task and its parts as rows of a SQLite database the caller passes in, with one
 * static method per part: schedule, optional repeat rule, alert, tags, remark, review, sub-tasks
 * and member links. Each method builds or takes a UID and inserts its row, stamping created_at and
 * updated_at. When the insert returns a positive row id, it logs that UID through rawAddRecord
 * into the record table. Where a method builds the UID itself, the numeric prefix it uses is also
 * the table id it logs. Every logged insert parses spaceId as a long, so spaceId must be numeric
 * text. Otherwise a NumberFormatException is thrown after the row is already inserted. None of the
 * methods opens a transaction or closes the database.
 */
package net.renretix.fdtodolist.task.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.DbAsynRecv;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MScheduleRepeat;
import cn.fenvefen.xsqlite.table.TScheduleRepeat;
import cn.fenvefen.xsqlite.table.TTask;
import cn.fenvefen.xsqlite.util.Access;
import cn.fenvefen.xsqlite.util.BatchData;
import cn.fenvefen.xsqlite.util.MySquence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.util.AlertHelper;
import net.renretix.fdtodolist.util.Repeat;

public class DbTaskSave implements DbAsynRecv {
  /**
   * 保存一个提醒
   * @param spaceId 小组id
   * @param userId 用户id
   * @param taskId 任务id
   * @param scheduleId 时间id
   * @param alert 提醒时间,小于0时不保存
   * @param data 任务信息对象
   * @param db 数据库对象
   * @return 新增提醒的行id,未保存返回0
   */
  public static long rawSaveAlert(String spaceId, String userId, String taskId, String scheduleId, long alert, TaskData data, SQLiteDatabase db) {
    long ret = 0;
    // Any alert of 0 or more is saved; a negative one returns 0 without touching the database.
    if (alert > -1) {
      // The UID depends only on the user, schedule and alert value, so the same alert on the same
      // schedule for the same user always yields the same UID.
      String alertId = BaseModel.buildUID("77", userId, scheduleId, alert + "");
      ContentValues cv = new ContentValues();
      cv.put("uid", alertId);
      cv.put("alert_time", alert);
      // Each stamp formats the clock separately in the device's default time zone, so created_at
      // and updated_at can differ by a second if a boundary falls between the two calls.
      cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
      cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
      cv.put("schedule_id", scheduleId);
      cv.put("task_id", taskId);
      cv.put("team_id", spaceId);
      cv.put("user_id", userId);
      // insert returns -1 on failure; that value skips logging and alarm scheduling and is
      // returned to the caller as is.
      ret = db.insert("schedule_alert", null, cv);
      if (ret > 0) {
        rawAddRecord(db, Long.parseLong(spaceId), 77, alertId);
        // The alarm receives the new row id, UID and alert time as strings together with the
        // task's schedule and repeat maps, so data must be non-null once the insert succeeds.
        Map<String, String> tmp = new HashMap<String, String>();
        tmp.put("rowid", ret + "");
        tmp.put("uid", alertId);
        tmp.put("alert_time", alert + "");
        AlertHelper.scheduleTaskAlert(GroupDB.getInstance().getContext(), data.getSchedule(), data.getRepeat(), tmp);
      }
    }
    return ret;

  }

  /**
   * 保存标签
   * @param spaceId 小组id
   * @param userId 用户id
   * @param taskId 任务id
   * @param scheduleId 时间id
   * @param tags 标签列表
   * @param db 数据库对象
   * @return 保存成功的标签数
   */
  public static int rawSaveTags(String spaceId, String userId, String taskId, String scheduleId, ArrayList<Map<String, String>> tags, SQLiteDatabase db) {
    int ret = 0;
    // A null or empty list saves nothing and returns 0.
    if (tags != null && tags.size() > 0) {
      for (int i = 0; i < tags.size(); i++) {
        ContentValues cv = new ContentValues();
        // The tag UID depends only on task and tag name, so two entries with the same name in one
        // task get the same UID.
        String tagId = BaseModel.buildUID("84", taskId, tags.get(i).get("name"));
        cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        cv.put("tag_name", tags.get(i).get("name"));
        cv.put("task_id", taskId);
        cv.put("team_id", spaceId);
        cv.put("uid", tagId);
        cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        cv.put("user_id", userId);
        // Only inserts returning a positive row id are counted and logged; a failed one (-1) is
        // skipped and the loop continues, so the result can be less than the list size.
        if (db.insert("task_tag_map", null, cv) > 0) {
          rawAddRecord(db, Long.parseLong(spaceId), 84, tagId);
          ret++;
        }
      }
    }
    return ret;
  }

  /**
   * Saves the remark as an attached_content row of type 2; a null or empty remark saves nothing
   * and returns 0. The UID is built from the task and that type, so each task has a single remark
   * UID, distinct from its review UID. Returns the row id, or -1 if the insert failed.
   */
  public static long rawSaveRemark(String spaceId, String userId, String taskId, String scheduleId, String remark, SQLiteDatabase db) {
    long ret = 0;
    if (!TextUtils.isEmpty(remark)) {
      String remarkId = BaseModel.buildUID("86", taskId, 2 + "");
      ContentValues cv = new ContentValues();
      cv.put("content", remark);
      cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
      cv.put("task_id", taskId);
      cv.put("team_id", spaceId);
      cv.put("type", 2);
      cv.put("uid", remarkId);
      cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
      cv.put("user_id", userId);
      ret = db.insert("attached_content", null, cv);
      if (ret > 0) {
        rawAddRecord(db, Long.parseLong(spaceId), 86, remarkId);
      }
    }
    return ret;
  }

  /**
   * Works like rawSaveRemark but uses type 1 in both the UID and the row, so a review and a remark
   * of the same task never share a UID.
   */
  public static long rawSaveReview(String spaceId, String userId, String taskId, String scheduleId, String review, SQLiteDatabase db) {
    long ret = 0;
    if (!TextUtils.isEmpty(review)) {
      String reviewId = BaseModel.buildUID("86", taskId, 1 + "");
      ContentValues cv = new ContentValues();
      cv.put("content", review);
      cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
      cv.put("task_id", taskId);
      cv.put("team_id", spaceId);
      cv.put("type", 1);
      cv.put("uid", reviewId);
      cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
      cv.put("user_id", userId);
      ret = db.insert("attached_content", null, cv);
      if (ret > 0) {
        rawAddRecord(db, Long.parseLong(spaceId), 86, reviewId);
      }
    }
    return ret;
  }

  public static int rawSaveSubTask(String spaceId, String userId, String taskId, String scheduleId, ArrayList<Map<String, String>> subTasks, SQLiteDatabase db) {
    int ret = 0;
    if (subTasks != null && subTasks.size() > 0) {
      // One timestamp and one random number are taken per call and shared by all sub-tasks in it;
      // the loop index appended to the UID keeps them apart.
      Long time = System.currentTimeMillis();
      String ts = time + "";
      // Math.random() * 8999 + 1000 lies in [1000, 9999), so the rounded string is a four-digit
      // number from 1000 to 9999; e.g. 0.5 gives 5499.5, rounded to 5500.
      String randomStr = (long)Math.round(Math.random() * 8999 + 1000) + "";
      for (int i = 0; i < subTasks.size(); i++) {
        // Sub-task UIDs come from the device id, the call's time and the random number, not from
        // the task id, so taskId links them only through the task_id column.
        String subTaskId = BaseModel.buildUID("87", DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID), ts, randomStr, i + "");
        ContentValues cv = new ContentValues();
        cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        cv.put("name", subTasks.get(i).get("name"));
        cv.put("sequence", subTasks.get(i).get("sequence"));
        cv.put("task_id", taskId);
        cv.put("team_id", spaceId);
        cv.put("uid", subTaskId);
        cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        cv.put("user_id", userId);
        if (db.insert("attached_task", null, cv) > 0) {
          rawAddRecord(db, Long.parseLong(spaceId), 87, subTaskId);
          ret++;
        }
      }
    }
    return ret;
  }

  /**
   * Links each listed user to the task as a base participant. It then adds userId as admin, so the
   * result is 1 for a null or empty list when that insert succeeds.
   */
  public static int rawSaveMember(String spaceId, String userId, String taskId, String scheduleId, ArrayList<Map<String, String>> members, SQLiteDatabase db) {
    int ret = 0;
    if (members != null && members.size() > 0) {
      for (int i = 0; i < members.size(); i++) {
        String memberId = members.get(i).get("user_id");
        // The link UID depends only on user and task, so a listed member whose user_id equals
        // userId gets the same UID as the admin row written below.
        String memberMapId = BaseModel.buildUID("88", memberId, taskId); 
        ContentValues cv = new ContentValues();
        cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        cv.put("role", Access.ROLE_BASE_PARTICIPANT);
        cv.put("sequence", MySquence.getSequence());
        cv.put("status", 0);
        cv.put("task_id", taskId);
        cv.put("team_id", spaceId);
        cv.put("uid", memberMapId);
        cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        cv.put("user_id", memberId);
        if (db.insert("task_user_map", null, cv) > 0) {
          rawAddRecord(db, Long.parseLong(spaceId), 88, memberMapId);
          ret++;
        }
      }
    }
    // The admin link sits outside the list check, so it is attempted on every call.
    String memberId = userId;
    String memberMapId = BaseModel.buildUID("88", memberId, taskId); 
    ContentValues cv = new ContentValues();
    cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
    cv.put("role", Access.ROLE_BASE_ADMIN);
    cv.put("sequence", MySquence.getSequence());
    cv.put("status", 0);
    cv.put("task_id", taskId);
    cv.put("team_id", spaceId);
    cv.put("uid", memberMapId);
    cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
    cv.put("user_id", memberId);
    if (db.insert("task_user_map", null, cv) > 0) {
      rawAddRecord(db, Long.parseLong(spaceId), 88, memberMapId);
      ret++;
    }
    return ret;
  }

  /**
   * Inserts the schedule row with the caller's scheduleId as UID, copying start_at, end_at and
   * is_all_day as strings from the schedule map. A repeat row follows only when that insert
   * succeeded and a repeat map exists. Returns the schedule row id, or -1 on failure.
   */
  public static long rawSaveTime(String spaceId, String userId, String taskId, String scheduleId, TaskData data, SQLiteDatabase db) {
    ContentValues cv = new ContentValues();
    long ret = 0;
    cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
    cv.put("end_at", data.getScheduleAttrAsStr("end_at"));
    cv.put("is_all_day", data.getScheduleAttrAsStr("is_all_day"));
    cv.put("start_at", data.getScheduleAttrAsStr("start_at"));
    cv.put("task_id", taskId);
    cv.put("team_id", spaceId);
    cv.put("uid", scheduleId);
    cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
    cv.put("user_id", userId);
    // is_repeat is "1" whenever Repeat reports a non-zero mode for the repeat map, and "0"
    // otherwise.
    if (Repeat.getRepeatMode(data.getRepeat()) != 0) {
      cv.put("is_repeat", "1");
    } else {
      cv.put("is_repeat", "0");
    }
    ret = db.insert("schedule", null, cv);
    if (ret > 0) {
      // The schedule is logged under table id 79, while its UID is the scheduleId passed in rather
      // than one built here.
      rawAddRecord(db, Long.parseLong(spaceId), 79, scheduleId);
    }
    if (ret > 0 && data.getRepeat() != null) {
      // A new ContentValues is built by BatchData from the repeat map and
      // TScheduleRepeat.Table_Columns. The link, status and stamp columns set after it replace any
      // same-named values.
      cv = BatchData.fromMapToTargetContentValue(TScheduleRepeat.Table_Columns, data.getRepeat(), new String[0]);
      cv.put("schedule_id", scheduleId);
      cv.put("task_id", taskId);
      cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
      cv.put("team_id", spaceId);
      cv.put("status", 0);
      cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
      cv.put("user_id", userId);
      // The repeat UID joins the schedule id with MScheduleRepeat's flag for this repeat map.
      String repeatId = BaseModel.buildUID("78", scheduleId, MScheduleRepeat.getUIDFlag(data.getRepeat()));
      cv.put("uid", repeatId);
      if (db.insert("schedule_repeat", null, cv) > 0) {
        rawAddRecord(db, Long.parseLong(spaceId), 78, repeatId);
      }
    }
    return ret;

  }

  /**
   * 保存任务
   * @param spaceId 小组id
   * @param userId 用户id
   * @param taskId 任务id
   * @param scheduleId 时间id
   * @param task 任务信息
   * @param db 数据库对象
   * @return 返回保存的任务结果大于0成功
   */
  public static long rawSaveTask(String spaceId, String userId, String taskId, String scheduleId, TaskData task, SQLiteDatabase db) {
    ContentValues cv = new ContentValues();
    long ret = 0;
    // task
    cv = BatchData.fromMapToTargetContentValue(TTask.Table_Columns, task.getTask(), new String[0]);
    // The row comes from BatchData over the task map and TTask.Table_Columns; the stamps, user_id
    // and uid put here replace any values the map supplied.
    cv.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
    cv.put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
    cv.put("user_id", userId);
    cv.put("uid", taskId);
    ret = db.insert("task", null, cv);
    if (ret > 0) {
      // The task is logged under table id 89 with taskId as its UID.
      rawAddRecord(db, Long.parseLong(spaceId), 89, taskId);
    }
    return ret;
  }

  /**
   * Marks a row as changed in the record table, keyed by team, table id and UID. An existing entry
   * gets edit_mode 2 and a new edit_time; otherwise a new entry is inserted with edit_mode 1.
   * Returns the number of rows updated, or the new row id (-1 on failure).
   */
  private static long rawAddRecord(SQLiteDatabase theDb, long teamId, int tableId, String uid) {
    ContentValues data = new ContentValues();
    Cursor c = null;
    long ret;
    try {
      c = theDb.rawQuery("select * from record  where team_id =? AND table_id =? AND uid =?", new String[] {
          teamId + "", tableId + "", uid});
      if (c.moveToFirst() && c.getCount() > 0) {
        data.put("edit_mode", 2); // 更新
        // edit_time is the local clock in milliseconds plus DUserInfo's time difference, the same
        // formula in both branches.
        data.put("edit_time", System.currentTimeMillis() + DUserInfo.getInstance().getTimeDiff());
        ret = theDb.update("record", data, "team_id =? AND table_id = ? AND uid = ?", new String[] {teamId + "", tableId + "", uid});
      } else {
        data.put("team_id", teamId);
        data.put("table_id", tableId);
        data.put("uid", uid);
        data.put("edit_mode", 1); // 插入
        data.put("edit_time", System.currentTimeMillis() + DUserInfo.getInstance().getTimeDiff());
        // Privacy is set only when an entry is inserted; an update leaves the existing privacy as
        // it was.
        if (tableId == 77 || tableId == 49) {
          data.put("privacy", 30);
        } else {
          data.put("privacy", 0);
        }

        ret = theDb.insert("record", null, data);
      }
    } finally {
      // The cursor is closed even when the query or a write throws.
      if (c != null) {
        c.close();
      }
    }
    return ret;
  }

  @Override
  public void receSelectResult(ArrayList<Map<String, String>> rsList, int searchID) {
  }

  @Override
  public void receFindResult(Map<String, String> rsMap, int searchID) {
  }

  @Override
  public void receObjectResult(ArrayList<ArrayList> rsList, int searchID) {
  }

  @Override
  public void receOperateResult(boolean success, int operateId) {
  }

}
