/*
 * Static constants naming the task table and its twelve columns, plus IF NOT EXISTS statements
 * that create the table and four indexes. The index statements qualify every constant with TTask,
 * which inside this class refers to the same fields as the bare names. Index names end in
 * Table_ID, which is 89.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TTask extends BaseTable {

    /**
     * This value is the suffix of each index name below, as in projectid_index_89.
     */
    public static final int Table_ID        = 89;
    public static final String Table_Name = "task";
    public static final int hasTeam        = 1;
    public static final int hasUser        = 1;
    public static final int hasCreate      = 1;
    public static final int hasUpdate      = 1;

    public static final String Field_Uid        = "uid";
    public static final String Field_Name       = "name";
    public static final String Field_Rank       = "rank";
    public static final String Field_Privacy    = "privacy";
    public static final String Field_ProjectId  = "project_id";
    public static final String Field_PositionId = "position_id";
    public static final String Field_UserId     = "user_id";
    public static final String Field_TeamId     = "team_id";
    public static final String Field_Weight     = "weight";
    public static final String Field_Entropy    = "entropy";
    public static final String Field_CreatedAt  = "created_at";
    public static final String Field_UpdatedAt  = "updated_at";

    /**
     * This array has the same twelve columns in the same order as SQL_CreateTable.
     */
    public static final String[] Table_Columns = {
            Field_Uid,
            Field_Name,
            Field_Rank,
            Field_Privacy,
            Field_ProjectId,
            Field_PositionId,
            Field_UserId,
            Field_TeamId,
            Field_Weight,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt
    };

    /**
     * name and privacy are NOT NULL with no default, so every insert must give them along with
     * uid, user_id and team_id. rank falls back to 1 and weight and entropy to 0. project_id and
     * position_id default to the empty string rather than NULL.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + TTask.Table_Name + "`(" +
                    "`uid` text NOT NULL primary key," +
                    "`name` text NOT NULL," +
                    "`rank` integer default 1," +
                    "`privacy` integer NOT NULL," +
                    "`project_id` text default ''," +
                    "`position_id` text default ''," +
                    "`user_id` integer NOT NULL," +
                    "`team_id` integer NOT NULL," +
                    "`weight` integer default 0," +
                    "`entropy` integer default 0," +
                    "`created_at` text default '0'," +
                    "`updated_at` text default '0'" +
                    ")";

    /**
     * This creates uid_index_89 on uid, the text primary key column.
     */
    public static final String SQL_CreateIndex_Uid = "CREATE INDEX IF NOT EXISTS `uid_index_" + TTask.Table_ID + "` ON `" + TTask.Table_Name + "`(`" + TTask.Field_Uid + "`)";
    /**
     * Rows inserted without a project or position store '' under these two indexes, so a query for
     * project_id = '' finds all of them.
     */
    public static final String SQL_CreateIndex_ProjectId = "CREATE INDEX IF NOT EXISTS `projectid_index_" + TTask.Table_ID + "` ON `" + TTask.Table_Name + "`(`" + TTask.Field_ProjectId + "`)";
    public static final String SQL_CreateIndex_PositionId = "CREATE INDEX IF NOT EXISTS `positionid_index_" + TTask.Table_ID + "` ON `" + TTask.Table_Name + "`(`" + TTask.Field_PositionId + "`)";
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `teamid_index_" + TTask.Table_ID + "` ON `" + TTask.Table_Name + "`(`" + TTask.Field_TeamId + "`)";
}
