/*
 * Defines the record table, whose rows describe an edit: a table_id, an edit_mode and an integer
 * edit_time, all required, plus a required team_id and privacy, status and entropy values that
 * default to 0. Rows are keyed by a text uid, and the class gives only the column names and the
 * CREATE TABLE statement.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TRecord extends BaseTable {

    public static final String Table_Name = "record";

    public static final int Table_ID = 111;

    /**
     * All four flags are 0 here, and the table has no created_at, updated_at or user_id column,
     * though it does have team_id.
     */
    public static final int hasCreate = 0;

    public static final int hasUser = 0;

    public static final int hasTeam = 0;

    public static final int hasUpdate = 0;

    // Fields
    public static final String Field_Uid = "uid";
    //数据表ID
    public static final String Field_Table = "table_id";
    //编辑方式
    public static final String Field_EditMode = "edit_mode";
    //编辑时间
    public static final String Field_EditTime = "edit_time";

    /**
     * team_id is required, while privacy defaults to 0, which the comment below marks as public.
     */
    public static final String Field_TeamId = "team_id";
    // 0: 公开;1: 私有
    public static final String Field_IsPrivate = "privacy";

    public static final String Field_Status = "status";

    /**
     * edit_time is an integer column, unlike the text created_at and updated_at of the other
     * tables.
     */
    public static final String Field_Entropy = "entropy";


    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_Table + "` integer NOT NULL,"

            + "`" + Field_EditMode + "` integer NOT NULL,"

            + "`" + Field_EditTime + "` integer  NOT NULL,"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_IsPrivate + "` integer default 0,"

            + "`" + Field_Status + "` integer default 0,"

            + "`" + Field_Entropy + "` integer default 0"
            + ")";

}
