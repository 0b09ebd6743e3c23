/*
 * Loads a position by id into a Position model, or returns null when nothing matches.
 */
package net.renretix.olddatatrans.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PositionQuery {

	public static Position findPosition(String positionId, SQLiteDatabase db) {
		
		Cursor c = null;
		
		Position position = null;
		
		// The -1 id is the unset default the models use, so the method returns null without a
		// query. A null id throws here.
		if (!positionId.equals("-1")) {
			
			try {

				String sql = "select * " +
						" from table_position" + 						
						" where " + PositionSchema.POSITION_ID_COLUMN + "=? ";
				
				c = db.rawQuery(sql, new String[] { positionId });
				
				if (c != null && c.getCount() > 0) {
					
					c.moveToFirst();
					
					position = new Position();
					
					position = (Position)ModelMapper.fillFromCursor(c, position);
				}

			} finally {
				
				if (c != null) {
					
					c.close();					
				}
			}
		}
		
		return position;		
	}

}
