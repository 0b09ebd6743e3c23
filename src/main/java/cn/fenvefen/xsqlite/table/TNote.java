/*
 * Defines the note table: rows keyed by a text uid hold required text, a sequence, the owning
 * user_id and team_id, a status and timestamps. Besides the CREATE TABLE statement and the column
 * list, it provides one index on team_id with sequence descending.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TNote extends BaseTable {

    public static final String Table_Name = "note";

    /**
     * Appended to the index name, giving teamid_sequence_index_49.
     */
    public static final int Table_ID = 49;

    public static final int hasCreate = 1;

    public static final int hasUser = 1;

    public static final int hasTeam = 1;

    public static final int hasUpdate = 1;

    // Fields
    public static final String Field_Uid = "uid";

    /**
     * The constant is named for content, but the column it names is name, so SQL written by hand
     * against this table must use name.
     */
    public static final String Field_Content = "name";

    /**
     * sequence defaults to 0; the index on team_id and sequence DESC lets a per-team listing in
     * descending sequence be read straight from the index without a separate sort.
     */
    public static final String Field_Sequence = "sequence";

    public static final String Field_UserId = "user_id";

    public static final String Field_TeamId = "team_id";

    public static final String Field_Status = "status";

    public static final String Field_Entropy = "entropy";

    public static final String Field_CreatedAt = "created_at";

    public static final String Field_UpdatedAt = "updated_at";

    //索引
    public static final String SQL_CreateIndex_TeamId_Sequence = "CREATE INDEX IF NOT EXISTS `"
            + "teamid_sequence_index_" + Table_ID
            + "` ON `" + Table_Name + "`(`" + Field_TeamId + "`,`" + Field_Sequence + "` DESC)";

    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_Content + "` text NOT NULL,"

            + "`" + Field_Sequence + "` integer  default 0,"

            + "`" + Field_UserId + "` integer NOT NULL,"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_Status + "` integer default 0,"

            + "`" + Field_Entropy + "` integer default 0,"

            + "`" + Field_CreatedAt + "` text default '0',"

            + "`" + Field_UpdatedAt + "` text default '0'"
            + ")";

    /**
     * Same order as SQL_CreateTable.
     */
    public static final String[] Table_Columns = {

            Field_Uid,
            Field_Content,
            Field_Sequence,
            Field_UserId,
            Field_TeamId,
            Field_Status,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt
    };

}
