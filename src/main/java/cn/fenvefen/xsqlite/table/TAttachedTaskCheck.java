/*
 * Defines the attached_task_check table: rows keyed by a text uid link a task_id to a
 * child_task_id for one user and team, with an integer status defaulting to 0. The class also
 * supplies the CREATE TABLE statement, one composite index and the ordered column list. That index
 * orders by task_id, then user_id, so it serves lookups on task_id alone or on both, but not on
 * user_id alone.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TAttachedTaskCheck extends BaseTable {

    public static final String Table_Name = "attached_task_check";

    /**
     * Appended to the index name, giving task_user_id_index_83.
     */
    public static final int Table_ID = 83;

    public static final int hasCreate = 1;
    public static final int hasUser = 1;
    public static final int hasTeam = 1;
    public static final int hasUpdate = 1;

    // Fields
    public static final String Field_Uid = "uid";

    //所属的任务id
    public static final String Field_TaskId = "task_id";

    //此任务是上述任务的子任务
    public static final String Field_SubTaskId = "child_task_id";

    public static final String Field_UserId = "user_id";

    public static final String Field_TeamId = "team_id";

    /**
     * status has no NOT NULL constraint and defaults to 0 when omitted.
     */
    public static final String Field_Status = "status";

    public static final String Field_Entropy = "entropy";

    public static final String Field_CreatedAt = "created_at";

    public static final String Field_UpdatedAt = "updated_at";

    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_TaskId + "` text NOT NULL,"

            + "`" + Field_SubTaskId + "` text NOT NULL,"

            + "`" + Field_UserId + "` integer NOT NULL,"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_Status + "` integer default 0,"

            + "`" + Field_Entropy + "` integer default 0,"

            + "`" + Field_CreatedAt + "` text default '0',"

            + "`" + Field_UpdatedAt + "` text default '0'"
            + ")";

    // SQL Indexs
    public static final String SQL_CreateIndex_Task_User_Id = "CREATE INDEX IF NOT EXISTS `"
            + "task_user_id_index_" + Table_ID
            + "` ON `" + Table_Name + "`(`" + Field_TaskId + "`,`" + Field_UserId + "`)";

    /**
     * Follows the column order of SQL_CreateTable.
     */
    public static final String[] Table_Columns = {

            Field_Uid,
            Field_TaskId,
            Field_SubTaskId,
            Field_UserId,
            Field_TeamId,
            Field_Status,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt
    };
}
