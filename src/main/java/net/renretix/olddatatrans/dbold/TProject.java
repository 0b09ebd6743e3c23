/*
 * Names the project table's columns and builds its create statement, storing colour and privacy as
 * integers. The grid "_id" and both affair count tags are not columns of that table.
 */
package net.renretix.olddatatrans.dbold;

public class TProject {
	public static String Tag_Id = "project_id";
	public static String Tag_UserLocalId = "user_local_id";
	public static String Tag_Name = "name";
	public static String Tag_Color = "color";
	public static String Tag_Privacy = "privacy_setting";
	
	
	public static String Tag_Id_ForGrid = "_id";
	
	public static String Tag_AffairNumInProject = "affair_num";
	public static String Tag_FinishedAffairNumInProject = "finished_affair_num";
	
	public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "+DProject.Value_TableName+" ("
		+TProject.Tag_Id+" text primary key,"
		+TProject.Tag_UserLocalId+" integer,"
		+TProject.Tag_Name+" text,"
		+TProject.Tag_Color+" integer,"
		+TProject.Tag_Privacy+" integer)";
}
