/*
 * Describes a minimal user table with an integer user_id as primary key plus nickname and avatar
 * text.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TUser extends BaseTable {

    // --------------------------------------------- 单独配置区域 begin
    public static final int Table_ID   = 101;
    /**
     * All four flags are 0. The table has no team, created or updated column, and its user_id is
     * the key itself.
     */
    public static final String Table_Name = "user";
    public static final int hasTeam        = 0;
    public static final int hasUser        = 0;
    public static final int hasCreate      = 0;
    public static final int hasUpdate      = 0;

    public static final String Field_UserId   = "user_id";
    public static final String Field_NickName = "nickname";
    public static final String Field_Avatar   = "avatar";

    public static final String[] Table_Columns = {Field_UserId, Field_NickName, Field_Avatar};

    /**
     * Both text columns default to the empty string, so a row inserted with only user_id reads
     * back '' for nickname and avatar.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`(" +
                    "`" + Field_UserId + "` integer NOT NULL primary key," +
                    "`" + Field_NickName + "` text default ''," +
                    "`" + Field_Avatar + "` text default ''" +
                    ")";
}
