/*
 * Holds the columns and CREATE TABLE IF NOT EXISTS statement of the table named by
 * RLabelAffair.tableName. Each row links a tag_id to a task_id.
 */
package net.renretix.olddatatrans.data;

public class TagRelationSchema {
	public static String RLABELAFFAIR_ID_COLUMN = "rlabelaffair_id";
	public static String TAG_ID_COLUMN = "tag_id";
	public static String TASK_ID_COLUMN = "task_id";
	
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+RLabelAffair.tableName+" ("+
			RLABELAFFAIR_ID_COLUMN +" text primary key,"+
			TAG_ID_COLUMN +" text,"+
			TASK_ID_COLUMN +" text)";
}
