/*
 * Names the modification log table's columns and builds its create statement. Each row gets an
 * autoincrementing integer id and records the target's type and uid, an edit mode and an edit
 * time.
 */
package net.renretix.olddatatrans.dbold;

public class TModify {

	
	public static String Tag_Id = "modify_id";
	public static String Tag_UserLocalId = "user_local_id";
	public static String Tag_TargetType = "content_type";
	public static String Tag_TargetId = "uid";
	public static String Tag_EditMode = "edit_mode";
	public static String Tag_Time = "edit_time";
	
	public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "+DModify.Value_TableName+" ("
		+TModify.Tag_Id+" integer primary key autoincrement,"
		+TModify.Tag_UserLocalId+" integer,"
		+TModify.Tag_TargetType+" text,"
		+TModify.Tag_TargetId+" text,"
		+TModify.Tag_EditMode+" integer,"
		+TModify.Tag_Time+" text)";
	
}
