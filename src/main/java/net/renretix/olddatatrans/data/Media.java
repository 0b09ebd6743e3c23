/*
 * Media row model whose defaults mark the ids as unset (-1), the type as 1, the content as empty
 * and the update time as the moment the object is built.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class Media extends Model {

	public static String tableName = "table_media";
	
	@Override
	protected void initDefaults() {

		super.initDefaults();
		
		values = new HashMap<String, String>();
		
		values.put(SyncParams.MEDIA_ID_COLUMN, "-1");
		values.put(SyncParams.SCHEDULE_ID_COLUMN, "-1");
		values.put(SyncParams.TASK_ID_COLUMN, "-1");
		values.put(SyncParams.USER_ID_COLUMN, "-1");
		values.put(SyncParams.TYPE_COLUMN, String.valueOf(1));
		values.put(SyncParams.CONTENT_COLUMN, "");
		// The clock is read at construction, so two objects built at different moments carry
		// different update times.
		values.put(SyncParams.DEV_UPDATE_TIME_COLUMN, String.valueOf(System.currentTimeMillis()));
	}	

}
