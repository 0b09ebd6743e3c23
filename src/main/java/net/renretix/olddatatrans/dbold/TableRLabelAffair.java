/*
 * Reads and writes rows of the label–affair relation table, where each row links a label id to an
 * affair id under its own relation id. The Raw methods touch only that table. The WithRec methods
 * call them and then, only when a row was actually inserted or deleted, add an entry through
 * TableModify.addModifyRecord with type 6. The WithTR methods wrap one WithRec call in a
 * transaction. processByDownLoadData applies downloaded changes through the Raw methods alone, so
 * those changes add no modify records.
 */
package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.olddatatrans.IEntityData;
import net.renretix.olddatatrans.MapEntityData;

public class TableRLabelAffair {
	/**
	 * Column values come from MetaComm.getContentValues, and Tag_Id is the null-column hack;
	 * SQLiteDatabase.insert returns -1 on failure rather than throwing.
	 */
	public static long insertRelationRaw(DRLabelAffair data,SQLiteDatabase db){
		ContentValues mValues=MetaComm.getContentValues(data);
		return db.insert(DRLabelAffair.Value_TableName, TRLabelAffair.Tag_Id, mValues);
	}
	
	/**
	 * Updates the row whose id equals the data's own Tag_Id value, so that value must already be
	 * set; returns the number of rows changed, 0 when no row has that id.
	 */
	public static int updateRelationRaw(DRLabelAffair data,SQLiteDatabase db){
		ContentValues mValues=MetaComm.getContentValues(data);
		return db.update(DRLabelAffair.Value_TableName,mValues, TRLabelAffair.Tag_Id+"=?", new String[]{data.getValueStr(TRLabelAffair.Tag_Id)});
	}
	
	public static int delRelationByIdRaw(String rid, SQLiteDatabase db) {
		return db.delete(DRLabelAffair.Value_TableName,
				TRLabelAffair.Tag_Id + "=?", new String[] { rid });
	}
	
	/**
	 * Removes every relation of the label at once and adds no modify records; returns the count
	 * removed.
	 */
	public static int delRelationByLabelIdRaw(
			String lid,SQLiteDatabase db) {
		return db.delete(DRLabelAffair.Value_TableName,
				TRLabelAffair.Tag_LabelId + "=?", new String[] { lid });
	}
	
	public static int delRelationByAffairIdRaw(
			String aid, SQLiteDatabase db) {
		return db.delete(DRLabelAffair.Value_TableName,
				TRLabelAffair.Tag_AffairId + "=?", new String[] { aid });
	}
	
	/**
	 * The record is keyed by the data's Tag_Id value, not by the returned row id, so the data
	 * should carry its relation id before the call.
	 */
	public static long insertRelationWithRec(DRLabelAffair data,SQLiteDatabase db){
		//插入
		long id=insertRelationRaw(data, db);
		//记日志
		if(id != -1){
			TableModify.addModifyRecord(6, data.getValueStr(TRLabelAffair.Tag_Id), 1, db);
		}
		return id;
	}

	/**
	 * A record is added only when at least one row was removed, so deleting an unknown id returns
	 * 0 and records nothing.
	 */
	public static int delRelationByIdWithRec(String rid, SQLiteDatabase db) {
		// 删除
		int num = delRelationByIdRaw(rid, db);
		// 记日志
		if(num>0){
			TableModify.addModifyRecord(6, rid, 3, db);
		}
			return num;
	}

	/**
	 * Rows are deleted one at a time through delRelationByIdWithRec so each relation gets its own
	 * modify record, unlike delRelationByAffairIdRaw. The returned value is the number of matching
	 * rows the query found, not the sum of the delete results; with no match it is 0.
	 */
	public static int delRelationByAffairIdWithRec(String aid, SQLiteDatabase db) {
		int num=0;
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select *  from " + DRLabelAffair.Value_TableName
									+ " where " + TRLabelAffair.Tag_AffairId
									+ "=? ", new String[] { aid });
			num=cursor.getCount();
			if (num> 0) {
				for (int i = 0; i < num; i++) {
					cursor.moveToPosition(i);
					// The id column is looked up by name on each pass, and getColumnIndex would
					// give -1 if the select lacked that column.
					String rid = cursor.getString(cursor.getColumnIndex(TRLabelAffair.Tag_Id));
					delRelationByIdWithRec(rid, db);
				}
				return num;
			}
			return num;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Same pattern as delRelationByAffairIdWithRec but matching on the label id; both exits return
	 * the matched row count.
	 */
	public static int delRelationByLabelIdWithRec(String lid, SQLiteDatabase db) {
		int num=0;
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select *  from " + DRLabelAffair.Value_TableName
									+ " where " + TRLabelAffair.Tag_LabelId
									+ "=? ", new String[] { lid });
			num=cursor.getCount();
			if (num> 0) {
				for (int i = 0; i < num; i++) {
					cursor.moveToPosition(i);
					String rid = cursor.getString(cursor.getColumnIndex(TRLabelAffair.Tag_Id));
					delRelationByIdWithRec(rid, db);
				}
				return num;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return num;
	}

	/**
	 * Only the first matching row is deleted, so if a label and an affair were linked twice, the
	 * second link stays. Returns the delete count for that one row, or 0 when nothing matches.
	 */
	public static int delRelationByAffairIdLabelIdWithRec(String aid, String lid, SQLiteDatabase db) {
		int num=0;
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select *  from " + DRLabelAffair.Value_TableName
									+ " where " + TRLabelAffair.Tag_LabelId
									+ "=? and " + TRLabelAffair.Tag_AffairId+"=?", new String[] { lid,aid });
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				String rid=cursor.getString(cursor.getColumnIndex(TRLabelAffair.Tag_Id));
				num=delRelationByIdWithRec(rid, db);
			}
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return num;
	}
	
	/**
	 * The returned count is the list size, taken whether or not each insert succeeded; for a null
	 * or empty list it is 0.
	 */
	public static int insertRelationsWithRec(
			ArrayList<DRLabelAffair> dataList,
			SQLiteDatabase db) {
		int num = 0;
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				DRLabelAffair data = dataList.get(i);
				insertRelationWithRec(data, db);
			}
			num = dataList.size();
		}
		return num;
	}

	/**
	 * The result is false only when an exception is thrown. An insert that returns -1 does not
	 * throw, so in that case the transaction still commits and the method returns true.
	 */
	public static boolean insertRelationWithTR(DRLabelAffair data,
			SQLiteDatabase db) {
		boolean result = false;
		db.beginTransaction();
		try {
			insertRelationWithRec(data, db);
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception ex) {
			result=false;
			Log.d("ICY", "in insert Label affair relation -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Same transaction wrapper as insertRelationWithTR around a single recorded delete; a delete
	 * that matches no row still returns true.
	 */
	public static boolean delRelationByIdWithTR(String rid, SQLiteDatabase db) {
		boolean result = false;
		db.beginTransaction();
		try {
			delRelationByIdWithRec(rid, db);
			result = true;
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			result = false;
			Log.d("ICY", "in del Label  -an fatal error!!");
		} finally {
			db.endTransaction();
		}

		return result;
	}
	
	
	/**
	 * The cursor is returned open and unpositioned, and the caller must move and close it.
	 */
	public static Cursor getAllRelation(SQLiteDatabase db)
	{
		Cursor cursor = db.rawQuery("select *  from "+DRLabelAffair.Value_TableName,
				null);
		return cursor;
	}
	
	
	/**
	 * Returns null when no row has the id. Otherwise the first row is copied into a new
	 * DRLabelAffair by MetaComm.getDataFromCursor.
	 */
	public static DRLabelAffair getRLabelAffairById(String id,SQLiteDatabase db){
		DRLabelAffair data=null;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select *  from " + DRLabelAffair.Value_TableName
					+ " where " + TRLabelAffair.Tag_Id + "=? ",
					new String[] { id });
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				data = new DRLabelAffair();
				data = (DRLabelAffair) MetaComm.getDataFromCursor(cursor, data);
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}
	
	
	/**
	 * The full rows are selected only so they can be counted; any count above zero means the
	 * relation exists.
	 */
	public static boolean isRLabelAffairExist(String id,SQLiteDatabase db){
		boolean result=false;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select *  from " + DRLabelAffair.Value_TableName
					+ " where " + TRLabelAffair.Tag_Id+ "=? ",
					new String[] { id });
			int count=cursor.getCount();
			if(count>0){
				result=true;
			}
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	
	/**
	 * editMode 3 deletes the local row by contentId, and any other value upserts. The result is
	 * the number of rows deleted or updated, or 1 for a successful insert and 0 otherwise.
	 */
	public static int processByDownLoadData(int editMode, String contentId,
			Map<String, String> data, SQLiteDatabase db) {
		int result = 0;
		if (editMode == 3) {// 删除
			result = delRelationByIdRaw(contentId, db);
		} else {
			IEntityData srcData = new MapEntityData();
			srcData.putData(data);
			DRLabelAffair dRla = (DRLabelAffair) MetaComm.getDataFromWebEntity(
					srcData, new DRLabelAffair());
			// 校正本地id
			dRla.setValue(contentId, TRLabelAffair.Tag_Id);
			// Because the id was overwritten with contentId first, the existence check, the update
			// key and the inserted row's id all use the same value. For example, contentId "42"
			// updates row "42" if it exists and otherwise inserts a row with id "42".
			if (isRLabelAffairExist(contentId, db)) {// 更新
				result = updateRelationRaw(dRla, db);
			} else {// 增加
				// insert returns -1 on failure, so only a real row id counts as one insert.
				if (insertRelationRaw(dRla, db) > 0) {
					result = 1;
				}
			}
		}
		return result;
	}
}
