/*
 * Describes the task_user_map table, where each row assigns one user to one task with a role, an
 * ordering value and a status. The class gives the column names, an IF NOT EXISTS create statement
 * and five index statements whose names end in Table_ID, which is 88.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TTaskUserMap extends BaseTable {

    /**
     * This value is the suffix of every index name below, for example role_index_88.
     */
    public static final int Table_ID     = 88;
    public static final String Table_Name  = "task_user_map";
    public static final int hasTeam        = 1;
    public static final int hasUser        = 1;
    public static final int hasCreate      = 1;
    public static final int hasUpdate      = 1;

    public static final String Field_Uid      = "uid";
    public static final String Field_TaskId   = "task_id";
    public static final String Field_UserId   = "user_id";
    /**
     * role is required in the schema, while sequence and status default to 0 when an insert omits
     * them.
     */
    public static final String Field_Role     = "role";
    public static final String Field_Sequence = "sequence";
    public static final String Field_TeamId   = "team_id";
    public static final String Field_Status   = "status";
    public static final String Field_Entropy  = "entropy";
    public static final String Field_CreatedAt = "created_at";
    public static final String Field_UpdatedAt = "updated_at";

    /**
     * This array lists the ten columns in the same order as SQL_CreateTable.
     */
    public static final String[] Table_Columns = {
            Field_Uid, Field_TaskId, Field_UserId, Field_Role, Field_Sequence, Field_TeamId, Field_Status, Field_Entropy, Field_CreatedAt, Field_UpdatedAt
    };

    /**
     * uid is the only unique column. The schema has no constraint on the task_id/user_id pair, so
     * the same user can appear on a task in more than one row.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`(" +
                    "`uid` text NOT NULL primary key," +
                    "`task_id` text NOT NULL," +
                    "`user_id` integer NOT NULL," +
                    "`role` integer NOT NULL," +
                    "`sequence` integer  default 0," +
                    "`team_id` integer NOT NULL," +
                    "`status` integer default 0," +
                    "`entropy` integer default 0," +
                    "`created_at` text default '0'," +
                    "`updated_at` text default '0'" +
                    ")";

    /**
     * These five indexes cover task_id, role, status, user_id and team_id, so lookups of a task's
     * members or of a user's tasks can use an index.
     */
    public static final String SQL_CreateIndex_TaskId = "CREATE INDEX IF NOT EXISTS `taskid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TaskId + "`)";
    public static final String SQL_CreateIndex_Role   = "CREATE INDEX IF NOT EXISTS `role_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_Role + "`)";
    public static final String SQL_CreateIndex_Status = "CREATE INDEX IF NOT EXISTS `status_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_Status + "`)";
    public static final String SQL_CreateIndex_UserId = "CREATE INDEX IF NOT EXISTS `userid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_UserId + "`)";
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TeamId + "`)";


}
