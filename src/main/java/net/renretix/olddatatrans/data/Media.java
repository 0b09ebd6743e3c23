package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class Media extends Model {

	public static String tableName = "table_media";
	
	/**
	 * All ids default to "-1" and type defaults to 1. The update time is the construction time in
	 * milliseconds.
	 */
	@Override
	protected void initDefaults() {

		super.initDefaults();
		
		values = new HashMap<String, String>();
		
		values.put(MediaSchema.MEDIA_ID_COLUMN, "-1");
		values.put(MediaSchema.SCHEDULE_ID_COLUMN, "-1");
		values.put(MediaSchema.TASK_ID_COLUMN, "-1");
		values.put(MediaSchema.USER_ID_COLUMN, "-1");
		values.put(MediaSchema.TYPE_COLUMN, String.valueOf(1));
		values.put(MediaSchema.CONTENT_COLUMN, "");
		values.put(MediaSchema.DEV_UPDATE_TIME_COLUMN, String.valueOf(System.currentTimeMillis()));
	}	

}
