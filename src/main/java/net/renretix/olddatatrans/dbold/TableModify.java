/*
 * Keeps a change-log table of pending local edits, with one row per target id holding the target
 * type, the edit mode (1 add, 2 edit, 3 delete), the default user's local id and a timestamp.
 * addModifyRecord merges each new edit into any existing row for the same id, so an item that was
 * never pushed keeps mode 1 and drops out of the log when it is deleted. The other methods read or
 * clear that log, all on the SQLiteDatabase the caller passes in, so a caller's open transaction
 * covers these writes too.
 */
package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 *数据库操作
 */
public class TableModify {
	private static String Tag = "TableModify";
	
	/**
	 * 向修改表中添加或修改一条修改记录
	 * 
	 * @param targetType(目标类型：详见TModify)
	 * @param targetId(目标ID)
	 * @param editMode(修改模式：1添加，2编辑，3删除)
	 * @return 修改记录ID
	 */
	public static long addModifyRecord(int targetType , String targetId, int editMode, SQLiteDatabase mDB) {
		long modifyId;
		// The values are built before the old row is looked up because both the update and the
		// insert branches reuse them; only the edit mode may be rewritten below.
		ContentValues mValues = new ContentValues();
		mValues.put(TModify.Tag_TargetType, targetType + "");
		mValues.put(TModify.Tag_TargetId, targetId);
		mValues.put(TModify.Tag_EditMode, editMode);
		mValues.put(TModify.Tag_UserLocalId, SiDUser.getInstance().getDefaultUserLocalId(mDB));
		mValues.put(TModify.Tag_Time, System.currentTimeMillis());
		
		String rawSQL = "select * from " + DModify.Value_TableName + " where " + TModify.Tag_TargetId + "=?";
		Cursor cur = null;
		try {
			cur = mDB.rawQuery(rawSQL, new String[] { targetId });
			// Only the first matching row is read, and its id becomes the return value whenever a
			// row already exists.
			if (cur.getCount() > 0) { // 表示之前已经有过修改记录，则更新修改记录
				cur.moveToFirst();
				modifyId = cur.getLong(cur.getColumnIndex(TModify.Tag_Id));
				int oldEditMode = cur.getInt(cur.getColumnIndex(TModify.Tag_EditMode));
				// Merge rules: old 1 with new 2 stays 1 and refreshes the time; old 1 with new 3
				// removes the row; old 1 with new 1 leaves the row untouched; any other old mode
				// takes the new one, e.g. old 2 with new 3 becomes 3.
				if(oldEditMode == 1){
					if(editMode == 2){// *如果之前的修改记录是添加模式（即服务器中还没有，跟是否本地修改无关），现在的修改模式是编辑，则依然保存成添加模式
						editMode = 1;
						mValues.put(TModify.Tag_EditMode, editMode);
						mDB.update(DModify.Value_TableName, mValues, new StringBuilder(TModify.Tag_TargetId).append("=?").toString(), new String[] { targetId });
						Log.d(Tag, "the target" + targetType +" the edit mode is:" + editMode);
					}else if(editMode == 3){// *如果之前的修改记录是添加模式（即服务器中还没有，跟是否本地修改无关），现在的修改模式是删除，则删除该修改记录
						// The returned id still names the row just deleted.
						mDB.delete(DModify.Value_TableName, new StringBuilder(TModify.Tag_TargetId).append("=?").toString(), new String[] { targetId });
						Log.d(Tag, "the target" + targetType +" the edit mode is-delet modify record");
					}
				}else{
					mDB.update(DModify.Value_TableName, mValues, new StringBuilder(TModify.Tag_TargetId).append("=?").toString(), new String[] { targetId });
					Log.d(Tag, "the target" + targetType +" the edit mode is:" + editMode);
				}
			} else {// 如果之前没有该修改记录，则添加一个
				// insert returns the new row id, or -1 when SQLite rejects it.
				modifyId = mDB.insert(DModify.Value_TableName, TModify.Tag_Id, mValues);
				Log.d(Tag, "the target" + targetType +" the edit mode is:" + editMode);
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return modifyId;
	}
	
	/**
	 * 获得表中所有修改记录，游标位置在索引[0]
	 */
	public static Cursor getAllModifyRecord(SQLiteDatabase mDB) {
		// Only rows whose column TLabel.Tag_UserLocalId equals the default user's local id are
		// returned; the caller owns the cursor and must close it.
		long userId = SiDUser.getInstance().getDefaultUserLocalId(mDB);
		Cursor cursor = mDB.rawQuery("select * from " + DModify.Value_TableName + " where " 
				+ TLabel.Tag_UserLocalId + "=?", new String[] { String.valueOf(userId) });
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * 删除某条修改记录
	 * 
	 * @param targetId 目标ID
	 */
	public static boolean delModifyRecordByTargetId(String targetId, SQLiteDatabase mDB) {
		// True when at least one row was removed; every row with that target id goes, whatever its
		// type.
		return mDB.delete(DModify.Value_TableName, new StringBuilder(TModify.Tag_TargetId).append("=?").toString(), new String[] { targetId }) > 0;
	}

	/**
	 * 删除某条修改记录  
	 * 
	 * @param modifyId 修改记录ID
	 */
	public static boolean delModifyRecordById(long modifyId, SQLiteDatabase mDB) {
		return mDB.delete(DModify.Value_TableName, new StringBuilder(TModify.Tag_Id).append("=?").toString(), new String[] { String.valueOf(modifyId) }) > 0;
	}

	/**
	 * 删除所有修改记录  
	 */
	public static boolean delModifyRecordAll(SQLiteDatabase mDB) {
		return mDB.delete(DModify.Value_TableName, null, null) > 0;
	}
}
