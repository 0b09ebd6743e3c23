/*
 * Column names and the CREATE TABLE statement for tag, with Table_Columns listing every column in
 * the same order as the statement, for code that selects or copies whole rows.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

/**
 * Schema constants for tag, the same table as app.db.schema.Tag. GroupDB creates its team_id
 * index, teamid_index_59, right after SQL_CreateTable.
 */
public class TTag extends BaseTable {

    public static final int Table_ID    = 59;
    public static final String Table_Name = "tag";

    public static final String Field_Uid     = "uid";
    public static final String Field_Name    = "name";
    public static final String Field_UserId  = "user_id";
    public static final String Field_TeamId  = "team_id";
    public static final String Field_Entropy = "entropy";
    public static final String Field_CreatedAt = "created_at";
    public static final String Field_UpdatedAt = "updated_at";

    public static final String[] Table_Columns = {
            Field_Uid, Field_Name, Field_UserId, Field_TeamId, Field_Entropy, Field_CreatedAt, Field_UpdatedAt
    };

    /**
     * Because of IF NOT EXISTS, running this on a database that already has tag changes nothing,
     * so a column added here reaches only new databases; uid is the primary key, so a second row
     * with the same uid conflicts, and the timestamps are text defaulting to '0'.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`(" +
                    "`uid` text NOT NULL primary key," +
                    "`name` text NOT NULL," +
                    "`user_id` integer NOT NULL," +
                    "`team_id` integer NOT NULL," +
                    "`entropy` integer default 0," +
                    "`created_at` text default '0'," +
                    "`updated_at` text default '0'" +
                    ")";
}
