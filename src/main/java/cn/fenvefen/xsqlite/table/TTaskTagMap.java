/*
 * Describes the task_tag_map table, where each row links one task to one tag. The tag is stored by
 * name in tag_name, not by a reference to a tag row. The class gives the column names, the create
 * statement and a team_id index, all as static constants.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TTaskTagMap extends BaseTable {

    /**
     * This value is the suffix of the index name below, teamid_index_84.
     */
    public static final int Table_ID    = 84;
    public static final String Table_Name = "task_tag_map";
    public static final int hasTeam        = 1;
    public static final int hasUser        = 1;
    public static final int hasCreate      = 1;
    public static final int hasUpdate      = 1;

    public static final String Field_Uid     = "uid";
    public static final String Field_TaskId  = "task_id";
    public static final String Field_TagName = "tag_name";
    public static final String Field_TeamId  = "team_id";
    public static final String Field_UserId  = "user_id";
    public static final String Field_Entropy = "entropy";
    public static final String Field_CreatedAt = "created_at";
    public static final String Field_UpdatedAt = "updated_at";

    /**
     * This array lists the eight columns in the same order as SQL_CreateTable.
     */
    public static final String[] Table_Columns = {
            Field_Uid, Field_TaskId, Field_TagName, Field_TeamId, Field_UserId, Field_Entropy, Field_CreatedAt, Field_UpdatedAt
    };

    /**
     * Only uid is unique. Nothing in the schema stops two rows with the same task_id and tag_name,
     * as long as their uids differ.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`(" +
                    "`uid` text NOT NULL primary key," +
                    "`task_id` text NOT NULL," +
                    "`tag_name` text NOT NULL," +
                    "`team_id` integer NOT NULL," +
                    "`user_id` integer NOT NULL," +
                    "`entropy` integer default 0," +
                    "`created_at` text default '0'," +
                    "`updated_at` text default '0'" +
                    ")";

    /**
     * This is the table's only secondary index. Lookups by task_id or tag_name have no index to
     * use.
     */
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`" + Field_TeamId + "`)";
}
