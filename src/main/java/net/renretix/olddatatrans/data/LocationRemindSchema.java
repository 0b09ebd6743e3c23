/*
 * Holds one CREATE TABLE IF NOT EXISTS statement for table_location_remind. Rows are keyed by a
 * text id and carry user, task and position ids, reminder counters and a creation time.
 */
package net.renretix.olddatatrans.data;

public abstract class LocationRemindSchema {

	public static String CREATE_TABLE_SQL 	= "CREATE TABLE IF NOT EXISTS table_location_remind ("
											+"location_remind_id text primary key,"
											+"user_local_id integer,"
											+"task_id text,"
											+"remind_type integer,"
											+"remind_times integer,"
											+"is_remind integer,"
											+"position_id text,"
											+"create_time long"
											+")";
}
