/*
 * Defines table_setting as key-value rows, each a setting_meta text and a setting_value text under
 * an autoincrementing _id, together with the SQL that creates the table if it is missing.
 */
package net.renretix.olddatatrans.dbold;

public class TSetting {

    public final static String Tag_Id = "_id";
    public final static String Tag_Meta = "setting_meta";
    public final static String Tag_Value = "setting_value";

    public static String Value_TableName = "table_setting";

    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS " + TSetting.Value_TableName + " ("
            + TSetting.Tag_Id + " integer primary key autoincrement," + TSetting.Tag_Meta + " text,"
            + TSetting.Tag_Value + " text" + ")";
}
