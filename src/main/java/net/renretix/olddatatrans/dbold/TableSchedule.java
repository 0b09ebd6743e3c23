/*
 * Provides static read and write helpers for the SQLite table table_schedule, where each row is a
 * schedule tied to an affair through task_id. The write methods come in three layers. Raw methods
 * only touch the table. WithRec methods call a Raw method and then, if rows were affected, call
 * TableModify.addModifyRecord. WithTR methods run the WithRec work inside a database transaction,
 * catch every exception and return a boolean. The repeat helpers move start_time, end_time and
 * alert_time forward and reset finish and alert fields. The query methods mostly join
 * table_affair, filter by the default user from SiDUser and return a cursor already moved to its
 * first row, which the caller must close.
 */
package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.olddatatrans.DateTool;
import net.renretix.olddatatrans.IEntityData;
import net.renretix.olddatatrans.MapEntityData;

/**
 * Has no fields and every method is static, so no state is shared between calls. The
 * SQLiteDatabase is passed in by the caller, and no method here opens or closes it.
 */
public class TableSchedule {

	// 添加DSchedule
	public static long insertScheduleRaw(DSchedule data, SQLiteDatabase db, Context cxt) {
		// Returns the new row id from SQLiteDatabase.insert, or -1 on failure. Passing "_id" as
		// the null-column hack lets an empty value set still insert a row. No modify record is
		// written here; insertScheduleWithRec adds one.
		long rt = 0;
		data.removeRowIdTag();
		ContentValues mValues = MetaComm.getContentValues(data);// 获取内容值对象
		rt = db.insert("table_schedule",
				"_id", mValues);
		return rt;
	}

	// 更新有效的DSchedule
	public static int updateScheduleByIdUniRaw(DSchedule data, SQLiteDatabase db, Context cxt) {
		int rt = 0;
		// When data reports no change, this returns 0 without touching the database. The WithRec
		// caller then writes no record, because it needs a positive count.
		if (!data.isChanged()) {
			return rt;
		}
		data.removeRowIdTag();
		ContentValues mValues = MetaComm.getContentValues(data);// 获取内容值对象
		// The match is on schedule_id, not _id, so data must carry schedule_id. The result is the
		// number of rows updated, which is 0 when that id is not in the table.
		rt = db.update("table_schedule", 
				mValues, "schedule_id=?",
				new String[] { data.getValueStr("schedule_id") });
		return rt;
	}
	// 更新DSchedule的完成状态
	public static int updateScheduleFinishStatusByIdRaw(String sid,int finishStatus,long validFinishTime, SQLiteDatabase db) {
		int rt = 0;

		// Builds values holding only the finish columns, so every other column of the row keeps
		// its stored value. No modify record is written; the WithTR caller adds it.
		ContentValues mValues = new ContentValues();
		mValues.put("finished_status", finishStatus);
		mValues.put("finished_time", validFinishTime);
		// A finished status also clears repeat_status to 0. Any other status value leaves
		// repeat_status unchanged.
		if(finishStatus==DSchedule.Value_FinishStatusTrue)
		{
			mValues.put("repeat_status", 0);
		}
		rt = db.update("table_schedule", mValues, "schedule_id=?", new String[] { sid });
		return rt;
	}
	
	// 删除DSchedule by Id Unique
	public static int delScheduleByIdUniRaw(String sid, SQLiteDatabase db) {
		int rt = 0;
		// Returns the number of deleted rows, which is 0 when the id is absent. No record is
		// written.
		rt = db.delete("table_schedule", "schedule_id=?", new String[] { sid });
		return rt;
	}
	
	//删除某个事务下的所有计划
	public static int delScheduleByAffairIdRaw(String aid, SQLiteDatabase db) {
		int rt = 0;
		// Removes every row with this task_id in one statement and writes no per-row records.
		// delScheduleByAffairIdWithRec deletes the same rows one at a time and records each.
		rt = db.delete("table_schedule", "task_id=?",
				new String[] { aid });
		return rt;
	}
	
	
	// **********************************************************带调度记录的专用接口函数************************************************************************************* //
	// 添加DSchedule 并考虑同步记录
	public static long insertScheduleWithRec(DSchedule data, SQLiteDatabase db, Context cxt){
		long rt = 0;
		// A record is added only when insert did not return -1. It uses the schedule_id read back
		// from data, so data must hold it before the call. The third argument is 1 here, 2 on the
		// update paths and 3 on the delete paths.
		rt = insertScheduleRaw(data, db, cxt);
		if (rt != -1) {
			TableModify.addModifyRecord(7, data.getValueStr("schedule_id"), 1, db);//同步记录
		}
		return rt;
	}
	// 添加多个DSchedule
	public static int insertSchedulesWithRec(ArrayList<DSchedule> dataList, SQLiteDatabase db, Context cxt) {
		int rt = 0;
		// A null or empty list gives 0. Each element is inserted and recorded on its own, with no
		// enclosing transaction. The result is the list size, not the number of successful
		// inserts: three items where one insert returns -1 still give 3.
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				DSchedule data = dataList.get(i);
				insertScheduleWithRec(data, db, cxt);
			}
			rt = dataList.size();
		}
		return rt;
	}
	// 更新有效的DSchedule
	public static int updateScheduleByIdUniWithRec(DSchedule data, SQLiteDatabase db, Context cxt){
		int rt = 0;
		// The update record is written only when at least one row changed. Unchanged data or an
		// unknown schedule_id therefore leaves no record.
		rt = updateScheduleByIdUniRaw(data, db, cxt);
		if (rt > 0) {
			TableModify.addModifyRecord(7, data.getValueStr("schedule_id"), 2, db);
		}
		return rt;
	}

	// 删除有效DSchedule by Id Unique
	public static int delScheduleByIdUniWithRec(String sid,SQLiteDatabase db)
	{
		int rt = 0;
		// The delete record is written only when a row was actually removed. A missing sid returns
		// 0 and records nothing.
		rt = delScheduleByIdUniRaw(sid, db);
		if (rt > 0) {
			TableModify.addModifyRecord(7, sid, 3, db);
		}
		return rt;
	}
	//删除某个事务下的所有计划并记录
	public static int delScheduleByAffairIdWithRec(String aid, SQLiteDatabase db)
	{
		int rt = 0;
		Cursor cur=null;
		try{
			// Rows are visited by position. Each one is deleted through delScheduleByIdUniWithRec,
			// so every schedule gets its own delete record. The returned count is how many rows
			// the query found, not how many deletes succeeded.
			cur=db.rawQuery("select *  from table_schedule where task_id=?",new String[] { aid });
			rt=cur.getCount();
			if (rt >0) {
				for(int i=0;i<rt;i++)
				{
					cur.moveToPosition(i);
					String sid=cur.getString(cur.getColumnIndex("schedule_id"));
					delScheduleByIdUniWithRec(sid, db);
				}
			}
		}
		finally
		{
			// The cursor is closed in finally, so it is released even when a delete throws partway
			// through the loop.
			if(cur!=null)
				cur.close();
		}
		
		return rt;
	}
	
	// **********************************************************带事务支持，调度记录的专用接口函数************************************************************************************* //

	// 添加DSchedule 
	public static boolean insertScheduleWithTR(DSchedule data, SQLiteDatabase db, Context cxt){
		// The insert and its modify record commit together or not at all. True means no exception
		// escaped and the insert returned a row id.
		boolean rt=false;
		db.beginTransaction();
		try {
			// If insert returns -1, no row and no record exist, and the transaction still commits.
			// The false result comes from the comparison, not from a rollback.
			rt=insertScheduleWithRec(data, db, cxt) != -1;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rt=false;
			Log.d("ICY", "in insert Schedule -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return rt;
	}
	// 更新有效的DSchedule
	public static boolean updateScheduleByIdUniWithTR(DSchedule data, SQLiteDatabase db, Context cxt){
		boolean rt=false;
		db.beginTransaction();
		try {
			// The result is true whenever no exception occurs, including when nothing was updated
			// because data was unchanged or its id was unknown. The caller cannot tell those cases
			// apart from a real update.
			updateScheduleByIdUniWithRec(data, db, cxt);
			rt=true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rt=false;
			Log.d("ICY", "in insert Schedule -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return rt;
	}
	// 更新schedule的完成状态
	public static boolean updateScheduleStatusWithTR(String sid, int finishStatus, long validFinishTime,SQLiteDatabase db, Context cxt) {
		boolean rt=false;
		db.beginTransaction();
		try {
			// The status write and its record share the transaction. The record is written only if
			// cc > 0, but the method still returns true when cc is 0.
			int cc=updateScheduleFinishStatusByIdRaw(sid, finishStatus, validFinishTime, db);
			if(cc>0)
			{
				TableModify.addModifyRecord(7, sid,
						2, db);
			}
			rt=true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rt=false;
			Log.d("ICY", "in update Schedule -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return rt;
	}
	
	//重复循环事务后调用，根据原来的数据生成重复事务,外部负责updateschedule数据库的相应数据
	public static DSchedule generateRepeatSchedule(String sid, SQLiteDatabase db){
		// sid must name an existing row: getScheduleById returns null otherwise, and the first
		// setValue would then throw. The do-while shifts the start at least once, even if it is
		// already in the future. Example: start 1000, interval 500, now 2200 steps to 1500, 2000,
		// then 2500 and stops. The database is not written.
		DSchedule data=getScheduleById(sid, db);
		do{
			data.setValue(data.getValueLong("start_time")+data.getValueLong("repeat_interval"), "start_time");
			// An end_time of 0 stays 0. A nonzero end moves by the same interval, which keeps the
			// schedule's duration.
			if (data.getValueLong("end_time") != 0) {
				data.setValue(data.getValueLong("end_time")
						+ data.getValueLong("repeat_interval"),
						"end_time");
			}
			data.setValue(1, "repeat_status");
			data.setValue(DSchedule.Value_FinishStatusFalse, "finished_status");
			data.setValue(DSchedule.Value_UnFinishedAffairFinishTime, "finished_time");
			// alert_time is recomputed from the new start only when alert_mode is positive;
			// otherwise the old alert_time stays. alert_status is reset on every pass.
			if (data.getValueInt("alert_mode") > 0) {
				data.setValue(
						DateTool.getAlertTime(data.getValueLong("start_time"), 
								data.getValueInt("alert_mode"),
								data.getValueInt("is_allday")), "alert_time");
			}
			data.setValue(0, "alert_status");
		}while(data.getValueLong("start_time")<System.currentTimeMillis());
		return data;
	}

	//重复循环事务后调用，根据原来的数据生成重复事务,外部负责updateschedule数据库的相应数据
	public static DSchedule generateRepeatSchedule(DSchedule data,long newBeginTime){
		// Shifts end_time by the same offset as the start, so the length is kept. Example: start
		// 1000, end 1600, newBeginTime 3000 gives an offset of 2000 and a new end of 3600.
		long timeDis=newBeginTime-data.getValueLong("start_time");
		if (data.getValueLong("end_time") != 0) {
			data.setValue(data.getValueLong("end_time")+timeDis,
					"end_time");
		}
		// The passed object is modified in place, and the same reference is returned.
		data.setValue(newBeginTime, "start_time");
		data.setValue(1, "repeat_status");
		data.setValue(DSchedule.Value_FinishStatusFalse, "finished_status");
		data.setValue(DSchedule.Value_UnFinishedAffairFinishTime, "finished_time");
		if (data.getValueInt("alert_mode") > 0) {
			data.setValue(
					DateTool.getAlertTime(data.getValueLong("start_time"), 
							data.getValueInt("alert_mode"),
							data.getValueInt("is_allday")), "alert_time");
		}
		data.setValue(0, "alert_status");
		return data;
	}
	// 更新已生成的重复事务
	public static boolean repeatSchedule(DSchedule cData,SQLiteDatabase db, Context cxt){
		// Saves cData through the recorded update, with no transaction of its own. It returns true
		// whatever the update count, including 0 for unchanged data.
		updateScheduleByIdUniWithRec(cData, db, cxt);
		return true;
	}

	//重复事务到将来的某个时间，生成重复事务
	public static boolean repeatSchedule(String sid,SQLiteDatabase db, Context cxt,long newBeginTime){
		// Applies the same shift as generateRepeatSchedule(DSchedule, long) to the freshly loaded
		// row and then saves it with a record. sid must exist, because a null load throws on the
		// first access.
		DSchedule data=getScheduleById(sid, db);
		long timeDis=newBeginTime-data.getValueLong("start_time");
		if (data.getValueLong("end_time") != 0) {
			data.setValue(data.getValueLong("end_time")+timeDis,
					"end_time");
		}
		data.setValue(newBeginTime, "start_time");
		data.setValue(1, "repeat_status");
		data.setValue(DSchedule.Value_FinishStatusFalse, "finished_status");
		data.setValue(DSchedule.Value_UnFinishedAffairFinishTime, "finished_time");
		if (data.getValueInt("alert_mode") > 0) {
			data.setValue(
					DateTool.getAlertTime(data.getValueLong("start_time"), 
							data.getValueInt("alert_mode"),
							data.getValueInt("is_allday")), "alert_time");
		}
		data.setValue(0, "alert_status");
		updateScheduleByIdUniWithRec(data, db, cxt);
		return true;
	}
	// 根据事务Id查找可以重复的计划并更改重复体状态为1
	public static boolean openRepeatScheduleWithTR(String aid,SQLiteDatabase db, Context cxt)
	{
		boolean rt=false;
		db.beginTransaction();
		try {
			// Loads every schedule of the affair, not only the repeating ones. Each is rewritten
			// with repeat_status 1 and an unfinished status.
			ArrayList<DSchedule> sList=getSchedulesByAffairId(aid, db);
			if (sList.size() > 0) {
				for (int i = 0; i < sList.size(); i++) {
					DSchedule data = sList.get(i);
					long newTime=data.getValueLong("start_time");
					Log.d("ICY", "the schedule repeat interval:"+data.getValueLong("repeat_interval"));
					// This is a while loop, unlike generateRepeatSchedule(String, ...): a start
					// already in the future is kept, giving an offset of 0. Example: start 1000,
					// interval 500, now 2200 gives 2500 and an offset of 1500. A start in the
					// past is kept when repeat_interval is not positive.
					while (data.getValueLong("repeat_interval") > 0 && newTime < System.currentTimeMillis()) {
						newTime += data.getValueLong("repeat_interval");
					}
					// Continuing the example in the comment above, an end_time of 1800 moves by
					// the offset 1500 to 3300, so the span stays 800.
					long timeDis=newTime-data.getValueLong("start_time");
					data.setValue(newTime, "start_time");
					if (data.getValueLong("end_time") != 0) {
						data.setValue(data.getValueLong("end_time")+timeDis,
								"end_time");
					}
					data.setValue(1, "repeat_status");
					data.setValue(DSchedule.Value_FinishStatusFalse, "finished_status");
					data.setValue(DSchedule.Value_UnFinishedAffairFinishTime, "finished_time");
					if (data.getValueInt("alert_mode") > 0) {
						// Uses newTime, which equals the start_time just set, so the alert follows
						// the moved start.
						data.setValue(
								DateTool.getAlertTime(newTime, 
										data.getValueInt("alert_mode"),
										data.getValueInt("is_allday")), "alert_time");
					}
					data.setValue(0, "alert_status");
					// Every per-schedule update and record runs inside the same transaction. An
					// exception on any schedule rolls back the ones already done.
					updateScheduleByIdUniWithRec(data, db, cxt);
				}
			}
			rt=true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rt=false;
			Log.d("ICY", "in repeat Schedule -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return rt;
	}
	
	// 根据事务Id查找可以重复的计划，并关闭其重复状态
	public static boolean closeRepeatScheduleWithTR(String aid,SQLiteDatabase db, Context cxt)
	{
		boolean rt=false;
		db.beginTransaction();
		try {
			ArrayList<DSchedule> sList=getSchedulesByAffairId(aid, db);
			if (sList.size() > 0) {
				for (int i = 0; i < sList.size(); i++) {
					DSchedule data = sList.get(i);
					// Only repeat_status is changed in memory. The recorded update then writes the
					// whole loaded row back, with its other fields as they were read.
					data.setValue(0, "repeat_status");
					updateScheduleByIdUniWithRec(data, db, cxt);
				}
			}
			rt=true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rt=false;
			Log.d("ICY", "in repeat Schedule -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return rt;
	}
	// 更新事务某个schedule的状态同时关闭重复支持
	public static boolean updateScheduleStatusAndCloseRepeatWithTR(String sid,int finishStatus,long validFinishTime,String aid,SQLiteDatabase db, Context cxt)
	{
		boolean rt=false;
		db.beginTransaction();
		try {
			// The finish-status write adds no modify record; only the per-schedule updates below
			// do. The list is loaded after this write, so when sid belongs to aid, its row is
			// written back carrying the new finished_status and finished_time.
			updateScheduleFinishStatusByIdRaw(sid, finishStatus, validFinishTime, db);
			//TODO此处是否需要更新同步记录？modify
			ArrayList<DSchedule> sList=getSchedulesByAffairId(aid, db);
			if (sList.size() > 0) {
				for (int i = 0; i < sList.size(); i++) {
					DSchedule data = sList.get(i);
					data.setValue(0, "repeat_status");
					updateScheduleByIdUniWithRec(data, db, cxt);
				}
			}
			rt=true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rt=false;
			Log.d("ICY", "in repeat Schedule -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return rt;
	}
	// 删除schedule
	public static boolean delScheduleByIdUniWithTR(String sid, SQLiteDatabase db) {
		boolean rt=false;
		db.beginTransaction();
		try {
			// Returns true when no exception occurs, even if no row had this sid.
			delScheduleByIdUniWithRec(sid, db);
			rt=true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			rt=false;
			Log.d("ICY", "in del Schedule -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return rt;
	}

	//在事务的某个时间内，已完成的事务计划数目
	public static int getFinishedAffairByTime(long beginTime,long endTime,SQLiteDatabase db) {
		int rt = 0;
		Cursor cur=null;
		// Counts the default user's finished rows whose finished_time lies in the half-open range
		// [beginTime, endTime). Example: begin 100 and end 200 count rows at 100 and 199 but not
		// at 200. The count is taken from the cursor size.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select * from table_schedule where table_schedule.user_local_id=? and table_schedule.finished_time>=? "
				+ " and table_schedule.finished_time<?  and table_schedule.finished_status=?";
		try {
			cur = db.rawQuery(
					querySql,
					new String[] { String.valueOf(userLocalId),String.valueOf(beginTime),String.valueOf(endTime),String.valueOf(DSchedule.Value_FinishStatusTrue) });
			if(cur!=null)
			{
				if(cur.getCount()>0)
				{
					rt=cur.getCount();
				}
					
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return rt;
	}

	// 根据计划Id查找DSchedule 未实现缓存原则
	public static DSchedule getScheduleById(String sid, SQLiteDatabase db) {
		// When no row matches, rt stays null, so callers must check for it. If several rows share
		// the id, only the first is read into the object.
		DSchedule rt = null;
		Cursor cur = null;
		try {
			cur = db.rawQuery("select *  from table_schedule where schedule_id=? ",
					new String[] { sid });
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				DSchedule data = new DSchedule();
				rt = (DSchedule) MetaComm.getDataFromCursor(cur, data);// 把数据读入类
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return rt;
	}
	// 查找某个sid是否存在
	public static boolean isScheduleExist(String sid, SQLiteDatabase db) {
		boolean rt = false;
		Cursor cur = null;
		try {
			cur = db.rawQuery("select *  from table_schedule where schedule_id=? ",
					new String[] { sid });
			// Existence is based only on the row count. It selects every column just to count the
			// matches.
			int cc=cur.getCount();
			if (cc>0) {
				rt = true;
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return rt;
		
	}
	
	// 查找事务与计划的结合信息 by sid
	public static Cursor getScheduleAffairBySId(String sid, SQLiteDatabase db) {
		// The filter on a table_schedule column drops affairs that have no schedule, so this left
		// join keeps only matched rows. The cursor is returned open and positioned at its first
		// row.
		String querySql = "select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.repeat_mode,table_schedule.finished_status,table_schedule.finished_time"
				+ " from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+ " where table_schedule.schedule_id=? ";
		Cursor cur = db.rawQuery(querySql, new String[] { sid });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	//查找某个标签下的事务计划
	public static Cursor getScheduleAffairByLabelId(String lId, SQLiteDatabase db) {
		// Grouping by schedule_id yields one row per schedule. The CASE sum counts joined media
		// rows of type 1 into the column named by TMedia.Tag_Media_TextNum. Media is joined on
		// affair id, so that count belongs to the affair and repeats across its schedules. There
		// is no user filter here.
		String querySql = "select " + DRLabelAffair.Value_TableName + "."
				+ TRLabelAffair.Tag_LabelId + ","
				+ "table_affair.affair_id,table_affair.title,table_affair.rank,table_affair.project_id,"
				+ "table_schedule.schedule_id,table_schedule.start_time,table_schedule.end_time,"
				+ "table_schedule.alert_mode,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ DProject.Value_TableName+"."+TProject.Tag_Name+","
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (" + DRLabelAffair.Value_TableName + " left join table_affair on "
				+ DRLabelAffair.Value_TableName + "."
				+ TRLabelAffair.Tag_AffairId + "=table_affair.affair_id"
				+ " left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DProject.Value_TableName + " on table_affair.project_id="
				+ DProject.Value_TableName + "." + TProject.Tag_Id 
				+ " left join "+ DMedia.Value_TableName + " on table_affair.affair_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_AffairId
				+ " ) where "
				+ DRLabelAffair.Value_TableName + "."
				+ TRLabelAffair.Tag_LabelId + "=?"
				+" group by table_schedule.schedule_id"
				+" order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { lId });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	// 查找某个地点下的事务计划
	public static Cursor getScheduleAffairByPositionId(String pId,
			SQLiteDatabase db) {
		// Same shape as the label query, but selected by the affair's position_id instead of a
		// label. It includes the project name and the type-1 media count per schedule group.
		String querySql = "select table_affair.affair_id,table_affair.title,table_affair.rank,"
				+ "table_affair.project_id,table_affair.position_id,"
				+ "table_schedule.schedule_id,table_schedule.start_time,table_schedule.end_time,"
				+ "table_schedule.alert_mode,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ DProject.Value_TableName+"."+TProject.Tag_Name+","
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DProject.Value_TableName + " on table_affair.project_id="
				+ DProject.Value_TableName + "." + TProject.Tag_Id 
				+ " left join "+ DMedia.Value_TableName + " on table_affair.affair_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_AffairId
				+ " ) where table_affair.position_id=?"
				+" group by table_schedule.schedule_id"
				+" order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { pId });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	// 查找某个项目下的事务和计划(在项目中)
	public static Cursor getScheduleAffairByProjectId(String pId,
			SQLiteDatabase db) {
		// Unlike the label and position queries, this one does not join the project table, so no
		// project name column is returned. The log line records whether rawQuery gave a null
		// cursor.
		String querySql = "select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_schedule.schedule_id,table_schedule.start_time,table_schedule.end_time,"
				+ "table_schedule.alert_mode,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DMedia.Value_TableName + " on table_affair.affair_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_AffairId
				+ ") where table_affair.project_id=?"
				+" group by table_schedule.schedule_id"
				+" order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { pId });
		Log.d("ICY", "the empty cursor is null:"+String.valueOf(cur==null));
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	// 查找事务的关键词查找计划
	public static Cursor getScheduleAffairByAffairKeyWord(String kWord,
			SQLiteDatabase db) {
		// kWord is wrapped in % for a substring match and bound as a parameter. Any % or _ inside
		// kWord still acts as a LIKE wildcard. Media is joined on schedule_id here, so the type-1
		// count is per schedule, not per affair.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql = "select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_mode,table_schedule.alert_time,"
				+ "table_schedule.is_allday,table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ DProject.Value_TableName+"."+TProject.Tag_Name+","
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DProject.Value_TableName + " on table_affair.project_id="
				+ DProject.Value_TableName + "." + TProject.Tag_Id 
				+ " left join "+ DMedia.Value_TableName + " on table_schedule.schedule_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_ScheduleId
				+ ") where table_affair.user_local_id=?"
				+ " and table_affair.title like ?"
				+" group by table_schedule.schedule_id"
				+ " order by table_schedule.start_time asc";
		// 关键词作为参数绑定
		Cursor cur = db.rawQuery(querySql, new String[] { String.valueOf(userLocalId), "%" + kWord + "%" });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}

	//查找某个时间段内未完成的事务和计划
	public static Cursor getUnfinishedScheduleAffairByTime(long beginTime,long endTime,SQLiteDatabase db) {
		// Selects the default user's unfinished schedules whose start_time is in the half-open
		// range [beginTime, endTime), ordered by start. It has no media count and no grouping.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode"
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+" where table_affair.user_local_id=? and table_schedule.start_time>=? "
				+ " and table_schedule.start_time<? "
				+ " and table_schedule.finished_status=? "
				+ " order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] {String.valueOf(userLocalId),String.valueOf(beginTime),String.valueOf(endTime),String.valueOf(DSchedule.Value_FinishStatusFalse) });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	//查找某个时间段内未完成的事务和计划,带排序
	public static Cursor getUnfinishedScheduleAffairByTimeWithOrderByRank(long beginTime,long endTime,SQLiteDatabase db) {
		// Uses the same filter as getUnfinishedScheduleAffairByTime, but sorts by affair rank
		// first and by start_time within equal ranks.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode"
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+" where table_affair.user_local_id=? and table_schedule.start_time>=? "
				+ " and table_schedule.start_time<? "
				+ " and table_schedule.finished_status=? "
				+ " order by table_affair.rank asc,table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] {String.valueOf(userLocalId),String.valueOf(beginTime),String.valueOf(endTime),String.valueOf(DSchedule.Value_FinishStatusFalse) });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	//查找某个时间段内已完成的事务和计划
	public static Cursor getFinishedScheduleAffairByTime(long beginTime,long endTime,SQLiteDatabase db) {
		// Uses the same filter and ordering as the unfinished query, but binds the finished status
		// value.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode"
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+" where table_affair.user_local_id=? and table_schedule.start_time>=? "
				+ " and table_schedule.start_time<? "
				+ " and table_schedule.finished_status=? "
				+ " order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] {String.valueOf(userLocalId),String.valueOf(beginTime),String.valueOf(endTime),String.valueOf(DSchedule.Value_FinishStatusTrue) });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	// 查找某个时间段内的所有事务和计划，包括已完成和未完成的
	public static Cursor getAllScheduleAffairByTime(long beginTime,long endTime,SQLiteDatabase db) {
		// Has no finish-status condition, so finished and unfinished schedules in [beginTime,
		// endTime) are both returned.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode"
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+" where table_affair.user_local_id=? and table_schedule.start_time>=? "
				+ " and table_schedule.start_time<? "
				+ " order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] {String.valueOf(userLocalId),String.valueOf(beginTime),String.valueOf(endTime)});
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	// 查找在某个时间之前的或者重复任务的未完成事务计划在某个时间之前
	public static Cursor getScheduleAffairByEndTimeAndStatus(long beginTime,long endTime,int status,SQLiteDatabase db) {
		// Both OR branches pick the default user's unfinished schedules starting before endTime:
		// one with repeat_mode 0, the other with repeat_mode above 0. Example: with endTime 5000,
		// a start of 100 matches in either mode. The argument array repeats the same four values,
		// in placeholder order, for each branch.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_mode,table_schedule.alert_time,"
				+ "table_schedule.is_allday,table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ DProject.Value_TableName+"."+TProject.Tag_Name+","
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DProject.Value_TableName + " on table_affair.project_id="
				+ DProject.Value_TableName + "." + TProject.Tag_Id 
				+ " left join "+ DMedia.Value_TableName + " on table_schedule.schedule_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_ScheduleId
				+") where "
				+ "(table_affair.user_local_id=?"
				+" and table_schedule.repeat_mode=?"
				+" and table_schedule.start_time<?"
				+" and table_schedule.finished_status=?)"
				+ " or "
				+"(table_affair.user_local_id=?"
				+" and table_schedule.repeat_mode>?"
				+" and table_schedule.start_time<?"
				+" and table_schedule.finished_status=?)"
				+" group by table_schedule.schedule_id"
				+" order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { String.valueOf(userLocalId),String.valueOf(0),String.valueOf(endTime),String.valueOf(DSchedule.Value_FinishStatusFalse),String.valueOf(userLocalId),String.valueOf(0),String.valueOf(endTime),String.valueOf(DSchedule.Value_FinishStatusFalse) });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}

	// 查找在某个时间之前的或者重复任务的未完成事务计划在某个时间之前
	public static Cursor getScheduleAffairByEndTimeAndStatusWithOrderByRank(long beginTime,long endTime,int status,SQLiteDatabase db) {
		// Here the repeating branch also needs start_time at or after beginTime, while the
		// repeat_mode 0 branch has no lower bound. Example: with begin 1000 and end 5000, a
		// one-off at 100 is included, a repeating schedule at 100 is excluded and one at 2000 is
		// included.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
				String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
						+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
						+ "table_schedule.end_time,table_schedule.alert_time,table_schedule.is_allday,"
						+ "table_schedule.finished_status,table_schedule.finished_time,"
						+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode"
						+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
						+" where "
						+ "(table_affair.user_local_id=?"
						+" and table_schedule.repeat_mode=?"
						+" and table_schedule.start_time<?"
						+" and table_schedule.finished_status=?)"
						+ " or "
						+"(table_affair.user_local_id=?"
						+" and table_schedule.repeat_mode>?"
						+" and table_schedule.start_time<?"
						+" and table_schedule.start_time>=?"
						+" and table_schedule.finished_status=?)"
						+ " order by table_affair.rank asc,table_schedule.start_time asc";
				Cursor cur = db.rawQuery(querySql, new String[] { 
						String.valueOf(userLocalId),
						String.valueOf(0),
						String.valueOf(endTime),
						String.valueOf(DSchedule.Value_FinishStatusFalse),
						String.valueOf(userLocalId),
						String.valueOf(0),
						String.valueOf(endTime),
						String.valueOf(beginTime),
						String.valueOf(DSchedule.Value_FinishStatusFalse) });
				if (cur != null)
					cur.moveToFirst();
				return cur;

	}
	
	// 查找一个时间段内某种状态的事务计划
	public static Cursor getScheduleAffairByPeriodAndStatus(long startTime,long endTime,int status,SQLiteDatabase db) {
		// The placeholders read "start_time<?" then "start_time>=?", so endTime is bound before
		// startTime. The finish status is fixed to the unfinished value.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_mode,table_schedule.alert_time,"
				+ "table_schedule.is_allday,table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ DProject.Value_TableName+"."+TProject.Tag_Name+","
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DProject.Value_TableName + " on table_affair.project_id="
				+ DProject.Value_TableName + "." + TProject.Tag_Id 
				+ " left join "+ DMedia.Value_TableName + " on table_schedule.schedule_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_ScheduleId
				+") where "
				+ "table_affair.user_local_id=?"
				+ " and table_schedule.start_time<?"
				+ " and table_schedule.start_time>=?"
				+ " and table_schedule.finished_status=?"
				+" group by table_schedule.schedule_id"
				+" order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { String.valueOf(userLocalId),String.valueOf(endTime),String.valueOf(startTime),String.valueOf(DSchedule.Value_FinishStatusFalse)});
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	//查找某种状态的所有事务计划,带排序
	public static Cursor getAllScheduleAffairByStatusWithOrderByRank(int status,SQLiteDatabase db) {
		// Binds the given status and has no time condition. The results are sorted by rank, then
		// by start_time.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode"
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+" where table_affair.user_local_id=?"
				+ " and table_schedule.finished_status=?"
				+ " order by table_affair.rank asc,table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { String.valueOf(userLocalId),String.valueOf(status)});
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
		
	// 查找某个时间段内需要提醒的事务和计划
	public static Cursor getAlertScheduleByPeriodAndStatus(long beginTime,long endTime,int status,SQLiteDatabase db) {
		// Filters the user on table_schedule.user_local_id, where the other queries use
		// table_affair. Rows need alert_mode above 0, the given finish status and alert_time in
		// [beginTime, endTime). The _id column is included, and with no order by clause the row
		// order is unspecified.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,"
				+ "table_schedule._id,"
				+ "table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_time,"
				+ "table_schedule.finished_status,"
				+ "table_schedule.finished_time,"
				+ "table_schedule.repeat_mode"
				+ " from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+ " where "
				+ "table_schedule.user_local_id=?"
				+ " and table_schedule.alert_mode>?"
				+ " and table_schedule.finished_status=?"
				+ " and table_schedule.alert_time<?"
				+ " and table_schedule.alert_time>=?";
		Cursor cur = db.rawQuery(querySql,
				new String[] { 
				String.valueOf(userLocalId),
				String.valueOf(0),
				String.valueOf(status),
				String.valueOf(endTime),
				String.valueOf(beginTime),
				});
		if (cur != null)
			cur.moveToFirst();

		return cur;
	}
	
	//在某时间段内的事务，按照开始时间先后排序
	public static Cursor getScheduleAffairByPeriod(long startTime,long endTime,SQLiteDatabase db) {
		// Selects every schedule of the default user whose start_time is in [startTime, endTime),
		// whatever its finish status, ordered by start.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_time,table_schedule.is_allday,"
				+ "table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode"
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+ " where table_affair.user_local_id=?"
				+ " and table_schedule.start_time<?"
				+ " and table_schedule.start_time>=?"
				+ " order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { String.valueOf(userLocalId),String.valueOf(endTime),String.valueOf(startTime) });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	//查找某时间段内的有事务的计划摘要
	public static Cursor getScheduleAffairSummary(long startTime,long endTime,int finishStatus,SQLiteDatabase db){
		// Binds finishStatus as given. The media count is joined on affair_id, so schedules of one
		// affair show the same count.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_mode,table_schedule.alert_time,"
				+ "table_schedule.is_allday,table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ DProject.Value_TableName+"."+TProject.Tag_Name+","
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DProject.Value_TableName + " on table_affair.project_id="
				+ DProject.Value_TableName + "." + TProject.Tag_Id 
				+ " left join "+ DMedia.Value_TableName + " on table_affair.affair_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_AffairId 
				+ ") where table_affair.user_local_id=?"
				+ " and table_schedule.start_time<?"
				+ " and table_schedule.start_time>=?"
				+ " and table_schedule.finished_status=?"
				+" group by table_schedule.schedule_id"
				+ " order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { String.valueOf(userLocalId),String.valueOf(endTime),String.valueOf(startTime),String.valueOf(finishStatus) });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	//查找所有行程摘要
	public static Cursor getScheduleAffairSummaryAll(long startTime,long endTime,SQLiteDatabase db){
		// Same as getScheduleAffairSummary without the finish-status condition, so both finished
		// and unfinished schedules in the range are returned.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_mode,table_schedule.alert_time,"
				+ "table_schedule.is_allday,table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ DProject.Value_TableName+"."+TProject.Tag_Name+","
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DProject.Value_TableName + " on table_affair.project_id="
				+ DProject.Value_TableName + "." + TProject.Tag_Id
				+ " left join "+ DMedia.Value_TableName + " on table_affair.affair_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_AffairId
				+ ") where table_affair.user_local_id=?"
				+ " and table_schedule.start_time<?"
				+ " and table_schedule.start_time>=?"
				+" group by table_schedule.schedule_id"
				+ " order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] { String.valueOf(userLocalId),String.valueOf(endTime),String.valueOf(startTime)});
		if (cur != null)
			cur.moveToFirst();
		return cur;
	
	}

	//查找所有可以时间内的计划以及循环重复的计划，包括已完成的和未完成的
	public static Cursor getScheduleAffairRelatedWithPeriod(long startTime,long endTime,SQLiteDatabase db){
		// There are three OR branches under the user filter. Example with range [1000, 2000): an
		// unfinished schedule starting at 500 is included as overdue. A finished one with
		// finished_time 1500 is included even if it started at 200. A finished one starting at
		// 1200 is included.
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.alert_mode,table_schedule.alert_time,"
				+ "table_schedule.is_allday,table_schedule.finished_status,table_schedule.finished_time,"
				+ "table_schedule.repeat_status,table_schedule.repeat_interval,table_schedule.repeat_mode,"
				+ DProject.Value_TableName+"."+TProject.Tag_Name+","
				+ "sum( CASE WHEN "+DMedia.Value_TableName+"."+TMedia.Tag_Type+"=1 then 1 else 0 end ) as "+TMedia.Tag_Media_TextNum
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id"
				+ " left join "+ DProject.Value_TableName + " on table_affair.project_id="
				+ DProject.Value_TableName + "." + TProject.Tag_Id
				+ " left join "+ DMedia.Value_TableName + " on table_affair.affair_id="
				+ DMedia.Value_TableName + "." + TMedia.Tag_AffairId
				+ ") where table_affair.user_local_id=? and "
				+" ( (table_schedule.start_time<?"
				+ " and table_schedule.finished_status=? )"
				+ "  or "
				+ " ( table_schedule.finished_time<?"
				+ " and table_schedule.finished_time>=?"
				+ " and table_schedule.finished_status=? )"
				+ "  or "
				+ " ( table_schedule.start_time<?"
				+ " and table_schedule.start_time>=?"
				+ " and table_schedule.finished_status=? )"
				+ "  ) "+ " group by table_schedule.schedule_id"
				+ " order by table_schedule.start_time asc";
		Cursor cur = db.rawQuery(querySql, new String[] {
				String.valueOf(userLocalId),String.valueOf(endTime),String.valueOf(DSchedule.Value_FinishStatusFalse),
				String.valueOf(endTime),String.valueOf(startTime),String.valueOf(DSchedule.Value_FinishStatusTrue),
				String.valueOf(endTime),String.valueOf(startTime),String.valueOf(DSchedule.Value_FinishStatusTrue)});
		if (cur != null)
			cur.moveToFirst();
		return cur;
	
	}

	
	//获取某个事务的所有计划
	public static ArrayList<DSchedule> getSchedulesByAffairId(String tsaId, SQLiteDatabase db) {
		// Returns an empty list, never null, when the affair has no schedules. The list is ordered
		// by start_time ascending, with each row read into a new DSchedule.
		ArrayList<DSchedule> rtData=new ArrayList<DSchedule>();
		Cursor cur = null;
		try {
			cur = db.rawQuery("select *  from table_schedule where task_id=? order by start_time asc",
					new String[] { tsaId,  });
			if (cur != null && cur.getCount() > 0) {
				for(int i=0;i<cur.getCount();i++)
				{
					cur.moveToPosition(i);
					DSchedule data = new DSchedule();
					data = (DSchedule) MetaComm.getDataFromCursor(cur, data);// 把数据读入类
					rtData.add(data);
				}
				
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return rtData;
	}
	public static ArrayList<DSchedule> getOpenRepeatScheduleByAffairId(String tsaId, SQLiteDatabase db) {
		ArrayList<DSchedule> rtData=new ArrayList<DSchedule>();
		Cursor cur = null;
		try {
			// Only rows with repeat_mode above 0 and repeat_status 1 are returned, read into new
			// objects in start_time order.
			cur = db.rawQuery("select *  from table_schedule where repeat_mode>? and repeat_status=? and task_id=? order by start_time asc",
					new String[] {String.valueOf(0),String.valueOf(1),tsaId });
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for(int i=0;i<cur.getCount();i++)
				{
					cur.moveToPosition(i);
					DSchedule data = new DSchedule();
					rtData.add((DSchedule) MetaComm.getDataFromCursor(cur, data));// 把数据读入类
				}
				
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return rtData;
	}

	//查找某个时间前的所有事务和计划,重复状态为true
	public static Cursor getOpenRepeatAffairScheduleByPeriod(long endTime,SQLiteDatabase db) {
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		// Selects the default user's open repeating schedules that start before endTime. There is
		// no lower bound and no order by, so the row order is unspecified.
		String querySql="select table_affair.affair_id,table_affair.project_id,table_affair.rank,table_affair.title,"
				+ "table_affair.user_local_id,table_schedule.schedule_id,table_schedule.start_time,"
				+ "table_schedule.end_time,table_schedule.finished_status,"
				+ "table_schedule.finished_time,table_schedule.repeat_status,"
				+ "table_schedule.repeat_interval,table_schedule.repeat_mode"
				+" from (table_affair left join table_schedule on table_affair.affair_id=table_schedule.task_id)"
				+" where table_affair.user_local_id=? and "
				+ "table_schedule.repeat_status=? and "
				+ "table_schedule.repeat_mode>? and "
				+ "table_schedule.start_time<?";
		
		Cursor cur = db.rawQuery(querySql, new String[] {String.valueOf(userLocalId),String.valueOf(1),String.valueOf(0),String.valueOf(endTime)});
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	// 获取所有计划
	public static Cursor getAllSchedule(SQLiteDatabase db) {
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		// Returns every column of the default user's schedule rows. The cursor is open at its
		// first row and is left for the caller to close.
		Cursor cur = db.rawQuery("select *  from table_schedule where user_local_id=?",
				new String[] { String.valueOf(userLocalId) });
		if (cur != null)
			cur.moveToFirst();
		return cur;
	}
	
	// 供应层专用从网络下载数据的改变（单个操作）接口函数，成功返回值大于0
	// editMode为删除(3)时删除本地数据，否则先判断表内有无，再更新或插入；contentId表示被操作对象的id
	public static int processByDownLoadData(int editMode,String contentId,Map<String,String> data, SQLiteDatabase db,Context cxt) {
		int rt=0;
		// Edit mode 3 deletes the row without a modify record and returns the deleted count.
		if(editMode==3)
		{
			rt=TableSchedule.delScheduleByIdUniRaw(contentId, db);
		}
		else
		{
			IEntityData cw = new MapEntityData();
			cw.putData(data);//读网络原始数据
			// The downloaded map is wrapped in a MapEntityData and converted into a new DSchedule
			// before it is stored.
			DSchedule cData = (DSchedule) MetaComm.getDataFromWebEntity(cw, new DSchedule());//获取数据对象
			// user_local_id and schedule_id are set after conversion, so any values for those keys
			// in the map are replaced by the default user and contentId.
			cData.setValue(SiDUser.getInstance().getDefaultUserLocalId(db), "user_local_id");
			cData.setValue(contentId, "schedule_id");
			// The existence check picks update or insert. The update returns 0 when the converted
			// object reports no change. A successful insert maps to 1, since only a row id above 0
			// counts. Neither path writes a modify record.
			if (isScheduleExist(contentId, db)) {
				rt=TableSchedule.updateScheduleByIdUniRaw(cData, db, cxt);
			} else if (TableSchedule.insertScheduleRaw(cData, db, cxt) > 0) {
				rt=1;
			}
		}
		return rt;
	}

}
