/*
 * Defines the project_user_map table, which links a user to a project with a role, a sequence and
 * a status. Rows are keyed by a text uid, project_id is text, and user_id and team_id are
 * integers. The class provides separate indexes on project_id, team_id and user_id, plus the
 * column list in table order.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TProjectUserMap extends BaseTable{

    public static final String Table_Name = "project_user_map";

    /**
     * Appended to the index names: projectid_index_98, teamid_index_98 and userid_index_98.
     */
    public static final int Table_ID = 98;

    public static final int hasCreate = 1;

    public static final int hasUser = 1;

    public static final int hasTeam = 1;

    public static final int hasUpdate = 1;

    // Fields
    public static final String Field_Uid = "uid";

    public static final String Field_ProjectId = "project_id";

    /**
     * sequence defaults to 0, while role has no default and is NOT NULL, so every insert must
     * supply a role.
     */
    public static final String Field_Sequence = "sequence";
    // 用户在项目内的角色
    public static final String Field_Role = "role";

    public static final String Field_UserId = "user_id";

    public static final String Field_TeamId = "team_id";

    /**
     * entropy and status default to 0 and the timestamps to the string '0'.
     */
    public static final String Field_Entropy = "entropy";

    public static final String Field_CreatedAt = "created_at";

    public static final String Field_UpdatedAt = "updated_at";

    //项目关系状态 0=正常（默认）
    public static final String Field_Status = "status";

    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_ProjectId + "` text NOT NULL,"

            + "`" + Field_Sequence + "` integer default 0,"

            + "`" + Field_Role + "` integer NOT NULL,"

            + "`" + Field_UserId + "` integer NOT NULL,"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_Entropy + "` integer default 0,"

            + "`" + Field_CreatedAt + "` text default '0',"

            + "`" + Field_UpdatedAt + "` text default '0',"

            + "`" + Field_Status + "` integer default 0"
            + ")";

    // SQL Indexs
    public static final String SQL_CreateIndex_ProjectId = "CREATE INDEX IF NOT EXISTS `"
            + "projectid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_ProjectId + "`)";

    /**
     * These are three single-column indexes, not one composite, so for a filter on project_id and
     * user_id together SQLite normally uses just one of them for this table.
     */
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `"
            + "teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_TeamId + "`)";

    public static final String SQL_CreateIndex_UserId = "CREATE INDEX IF NOT EXISTS `"
            + "userid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_UserId + "`)";

    /**
     * Ten columns in table order, with status last.
     */
    public static final String[] Table_Columns = {

            Field_Uid,
            Field_ProjectId,
            Field_Sequence,
            Field_Role,
            Field_UserId,
            Field_TeamId,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt,
            Field_Status
    };

}
