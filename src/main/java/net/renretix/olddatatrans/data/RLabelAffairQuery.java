/*
 * Looks up one row by the relation's own id column and maps it into an RLabelAffair, or returns
 * null when nothing matches.
 */
package net.renretix.olddatatrans.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RLabelAffairQuery {
	
	public static RLabelAffair findRLabelAffair(String tagId, SQLiteDatabase db){
		
		Cursor cursor = null;

		RLabelAffair rlabelaffair = null;

		try {
			
			// The argument is compared with RLABELAFFAIR_ID_COLUMN; only the first matching row is
			// read, and the cursor is closed in finally.
			String sql = "select * " + " from " + RLabelAffair.tableName
					+ " where " + TagRelationSchema.RLABELAFFAIR_ID_COLUMN
					+ "=? ";

			cursor = db.rawQuery(sql, new String[] { tagId });

			if (cursor != null && cursor.getCount() > 0) {				
				cursor.moveToFirst();
				rlabelaffair = new RLabelAffair();

				rlabelaffair = (RLabelAffair) ModelMapper.fillFromCursor(cursor, rlabelaffair);
				
		} 
		} finally {

			if (cursor != null) {

				cursor.close();
			}
		}

		return rlabelaffair;
	}
}
