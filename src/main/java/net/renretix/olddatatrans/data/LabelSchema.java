/*
 * Holds the label table's column names and the CREATE TABLE IF NOT EXISTS statement built from
 * them, keyed on a text label_id.
 */
package net.renretix.olddatatrans.data;

public class LabelSchema {

	public static String LABEL_ID_COLUMN = "label_id";
	public static String USER_LOCAL_ID_COLUMN = "user_local_id";
	public static String NAME_COLUMN = "name";
	
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+Label.tableName+" ("+
	 LABEL_ID_COLUMN +" text primary key,"+
	 USER_LOCAL_ID_COLUMN +" integer,"+
	 NAME_COLUMN +" text)";
}
