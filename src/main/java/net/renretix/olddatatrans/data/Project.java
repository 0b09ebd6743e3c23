/*
 * Project row model; the color defaults to unsetValue and privacy to defaultStatus. Both are
 * static and not final, so changing them changes the defaults of objects built afterwards.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class Project extends Model {

	public static String tableName = "table_project";
	
	public static int unsetValue = -1;
	
	public static int defaultStatus = 1;
	
	@Override
	protected void initDefaults() {
	
		super.initDefaults();
		
		values = new HashMap<String, String>();

		values.put(ProjectSchema.PROJECT_ID_COLUMN, "-1");
		values.put(ProjectSchema.USER_LOCAL_ID_COLUMN, String.valueOf(0L));
		values.put(ProjectSchema.NAME_COLUMN, "");		
		values.put(ProjectSchema.COLOR_COLUMN, String.valueOf(unsetValue));
		values.put(ProjectSchema.PRIVACY_SETTING_COLUMN, String.valueOf(defaultStatus));
		
	}
	
	/**
	 * Removing the key leaves the column out of toContentValues and fillFromCursor.
	 */
	public void clearUserLocalId() {
		
		if (values.containsKey(ProjectSchema.USER_LOCAL_ID_COLUMN)) {
			
			values.remove(ProjectSchema.USER_LOCAL_ID_COLUMN);
		}
		
	}

}
