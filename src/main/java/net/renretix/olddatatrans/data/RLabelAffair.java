/*
 * Row model holding its own id plus a tag id and a task id, all three defaulting to -1 as unset.
 */
package net.renretix.olddatatrans.data;

import java.util.HashMap;

public class RLabelAffair extends Model {

	public static String tableName = "table_r_label_affair";

	@Override
	protected void initDefaults() {

		super.initDefaults();

		values = new HashMap<String,String>();
		
		values.put(TagRelationSchema.RLABELAFFAIR_ID_COLUMN,"-1");
		values	.put(TagRelationSchema.TAG_ID_COLUMN,"-1");	
		values.put(TagRelationSchema.TASK_ID_COLUMN,"-1");
		

	}
	
}
