/*
 * Finds one project by id and fills it from the first matching row, or returns null when the id is
 * -1 or nothing matches.
 */
package net.renretix.olddatatrans.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ProjectQuery {

	public static Project findProject(String projectId, SQLiteDatabase db) {
		
		Cursor c = null;
		
		Project project = null;
		
		// Skipping -1 avoids a query for the unset default id; the cursor is closed in finally
		// even if mapping throws.
		if (!projectId.equals("-1")) {
			
			try {

				String sql = "select * " +
						" from " + Project.tableName + 						
						" where " + ProjectSchema.PROJECT_ID_COLUMN + "=? ";
				
				c = db.rawQuery(sql, new String[] { projectId });
				
				if (c != null && c.getCount() > 0) {
					
					c.moveToFirst();
					
					project = new Project();
					
					project = (Project)ModelMapper.fillFromCursor(c, project);
				}

			} finally {
				
				if (c != null) {
					
					c.close();					
				}
			}
		}
		
		return project;		
	}

}
