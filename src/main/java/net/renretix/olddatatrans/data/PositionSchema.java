/*
 * Holds the position table's column names and a CREATE TABLE IF NOT EXISTS statement built from
 * them. Longitude and latitude are declared as text columns rather than numeric ones, so they are
 * stored and read back as strings.
 */
package net.renretix.olddatatrans.data;

public class PositionSchema {

	public static String POSITION_ID_COLUMN = "position_id";
	public static String USER_LOCAL_ID_COLUMN = "user_local_id";
	public static String NAME_COLUMN = "name";
	public static String LONGITUDE_COLUMN = "longitude";
	public static String LATITUDE_COLUMN = "latitude";
	
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_position ("+
	 POSITION_ID_COLUMN +" text primary key,"+
	 USER_LOCAL_ID_COLUMN +" integer,"+
	 NAME_COLUMN +" text,"+
	 LONGITUDE_COLUMN +" text,"+
	 LATITUDE_COLUMN +" text)";
}
