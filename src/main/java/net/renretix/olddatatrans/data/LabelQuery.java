/*
 * Finds a label by its id and maps the first matching row to a Label, or returns null when no row
 * matches.
 */
package net.renretix.olddatatrans.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LabelQuery {

	public static Label findLabel(String labelId, SQLiteDatabase db) {
		
		Cursor c = null;
		
		try {
			
			String sql = "select * " +
					" from " + Label.tableName +	
					" where " + LabelSchema.LABEL_ID_COLUMN +  "=? ";
			
			c = db.rawQuery(sql, new String[] { labelId });
			
			Label label = null;
			
			// This lookup does not check for a null cursor; the finally block closes the cursor
			// after the return value is fixed.
			if (c.getCount() > 0) {
				
				c.moveToFirst();
				
				label = new Label();
				
				label = (Label)ModelMapper.fillFromCursor(c, label);					
			}
			
			
			return label;
			
		} finally {
			
			if (c != null) {
				
				c.close();
			}
		}
		
	}

}
