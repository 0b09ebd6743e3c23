/*
 * Names the label table's columns and builds its create statement. The affair count, grid "_id"
 * and intent key tags are not columns of that table.
 */
package net.renretix.olddatatrans.dbold;

public class TLabel {
	
	public static final String Tag_AffairNumInLabel = "affair_num";
	public static String Tag_Id = "label_id";
	public static String Tag_UserLocalId = "user_local_id";
	public static String Tag_name = "name";
	
	public static String Tag_Id_ForGrid = "_id";
	public static String Tag_Lables_ForIntent = "lables";

	public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "+DLabel.Value_TableName+" ("
		+TLabel.Tag_Id+" text primary key,"
		+TLabel.Tag_UserLocalId+" integer,"
		+TLabel.Tag_name+" text)";
}
