/*
 * Loads the media row with the given id into a Media, or returns null when no row matches; the
 * cursor is closed in finally even if mapping throws.
 */
package net.renretix.olddatatrans.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MediaQuery {
	
	public static Media findMedia(String mediaId,SQLiteDatabase database){
		
		Cursor cursor = null;
		
		Media media = null;
		
		try {
			String sql = "select * from " + Media.tableName + 
					" where " + SyncParams.MEDIA_ID_COLUMN + "=? ";
			
			cursor = database.rawQuery(sql, new String[]{ mediaId });
			
			// When the id matches more than one row, only the first is read.
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				media = new Media();
				media = (Media)ModelMapper.fillFromCursor(cursor, media); 
			
		}
			
		}finally{			
			if(cursor != null){				
				cursor.close();				
			}
		}		
		return media;		
	}
	
	
}
