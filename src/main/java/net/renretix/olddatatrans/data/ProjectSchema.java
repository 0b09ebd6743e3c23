/*
 * Holds the project table's column names and its CREATE TABLE IF NOT EXISTS statement, whose table
 * name comes from Project.tableName. The text project_id is the primary key, and color and privacy
 * setting are integer columns.
 */
package net.renretix.olddatatrans.data;

public class ProjectSchema {

	public static String PROJECT_ID_COLUMN = "project_id";
	public static String USER_LOCAL_ID_COLUMN = "user_local_id";
	public static String NAME_COLUMN = "name";
	public static String COLOR_COLUMN = "color";
	public static String PRIVACY_SETTING_COLUMN = "privacy_setting";
	
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+Project.tableName+" ("+
	 PROJECT_ID_COLUMN +" text primary key,"+
	 USER_LOCAL_ID_COLUMN +" integer,"+
	 NAME_COLUMN +" text,"+
	 COLOR_COLUMN + " integer,"+
	 PRIVACY_SETTING_COLUMN +" integer)";
}
