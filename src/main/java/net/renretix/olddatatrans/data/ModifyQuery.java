/*
 * Reads and deletes rows of the modify table. queryModify returns an open cursor at its first row,
 * filtered on user local id against the value from SessionCache.getVersion. deleteModify removes
 * rows by uid.
 */
package net.renretix.olddatatrans.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ModifyQuery {
	
	public static Cursor queryModify(SQLiteDatabase database){
		
		Cursor cursor = null;
		
		//当前默认用户的本地ID
		long defaultLocalId = SessionCache.getInstance().getVersion(database);		
	
		// The caller owns the returned cursor and must close it.
		cursor = database.rawQuery("select * from " + Modify.tableName + 
				" where " + LabelSchema.USER_LOCAL_ID_COLUMN + "=?",
				new String[]{ String.valueOf(defaultLocalId) });
		
		if(cursor != null){			
			cursor.moveToFirst();			
		}
				
		return cursor;		
	}
	
	public static boolean deleteModify(String uid,SQLiteDatabase database){
		
		boolean delSucc = false;
		
		int delCount = database.delete(Modify.tableName, SyncRequest.UID_COLUMN + "=?",
				new String[] { uid });
		
		// Any count above zero counts as success, including several rows deleted for one uid.
		if(delCount > 0){
			delSucc = true;
		}
		
		return delSucc ;		
	}

}
