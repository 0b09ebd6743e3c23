/*
 * Holds create-index statements on the affair, media and schedule tables; each uses IF NOT EXISTS,
 * so running them again leaves existing indexes alone. The schedule index names its task_id column
 * literally rather than through a tag constant.
 */
package net.renretix.olddatatrans.dbold;

public class TIndexs {

	public static String SQL_ProjectIndex_OnAffair = "create index if not exists project_index_affair on table_affair("
		+TAffair.Tag_ProjectId+" ASC)";
	public static String SQL_UserIndex_OnAffair = "create index if not exists user_index_affair on table_affair("
		+TAffair.Tag_UserLocalId+" ASC)";
	
	public static String SQL_ScheduleIndex_OnMedia = "create index if not exists schedule_index_media on "+DMedia.Value_TableName+"("
		+TMedia.Tag_ScheduleId+" ASC)";
	
	public static String SQL_TaskIdIndex_OnSchedule = "create index if not exists task_index_schedule on table_schedule(task_id ASC)";
	
	public static String SQL_TaskIdIndex_OnMedia = "create index if not exists task_index_media on "+DMedia.Value_TableName+"("
		+TMedia.Tag_AffairId+" ASC)";
	
}
