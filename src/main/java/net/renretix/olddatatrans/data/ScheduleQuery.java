/*
 * Loads the schedule whose schedule_id matches into a Schedule, or returns null when no row
 * matches.
 */
package net.renretix.olddatatrans.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ScheduleQuery {

	public static Schedule findSchedule(String scheduleId, SQLiteDatabase db) {
		
		Cursor c = null;
		
		Schedule schedule = null;
		
		try {
			
			String sql = "select * from table_schedule" +
					" where schedule_id=? ";
			
			c = db.rawQuery(sql, new String[] { scheduleId });
			
			if (c != null && c.getCount() > 0) {
				
				c.moveToFirst();
				
				schedule = new Schedule();
				
				schedule = (Schedule)ModelMapper.fillFromCursor(c, schedule);
			}
			
			// The return value is fixed before finally closes the cursor, so the caller never
			// receives an open cursor.
			return schedule;
			
		} finally {
			
			if (c != null) {
				
				c.close();
			}
		}
	}

}
