/*
 * Reads and writes label rows in an Android SQLite database for the default user, in three layers.
 * Raw methods run one insert, update or delete. WithRec methods call a Raw method and, when a row
 * was affected, add a TableModify record with type 2 and action 1, 2 or 3 for insert, update and
 * delete. WithTR methods wrap a WithRec call in a transaction and return a boolean.
 * processByDownLoadData uses only the Raw layer, so it writes no change records.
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

public class TableLabel {

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert; TLabel.Tag_Id is the
	 * null-column hack, so an entity with no values still makes a valid statement.
	 */
	public static long insertLabelRaw(DLabel data,SQLiteDatabase db){
		ContentValues mValues = MetaComm.getContentValues(data);
		long	rowid=db.insert(DLabel.Value_TableName, TLabel.Tag_Id, mValues);
        return rowid;
	}
	
	/**
	 * An entity that reports no changes returns 0 and issues no SQL; otherwise the result is the
	 * number of rows whose id equals the entity's id.
	 */
	public static int updateLabelByIdRaw(DLabel data,SQLiteDatabase db){
		int num=0;
		if(data.isChanged())
		{
			ContentValues mValues = MetaComm.getContentValues(data);
			 num = db.update(DLabel.Value_TableName, mValues,
					TLabel.Tag_Id + "=?", new String[]{data.getValueStr(TLabel.Tag_Id)});
		}
		return num;
	}
	
	public static  int delLabelByIdRaw(String lid,SQLiteDatabase db){
		return db.delete(DLabel.Value_TableName, TLabel.Tag_Id + "=?",
				new String[]{lid});
	} 
	
	
	/**
	 * The record uses the entity's own id value, not the returned row id, and is skipped when the
	 * insert gave -1.
	 */
	public static long insertLabelWithRec(DLabel data,SQLiteDatabase db){
		long rowid = insertLabelRaw(data,db);
		if(rowid != -1){
			TableModify.addModifyRecord(2, data.getValueStr(TLabel.Tag_Id), 1,db);
		}
		return  rowid;
	}
	
	public static int updateLabelByIdWithRec(DLabel data,SQLiteDatabase db){
		int num = updateLabelByIdRaw(data,db);
		if(num>0){
			TableModify.addModifyRecord(2, data.getValueStr(TLabel.Tag_Id), 2,db);
		}
		
		return num;
	}
	
	public static int delLabelByIdWithRec(String lid,SQLiteDatabase db){
		int num = delLabelByIdRaw(lid,db);
		if(num>0){
			TableModify.addModifyRecord(2, lid, 3,db);
		}
		
		return num;
	}
	
	
	/**
	 * Relation rows are removed only when the label row itself was deleted, so an unknown id
	 * leaves its relations untouched.
	 */
	public static int delLabelAndRelationByIdWithRec(String lid,SQLiteDatabase db){
		
		int num = delLabelByIdWithRec(lid,db);
		if(num>0)
			TableRLabelAffair.delRelationByLabelIdWithRec(lid, db);
		
		return num;
	}
	
	/**
	 * A -1 row id leaves the transaction unmarked, so endTransaction rolls it back and false is
	 * returned; an exception is logged and also gives false.
	 */
	public static boolean insertLabelWithTR(DLabel data,SQLiteDatabase db){
			boolean success = true;
			db.beginTransaction();
	        try {
	        	if(insertLabelWithRec(data,db) != -1)
	        		db.setTransactionSuccessful();
	        	else
	        		success = false;
	        } catch (Exception e) {
	        	success = false;
	        	Log.d("ICY", "in insert label -an fatal error!!");
	        }
	        finally{
	        	db.endTransaction();
	        }
	        
	        return success;
	}
	
	public static boolean updateLabelByIdWithTR(DLabel data,SQLiteDatabase db){
				boolean success = true;
				db.beginTransaction();
				try {
					// The update count is not checked: a call that changed no rows still commits
					// and returns true, and only an exception gives false.
					updateLabelByIdWithRec(data,db);
				    db.setTransactionSuccessful();
				} catch (Exception e) {
					success = false;
					Log.d("ICY", "in update label -an fatal error!!");
				}
				finally{
				    db.endTransaction();
				}
				
				return success;
		}
	
	public static boolean delLabelAndRelationByIdWithTR(String lid,SQLiteDatabase db){
		boolean success = true;
		db.beginTransaction();
		try {
				delLabelAndRelationByIdWithRec(lid,db);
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
	
	/**
	 * Returns null when no row has the id; the cursor is closed in finally even if mapping throws.
	 */
	public static DLabel getLabelById(String lid,SQLiteDatabase db){
		
		
		Cursor mCursor=null;
		DLabel data=null;
		try {
			mCursor=db.rawQuery("select * " + " from " + DLabel.Value_TableName + " where "
	        		+ TLabel.Tag_Id + "=? "
		       ,new String[]{lid});
			if (mCursor.getCount() > 0) {
			 mCursor.moveToFirst();
			 data=(DLabel) MetaComm.getDataFromCursor(mCursor, new DLabel());
			}
			} finally {
				if (mCursor != null)
					mCursor.close();
			}
		return data;
	}
	
	public static boolean isLabelExist(String lid,SQLiteDatabase db){
		
		boolean isExist = false;
		
		Cursor mCursor=null;
		try {	
	     mCursor=db.rawQuery("select * " + " from " + DLabel.Value_TableName
	        	+ " where " 
		        		+ TLabel.Tag_Id + "=? "
		       ,new String[]{lid});
		     
			if (mCursor.getCount() > 0) {
				isExist=true;
			 }

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		
		return isExist;
	}
	
	/**
	 * Starts from the relation table and left-joins labels, so every relation of the affair
	 * appears even without a matching label row, with the label columns then null. The cursor is
	 * returned open at its first row for the caller to close.
	 */
	public static Cursor getLabelsByAffairId(String aid,SQLiteDatabase db){
		
		String t1=DRLabelAffair.Value_TableName;
		String t2=DLabel.Value_TableName;
		
		String sql="select "+
				t1+"."+TRLabelAffair.Tag_LabelId+","+ 
				t1+"."+TRLabelAffair.Tag_AffairId+","+ 
				t2+"."+TLabel.Tag_name+","+
				t2+"."+TLabel.Tag_UserLocalId+","+
				t2+"."+TLabel.Tag_Id+" from ("+t1+
		           " left join "+t2+" on "+t1+"."+TRLabelAffair.Tag_LabelId+
		           "="+t2+"."+TLabel.Tag_Id+
		           " ) where "+
		           t1+"."+TRLabelAffair.Tag_AffairId+"=?";
		           
		
		
		Cursor mCursor = db.rawQuery(sql, new String[] { aid });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * The default user's local id is read through SiDUser on each call, and only that user's
	 * labels are returned.
	 */
	public static Cursor getAllTagSimple(SQLiteDatabase db) {
		
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		Cursor mCursor = db.rawQuery("select * " + " from "
		+ DLabel.Value_TableName
		+ " where " + TLabel.Tag_UserLocalId+
		"=?", new String[] { String.valueOf(userLocalId) });
        if (mCursor != null) {
		mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Same filter as getAllTagSimple, but only three columns, with the id exposed under the alias
	 * TLabel.Tag_Id_ForGrid.
	 */
	public static Cursor getAllTag(SQLiteDatabase db) {
		
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		Cursor mCursor = db.rawQuery("select " 
		+ TLabel.Tag_Id + " as " + TLabel.Tag_Id_ForGrid + "," 
		+ TLabel.Tag_UserLocalId +"," 
		+ TLabel.Tag_name
		+ " from "
		+ DLabel.Value_TableName
		+ " where " 
		+ TLabel.Tag_UserLocalId +
		"=?",new String[] { String.valueOf(userLocalId)});
        if (mCursor != null) {
		mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Matching is exact and scoped to the default user, so the same name under another user does
	 * not count.
	 */
	public static boolean isLabelNameExist(SQLiteDatabase db,String label) {

		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		
		boolean isExist = false;
		
		Cursor mCursor=null;
		try {	
	     mCursor=db.rawQuery("select * " + " from " + DLabel.Value_TableName
	        	+ " where " 
		        		+ TLabel.Tag_name + "=? "+"and "
		        		+ TLabel.Tag_UserLocalId + "=?"
		       ,new String[]{label,String.valueOf(userLocalId)});
		     
			if (mCursor.getCount() > 0) {
				isExist=true;
			 }

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		
		return isExist;
	}
	
	/**
	 * Returns the string "-1", not null, when no label of the default user has this name; with
	 * several matches the first row's id is used.
	 */
	public static String getLabelId(SQLiteDatabase db,String label) {

		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);
		
		String idString="-1";
		
		Cursor mCursor=null;
		try {	
	     mCursor=db.rawQuery("select * " + " from " + DLabel.Value_TableName
	        	+ " where " 
		        		+ TLabel.Tag_name + "=? "+"and "
		        		+ TLabel.Tag_UserLocalId + "=?"
		       ,new String[]{label,String.valueOf(userLocalId)});
		     
			if (mCursor.getCount() > 0) {
				
				mCursor.moveToFirst();

				int idIndex = mCursor.getColumnIndex(TLabel.Tag_Id);
				
				   idString=mCursor.getString(idIndex);
				   
			 }

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		
		return idString;
	}
	
	/**
	 * Returns an empty string, not null, when the id is unknown.
	 */
	public static String getLabelNameById(SQLiteDatabase db,String lid) {

		String labelName = "";

		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery("select * " + " from " + DLabel.Value_TableName
					+ " where " + TLabel.Tag_Id + "=? ", new String[] { lid });

			if (mCursor.getCount() > 0) {

				mCursor.moveToFirst();

				int nameIndex = mCursor.getColumnIndex(TLabel.Tag_name);

				labelName = mCursor.getString(nameIndex);

			}

		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		return labelName;
	}
	
	/**
	 * Runs one query per id and appends each found name plus ", ", skipping ids with no row.
	 * Example: ids [a, b, c] where only a and c exist, named Work and Home, build "Work, Home, ".
	 * An empty list returns "".
	 */
	public static String getLabelNamesByIds(SQLiteDatabase db,ArrayList<String> lids) {

		String label="";
		for(int i=0;i<lids.size();i++)
		{
			String lid=lids.get(i);
		    Cursor mCursor = null;
		      try {
					
		      mCursor = db.rawQuery("select * " + " from " + DLabel.Value_TableName
		        	+ " where " + TLabel.Tag_Id + "=? ", new String[] { lid });

		      if (mCursor.getCount() > 0) {

			    mCursor.moveToFirst();

				int nameIndex = mCursor.getColumnIndex(TLabel.Tag_name);

				String ln = mCursor.getString(nameIndex);
				label=label+ln+", ";

		      }

		      } finally {
			    if (mCursor != null)
				mCursor.close();
		      }
		}
		
		// drop the trailing separator
		if(label.endsWith(", "))
		{
			// The string ends with ", ", so the last comma belongs to that separator; cutting
			// there turns "Work, Home, " into "Work, Home".
			int index=label.lastIndexOf(",");
			label=label.substring(0, index);
		}

		return label;
	}
	
	
	/**
	 * Left-joins labels to relations and relations to table_schedule on task_id, then groups by
	 * label id, so each of the default user's labels appears once. count() skips the nulls from
	 * labels with no relations or schedules, giving affair_num 0. Example: a label on two affairs
	 * with three and one schedule rows gets 4. Rows come in descending label id order.
	 */
	public static Cursor getAllTagAndScheduleNum(SQLiteDatabase db) {
		
		long userLocalId=SiDUser.getInstance().getDefaultUserLocalId(db);

		String sql = "select "
			
				+ DLabel.Value_TableName + "."+TLabel.Tag_Id+" as "+TLabel.Tag_Id_ForGrid+"," 
				+ DLabel.Value_TableName + "."+TLabel.Tag_UserLocalId+"," 
				+ DLabel.Value_TableName + "."+TLabel.Tag_name + ","
				+ "count(table_schedule.schedule_id) "
				+"as affair_num "
				+ "from (" + DLabel.Value_TableName
				+ " left join " + DRLabelAffair.Value_TableName
				+ " on "
				+ DLabel.Value_TableName
				+ "." + TLabel.Tag_Id +
				"=" +
				DRLabelAffair.Value_TableName + "."
				+ TRLabelAffair.Tag_LabelId
				+ " left join "
				+ "table_schedule"
				+ " on "
				+ "table_schedule"
				+ ".task_id" +
				"=" +
				DRLabelAffair.Value_TableName + "."
				+ TRLabelAffair.Tag_AffairId
				+ " ) where "+DLabel.Value_TableName + "."
				+ TLabel.Tag_UserLocalId +
				"=?" +
				" group by " + DLabel.Value_TableName
				+ "."+TLabel.Tag_Id
				+" order by "+DLabel.Value_TableName + "."+TLabel.Tag_Id+" desc";
		
		
               Cursor mCursor = db.rawQuery(sql,new String[] { String.valueOf(userLocalId) });
                if (mCursor != null) {
		           mCursor.moveToFirst();
		          }
		 return mCursor;
	}
	
	
	/**
	 * editMode 3 deletes by contentId and returns the deleted count. Any other mode maps dataMap
	 * into a DLabel, forces its user to the default user and its id to contentId, then updates if
	 * that id exists or inserts otherwise. An insert counts as 1 only for a positive row id, so a
	 * failed insert returns 0.
	 */
	public static int processByDownLoadData(int editMode,String contentId,Map<String,String> dataMap,SQLiteDatabase db) {
		int result=0;
		
		if(editMode==3)
		{
			result=delLabelByIdRaw(contentId, db);
		}else
		{
		    IEntityData srcData=new MapEntityData();
		    srcData.putData(dataMap);
		
			
		    DLabel dLabel=(DLabel) MetaComm.getDataFromWebEntity(srcData, new DLabel());
		    
		    dLabel.setValue(SiDUser.getInstance().getDefaultUserLocalId(db), TLabel.Tag_UserLocalId);
		    dLabel.setValue(contentId, TLabel.Tag_Id);
		    
		    if(TableLabel.isLabelExist(contentId, db))
		    {
		    	result=updateLabelByIdRaw(dLabel, db);
		    }else
		    {
		    	long rid=insertLabelRaw(dLabel, db);
		    	if(rid>0L)
		    	 result=1;
		    	 
		    }
	    
	    }
		
		return result;
	}

}
