/*
 * Defines the project table: each project is keyed by a text uid and has a required name, an
 * optional intro, a color, a required integer privacy value, the owning user_id and team_id, and a
 * status defaulting to 0. The class also holds index statements on uid, team_id and status, and
 * the column list in table order.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TProject extends BaseTable {

    public static final String Table_Name = "project";

    /**
     * Appended to each index name, as in uid_index_99, teamid_index_99 and status_index_99.
     */
    public static final int Table_ID = 99;

    public static final int hasCreate = 1;

    public static final int hasUser = 1;

    public static final int hasTeam = 1;

    public static final int hasUpdate = 1;

    // Fields
    public static final String Field_Uid = "uid";
    //名称
    public static final String Field_Name = "name";
    //详情
    public static final String Field_Intro = "intro";
    // 颜色（Web-RGB）
    public static final String Field_Color = "color";
    // 隐私
    public static final String Field_Privacy = "privacy";
    //创建者
    public static final String Field_UserId = "user_id";
    //创建者所在组织
    public static final String Field_TeamId = "team_id";

    /**
     * color defaults to the text ffffff, six hex digits with no leading #; privacy has no default
     * and is NOT NULL, so every insert must supply it.
     */
    public static final String Field_Entropy = "entropy";

    /**
     * created_at and updated_at default to the string '0'.
     */
    public static final String Field_CreatedAt = "created_at";

    public static final String Field_UpdatedAt = "updated_at";
    //项目状态 0=正常（默认）
    public static final String Field_Status = "status";

    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_Name + "` text NOT NULL,"

            + "`" + Field_Intro + "` text default '',"

            + "`" + Field_Color + "` text default 'ffffff',"

            + "`" + Field_Privacy + "` integer NOT NULL,"

            + "`" + Field_UserId + "` integer NOT NULL,"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_Entropy + "` integer default 0,"

            + "`" + Field_CreatedAt + "` text default '0',"

            + "`" + Field_UpdatedAt + "` text default '0',"

            + "`" + Field_Status + "` integer default 0"
            + ")";

    // SQL Indexs
    public static final String SQL_CreateIndex_Uid = "CREATE INDEX IF NOT EXISTS `"
            + Field_Uid + "_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_Uid + "`)";

    /**
     * status is the last column in both SQL_CreateTable and Table_Columns, after updated_at.
     */
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `"
            + "teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_TeamId + "`)";

    /**
     * The uid and status index names are built from the field constants, so renaming either
     * constant also changes the index name that gets created.
     */
    public static final String SQL_CreateIndex_Status = "CREATE INDEX IF NOT EXISTS `"
            + Field_Status + "_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_Status + "`)";

    /**
     * Eleven columns, ordered as in SQL_CreateTable.
     */
    public static final String[] Table_Columns = {

            Field_Uid,
            Field_Name,
            Field_Intro,
            Field_Color,
            Field_Privacy,
            Field_UserId,
            Field_TeamId,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt,
            Field_Status
    };
}
