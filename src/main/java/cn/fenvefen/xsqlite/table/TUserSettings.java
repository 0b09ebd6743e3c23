/*
 * Defines a key/value settings table whose text column key is the primary key and whose value
 * column has no default.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TUserSettings extends BaseTable {

    public static int Table_ID = 5;
    public static String Table_Name = "user_settings";
    public static String Field_Id = "key"; // 键名
    public static String Field_Value = "value"; // 内容

    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS " + Table_Name + " ("
                    + Field_Id + " text primary key,"
                    + Field_Value + " text)";

}
