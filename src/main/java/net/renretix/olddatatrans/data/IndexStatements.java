/*
 * Holds SQL statements that create single-column ascending indexes, only if they are absent. They
 * cover the schedule, media and affair tables. The media statements take their table name from
 * Media and their column names from SyncParams, so renaming those changes the index targets too.
 */
package net.renretix.olddatatrans.data;

public class IndexStatements {

	public static String INDEX_SCHEDULE_TASK_SQL = "create index if not exists task_index_schedule on table_schedule(task_id ASC)";
	
	public static String INDEX_MEDIA_TASK_SQL = "create index if not exists task_index_media on "+Media.tableName+"(" +SyncParams.TASK_ID_COLUMN+ " ASC)";
	
	public static String INDEX_MEDIA_SCHEDULE_SQL = "create index if not exists schedule_index_media on "+Media.tableName+"(" +SyncParams.SCHEDULE_ID_COLUMN+ " ASC)";
	
	public static String INDEX_AFFAIR_USER_SQL = "create index if not exists user_index_affair on table_affair(user_local_id ASC)";
	
	public static String INDEX_AFFAIR_PROJECT_SQL = "create index if not exists project_index_affair on table_affair(project_id ASC)";
}
