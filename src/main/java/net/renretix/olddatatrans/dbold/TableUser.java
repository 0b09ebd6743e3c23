/*
 * Manages the user table, where the guest user has web id "-1" and a default-user flag of 1 marks
 * the current user. The methods that set a default first clear the flag on every flagged row, then
 * write the new default row. They then store its local id through
 * DSystemSetting.setDefaultUserLocalId, which keeps the preference and the table in step. Read
 * helpers either return open cursors that the caller must close or return values copied out of
 * cursors they close. Update helpers find their row by local id.
 */
package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.renretix.olddatatrans.DSystemSetting;

public class TableUser {
	/**
	 * The guest data gets web id "-1", name "guest" and default flag 1, and its local id tag is
	 * removed before it is written.
	 */
	public static long insertGuest(SQLiteDatabase db,Context context){
		Log.d("ICY", "insert user local id in db");
		long guestId=-1;
		DUser dUser=new DUser();
		dUser.setValue("-1", TUser.Tag_WebId);
		dUser.setValue("guest", TUser.Tag_Name);
		dUser.setValue(1, TUser.Tag_DefaultUser);
		dUser.removeLocalIdTag();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from table_user where "+TUser.Tag_WebId+"=?", new String[]{"-1"});
			// For an existing guest, every default flag is cleared before the guest row is
			// rewritten with flag 1. Clearing first leaves the guest as the default; doing the
			// steps the other way round would clear the guest's new flag too.
			if (cursor.getCount() > 0) {// 已经存在了guest
				ContentValues noDefaultV = new ContentValues();
				noDefaultV.put(TUser.Tag_DefaultUser, 0);
				db.update("table_user", noDefaultV, TUser.Tag_DefaultUser+"=?", new String[] { "1" });
				
				ContentValues mValues=MetaComm.getContentValues(dUser);
				db.update("table_user", mValues, TUser.Tag_WebId+"=?", new String[]{"-1"});
				
				// The local id is read from the row found before the updates and is stored as the
				// default user id.
				cursor.moveToFirst();
				guestId=cursor.getLong(cursor.getColumnIndex(TUser.Tag_LocalId));
				DSystemSetting.setDefaultUserLocalId(context, guestId);
		} else {// 不存在，增加一个guest
			ContentValues mValues=MetaComm.getContentValues(dUser);
			// If the insert fails, guestId is -1, and that -1 is still stored as the default user
			// id.
			guestId=db.insert("table_user", TUser.Tag_LocalId,mValues);
			DSystemSetting.setDefaultUserLocalId(context, guestId);
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.d("ICY", "guest id:" + guestId);
		return guestId;
	}
	
	/**
	 * Returns the open cursor moved to its first row, and the caller closes it.
	 */
	public static Cursor getAllUser(SQLiteDatabase db,Context context){
		Cursor cursor =null;
		cursor= db.rawQuery("select * from table_user", null);
		if(cursor!=null){
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public static Cursor getAllRegisterdUser(SQLiteDatabase db,Context context){
		Cursor cursor =null;
		// Registered users are all rows whose web id is not the guest value "-1".
		cursor= db.rawQuery("select * from table_user where "+TUser.Tag_WebId+"!=?", new String[]{"-1"});
		if(cursor!=null){
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Counts every row, guest included; the finally block closes the cursor even on the early
	 * return.
	 */
	public static int getAllUserNum(SQLiteDatabase db,Context context) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select *  from table_user", null);
			if(cursor==null){
					return 0;
			}else{
				return cursor.getCount();
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Returns -1 when no row is flagged default; if several rows are flagged, the first one the
	 * query returns wins.
	 */
	public static long getDefaultUserId(SQLiteDatabase db,Context context){
		long id=-1;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from table_user where "+TUser.Tag_DefaultUser+"=?", new String[]{String.valueOf(1)});
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				id=cursor.getLong(cursor.getColumnIndex(TUser.Tag_LocalId));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return id;
	}
	
	/**
	 * Never returns null: when there is no default row, the result is an empty DUser.
	 */
	public static DUser getDefaultUser(SQLiteDatabase db){
		DUser user=new DUser();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from table_user where "+TUser.Tag_DefaultUser+"=?", new String[]{String.valueOf(1)});
			if(cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				user=(DUser) MetaComm.getDataFromCursor(cursor, user);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return user;
	}
	
	/**
	 * The row is found by the data's own local id value, so that value must be set; returns the
	 * number of rows changed.
	 */
	public static int updateUserDataByLocalId(DUser data,SQLiteDatabase db){
		ContentValues mValues=MetaComm.getContentValues(data);
		return db.update("table_user", mValues, TUser.Tag_LocalId+"=?", new String[]{data.getValueStr(TUser.Tag_LocalId)});
	}
	
	/**
	 * Writes only the intro column plus the same local id back, leaving other columns untouched.
	 * updateUserPic and updateUserPortraitBg follow the same pattern for their one column.
	 */
	public static int updateUserIntro(DUser data, SQLiteDatabase db) {
		ContentValues mValues = new ContentValues();
		mValues.put(TUser.Tag_LocalId, data.getValueStr(TUser.Tag_LocalId));
		mValues.put(TUser.Tag_Intro, data.getValueStr(TUser.Tag_Intro));
		return db.update("table_user", mValues,
				TUser.Tag_LocalId + "=?",
				new String[] { data.getValueStr(TUser.Tag_LocalId) });
	}
	
	public static int updateUserPic(DUser data, SQLiteDatabase db) {
		ContentValues mValues = new ContentValues();
		mValues.put(TUser.Tag_LocalId, data.getValueStr(TUser.Tag_LocalId));
		mValues.put(TUser.Tag_Portrait, data.getValueStr(TUser.Tag_Portrait));
		return db.update("table_user", mValues,
				TUser.Tag_LocalId + "=?",
				new String[] { data.getValueStr(TUser.Tag_LocalId) });
	}
	
	public static int updateUserPortraitBg(DUser data, SQLiteDatabase db) {
		ContentValues mValues = new ContentValues();
		mValues.put(TUser.Tag_LocalId, data.getValueStr(TUser.Tag_LocalId));
		mValues.put(TUser.Tag_Uc_PortraitBg, data.getValueStr(TUser.Tag_Uc_PortraitBg));
		return db.update("table_user", mValues,
				TUser.Tag_LocalId + "=?",
				new String[] { data.getValueStr(TUser.Tag_LocalId) });
	}
	
	/**
	 * The flag is cleared on every row first, and the rewritten row then carries whatever default
	 * flag is in data. The local id is stored as the default even when no row matched and num is
	 * 0.
	 */
	public static int updateUserDataByLocalIdAsDefault(DUser data,SQLiteDatabase db,Context context){
		ContentValues noDefaultV = new ContentValues();
		noDefaultV.put(TUser.Tag_DefaultUser, 0);
		db.update("table_user", noDefaultV, TUser.Tag_DefaultUser+"=?", new String[] { "1" });
		
		ContentValues mValues=MetaComm.getContentValues(data);
		int num=db.update("table_user", mValues, TUser.Tag_LocalId+"=?", new String[]{data.getValueStr(TUser.Tag_LocalId)});
		//记录默认参数
		DSystemSetting.setDefaultUserLocalId(context, data.getValueLong(TUser.Tag_LocalId));
		return num;
	}
	
	/**
	 * removeLocalIdTag changes the caller's data object, so the database assigns the id. A failed
	 * insert returns -1, and that -1 is also stored as the default id.
	 */
	public static long insertUserDataAsDefault(DUser data,SQLiteDatabase db,Context context){
		ContentValues noDefaultV = new ContentValues();
		noDefaultV.put(TUser.Tag_DefaultUser, 0);
		db.update("table_user", noDefaultV, TUser.Tag_DefaultUser+"=?", new String[] { "1" });
		
		data.removeLocalIdTag();
		ContentValues mValues=MetaComm.getContentValues(data);
		long id=db.insert("table_user", TUser.Tag_LocalId,mValues);
		//记录默认参数
		DSystemSetting.setDefaultUserLocalId(context, id);
		return id;
	}
	
	public static Cursor getUserByWebId(String webId,SQLiteDatabase db){
		Cursor cursor = db.rawQuery("select * from table_user where "+TUser.Tag_WebId+"=?", new String[]{webId});
		return cursor;
	}
	
	/**
	 * A value of -1 for either argument leaves that field unchanged. The default user is fetched
	 * through SiDUser and written back whole by local id.
	 */
	public static void updateUserSync(long lastSyncTime,long lastSyncEntropy,SQLiteDatabase db){
		DUser dUser=SiDUser.getInstance().getDefaultUser(db);
		if(lastSyncTime!=-1){
			dUser.setValue(lastSyncTime, TUser.Tag_LastSyncTime);
		}
		if(lastSyncEntropy!=-1){
			dUser.setValue(lastSyncEntropy, TUser.Tag_LastSyncEntropy);
		}
		updateUserDataByLocalId(dUser, db);
	}
	
	/**
	 * Returns the number of rows removed, or 0 when the id is unknown.
	 */
	public static int delByLocalId(long id, SQLiteDatabase db) {
		return db.delete("table_user", TUser.Tag_LocalId + "=?",
				new String[] { String.valueOf(id) });
	}
}
