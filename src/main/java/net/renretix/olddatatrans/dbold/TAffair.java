/*
 * Names the affair table's columns and builds its create statement. The affair id is a text
 * primary key, user local id and rank are integers, and project, position and both times are
 * stored as text.
 */
package net.renretix.olddatatrans.dbold;

public class TAffair {

	public static final String Tag_Id = "affair_id";
	public static final String Tag_PositionId = "position_id";
	public static final String Tag_UserLocalId = "user_local_id";
	public static final String Tag_ProjectId = "project_id";
	public static final String Tag_Title = "title";
	public static final String Tag_Rank = "rank";
	public static final String Tag_CreateTime = "create_time";
	public static final String Tag_ModifyTime = "dev_update_time";
	
	public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS table_affair ("
		+TAffair.Tag_Id+" text primary key,"
		+TAffair.Tag_UserLocalId+" integer,"
		+TAffair.Tag_Title+" text,"
		+TAffair.Tag_Rank+" integer,"
		+TAffair.Tag_CreateTime+" text,"
		+TAffair.Tag_ModifyTime+" text,"
		+TAffair.Tag_ProjectId+" text,"
		+TAffair.Tag_PositionId+" text)";
	
}
