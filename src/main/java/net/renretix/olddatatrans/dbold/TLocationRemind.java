/*
 * Names the location reminder table's columns and builds its create statement, with the affair
 * stored under task_id. Subclasses must supply getUid.
 */
package net.renretix.olddatatrans.dbold;

public abstract class TLocationRemind {
	public static final String Tag_Id = "location_remind_id";
	public static final String Tag_UserLocalId = "user_local_id";
	public static final String Tag_Affair_Id = "task_id";
	public static final String Tag_Remind_Type = "remind_type";
	public static final String Tag_Remid_Times = "remind_times";
	public static final String Tag_Is_Remind = "is_remind";
	public static final String Tag_Position_Id = "position_id";
	public static final String Tag_Create_Time = "create_time";
	
	/**
	 * create_time is declared as long, which SQLite gives numeric affinity because that type name
	 * contains none of its recognised words such as INT or TEXT.
	 */
	public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS table_location_remind ("
				+TLocationRemind.Tag_Id+" text primary key,"
				+TLocationRemind.Tag_UserLocalId+" integer,"
				+TLocationRemind.Tag_Affair_Id+" text,"
				+TLocationRemind.Tag_Remind_Type+" integer,"
				+TLocationRemind.Tag_Remid_Times+" integer,"
				+TLocationRemind.Tag_Is_Remind+" integer,"
				+TLocationRemind.Tag_Position_Id+" text,"
				+TLocationRemind.Tag_Create_Time+" long)";
	
	protected abstract String getUid();
}
