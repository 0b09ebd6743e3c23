/*
 * Describes the team_user_map table, where each row places one user in one team with a role, a
 * remark, a status and an ordering value. The class gives the column names, an IF NOT EXISTS
 * create statement and one index on team_id named teamid_index_11.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TTeamUserMap extends BaseTable {

    public static final int Table_ID      = 11;
    public static final String Table_Name   = "team_user_map";
    public static final int hasTeam         = 1;
    /**
     * hasUser is 0 here even though the table has a user_id column. hasCreate and hasUpdate are 0,
     * and no created_at or updated_at column exists.
     */
    public static final int hasUser         = 0;
    public static final int hasCreate       = 0;
    public static final int hasUpdate       = 0;

    public static final String Field_Uid      = "uid";
    public static final String Field_TeamId   = "team_id";
    public static final String Field_UserId   = "user_id";
    public static final String Field_Role     = "role";
    public static final String Field_Remark   = "remark";
    public static final String Field_Status   = "status";
    public static final String Field_Sequence = "sequence";

    public static final String[] Table_Columns = {
            Field_Uid, Field_TeamId, Field_UserId, Field_Role, Field_Remark, Field_Status, Field_Sequence};

    /**
     * team_id, user_id and role are required. remark defaults to '' and status and sequence to 0.
     * Only uid is unique, so the same user can have several rows for one team.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`(" +
                    "`uid` text NOT NULL primary key," +
                    "`team_id` integer NOT NULL," +
                    "`user_id` integer NOT NULL," +
                    "`role` integer NOT NULL," +
                    "`remark` text default ''," +
                    "`status` integer default 0," +
                    "`sequence` integer  default 0" +
                    ")";

    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TeamId + "`)";
}
