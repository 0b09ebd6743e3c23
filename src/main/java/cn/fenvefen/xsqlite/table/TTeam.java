/*
 * Describes the team table, which unlike the other tables is keyed by an integer id rather than a
 * text uid and has no team_id column. The class gives the fifteen column names and a create
 * statement that builds each column name from its Field_ constant. No index statements are defined
 * here, so lookups other than by id have no index.
 */
package cn.fenvefen.xsqlite.table;

import cn.fenvefen.xsqlite.BaseTable;

public class TTeam extends BaseTable {

    // --------------------------------------------- 单独配置区域 begin
    public static final int Table_ID = 12;
    /**
     * The four flags that follow mark team as 0 and user, created and updated as 1. Consistent
     * with that, the schema has user_id, created_at and updated_at but no team_id.
     */
    public static final String Table_Name       = "team";
    public static final int hasTeam        = 0;
    public static final int hasUser        = 1;
    public static final int hasCreate      = 1;
    public static final int hasUpdate      = 1;

    public static final String Field_Id                 = "id";
    public static final String Field_Name               = "name";
    public static final String Field_Icon               = "icon";
    public static final String Field_Intro              = "intro";
    public static final String Field_Notice             = "notice";
    public static final String Field_Type               = "type";
    public static final String Field_TotalSize          = "total_size";
    public static final String Field_RealSize           = "real_size";
    public static final String Field_UserId             = "user_id";
    public static final String Field_Last_Sync_Time     = "last_sync_time";
    /**
     * The stored column name is lasy_sync_entropy, which differs from the Java name. CREATE TABLE
     * IF NOT EXISTS never alters a table that already exists, so changing this string would leave
     * existing databases with the old column.
     */
    public static final String Field_Last_Sync_Entropy  = "lasy_sync_entropy";
    public static final String Field_Service_Expire_Time= "service_expire_time";
    public static final String Field_Status             = "status";

    public static final String Field_CreatedAt   = "created_at";
    public static final String Field_UpdatedAt   = "updated_at";

    /**
     * This order is not the declaration order above, because Service_Expire_Time moves ahead of
     * the timestamps. It is, however, exactly the column order of SQL_CreateTable, as the position
     * numbers show.
     */
    public static final String[] Table_Columns = {
            Field_Id,                    // 1
            Field_Name,                  // 2
            Field_Icon,                  // 3
            Field_Intro,                 // 4
            Field_Notice,                // 5
            Field_Type,                  // 6
            Field_TotalSize,             // 7
            Field_RealSize,              // 8
            Field_UserId,                // 9
            Field_Service_Expire_Time,   // 10
            Field_CreatedAt,             // 11
            Field_UpdatedAt,             // 12
            Field_Last_Sync_Time,        // 13
            Field_Last_Sync_Entropy,     // 14
            Field_Status                 // 15
    };

    /**
     * In SQLite an integer primary key column aliases the rowid. type defaults to 11 and most
     * other fields to '' or 0. service_expire_time is text like the created and updated
     * timestamps, while the two sync columns are integers.
     */
    public static String SQL_CreateTable =
            "CREATE TABLE IF NOT EXISTS `" + Table_Name + "`(" +
                    "`" + Field_Id + "` integer NOT NULL primary key," +
                    "`" + Field_Name + "` text default ''," +
                    "`" + Field_Icon + "` text default ''," +
                    "`" + Field_Intro + "` text default ''," +
                    "`" + Field_Notice + "` text default ''," +
                    "`" + Field_Type + "` integer default 11," +
                    "`" + Field_TotalSize + "` integer default 0," +
                    "`" + Field_RealSize + "` integer default 0," +
                    "`" + Field_UserId + "` integer default 0," +
                    "`" + Field_Service_Expire_Time + "` text default '0'," +
                    "`" + Field_CreatedAt + "` text default '0'," +
                    "`" + Field_UpdatedAt + "` text default '0'," +
                    "`" + Field_Last_Sync_Time + "` integer default 0," +
                    "`" + Field_Last_Sync_Entropy + "` integer default 0," +
                    "`" + Field_Status + "` integer default 0" +
                    ")";
}
