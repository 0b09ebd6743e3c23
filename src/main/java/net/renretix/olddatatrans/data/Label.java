/*
 * Label row model with three default columns; the id starts at -1 and the owner's local id at 0
 * until a row is loaded.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class Label extends Model {

	public static String tableName = "table_label";
	
	@Override
	protected void initDefaults() {

		super.initDefaults();
		
		values = new HashMap<String, String>();
		
		values.put(LabelSchema.LABEL_ID_COLUMN, "-1");		
		values.put(LabelSchema.USER_LOCAL_ID_COLUMN, String.valueOf(0L));
		values.put(LabelSchema.NAME_COLUMN, "");
	
	}
	
	/**
	 * With the key gone, toContentValues leaves the column out.
	 */
	public void clearUserLocalId() {
		
		if (values.containsKey(LabelSchema.USER_LOCAL_ID_COLUMN)) {
			
			values.remove(LabelSchema.USER_LOCAL_ID_COLUMN);
		}
		
	}

}
