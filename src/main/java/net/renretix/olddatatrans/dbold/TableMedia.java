/*
 * Stores media rows for affairs and schedules in three layers. Raw methods write one statement.
 * WithRec methods log a TableModify record with type 3 and action 1, 2 or 3 when a row was
 * affected. WithTR wrappers run a WithRec call in a transaction and return false only on an
 * exception. List queries return open cursors for the caller to close; the single-row lookups
 * close theirs. processByDownLoadData applies downloaded changes through the Raw layer only.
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

/*
 * Description: media table (notes and subtasks)
 */
public class TableMedia {

	public static long insertMediaRaw(DMedia data, SQLiteDatabase db) {
		ContentValues mValues = MetaComm.getContentValues(data);
		long rowid = db.insert(DMedia.Value_TableName, TMedia.Tag_Id, mValues);
		return rowid;
	}

	public static int updateMediaRaw(DMedia data, SQLiteDatabase db) {
		int num = 0;
		if (data.isChanged()) {

			ContentValues mValues = MetaComm.getContentValues(data);

			num = db.update(DMedia.Value_TableName, mValues, TMedia.Tag_Id
					+ "=?",
					new String[] { data.getValueStr(TMedia.Tag_Id) });

		}
		Log.d("ICY","in update media raw:"+num);
		return num;
	}

	public static int delMediaByIdRaw(String mid, SQLiteDatabase db) {
		return db.delete(DMedia.Value_TableName, TMedia.Tag_Id + "=?",
				new String[] { mid });
	}
	
	/**
	 * Removes every media row of the affair in one statement and writes no change records;
	 * delMediaByAffairIdWithRec is the recorded variant.
	 */
	public static int delMediaByAffairIdRaw(String aid,SQLiteDatabase db){
		return db.delete(DMedia.Value_TableName, TMedia.Tag_AffairId+"=?", new String[]{aid});
	}
	
	public static long insertMediaWithRec(DMedia data, SQLiteDatabase db) {
		long rowid = insertMediaRaw(data, db);
		if (rowid != -1) {
			TableModify.addModifyRecord(3, data
					.getValueStr(TMedia.Tag_Id), 1, db);
		}
		return rowid;
	}
	
	public static int updateMediaWithRec(DMedia data, SQLiteDatabase db) {
		int num = updateMediaRaw(data, db);
		if (num > 0) {
			TableModify.addModifyRecord(3, data
					.getValueStr(TMedia.Tag_Id),
					2, db);
			Log.d("ICY","the add modify media id is:"+data.getValueStr(TMedia.Tag_Id));
		}

		return num;
	}
  
	public static int delMediaWithRec(String id, SQLiteDatabase db) {
		int num = delMediaByIdRaw(id, db);
		if (num > 0) {
			TableModify.addModifyRecord(3, id,
					3, db);
		}
		return num;
	}
	
	/**
	 * Reads the affair's media ids first, then deletes them one at a time through delMediaWithRec,
	 * so each deletion gets its own change record. The result is the number of rows the query
	 * found, not a count of confirmed deletes.
	 */
	public static int delMediaByAffairIdWithRec(String affairId,SQLiteDatabase db){
		
		 Cursor mCursor=null;
		int result=0;
		try {
			 mCursor=db.rawQuery("select * " + " from " + DMedia.Value_TableName
		        + " where " + TMedia.Tag_AffairId + "=?",
			      new String[] { affairId });
			 result=mCursor.getCount();
			if (result > 0) {
				for (int i = 0; i < result; i++){
					mCursor.moveToPosition(i);
					String mid = mCursor.getString(mCursor
							.getColumnIndex(TMedia.Tag_Id));
					delMediaWithRec(mid, db);
				}
			}

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		
		return result;
	}
	
	
	/**
	 * Each item is inserted separately, with no transaction here. The result is the list size
	 * whatever each insert returned, or 0 for a null or empty list.
	 */
	public static int insertMediasWithRec(ArrayList<DMedia> dataList,
			SQLiteDatabase db) {
		int num = 0;
		if (dataList == null || dataList.size() < 1)
			return num;
		for (int i = 0; i < dataList.size(); i++) {

			DMedia data = dataList.get(i);
			insertMediaWithRec(data, db);
		}
		num = dataList.size();
		return num;
	}
	
	/**
	 * The insert result is not checked, so a -1 row id still commits and returns true.
	 */
	public static boolean insertMediaWithTR(DMedia data,SQLiteDatabase db){
		boolean success = true;
		db.beginTransaction();
        try {
        	insertMediaWithRec(data,db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	success = false;
        	Log.d("ICY", "in insert media -an fatal error!!");
        }
        finally{
        	db.endTransaction();
        }
        
        return success;
    }
	
	public static boolean updateMediaByIdWithTR(DMedia data,SQLiteDatabase db){
		boolean success = true;
		db.beginTransaction();
		try {
			updateMediaWithRec(data,db);
		    db.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
			Log.d("ICY", "in del Label  -an fatal error!!");
		}
		finally{
		    db.endTransaction();
		}
		
		return success;
    }
	
	public static boolean delMediaByIdWithTR(String id,SQLiteDatabase db){
		boolean success = true;
		db.beginTransaction();
		try {
			delMediaWithRec(id,db);
		    db.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
			Log.d("ICY", "in del Label  -an fatal error!!");
		}
		finally{
		    db.endTransaction();
		}
		
		return success;
    }
	

	public static Cursor getAllMedia(SQLiteDatabase db) {

		Cursor mCursor = db.rawQuery("select * " + " from "
				+ DMedia.Value_TableName, null);

		// Moves to the first row only when there is one; an empty cursor is still returned and
		// must be closed.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns null when the id has no row.
	 */
	public static DMedia getMediaById(String id, SQLiteDatabase db) {

		DMedia data = null;
		
		 Cursor mCursor=null;
		try {
				mCursor=db.rawQuery("select * " + " from " + DMedia.Value_TableName
			        + " where " + TMedia.Tag_Id + "=? ",
			      new String[] { id });
			if (mCursor != null && mCursor.getCount() > 0) {
				 mCursor.moveToFirst();
				 data=(DMedia) MetaComm.getDataFromCursor(mCursor, new DMedia());
			}

		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		return data;
	}
	
	public static boolean isMediaExist(String id, SQLiteDatabase db) {

		boolean isExist = false;

		 Cursor mCursor=null;
		try {
				mCursor=db.rawQuery("select * " + " from " + DMedia.Value_TableName
			        + " where " + TMedia.Tag_Id + "=? ",
			      new String[] { id });
			if (mCursor.getCount() > 0) {
				 isExist=true;
			 }

		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		return isExist;
	}

	// media type 1: notes
	public static Cursor getNotesByScheduleId(String sid, SQLiteDatabase db) {

		Cursor mCursor = db.rawQuery("select * " + " from "
				+ DMedia.Value_TableName + " where " + TMedia.Tag_Type
				+ "=?  and " + TMedia.Tag_ScheduleId + "=?", new String[] {
				String.valueOf(1), sid });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public static Cursor getNotesByAffairId(String aid,SQLiteDatabase db){
		
			Cursor mCursor = db.rawQuery("select * " + " from "
					+ DMedia.Value_TableName + " where " + TMedia.Tag_Type
					+ "=?  and " + TMedia.Tag_AffairId + "=? order by "
					+ TMedia.Tag_Time + " asc", new String[] {
					String.valueOf(1),aid });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}
	
	// media type 2: subtasks
	public static Cursor getSubtasksByAffairId(String aid,SQLiteDatabase db){
		
		// Subtasks are ordered by media id, while notes in getNotesByAffairId are ordered by time.
		Cursor mCursor = db.rawQuery("select * " + " from "
				+ DMedia.Value_TableName + " where " + TMedia.Tag_Type
				+ "=?  and " + TMedia.Tag_AffairId + "=? order by "
				+ TMedia.Tag_Id + " asc", new String[] {
				String.valueOf(2),aid });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Same flow as the label version: editMode 3 deletes by contentId. Otherwise dataMap is mapped
	 * to a DMedia whose id is forced to contentId, then updated if that id exists or inserted.
	 * Unlike labels, no user id is set here. An insert counts as 1 only for a positive row id.
	 */
	public static int processByDownLoadData(int editMode,String contentId,Map<String,String> dataMap,SQLiteDatabase db) {
		int result=0;
		
		if(editMode==3)
		{
			result=delMediaByIdRaw(contentId, db);
		}else
		{
		    IEntityData srcData=new MapEntityData();
		    srcData.putData(dataMap);
		
			
		    DMedia dMedia=(DMedia) MetaComm.getDataFromWebEntity(srcData, new DMedia());
		    
		    dMedia.setValue(contentId, TMedia.Tag_Id);
		    
		    if(TableMedia.isMediaExist(contentId, db))
		    {
		    	result=updateMediaRaw(dMedia, db);
		    }else
		    {
		    	long rid=insertMediaRaw(dMedia, db);
		    	if(rid>0L)
		    	 result=1;	    	 
		    }
	    
	    }
		
		return result;
	}
}
