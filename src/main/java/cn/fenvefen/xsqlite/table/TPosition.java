/*
 * Defines the position table, which stores a named location: map and coordinate type codes, a
 * required REAL longitude and latitude, and optional country, province, city and district text.
 * Each row is keyed by a text uid and owned by a user_id and a team_id. The class provides the
 * CREATE TABLE statement, a team_id index and the column list in table order.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TPosition extends BaseTable {

    public static final String Table_Name = "position";

    /**
     * Appended to the index name, giving teamid_index_69.
     */
    public static final int Table_ID = 69;

    public static final int hasCreate = 1;

    public static final int hasUser = 1;

    public static final int hasTeam = 1;

    public static final int hasUpdate = 1;

    // Fields
    public static final String Field_Uid = "uid";

    public static final String Field_Name = "name";
    //地图类型
    public static final String Field_MapType = "map_type";

    /**
     * map_type defaults to 1 and coor_type to 3 when an insert omits them, and both are stored as
     * integers.
     */
    public static final String Field_CoorType = "coor_type";

    /**
     * Longitude and latitude are REAL and NOT NULL, so an insert without either fails.
     */
    public static final String Field_Longitude = "longitude";

    public static final String Field_Latitude = "latitude";

    /**
     * country defaults to the text 'CN', and province, city and district default to empty strings
     * rather than null.
     */
    public static final String Field_Country = "country";

    public static final String Field_Province = "province";

    public static final String Field_City = "city";

    public static final String Field_District = "district";

    public static final String Field_UserId = "user_id";

    /**
     * In both SQL_CreateTable and Table_Columns, team_id comes before user_id, the reverse of the
     * constant order here.
     */
    public static final String Field_TeamId = "team_id";

    public static final String Field_Entropy = "entropy";

    public static final String Field_CreatedAt = "created_at";

    public static final String Field_UpdatedAt = "updated_at";

    // SQL
    public static String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`("
            + "`" + Field_Uid + "` text NOT NULL primary key,"

            + "`" + Field_Name + "` text NOT NULL,"

            + "`" + Field_MapType + "` integer default 1,"

            + "`" + Field_CoorType + "` integer default 3,"

            + "`" + Field_Longitude + "` REAL NOT NULL,"

            + "`" + Field_Latitude + "` REAL NOT NULL,"

            + "`" + Field_Country + "` text default 'CN',"

            + "`" + Field_Province + "` text default '',"

            + "`" + Field_City + "` text default '',"

            + "`" + Field_District + "` text default '',"

            + "`" + Field_TeamId + "` integer NOT NULL,"

            + "`" + Field_UserId + "` integer NOT NULL,"

            + "`" + Field_Entropy + "` integer default 0,"

            + "`" + Field_CreatedAt + "` text default '0',"

            + "`" + Field_UpdatedAt + "` text default '0'"
            + ")";

    // SQL Indexs
    public static final String SQL_CreateIndex_TeamId = "CREATE INDEX IF NOT EXISTS `"
            + "teamid_index_" + Table_ID + "` ON `" + Table_Name + "`(`"
            + Field_TeamId + "`)";

    /**
     * Lists all fifteen columns in table order.
     */
    public static final String[] Table_Columns = {

            Field_Uid,
            Field_Name,
            Field_MapType,
            Field_CoorType,
            Field_Longitude,
            Field_Latitude,
            Field_Country,
            Field_Province,
            Field_City,
            Field_District,
            Field_TeamId,
            Field_UserId,
            Field_Entropy,
            Field_CreatedAt,
            Field_UpdatedAt
    };

}
