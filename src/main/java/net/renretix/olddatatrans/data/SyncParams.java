/*
 * Holds the media table's column names and its CREATE TABLE IF NOT EXISTS statement, with the
 * table name taken from Media.tableName. IndexStatements reuses the schedule and task column names
 * here to index this same table.
 */
package net.renretix.olddatatrans.data;

public class SyncParams {

	public static String MEDIA_ID_COLUMN = "media_id";
	public static String SCHEDULE_ID_COLUMN = "schedule_id";
	public static String TASK_ID_COLUMN = "task_id";
	public static String USER_ID_COLUMN = "user_id";
	public static String TYPE_COLUMN = "type";
	public static String CONTENT_COLUMN = "content";
	public static String DEV_UPDATE_TIME_COLUMN = "dev_update_time";
	
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+Media.tableName+" ("
											+ MEDIA_ID_COLUMN +" text primary key,"
											+ SCHEDULE_ID_COLUMN +" text,"
											+ TASK_ID_COLUMN +" text,"
											+ USER_ID_COLUMN +" text,"
											+ CONTENT_COLUMN +" text,"
											+ TYPE_COLUMN +" integer,"
											+ DEV_UPDATE_TIME_COLUMN +" text)";
}
