/*
 * Stores location reminders in table_location_remind and finds the ones still due. Raw methods run
 * one insert, update or delete keyed by location_remind_id. WithRec methods add a TableModify
 * record with type 8 and action 1, 2 or 3. WithTR methods run a WithRec call inside a transaction
 * and return false only when an exception is thrown.
 */
package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableLocationRemind {

	public static long insertLocRemindRaw(DLocationRemind data,
			SQLiteDatabase db) {
		ContentValues mValues = MetaComm.getContentValues(data);
		long rowid = db.insert("table_location_remind",
				"location_remind_id", mValues);
		return rowid;
	}

	public static int updateLocRemindRaw(DLocationRemind data,
			SQLiteDatabase db) {
		int num = 0;
		// An unchanged entity returns 0 and issues no SQL.
		if (data.isChanged()) {
			ContentValues mValues = MetaComm.getContentValues(data);
			num = db.update("table_location_remind", mValues,
					"location_remind_id=?",
					new String[] { data.getValueStr("location_remind_id") });
		}
		return num;
	}
	
	public static int delLocRemindRaw(String id,SQLiteDatabase db){
		int num=db.delete("table_location_remind", "location_remind_id=?", new String[]{id});
		return num;
	}
	
	public static long insertLocRemindWithRec(DLocationRemind data,
			SQLiteDatabase db) {
		long rowid = insertLocRemindRaw(data, db);
		TableModify.addModifyRecord(8, data
				.getValueStr("location_remind_id"), 1,
				db);
		return rowid;
	}

	public static int updateLocRemindWithRec(DLocationRemind data,
			SQLiteDatabase db) {
		int num = updateLocRemindRaw(data, db);
		if (num > 0) {
			TableModify.addModifyRecord(8, data
					.getValueStr("location_remind_id"),
					2, db);
		}

		return num;
	}
	
	public static int delLocRemindWithRec(String id,SQLiteDatabase db){
		int num=delLocRemindRaw(id, db);
		if(num>0){
			TableModify.addModifyRecord(8, id, 3, db);
		}
		return num;
	}

	
	
	public static boolean insertLocRemindWithTR(DLocationRemind data,
			SQLiteDatabase db) {
		// An exception leaves the transaction unmarked, so endTransaction rolls it back; the
		// exception is swallowed and shows only as false.
		boolean success = true;
		db.beginTransaction();
		try {
			insertLocRemindWithRec(data, db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
		} finally {
			db.endTransaction();
		}

		return success;
	}

	public static boolean updateLocRemindWithTR(DLocationRemind data,
			SQLiteDatabase db) {
		boolean success = true;
		db.beginTransaction();
		try {
			updateLocRemindWithRec(data, db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
		} finally {
			db.endTransaction();
		}

		return success;
	}
	
	public static boolean delLocRemindWithTR(String id,SQLiteDatabase db){
		boolean success = true;
		db.beginTransaction();
		try {
			delLocRemindWithRec(id, db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
		} finally {
			db.endTransaction();
		}

		return success;
	}
	
	/*
	 * location reminds of the given type that still need to be fired
	 */
	public static Cursor getLocationNeedRemind(int remindType,SQLiteDatabase db){
		
		Cursor mCursor = null;
		
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		
		// Left-joins each reminder to its position, so reminders without a position still appear
		// with null position columns. It keeps the default user's reminders of the requested type
		// whose remind_times is 0, or is 1 with is_remind 0.
		String sql=
			"select table_location_remind.location_remind_id"
			+",table_location_remind.user_local_id"
			+",table_location_remind.task_id"
			+",table_location_remind.remind_type"
			+",table_location_remind.remind_times"
			+",table_position."+TPosition.Tag_Id
			+",table_position."+TPosition.Tag_Name
			+",table_position."+TPosition.Tag_Latitude
			+",table_position."+TPosition.Tag_Longitude
			+" from (table_location_remind"+
			" left join table_position on "+
			"table_location_remind.position_id"+
			"=table_position."+TPosition.Tag_Id
			+") where "
			+"table_location_remind.user_local_id=? And "
			+"table_location_remind.remind_type=? And "
			+" ( "
			+"table_location_remind.remind_times=? or "
			+" ( "
			+"table_location_remind.remind_times=? And "
			+"table_location_remind.is_remind=?"
			+" ) "
			+" ) ";
		
		// The five values fill the placeholders in order: user id, type, "0" for the first
		// remind_times test, then "1" and "0" for the remind_times and is_remind pair. The cursor
		// is returned open at its first row for the caller to close.
		mCursor = db.rawQuery(sql, new String[] { "" + userLocalId, ""+remindType, "0", "1","0"});
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
		
		
	}

}
