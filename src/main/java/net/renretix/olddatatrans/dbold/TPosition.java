/*
 * Names the position table's columns and builds its create statement, storing longitude and
 * latitude as text. The list-view "_id" and the two affair count tags are not columns of the
 * table.
 */
package net.renretix.olddatatrans.dbold;

public class TPosition {

	public static String Tag_Id = "position_id";
	public static String Tag_UserLocalId = "user_local_id";
	public static String Tag_Name = "name";
	public static String Tag_Longitude = "longitude";
	public static String Tag_Latitude = "latitude";
	
	public static String Tag_Id_ForLV = "_id";
	public static String Tag_FinishedAffairNumAtPosition = "finished_affairnum_position";
	public static String Tag_AffairNumAtPosition = "affairnum_position";
	
	
	public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS table_position ("
		+TPosition.Tag_Id+" text primary key,"
		+TPosition.Tag_UserLocalId+" integer,"
		+TPosition.Tag_Name+" text,"
		+TPosition.Tag_Longitude+" text,"
		+TPosition.Tag_Latitude+" text)";
}
