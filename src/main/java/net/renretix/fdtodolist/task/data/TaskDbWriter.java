/*
 * Writes a newly created task and its related rows into SQLite through static methods that each
 * take the caller's writable database: the task itself, assigned users, tags, checklist items,
 * memo, note, schedule with repeat rule, and alerts. After every successful insert, upsertRecord
 * logs the row's uid in the "record" table under a numeric table id. The ids are 89 task, 79
 * schedule, 78 schedule_repeat, 77 schedule_alert, 87 attached_task, 86 attached_content, 84
 * task_tag_map and 88 task_user_map. Row uids come from BaseModel.buildIdHash, seeded with the
 * same table id. teamId must parse as a long, and the ResultListener callbacks do nothing.
 */
package net.renretix.fdtodolist.task.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.core.data.BaseModel;
import app.core.data.ResultListener;
import app.core.data.TodoDatabase;
import app.core.data.request.ScheduleRepeat;
import app.db.schema.Task;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.TimeUtils;

import net.renretix.fdtodolist.util.AlertHelper;
import net.renretix.fdtodolist.util.RepeatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskDbWriter implements ResultListener {

	/**
	 * Inserts one task_user_map row per entry in users with role STATUS_MASK, then one more row
	 * for userId with role ROLE_MASK. It returns how many inserts succeeded, so two users give at
	 * most 3. TaskInfo.isAssignee and isOwner test these same two masks.
	 */
	public static int addTaskUsers(String teamId, String userId, String taskId, String appendType, ArrayList<Map<String, String>> users, SQLiteDatabase writableDb) {
		int result = 0;
		if(users != null && users.size() > 0){
			for (int i = 0; i < users.size(); i++) {
				String childId = users.get(i).get("user_id");
				// The uid depends only on the table id, the user and the task, so the same user on
				// the same task always hashes to the same uid.
				String taskUserUid = BaseModel.buildIdHash("88", childId, taskId);
				ContentValues values = new ContentValues();
				values.put("created_at", 
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
				values.put("role", 
						BitMask.STATUS_MASK);
				values.put("sequence", TimeUtils.currentTicks());
				values.put("status", 0);
				values.put("task_id", taskId);
				values.put("team_id", teamId);
				values.put("uid", taskUserUid);
				values.put("updated_at", new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(System
						.currentTimeMillis()));
				values.put("user_id", childId);
				long resultId = writableDb.insert("task_user_map", null, values);
				// SQLiteDatabase.insert returns -1 on failure, so only rows that were really
				// written are logged in record and counted.
				if (0 < resultId) {
					upsertRecord(writableDb, Long.parseLong(teamId), 88, taskUserUid);
					result++;
				}
			}
		}
		
		// The row for userId is written even when users is null or empty, so the return value is
		// at most users.size() + 1.
		String taskUserUid = BaseModel.buildIdHash("88", userId, taskId);
		ContentValues values = new ContentValues();
		values.put("created_at", 
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
		values.put("role", 
				BitMask.ROLE_MASK);
		values.put("sequence", TimeUtils.currentTicks());
		values.put("status", 0);
		values.put("task_id", taskId);
		values.put("team_id", teamId);
		values.put("uid", taskUserUid);
		values.put("updated_at", new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(System
				.currentTimeMillis()));
		values.put("user_id", userId);
		long resultId = writableDb.insert("task_user_map", null, values);
		if (0 < resultId) {
			upsertRecord(writableDb, Long.parseLong(teamId), 88, taskUserUid);
			result++;
		}
		
		return result;
	}
	
	/**
	 * Looks up the record row by team, table id and uid. If one exists, it sets edit_mode 2,
	 * refreshes edit_time and returns the number of rows updated. Otherwise it inserts a row with
	 * edit_mode 1 and returns the new row id, or -1 on failure. Callers ignore the return value.
	 */
	private static long upsertRecord(SQLiteDatabase sqLiteDatabase, long teamId, int tableId, String recordUid){
		Cursor cursor = null;
		ContentValues valuesRecord = new ContentValues();
		try {
			cursor = sqLiteDatabase.rawQuery("select * from record "
					+ " where team_id =? AND table_id =? AND uid =?",
					new String[]{teamId + "", tableId + "", recordUid});
			// moveToFirst is false on an empty result, so a missing record falls through to the
			// insert branch.
			if(cursor.moveToFirst() && cursor.getCount() > 0){
				valuesRecord.put("edit_mode", 2);
				valuesRecord.put("edit_time", System.currentTimeMillis()
						+ AppPrefs.getInstance().getTimeDif());
				return sqLiteDatabase.update("record", valuesRecord, 
						"team_id =? AND table_id = ? AND uid = ?", new String[]{teamId + "", tableId + "", recordUid});
			}
			else{
				valuesRecord.put("team_id", teamId);
				valuesRecord.put("table_id", tableId);
				valuesRecord.put("uid", recordUid);
				valuesRecord.put("edit_mode", 1);
				valuesRecord.put("edit_time", System.currentTimeMillis()
						+ AppPrefs.getInstance().getTimeDif());
				// New records for table ids 77 and 49 get privacy 30; every other table gets 0.
				if(tableId == 77 || tableId == 49)
					valuesRecord.put("privacy", 30);
				else
					valuesRecord.put("privacy", 0);
				return sqLiteDatabase.insert("record", null, valuesRecord);
			}
		} finally{
			// Runs on both return paths, so the cursor is closed whether the record was updated or
			// inserted.
			if(cursor != null)cursor.close();
		}
	}
	
	/**
	 * Returns 0 without writing when alertTime is negative. The uid includes the alert time, so
	 * each distinct time for the same schedule gets its own uid. After a successful insert, the
	 * alert is also handed to AlertHelper together with the new row id, the uid and alert_time as
	 * strings.
	 */
	public static long insertScheduleAlert(String teamId, String userId, String taskId, String uidHashed, 
			long alertTime, TaskInfo taskInfo, SQLiteDatabase writableDb) {
		long resultId = 0l;
		if(alertTime > -1){
			String uid = BaseModel.buildIdHash("77", userId, uidHashed, alertTime + "");
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("alert_time", alertTime);
			values.put("created_at", 
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
			values.put("updated_at", new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(System
					.currentTimeMillis()));
			values.put("schedule_id", uidHashed);
			values.put("task_id", taskId);
			values.put("team_id", teamId);
			values.put("user_id", userId);
			
			resultId = writableDb.insert("schedule_alert", null, values);
			
			if (resultId > 0) {
				upsertRecord(writableDb, Long.parseLong(teamId), 77, uid);
				Map<String, String> setBean = new HashMap<String, String>();
				setBean.put("rowid", resultId + "");
				setBean.put("uid", uid);
				setBean.put("alert_time", alertTime + "");
				// Needs taskInfo to be non-null here, and its schedule and attachment maps are
				// passed as they are.
				AlertHelper.scheduleTaskAlert(TodoDatabase.getInstance().getContext(), 
						taskInfo.getScheduleFields(), taskInfo.getAttachmentFields(), setBean);
			}
			
		}
		
		return resultId;
	}
	
	/**
	 * The uid comes only from the task id and type "2", so one task maps to a single note uid.
	 * Empty or null content returns 0 without writing anything.
	 */
	public static long insertAttachedNote(String teamId, String userId, String taskId, String uidHashed,
			String noteContent, SQLiteDatabase writableDb) {
		final String TYPE = "2";
		long resultId = 0l;
		if(!TextUtils.isEmpty(noteContent)){
			String uid = BaseModel.buildIdHash("86", taskId, TYPE);
			
			ContentValues values = new ContentValues();
			values.put("content", noteContent);
			values.put("created_at", 
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(System.currentTimeMillis()));
			values.put("task_id", taskId);
			values.put("team_id", teamId);
			values.put("type", 2);
			values.put("uid", uid);
			values.put("updated_at",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(System.currentTimeMillis()));
			values.put("user_id", userId);
			
			resultId = writableDb.insert("attached_content",
					null, values);
			
			if (resultId > 0) {
				upsertRecord(writableDb, Long.parseLong(teamId),
						86, uid);
			}
		}
		
		return resultId;
	}

	/**
	 * Starts from the task map, filtered to Task.columns by DbHelper.toContentValues. It then
	 * overrides the timestamps, user_id and uid with uidHashed, so any values the map held for
	 * those columns are discarded.
	 */
	public static long insertTask(String teamId, String userId, String uidHashed, String uid, 
			TaskInfo taskInfo, SQLiteDatabase writableDb) {
		ContentValues values = new ContentValues();
		values = DbHelper.toContentValues(Task.columns, taskInfo.getTaskFields());
		values.put("created_at",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(System.currentTimeMillis()));
		values.put("updated_at",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(System.currentTimeMillis()));
		values.put("user_id", userId);
		values.put("uid", uidHashed);

		long resultId = writableDb.insert("task", null, values);

		if (resultId > 0) {
			upsertRecord(writableDb, Long.parseLong(teamId),
					89, uidHashed);
		}
		return resultId;
	}

	/**
	 * Every item in one call shares the same timestamp and random number and differs only by index
	 * i, which keeps the uids distinct within the batch. The count of successful inserts is
	 * returned.
	 */
	public static int insertAttachedTasks(String teamId, String userId, String taskId, String uidHashed,
			ArrayList<Map<String, String>> attachedTasks, SQLiteDatabase writableDb) {
		int result = 0;
		if(attachedTasks != null && attachedTasks.size() > 0){
			String localCounter = "" + System.currentTimeMillis();
			// Math.round(random * 8999 + 1000) falls in 1000..9999; for example, 0.5 gives 5499.5,
			// which rounds to 5500.
			String localRand = "" + Math.round(Math.random() * 8999d + 1000);
			
			for (int i = 0; i < attachedTasks.size(); i++) {
				String uid = BaseModel.buildIdHash("87",
											AppPrefs.getInstance().getString(AppPrefs.keyLoginId), 
											localCounter, localRand, i+"");
				ContentValues values = new ContentValues();
				values.put("created_at", 
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(System.currentTimeMillis()));
				values.put("name", attachedTasks.get(i).get("name"));
				values.put("sequence", attachedTasks.get(i).get("sequence"));
				values.put("task_id", taskId);
				values.put("team_id", teamId);
				values.put("uid", uid);
				values.put("updated_at",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(System.currentTimeMillis()));
				values.put("user_id", userId);
				
				long resultId = writableDb.insert("attached_task",
						null, values);
				
				if (resultId > 0) {
					upsertRecord(writableDb, Long.parseLong(teamId),
							87, uid);
					result++;
				}
			}
		}
		
		return result;
	}

	/**
	 * Same scheme as insertAttachedNote but with type "1". A memo and a note on the same task
	 * therefore get different uids while sharing the attached_content table and table id 86.
	 */
	public static long insertAttachedMemo(String teamId, String userId, String taskId, String uidHashed,
			String memoContent, SQLiteDatabase writableDb) {
		final String TYPE = "1";
		long resultId = 0l;
		if (!TextUtils.isEmpty(memoContent)) {
			String uid = BaseModel.buildIdHash("86",
					taskId, TYPE);

			ContentValues values = new ContentValues();
			values.put("content", memoContent);
			values.put("created_at", 
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(System.currentTimeMillis()));
			values.put("task_id", taskId);
			values.put("team_id", teamId);
			values.put("type", 1);
			values.put("uid", uid);
			values.put("updated_at",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(System.currentTimeMillis()));
			values.put("user_id", userId);

			resultId = writableDb.insert("attached_content",
					null, values);

			if (resultId > 0) {
				upsertRecord(writableDb, Long.parseLong(teamId),
						86, uid);
			}
		}
		
		return resultId;
	}

	/**
	 * Inserts the schedule row, then a schedule_repeat row only when that insert succeeded and
	 * attachment fields exist. It returns the schedule row id only, so a failed repeat insert is
	 * not reflected in the result.
	 */
	public static long insertSchedule(String teamId, String userId, String taskId, String uidHashed,
			TaskInfo taskInfo, SQLiteDatabase writableDb) {
		ContentValues values = new ContentValues();
		values.put("created_at",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(System.currentTimeMillis()));
		values.put("end_at", taskInfo.getScheduleField("end_at"));
		values.put("is_all_day", taskInfo.getScheduleField("is_all_day"));
		values.put("start_at",
				taskInfo.getScheduleField("start_at"));
		values.put("task_id", taskId);
		values.put("team_id", teamId);
		values.put("uid", uidHashed);
		values.put("updated_at",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(System.currentTimeMillis()));
		values.put("user_id", userId);
		// is_repeat is "0" when RepeatUtils reports repeat type 0 and "1" for any other type.
		values.put("is_repeat", 
				RepeatUtils.getRepeatType(taskInfo.getAttachmentFields()) == 0 ? "0" : "1");
		// 将记录插入数据库
		long resultId = writableDb.insert("schedule", null, values);
		// 每个表格更新完成后写一条记录到record中
		if (resultId > 0) {
			upsertRecord(writableDb, Long.parseLong(teamId),
					79, uidHashed);
		}
		
		if(resultId > 0 && taskInfo.getAttachmentFields() != null){
			ContentValues valuesRepeat = new ContentValues();
			// Copies the attachment map filtered to ScheduleRepeat columns, then overrides the
			// linking and bookkeeping columns. status always starts at 0.
			valuesRepeat = DbHelper.toContentValues(app.db.schema.ScheduleRepeat.columns, taskInfo.getAttachmentFields());
			valuesRepeat.put("schedule_id", uidHashed);
			valuesRepeat.put("task_id", taskId);
			valuesRepeat.put("created_at",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(System.currentTimeMillis()));
			valuesRepeat.put("team_id", teamId);
			valuesRepeat.put("status", 0);
			valuesRepeat.put("updated_at",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(System.currentTimeMillis()));
			valuesRepeat.put("user_id", userId);
			// The repeat uid combines the schedule uid with the repeat rule string, so a different
			// rule on the same schedule gives a different uid.
			String uidRepeatHashed = BaseModel.buildIdHash("78", 
												uidHashed, 
												ScheduleRepeat.buildRepeatString(taskInfo.getAttachmentFields()));
			valuesRepeat.put("uid", uidRepeatHashed);
			long resultIdRepeat = writableDb.insert(
					"schedule_repeat", null, valuesRepeat);
			if (resultIdRepeat > 0) {
				upsertRecord(writableDb, Long.parseLong(teamId),
						78, uidRepeatHashed);
			}
		}
		return resultId;
	}
	
	/**
	 * The loop condition also guards against a null list, which simply returns 0. The tag uid
	 * depends on the task id and tag name, so duplicate names in the list produce the same uid.
	 */
	public static int insertTaskTags(String teamId, String userId, String taskId, String uidHashed, 
			ArrayList<Map<String, String>> taskTags, SQLiteDatabase writableDb) {
		
		int result = 0;
		for (int j = 0; taskTags != null && j < taskTags.size(); j++) {
			ContentValues values = new ContentValues();
			String uid = BaseModel.buildIdHash("84",
					taskId, taskTags.get(j).get("name"));
			// 加入插入列
			values.put("created_at",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(System.currentTimeMillis()));
			values.put("tag_name", taskTags.get(j).get("name"));
			values.put("task_id", taskId);
			values.put("team_id", teamId);
			values.put("uid", uid);
			values.put("updated_at",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(System.currentTimeMillis()));
			values.put("user_id", userId);
			// 将记录插入数据库
			long resultId = writableDb.insert("task_tag_map",
					null, values);

			if (resultId > 0) {
				upsertRecord(writableDb, Long.parseLong(teamId),
						84, uid);
				result++;
			}
		}
		return result;
	}

	@Override
	public void onListLoaded(ArrayList<Map<String, String>> list, int requestCode) {
	}

	@Override
	public void onMapLoaded(Map<String, String> map, int requestCode) {
	}

	@Override
	public void onNestedListLoaded(ArrayList<ArrayList> list, int requestCode) {
	}

}
