/*
 * Holds the column names and CREATE TABLE IF NOT EXISTS statement for the table named by
 * Modify.tableName. Each row records a user local id, content type, uid, edit mode and edit time
 * under an autoincrement integer modify_id.
 */
package net.renretix.olddatatrans.data;

public class SyncRequest {

	public static String MODIFY_ID_COLUMN = "modify_id";
	public static String USER_LOCAL_ID_COLUMN  = "user_local_id";
	public static String CONTENT_TYPE_COLUMN  = "content_type";
	public static String UID_COLUMN = "uid";
	public static String EDIT_MODE_COLUMN = "edit_mode";
	public static String EDIT_TIME_COLUMN = "edit_time";
	
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+Modify.tableName+" ("+
											MODIFY_ID_COLUMN +" integer primary key autoincrement,"+
											USER_LOCAL_ID_COLUMN +" integer,"+
											CONTENT_TYPE_COLUMN +" text,"+
											UID_COLUMN +" text,"+
											EDIT_MODE_COLUMN +" integer,"+
											EDIT_TIME_COLUMN + " text"+
											")";

}
