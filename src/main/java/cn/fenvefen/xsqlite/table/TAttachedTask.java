/*
 * Declares the attached_task table as constants: each column name, the CREATE TABLE text, two
 * index statements and the column list. Rows are keyed by a text uid and tie a required name to a
 * task_id, a user_id and a team_id, while sequence and entropy default to 0 and the timestamps to
 * the string '0'.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TAttachedTask extends BaseTable {

    public static final String Table_Name = "attached_task";

    /**
     * Table_ID is also appended to the index names below.
     */
    public static final int Table_ID = 87;

    public static final int hasCreate = 1;

    public static final int hasUser = 1;

    public static final int hasTeam = 1;

    public static final int hasUpdate = 1;

    // Fields
    public static final String Field_Uid = "uid";

    public static final String Field_Name = "name";

    public static final String Field_TaskId = "task_id";

    public static final String Field_UserId = "user_id";

    public static final String Field_TeamId = "team_id";

    //排序
    public static final String Field_Sequence = "sequence";

    public static final String Field_Entropy = "entropy";

    public static final String Field_CreatedAt = "created_at";

    public static final String Field_UpdatedAt = "updated_at";

    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_Name + "` text NOT NULL,"

            + "`" + Field_TaskId + "` text NOT NULL,"

            + "`" + Field_UserId + "` integer NOT NULL,"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_Sequence + "` integer default 0,"

            + "`" + Field_Entropy + "` integer default 0,"

            + "`" + Field_CreatedAt + "` text default '0',"

            + "`" + Field_UpdatedAt + "` text default '0'"
            + ")";

    // SQL Indexs
    public static final String SQL_CreateIndex_TaskId = "CREATE INDEX IF NOT EXISTS `"
            + "taskid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_TaskId + "`)";

    /**
     * Index names carry Table_ID, giving teamid_index_87 here. SQLite index names share one
     * namespace per database, and with IF NOT EXISTS a second table reusing a bare teamid_index
     * name would silently get no index and raise no error.
     */
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `"
            + "teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_TeamId + "`)";



    /**
     * Same order as the columns in SQL_CreateTable, and a separate literal, so both need the same
     * edits.
     */
    public static final String[] Table_Columns = {

            Field_Uid,
            Field_Name,
            Field_TaskId,
            Field_UserId,
            Field_TeamId,
            Field_Sequence,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt
    };

}
