/*
 * Holds one affair row as column-to-string pairs, seeded with defaults when built, so a new object
 * already carries every column that ModelMapper reads or writes.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class Affair extends Model {

	@Override
	protected void initDefaults() {
		
		super.initDefaults();
		
		values = new HashMap<String, String>();
		
		values.put("affair_id", "-1");
		values.put("user_local_id", String.valueOf(0L));
		values.put("title", "");
		values.put("rank", String.valueOf(1));
		values.put("create_time", String.valueOf(System.currentTimeMillis()));
		values.put("dev_update_time", String.valueOf(System.currentTimeMillis()));
		values.put("project_id", "-1");
		values.put("position_id", "-1");
		
	}

	/**
	 * Once the key is gone, toContentValues and fillFromCursor both skip that column.
	 */
	public void clearUserLocalId() {
		
		if (values.containsKey("user_local_id")) {
			
		   values.remove("user_local_id");	
		}
		
	}
	
}
