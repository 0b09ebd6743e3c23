/*
 * Holds the schema of the attached_content table as constants: the column names, the CREATE TABLE
 * statement built from them and the column list. Rows are keyed by a text uid, content and task_id
 * are required text, user_id and team_id are required integers, and the remaining columns take
 * defaults when an insert leaves them out.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TAttachedContent extends BaseTable {

    public static final String Table_Name = "attached_content";

    public static final int Table_ID = 86;

    public static final int hasCreate = 1;

    public static final int hasUser = 1;

    public static final int hasTeam = 1;

    public static final int hasUpdate = 1;

    // Fields
    public static final String Field_Uid = "uid";

    public static final String Field_Content = "content";

    public static final String Field_TaskId = "task_id";

    public static final String Field_UserId = "user_id";

    public static final String Field_TeamId = "team_id";


    /**
     * type defaults to 2 and entropy to 0 when an insert omits them.
     */
    public static final String Field_Type = "type";

    public static final String Field_Entropy = "entropy";

    /**
     * created_at and updated_at are text columns whose default is the string '0', not a number or
     * null.
     */
    public static final String Field_CreatedAt = "created_at";

    public static final String Field_UpdatedAt = "updated_at";

    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_Content + "` text NOT NULL,"

            + "`" + Field_TaskId + "` text NOT NULL,"

            + "`" + Field_UserId + "` integer NOT NULL,"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_Type + "` integer default 2,"

            + "`" + Field_Entropy + "` integer default 0,"

            + "`" + Field_CreatedAt + "` text default '0',"

            + "`" + Field_UpdatedAt + "` text default '0'"
            + ")";

    /**
     * Lists the columns in the same order as SQL_CreateTable; the two are separate literals, so a
     * new column must be added to both.
     */
    public static final String[] Table_Columns = {

            Field_Uid,
            Field_Content,
            Field_TaskId,
            Field_UserId,
            Field_TeamId,
            Field_Type,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt
    };

}
