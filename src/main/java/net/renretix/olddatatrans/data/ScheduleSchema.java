/*
 * Holds the CREATE TABLE IF NOT EXISTS statement for table_schedule and an index on its time
 * columns. Each row gets an autoincrement _id, while schedule_id is a separate required text
 * identifier; all times are stored as text.
 */
package net.renretix.olddatatrans.data;

public class ScheduleSchema {

	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_schedule"
			               +" (_id integer primary key autoincrement,"
			               +"schedule_id text not null," 		//日程ID
			               +"task_id text," 					//事务ID
			               +"user_local_id integer," 			//用户ID
			               +"is_allday integer," 				//是不是全天任务
			               +"start_time text," 					//开始时间
			               +"end_time text,"					//日程的结束时间
			               +"repeat_mode integer," 				//重复模式
			               +"repeat_interval text," 			//重复模式对应的重复时间间隔
			               +"repeat_status integer,"
			               +"finished_status integer,"			//日程完成状态
			               +"finished_time text,"				//日成完成时间
			               +"alert_mode integer,"				//提醒模式
			               +"alert_time text,"					//提醒时间
			               +"alert_status integer"	    		//日程提醒状态
			               +")";
	
	/**
	 * Composite index with start_time first, so it serves lookups on start_time alone or on both
	 * columns, but not on finished_time alone.
	 */
	public static String TIME_INDEX_SQL = "create index if not exists timeindex on table_schedule(start_time,finished_time)";
}
