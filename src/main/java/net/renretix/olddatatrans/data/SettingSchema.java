/*
 * Holds the settings table name and its CREATE TABLE IF NOT EXISTS statement. Each row is a key
 * and value pair under an autoincrement id.
 */
package net.renretix.olddatatrans.data;

public class SettingSchema {

	public static String TABLE_NAME = "table_setting";
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME
			               +" (_id integer primary key autoincrement,"
			               +"setting_meta text," 		//配置字段名
			               +"setting_value text)"; 	//配置项值
}
