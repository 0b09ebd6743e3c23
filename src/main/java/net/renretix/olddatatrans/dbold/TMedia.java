/*
 * Names the media table's columns and builds its create statement. Media id is the text primary
 * key, type is an integer and the rest are text; the intent key and text count tags are not table
 * columns.
 */
package net.renretix.olddatatrans.dbold;

public class TMedia {
	
	public static final String Tag_Medias_ForIntent = "medias";
	public static String Tag_ScheduleId = "schedule_id";
	public static String Tag_AffairId = "task_id";
	public static String Tag_Type = "type";
	public static String Tag_Content = "content";
	public static String Tag_Id = "media_id";
	public static String Tag_UserWebId = "user_id";
	public static String Tag_Time = "dev_update_time";
	public static String Tag_Media_TextNum = "mediatextnum";
	
	public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "+DMedia.Value_TableName+" ("
		+TMedia.Tag_Id+" text primary key,"
		+TMedia.Tag_ScheduleId+" text,"
		+TMedia.Tag_AffairId+" text,"
		+TMedia.Tag_UserWebId+" text,"
		+TMedia.Tag_Content+" text,"
		+TMedia.Tag_Type+" integer,"
		+TMedia.Tag_Time+" text)";
}
